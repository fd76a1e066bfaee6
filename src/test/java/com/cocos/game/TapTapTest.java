/*
 * Checks TapTap login and compliance as TapTapManager wires them through AppActivity's static
 * calls. Tests reach the callbacks the app handed to the SDK through TapTapLogin's lastCallback
 * and TapTapCompliance's callback static fields, then call them as the SDK would. Results are
 * judged from the game's scripts and from lines under TapTapManager and TapTapCompliance. A login
 * with a union id starts a compliance session for it, and exit ends that session.
 */
package com.cocos.game;

import static com.cocos.game.AppHarness.count;
import static com.cocos.game.AppHarness.field;
import static com.cocos.game.AppHarness.idle;
import static com.cocos.game.AppHarness.launch;
import static com.cocos.game.AppHarness.launchAgreed;
import static com.cocos.game.AppHarness.logs;
import static com.cocos.game.AppHarness.scripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.compliance.TapTapComplianceCallback;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TapTapTest {
    /**
     * The exact script for a successful login, which carries no account data.
     */
    private static final String LOGIN_SUCCESS = "window.onTapTapLoginSuccess && window.onTapTapLoginSuccess()";

    @Before
    public void setUp() throws Exception {
        AppHarness.newProcess();
    }

    /** The login callback TapTapManager handed to the SDK, to be driven as the SDK would. */
    @SuppressWarnings("unchecked")
    private static TapTapCallback<TapTapAccount> loginCallback() throws Exception {
        return (TapTapCallback<TapTapAccount>) field(TapTapLogin.class, "lastCallback");
    }

    @Test
    public void loginStartsComplianceWithTheUnionIdThenTheGameEntersAndExitEndsTheSession() throws Exception {
        launchAgreed();

        AppActivity.tapTapLogin();
        idle();

        // The union id is the text after "unionId: " in the first line starting with the
        // login-success message.
        String loggedIn = logs("TapTapManager").stream().filter(line -> line.startsWith("登录成功")).findFirst().get();
        String unionId = loggedIn.substring(loggedIn.indexOf("unionId: ") + "unionId: ".length());
        assertTrue(unionId.length() > 0);
        assertEquals(List.of("session started: " + unionId), logs("TapTapCompliance"));
        // Only the login-success script reaches the game. Starting compliance sends it nothing.
        assertEquals(List.of(LOGIN_SUCCESS), scripts());

        AppActivity.exitTapTapCompliance();
        assertEquals(List.of("session started: " + unionId, "session ended: " + unionId), logs("TapTapCompliance"));
    }

    @Test
    public void withoutAnActivityOrConsentNothingReachesTheGame() throws Exception {
        // With no activity, login logs that the instance is missing and nothing else follows.
        AppActivity.tapTapLogin();
        AppActivity.exitTapTapCompliance();
        assertEquals(1, count(logs("AppActivity"), "AppActivity 实例为空，无法进行登录"));

        launch();
        // With an activity but no consent, login is refused before TapTapManager, compliance or
        // the game hear of it.
        AppActivity.tapTapLogin();
        idle();
        assertEquals(1, count(logs("AppActivity"), "用户未同意隐私政策，无法登录"));
        assertEquals(Collections.emptyList(), logs("TapTapManager"));
        assertEquals(Collections.emptyList(), logs("TapTapCompliance"));
        assertEquals(Collections.emptyList(), scripts());
    }

    @Test
    public void failureIsEscapedCancelIsReportedAndNoUnionIdEntersAtOnce() throws Exception {
        launchAgreed();
        AppActivity.tapTapLogin();
        idle();
        TapTapCallback<TapTapAccount> callback = loginCallback();
        // Clears the lines logged by the login above, so only the callbacks below are compared.
        ShadowLog.clear();

        // The message holds a single quote, CR, LF and a backslash. Each must arrive escaped
        // inside the single-quoted JavaScript string.
        callback.onFail(new TapTapException("can't log in\r\nC:\\ retry"));
        callback.onCancel();
        Constructor<TapTapAccount> account = TapTapAccount.class.getDeclaredConstructor(String.class, String.class);
        account.setAccessible(true);
        // Built through the private constructor with an empty second value. The game still gets
        // the login success, but no compliance session starts.
        callback.onSuccess(account.newInstance("open-id", ""));
        idle();

        assertEquals(List.of(
                "window.onTapTapLoginFail && window.onTapTapLoginFail('can\\'t log in\\r\\nC:\\\\ retry')",
                "window.onTapTapLoginCancel && window.onTapTapLoginCancel()",
                LOGIN_SUCCESS), scripts());
        assertEquals(Collections.emptyList(), logs("TapTapCompliance"));
    }

    @Test
    public void eachComplianceCodeReachesItsOwnHandler() throws Exception {
        launchAgreed();
        TapTapComplianceCallback compliance =
                (TapTapComplianceCallback) field(TapTapCompliance.class, "callback");

        // 1000, 1001, 1030, 1050 and 1200 each map to one script, in the order asserted below.
        // 9999 produces nothing, so six codes yield five scripts.
        for (int code : new int[] {1000, 1001, 1030, 1050, 1200, 9999}) {
            compliance.onComplianceResult(code, Collections.emptyMap());
        }
        // idle() runs anything the handlers posted before the scripts are read.
        idle();

        assertEquals(List.of(
                "window.onTapTapLogout && window.onTapTapLogout()",
                "window.onTapTapSwitchAccount && window.onTapTapSwitchAccount()",
                "window.onTapTapPeriodRestrict && window.onTapTapPeriodRestrict()",
                "window.onTapTapDurationLimit && window.onTapTapDurationLimit()",
                "window.onTapTapNetworkError && window.onTapTapNetworkError()"), scripts());
    }
}
