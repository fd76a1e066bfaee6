/*
 * Checks how GroMoreAdManager, reached through AppActivity's static calls, loads, caches and shows
 * reward-video and interstitial ads, and which ad events the game script receives. Each callback
 * script starts with CALLBACK followed by the quoted event name. adEvents() lists those names in
 * arrival order. Log counts under GroMoreAd tell whether an ad came from the cache or was loaded
 * in real time. launchAgreed() gives consent so the SDK starts before any ad is requested.
 */
package com.cocos.game;

import static com.cocos.game.AppHarness.count;
import static com.cocos.game.AppHarness.field;
import static com.cocos.game.AppHarness.idle;
import static com.cocos.game.AppHarness.idleFor;
import static com.cocos.game.AppHarness.launchAgreed;
import static com.cocos.game.AppHarness.logs;
import static com.cocos.game.AppHarness.scripts;
import static com.cocos.game.GroMoreAdManager.REWARD_VIDEO_AD_UNIT_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GroMoreAdTest {
    private static final String CALLBACK = "window.onPocketAdCallback && window.onPocketAdCallback('";

    @Before
    public void setUp() throws Exception {
        AppHarness.newProcess();
    }

    /** The ad events the game received, by name. */
    private static List<String> adEvents() {
        // The event name is the text between CALLBACK and the next single quote. In
        // window.onPocketAdCallback('onRewardVideoAdReward', …) that is onRewardVideoAdReward.
        return scripts().stream().filter(script -> script.startsWith(CALLBACK))
                .map(script -> script.substring(CALLBACK.length(), script.indexOf('\'', CALLBACK.length())))
                .collect(Collectors.toList());
    }

    /** The message argument of the first ad event of that name, read back as the script would. */
    private static Object messageOf(String event) throws Exception {
        // get() throws NoSuchElementException when no event of that name arrived, which fails the
        // test.
        String script = scripts().stream().filter(s -> s.startsWith(CALLBACK + event + "'")).findFirst().get();
        // The argument runs from after the first "', " up to the closing parenthesis. For a script
        // ending 'onRewardVideoAdFailed', "x") the argument is "x".
        String argument = script.substring(script.indexOf("', ") + 3, script.length() - 1);
        JSONTokener tokener = new JSONTokener(argument);
        Object message = tokener.nextValue();
        // Requiring the tokener to be exhausted after one value shows the message was passed as a
        // single escaped JavaScript string literal.
        assertFalse("one string and nothing after it: " + argument, tokener.more());
        return message;
    }

    @Test
    public void rewardVideoIsPreloadedShownRewardedAndPreloadedAgain() {
        launchAgreed();
        // Two seconds of looper time let the preload started by consent finish and be cached.
        idleFor(2000);
        assertEquals(1, count(logs("GroMoreAd"), "激励视频预加载成功并缓存"));

        // The preloaded unit is served from the cache and rewarded during idle(). Using the cached
        // ad starts a fresh preload, so the success line is then logged twice.
        AppActivity.showRewardVideoAd(REWARD_VIDEO_AD_UNIT_ID);
        idle();
        assertEquals(1, count(logs("GroMoreAd"), "使用缓存的激励视频广告展示"));
        assertEquals(List.of("onRewardVideoAdReward"), adEvents());
        assertEquals(2, count(logs("GroMoreAd"), "激励视频预加载成功并缓存"));

        // A unit that was never preloaded is loaded in real time and still rewarded.
        AppActivity.showRewardVideoAd("another_unit");
        idle();
        assertEquals(1, count(logs("GroMoreAd"), "实时加载激励视频: another_unit"));
        assertEquals(List.of("onRewardVideoAdReward", "onRewardVideoAdReward"), adEvents());

        // An empty unit id fails to load and reaches the game as onRewardVideoAdFailed.
        AppActivity.showRewardVideoAd("");
        idle();
        assertEquals(List.of("onRewardVideoAdReward", "onRewardVideoAdReward", "onRewardVideoAdFailed"), adEvents());
    }

    @Test
    public void interstitialLoadsInRealTimeThenIsPreloadedForTheNextCall() {
        launchAgreed();

        // No interstitial is cached before the first call, so it loads in real time. After show,
        // complete and close, onInterstitialAdLoaded reports the preload for the next call.
        AppActivity.showInterstitialAd("interstitial_unit");
        idle();
        assertEquals(List.of("onInterstitialAdShow", "onInterstitialAdComplete", "onInterstitialAdClosed",
                "onInterstitialAdLoaded"), adEvents());

        AppActivity.showInterstitialAd("interstitial_unit");
        idle();
        // After two calls only one real-time load is logged, while both showings log the
        // cached-show line.
        assertEquals(1, count(logs("GroMoreAd"), "实时加载插屏广告: interstitial_unit"));
        assertEquals(2, count(logs("GroMoreAd"), "使用缓存的插屏广告展示"));
        assertEquals(List.of("onInterstitialAdShow", "onInterstitialAdComplete", "onInterstitialAdClosed",
                "onInterstitialAdLoaded", "onInterstitialAdShow", "onInterstitialAdComplete",
                "onInterstitialAdClosed", "onInterstitialAdLoaded"), adEvents());

        AppActivity.showInterstitialAd("");
        idle();
        // An empty unit id ends in onInterstitialAdFailed.
        assertEquals("onInterstitialAdFailed", adEvents().get(adEvents().size() - 1));
    }

    @Test
    public void failedPreloadReachesTheGameAsOneStringAndIsRetriedAfterThreeSeconds() throws Exception {
        AppActivity activity = launchAgreed().get();

        // Preloading an empty code id fails. The failure text contains double quotes and must
        // still arrive as one string.
        GroMoreAdManager.getInstance(activity).preloadRewardVideoAd("");
        idle();
        assertEquals(List.of("onRewardVideoAdFailed"), adEvents());
        assertEquals("invalid code id \"\"", messageOf("onRewardVideoAdFailed"));

        // The retry is posted with a three-second delay. At 2900 ms nothing new has arrived; at
        // 3000 ms the retry runs and fails the same way.
        idleFor(2900);
        assertEquals(1, adEvents().size());
        idleFor(100);
        assertEquals(List.of("onRewardVideoAdFailed", "onRewardVideoAdFailed"), adEvents());
    }

    @Test
    public void invalidRewardIsAFailureAndASkipIsReported() throws Exception {
        AppActivity activity = launchAgreed().get();
        idleFor(2000);
        // The cache maps a unit id to its loaded ad. The ad is read before the show, because
        // showing it starts a fresh preload into this cache.
        Map<?, ?> cache = (Map<?, ?>) field(GroMoreAdManager.getInstance(activity), "rewardVideoCache");
        Object ad = cache.get(REWARD_VIDEO_AD_UNIT_ID);
        AppActivity.showRewardVideoAd(REWARD_VIDEO_AD_UNIT_ID);
        // The listener GroMoreAdManager handed to the shown ad, driven as the SDK would.
        TTRewardVideoAd.RewardAdInteractionListener listener =
                (TTRewardVideoAd.RewardAdInteractionListener) field(ad, "listener");

        // An unverified reward, marked by the false first argument, must reach the game as a
        // failure carrying the verification message. The skip must arrive as
        // onRewardVideoAdSkipped.
        listener.onRewardArrived(false, 0, null);
        listener.onSkippedVideo();
        idle();

        assertEquals("激励视频奖励验证失败", messageOf("onRewardVideoAdFailed"));
        assertTrue(adEvents().contains("onRewardVideoAdSkipped"));
    }

    @Test
    public void adsThatCannotBeShownOverAFinishingActivityFailOnceInsteadOfReloadingForever() {
        AppActivity activity = launchAgreed().get();
        idleFor(2000);
        // Ads are requested only after the activity is marked finishing.
        activity.finish();

        AppActivity.showRewardVideoAd(REWARD_VIDEO_AD_UNIT_ID);
        AppActivity.showInterstitialAd("interstitial_unit");
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs one task at a time, at most 50, so an endless load-and-retry cycle stops here with
        // the looper still busy instead of hanging the test.
        for (int task = 0; task < 50 && !looper.isIdle(); task++) {
            looper.runOneTask();
        }

        assertTrue("the ads are still being reloaded", looper.isIdle());
        // Each ad fails exactly once, in call order.
        assertEquals(List.of("onRewardVideoAdFailed", "onInterstitialAdFailed"), adEvents());
    }

    @Test
    public void onDestroyEmptiesTheAdCaches() {
        ActivityController<AppActivity> controller = launchAgreed();
        idleFor(2000);
        assertEquals(1, count(logs("GroMoreAd"), "激励视频预加载成功并缓存"));

        // After destroy the unit that was preloaded has no cached ad left to show.
        controller.pause().stop().destroy();
        AppActivity.showRewardVideoAd(REWARD_VIDEO_AD_UNIT_ID);
        idle();

        // No cached ad is left to show, so the ad is loaded in real time.
        assertEquals(1, count(logs("GroMoreAd"), "实时加载激励视频: " + REWARD_VIDEO_AD_UNIT_ID));
    }
}
