/*
 * Makes a manual run that prints rather than asserts. After launch it clicks the dialog button
 * whose label equals the consent property, then settles. It then resolves each call by name among
 * AppActivity's public methods, invokes it statically with no argument or one String, and prints
 * any non-void result.
 */
package com.cocos.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches AppActivity as Android does, answers the privacy dialog with -Dconsent
 * (同意 or 拒绝), then makes the game script's calls named in -Dcalls (name or name:argument,
 * comma-separated), letting the main looper and the background work run after each. The app's
 * Android log goes to standard output. Not part of the default test run; see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Sends every Log call to standard output as it happens, so the app's logs interleave with
        // the lines starting with > printed here.
        ShadowLog.stream = System.out;
        AppHarness.launch();

        AlertDialog dialog = AppHarness.privacyDialog();
        String consent = System.getProperty("consent", "同意");
        // When consent is already stored no dialog shows, this step is skipped, and -Dconsent has
        // no effect.
        if (dialog != null && dialog.isShowing()) {
            Button chosen = null;
            for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                // The label is compared with the property text as decoded by the JVM, so the two
                // must share a charset. A property naming neither label leaves chosen null.
                if (dialog.getButton(which).getText().toString().equals(consent)) {
                    chosen = dialog.getButton(which);
                }
            }
            if (chosen == null) {
                throw new IllegalArgumentException("-Dconsent is 同意 or 拒绝 (in a UTF-8 locale), not " + consent);
            }
            System.out.println("> privacy dialog: " + consent);
            chosen.performClick();
        }
        settle();

        String calls = System.getProperty("calls", "");
        // An empty property splits into one blank item, which is skipped, so no calls are made.
        for (String call : calls.split(",")) {
            if (call.isBlank()) {
                continue;
            }
            // Splits at the first colon only, so name:a:b passes the argument a:b.
            String[] nameAndArgument = call.trim().split(":", 2);
            Method method = findCall(nameAndArgument[0]);
            System.out.println("> AppActivity." + call.trim());
            // invoke(null, …) suits only static methods. The argument is always a String, so a
            // method taking another type throws IllegalArgumentException.
            Object result = nameAndArgument.length > 1
                    ? method.invoke(null, nameAndArgument[1])
                    : method.invoke(null);
            settle();
            if (method.getReturnType() != void.class) {
                System.out.println("> " + nameAndArgument[0] + " = " + result);
            }
        }
    }

    private static Method findCall(String name) {
        for (Method method : AppActivity.class.getMethods()) {
            // The first public method with that name wins, inherited ones included. Overloads are
            // not told apart by argument count.
            if (method.getName().equals(name)) {
                return method;
            }
        }
        throw new IllegalArgumentException("AppActivity has no public method " + name);
    }

    /** Runs what was posted, delayed work included, while background threads get two seconds. */
    private static void settle() throws InterruptedException {
        // 20 rounds of 250 ms looper time and 100 ms real sleep. That lets five seconds of posted
        // delays run, while background threads get two seconds of wall time to post results.
        for (int i = 0; i < 20; i++) {
            AppHarness.idleFor(250);
            Thread.sleep(100);
        }
        // A final idle runs whatever a background thread posted during the last sleep.
        AppHarness.idle();
    }
}
