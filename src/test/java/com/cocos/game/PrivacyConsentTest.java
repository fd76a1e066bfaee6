/*
 * Checks the first-launch privacy flow in AppActivity: the dialog, what agreeing and refusing
 * store, and which SDK start-up lines appear. Consent lives in the privacy_agreed boolean of the
 * privacy_pref SharedPreferences, which the tests inspect or preset directly. SDK start-up is
 * judged by one log line per manager, so a count of 0 means nothing started and 1 means it started
 * exactly once.
 */
package com.cocos.game;

import static com.cocos.game.AppHarness.count;
import static com.cocos.game.AppHarness.launch;
import static com.cocos.game.AppHarness.logs;
import static com.cocos.game.AppHarness.privacyDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentTest {
    /**
     * Logged under GroMoreAd when the SDK starts. The tests use it as the sign that the SDKs were
     * started.
     */
    private static final String SDKS_STARTED = "GroMore SDK 初始化成功";

    @Before
    public void setUp() throws Exception {
        AppHarness.newProcess();
    }

    private static SharedPreferences privacyPrefs() {
        // Same application and file name the app uses, so a preset value is seen at launch and the
        // app's writes are visible here.
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("privacy_pref", Context.MODE_PRIVATE);
    }

    @Test
    public void firstLaunchAsksForConsentAndAgreeStoresItAndStartsTheSdks() {
        launch();
        AlertDialog dialog = privacyDialog();
        assertTrue(dialog.isShowing());
        assertEquals("隐私政策", shadowOf(dialog).getTitle().toString());
        // Not cancelable, so back or an outside tap cannot dismiss the dialog without an answer.
        assertFalse(shadowOf(dialog).isCancelable());
        TextView message = (TextView) shadowOf(dialog).getView();
        Spanned text = (Spanned) message.getText();
        // Exactly one link span, covering only the bracketed policy title, plus a
        // LinkMovementMethod so the link responds to taps.
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
        // Before an answer, no SDK has started.
        assertEquals(0, count(logs("GroMoreAd"), SDKS_STARTED));

        AppHarness.answerPrivacy(DialogInterface.BUTTON_POSITIVE);

        assertTrue(privacyPrefs().getBoolean("privacy_agreed", false));
        assertEquals(1, count(logs("GroMoreAd"), SDKS_STARTED));
        assertEquals(1, count(logs("TapTapManager"), "TapTap SDK 初始化成功"));
        assertEquals(1, count(logs("NetworkTimeManager"), "网络时间同步管理器初始化完成"));
    }

    @Test
    public void refusingFinishesTheActivityAndStartsNothing() {
        AppActivity activity = launch().get();
        AppHarness.answerPrivacy(DialogInterface.BUTTON_NEGATIVE);

        // Refusing finishes the activity and leaves the preference unset.
        assertTrue(activity.isFinishing());
        assertFalse(privacyPrefs().getBoolean("privacy_agreed", false));
        assertEquals(0, count(logs("GroMoreAd"), SDKS_STARTED));
        assertEquals(0, count(logs("TapTapManager"), "TapTap SDK 初始化成功"));
    }

    @Test
    public void laterLaunchWithConsentStartsTheSdksAtOnceAndTheLifecycleReachesSdkWrapper() {
        // commit() writes synchronously, so the value is stored before launch() reads it.
        privacyPrefs().edit().putBoolean("privacy_agreed", true).commit();

        ActivityController<AppActivity> controller = launch();
        // With consent stored no dialog appears, and the SDKs start during launch itself, without
        // idle().
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, count(logs("GroMoreAd"), SDKS_STARTED));

        controller.pause().stop().destroy();
        List<String> calls = logs("SDKWrapper");
        // SDKWrapper logs one line per lifecycle call. The exact list shows each call reached it
        // once and in order.
        assertEquals(List.of("init", "onStart", "onResume", "onPause", "onStop", "onDestroy"), calls);
    }
}
