/*
 * Checks network time sync through AppActivity's static accessors against a local NtpResponder
 * whose clock runs SKEW ahead. Sync happens on a background thread, so tests poll with await()
 * rather than idling the looper, then read the offset, the network time and the status. With the
 * hosts arrangement described below, the first two servers fail, the third answers while the
 * responder is open, and once it closes every server fails.
 */
package com.cocos.game;

import static com.cocos.game.AppHarness.count;
import static com.cocos.game.AppHarness.idle;
import static com.cocos.game.AppHarness.launchAgreed;
import static com.cocos.game.AppHarness.logs;
import static com.cocos.game.AppHarness.scripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ntp.hosts points ntp1.aliyun.com, the third of NTP_SERVERS, at this machine; the rest do not resolve. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTimeTest {
    /**
     * 90 s is far beyond clock jitter, so an offset near it can only come from the responder.
     */
    private static final long SKEW = 90_000;
    /**
     * One second of slack for thread and socket delays.
     */
    private static final long TOLERANCE = 1_000;

    @Before
    public void setUp() throws Exception {
        AppHarness.newProcess();
    }

    /** Waits for the sync thread, 20 s at most: a server that does not answer takes 10 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        // Returns when done holds or at the deadline, whichever comes first. Callers assert
        // afterwards, so a timeout shows up as a failed assertion.
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
    }

    /** Launches with consent while a server answers, and waits for the sync that init() starts. */
    private static void launchAgreedWhileAServerAnswers() throws Exception {
        // The responder closes when the block ends, so only this first sync sees an answering
        // server.
        try (NtpResponder server = new NtpResponder(SKEW)) {
            launchAgreed();
            await(AppActivity::getTimeSyncStatus);
        }
        assertTrue(AppActivity.getTimeSyncStatus());
    }

    @Test
    public void beforeAnyActivityTheTimeIsTheDevicesUnsynced() {
        long before = System.currentTimeMillis();
        long time = AppActivity.getNetworkTime();
        // With no sync yet, the network time is the device clock, bracketed by two reads of it,
        // and the offset is 0.
        assertTrue(time >= before && time <= System.currentTimeMillis());
        assertEquals(0, AppActivity.getTimeOffset());
        assertFalse(AppActivity.getTimeSyncStatus());
    }

    @Test
    public void syncAfterConsentTakesTheServersOffsetAndTellsTheGame() throws Exception {
        launchAgreedWhileAServerAnswers();
        long offset = AppActivity.getTimeOffset();
        // With SKEW 90000 ms, a measured offset of 90120 ms passes and 91200 ms does not.
        assertTrue("offset " + offset, Math.abs(offset - SKEW) < TOLERANCE);
        long expected = System.currentTimeMillis() + offset;
        assertTrue(Math.abs(AppActivity.getNetworkTime() - expected) < TOLERANCE);

        // The success script is posted to the main looper from the sync thread, so idle() must run
        // before scripts() holds it.
        idle();
        String told = "window.onNetworkTimeSyncSuccess && window.onNetworkTimeSyncSuccess(" + offset + ",";
        // The script must carry the offset as its first argument and true as its last. The middle
        // argument is not checked.
        assertTrue(scripts().toString(), scripts().stream()
                .anyMatch(script -> script.startsWith(told) && script.endsWith(",true)")));
    }

    @Test
    public void unresolvedServersAreSkippedAndWhenNoneAnswersTheOffsetFallsBackToZero() throws Exception {
        launchAgreedWhileAServerAnswers();
        List<String> firstPass = logs("NetworkTimeManager");
        // Each unresolved name ahead of the third logs one failure. The third then succeeds and
        // the search stops.
        assertEquals(1, count(firstPass, "从服务器 ntp.aliyun.com 同步时间失败"));
        assertEquals(1, count(firstPass, "从服务器 time.pool.aliyun.com 同步时间失败"));
        assertEquals(1, count(firstPass, "网络时间同步成功，服务器: ntp1.aliyun.com"));

        // Now nothing answers: ntp1.aliyun.com times out, the later names do not resolve.
        AppActivity.syncTime();
        // Waits until the failed sync has reset both values. The first pass left the offset near
        // SKEW, so 0 shows the fallback took place.
        await(() -> !AppActivity.getTimeSyncStatus() && AppActivity.getTimeOffset() == 0);
        assertFalse(AppActivity.getTimeSyncStatus());
        assertEquals(0, AppActivity.getTimeOffset());
        List<String> secondPass = logs("NetworkTimeManager");
        assertEquals(1, count(secondPass, "从服务器 ntp1.aliyun.com 同步时间失败"));
        assertEquals(1, count(secondPass, "从服务器 pool.ntp.org 同步时间失败"));
    }
}
