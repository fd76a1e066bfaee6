/*
 * Checks that player verification through HaoyouManager waits for privacy consent. Launching alone
 * logs nothing under VerifyManager, while agreeing yields one verify call with the configured game
 * id and type and one HaoyouManager success line.
 */
package com.cocos.game;

import static com.cocos.game.AppHarness.count;
import static com.cocos.game.AppHarness.idle;
import static com.cocos.game.AppHarness.launch;
import static com.cocos.game.AppHarness.logs;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HaoyouVerifyTest {
    @Before
    public void setUp() throws Exception {
        AppHarness.newProcess();
    }

    @Test
    public void playerIsVerifiedOnceAfterConsentAndNotBefore() {
        launch();
        // Draining the looper shows verification was not simply still queued.
        idle();
        assertEquals(List.of(), logs("VerifyManager"));

        AppHarness.answerPrivacy(DialogInterface.BUTTON_POSITIVE);

        assertEquals(List.of("verified: gameId=your_game_id, type=1"), logs("VerifyManager"));
        assertEquals(1, count(logs("HaoyouManager"), "防沉迷验证成功"));
    }
}
