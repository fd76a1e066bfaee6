/*
 * Shared helpers for the Robolectric tests: they clear the static state a fresh process would
 * lack, launch AppActivity through its lifecycle, click privacy-dialog buttons, drain the main
 * looper, and read back what was logged. The scripts the game received come from the log under
 * CocosJavascriptJavaBridge.TAG, and other components' output comes from their own log tags, so
 * tests assert on log lines. The tests call newProcess() in @Before, then launch() or
 * launchAgreed(), then idle() or idleFor() before reading scripts() or logs().
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.login.TapTapLogin;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Runs the app as Android and the game's script do, and reads what the game received. */
final class AppHarness {
    /** Classes whose static state a new app process starts without. */
    private static final Class<?>[] PROCESS_STATE = {
        AppActivity.class, GroMoreAdManager.class, HaoyouManager.class, NetworkTimeManager.class,
        TapTapManager.class, TTAdSdk.class, TapTapSdk.class, TapTapLogin.class, TapTapCompliance.class
    };

    private AppHarness() {
    }

    /** Static state lives on from one test to the next: each test starts as a new process would. */
    static void newProcess() throws Exception {
        // The old instance is destroyed first, while getInstance() still returns it, because the
        // loop below also clears NetworkTimeManager's static fields.
        if (NetworkTimeManager.getInstance() != null) {
            NetworkTimeManager.getInstance().destroy();
        }
        for (Class<?> type : PROCESS_STATE) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Only static non-final fields are reset, since final ones cannot be set this way.
                // Booleans become false and everything else becomes null. A static non-final int,
                // long or other primitive besides boolean would make set(null) throw
                // IllegalArgumentException.
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == boolean.class ? false : null);
                }
            }
        }
    }

    static ActivityController<AppActivity> launch() {
        // setup() runs create, start, postCreate, resume and visible, so the privacy dialog, if
        // the app shows one, is already up when this returns.
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    static AlertDialog privacyDialog() {
        // This is the most recently shown dialog, or null if none was shown. The cast assumes that
        // dialog is the privacy AlertDialog, so call this before any other dialog appears.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Launches the app and answers the privacy dialog with 同意. */
    static ActivityController<AppActivity> launchAgreed() {
        ActivityController<AppActivity> controller = launch();
        answerPrivacy(DialogInterface.BUTTON_POSITIVE);
        return controller;
    }

    static void answerPrivacy(int button) {
        // performClick() runs the button's listener. idle() then drains what that listener posted
        // to the main looper, so its effects are visible on return.
        privacyDialog().getButton(button).performClick();
        idle();
    }

    static void idle() {
        // Runs every task already due on the paused main looper without advancing its clock.
        // Delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        // Moves the looper clock forward by millis and runs each task that falls due by then.
        // Tests use it to reach preloads and retries that were posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The scripts the game received, in order. */
    static List<String> scripts() {
        // This works because each script handed to the bridge is logged under its TAG. Lines
        // accumulate until ShadowLog is cleared, so the list covers everything since then.
        return ShadowLog.getLogsForTag(CocosJavascriptJavaBridge.TAG).stream()
                .map(log -> log.msg).collect(Collectors.toList());
    }

    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    static long count(List<String> lines, String text) {
        // Counts the lines that contain text as a substring. A message logged twice counts 2, and
        // a longer line that includes the text also counts.
        return lines.stream().filter(line -> line.contains(text)).count();
    }

    /** Reads a field that the app or an SDK stand-in keeps, as the SDK would reach it. */
    static Object field(Object owner, String name) throws Exception {
        // A Class owner means a static field of that class, and any other object means an instance
        // field of its runtime class. getDeclaredField sees only fields declared by that exact
        // class, not inherited ones, and throws NoSuchFieldException when the field is absent.
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }
}
