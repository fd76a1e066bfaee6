/*
 * Loads and shows rewarded-video and full-screen (interstitial) ads through TTAdSdk for a Cocos
 * game, keyed by ad unit ID. A preload runs on the UI thread, sets a per-unit loading flag that
 * blocks duplicate preloads, and stores the ad once the SDK reports it cached. A show call takes
 * the cached ad, or else falls back to a load-then-show path that never touches the cache or the
 * flag. Each shown ad gets an interaction listener whose close handler destroys the ad's mediation
 * manager and starts the next preload, so a unit cycles preload, show, close, preload. Events
 * reach the game through nativeCallback, and clearCache and onDestroy tear the state down.
 */
package com.cocos.game;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton that keeps at most one preloaded ad per ad unit ID in each cache. It reports events to
 * the game's JavaScript through window.onPocketAdCallback. The maps are synchronized: UI-thread
 * callbacks write them, and whichever thread calls the public methods reads and writes them.
 */
public class GroMoreAdManager {
    private static final String TAG = "GroMoreAd";
    public static final String REWARD_VIDEO_AD_UNIT_ID = "your_reward_video_ad_unit_id";
    public static final String INTERSTITIAL_AD_UNIT_ID = "your_interstitial_ad_unit_id"; // 添加插屏广告ID
    
    private Activity activity;
    /**
     * Created by the first getInstance call and reset to null by onDestroy, so the next
     * getInstance builds a fresh manager.
     */
    private static GroMoreAdManager instance;
    private Map<String, TTRewardVideoAd> rewardVideoCache = Collections.synchronizedMap(new HashMap<>());
    private Map<String, TTFullScreenVideoAd> interstitialCache = Collections.synchronizedMap(new HashMap<>());
    /**
     * Holds true only while a preload for that unit is in flight; a missing key and false both
     * count as not loading.
     */
    private Map<String, Boolean> adLoadingStatus = Collections.synchronizedMap(new HashMap<>());
    
    /**
     * Construction already schedules the first rewarded preload, through initSDK.
     */
    private GroMoreAdManager(Activity activity) {
        this.activity = activity;
        initSDK();
    }
    
    /**
     * The activity argument is used only when a new instance is built; later calls return the
     * existing manager bound to its first activity.
     */
    public static GroMoreAdManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new GroMoreAdManager(activity);
        }
        return instance;
    }
    
    /**
     * 检查广告是否正在加载中
     * @param adUnitId 广告位ID
     * @return true表示正在加载，false表示未加载
     */
    private boolean isLoading(String adUnitId) {
        // containsKey is checked first because get returns null for an unknown unit, and unboxing
        // that null into boolean would throw.
        return adLoadingStatus.containsKey(adUnitId) && adLoadingStatus.get(adUnitId);
    }
    
    /**
     * Posts to the Cocos game thread, so UI-thread code and SDK listeners can call it directly.
     * JSONObject.quote turns arg into a quoted, escaped JS string, so an empty arg yields
     * window.onPocketAdCallback('onRewardVideoAdReward', ""). funcName goes in raw between single
     * quotes. The && guard makes the script do nothing when the game has not defined the callback.
     */
    private void nativeCallback(final String funcName, final String arg) {
        CocosHelper.runOnGameThread(() -> {
            try {
                String script = String.format("window.onPocketAdCallback && window.onPocketAdCallback('%s', %s)", 
                    funcName, 
                    JSONObject.quote(arg));
                CocosJavascriptJavaBridge.evalString(script);
            } catch (Exception e) {
                Log.e(TAG, "调用Cocos回调失败: " + e.getMessage());
            }
        });
    }
    
    /**
     * 延迟预加载广告
     */
    private void delayPreloadAds() {
        // Posting to the decor view runs the preload on the UI thread after 2000 ms. Only the
        // rewarded unit is preloaded here; an interstitial first loads when preloadInterstitialAd
        // or showInterstitialAd is called.
        activity.getWindow().getDecorView().postDelayed(() -> {
            Log.d(TAG, "开始预加载广告");
            preloadRewardVideoAd(REWARD_VIDEO_AD_UNIT_ID);
        }, 2000); // 延迟2秒加载
    }
    
    /**
     * 设置广告加载状态
     * @param adUnitId 广告位ID
     * @param isLoading 是否正在加载
     */
    private void setLoadingStatus(String adUnitId, boolean isLoading) {
        // Stores an explicit false rather than removing the key; isLoading treats both the same
        // way.
        adLoadingStatus.put(adUnitId, isLoading);
    }

    /**
     * Does no SDK setup of its own: it logs and schedules the delayed preload, and the try only
     * guards that scheduling.
     */
    private void initSDK() {
        try {
            Log.d(TAG, "GroMore SDK 初始化成功");
            // 延迟预加载广告
            delayPreloadAds();
        } catch (Exception e) {
            Log.e(TAG, "GroMore SDK 初始化失败: " + e.getMessage());
        }
    }
    
    /**
     * 预加载激励视频广告
     * @param adUnitId 广告位ID
     */
    public void preloadRewardVideoAd(String adUnitId) {
        // 检查是否正在加载
        if (isLoading(adUnitId)) {
            Log.d(TAG, "激励视频已在加载中: " + adUnitId);
            return;
        }
        
        // 清理旧的缓存
        rewardVideoCache.remove(adUnitId);
        
        // The loader is created and the request made on the UI thread. The flag set inside this
        // runnable is cleared by onError, by onRewardVideoCached(ad) or by a thrown exception.
        activity.runOnUiThread(() -> {
            try {
                // 设置加载状态
                setLoadingStatus(adUnitId, true);
                
                // 创建广告位请求
                AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(adUnitId)
                    .setOrientation(1)
                    .build();
                
                // 创建广告加载管理类
                TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
                
                // 加载激励视频广告
                ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                    // Clears the flag before calling retryPreload so the retry's isLoading check
                    // passes. Every failure schedules another attempt 3000 ms later, and also
                    // sends the game a failure event.
                    @Override
                    public void onError(int code, String message) {
                        Log.e(TAG, "激励视频预加载失败: " + code + " - " + message);
                        setLoadingStatus(adUnitId, false);
                        // 预加载失败，延迟重试
                        retryPreload(adUnitId, 3000);
                        nativeCallback("onRewardVideoAdFailed", message);
                    }


                    // Only logs. The ad enters rewardVideoCache in onRewardVideoCached(ad), so
                    // until then a show call finds nothing cached and loads in real time.
                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                        Log.d(TAG, "激励视频预加载完成");
                    }

                    // The no-argument variant does nothing; only the overload that receives the ad
                    // clears the flag and stores it.
                    @Override
                    public void onRewardVideoCached() {

                    }

                    // Stores the ad and ends the loading state. Unlike the interstitial preload,
                    // no event is sent to the game here.
                    @Override
                    public void onRewardVideoCached(TTRewardVideoAd ad) {
                        Log.d(TAG, "激励视频预加载成功并缓存");
                        setLoadingStatus(adUnitId, false);
                        // 保存广告对象到缓存
                        rewardVideoCache.put(adUnitId, ad);
                    }
                });
                
                Log.d(TAG, "开始预加载激励视频: " + adUnitId);
            } catch (Exception e) {
                Log.e(TAG, "激励视频预加载异常: " + e.getMessage());
                setLoadingStatus(adUnitId, false);
            }
        });
    }
    
    /**
     * 预加载插屏广告
     * @param adUnitId 广告位ID
     */
    public void preloadInterstitialAd(String adUnitId) {
        // Uses the same per-unit flag as rewarded preloads, so a rewarded and an interstitial unit
        // sharing one ID would block each other.
        if (isLoading(adUnitId)) {
            Log.d(TAG, "插屏广告已在加载中: " + adUnitId);
            return;
        }
        
        interstitialCache.remove(adUnitId);
        
        activity.runOnUiThread(() -> {
            try {
                setLoadingStatus(adUnitId, true);
                
                AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(adUnitId)
                    .setOrientation(1)
                    .build();
                
                TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
                
                // Unlike the rewarded preload, onError here reports the failure but schedules no
                // retry.
                ttAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        Log.e(TAG, "插屏广告加载失败: " + code + " - " + message);
                        setLoadingStatus(adUnitId, false);
                        nativeCallback("onInterstitialAdFailed", message);
                    }
                    

                    @Override
                    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                        Log.d(TAG, "插屏广告加载完成");
                    }

                    @Override
                    public void onFullScreenVideoCached() {

                    }

                    @Override
                    public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                        Log.d(TAG, "插屏广告缓存成功");
                        setLoadingStatus(adUnitId, false);
                        interstitialCache.put(adUnitId, ad);
                        // Tells the game an interstitial is ready; the empty arg reaches JS as "".
                        nativeCallback("onInterstitialAdLoaded", "");
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "插屏广告预加载异常: " + e.getMessage());
                setLoadingStatus(adUnitId, false);
            }
        });
    }
    
    /**
     * 预加载失败后的重试机制
     * @param adUnitId 广告位ID
     * @param delayMillis 延迟时间(毫秒)
     */
    private void retryPreload(String adUnitId, long delayMillis) {
        // isLoading is checked again when the delay expires, so a preload started in the meantime,
        // for example by an ad close, is not repeated.
        activity.getWindow().getDecorView().postDelayed(() -> {
            if (!isLoading(adUnitId)) {
                preloadRewardVideoAd(adUnitId);
            }
        }, delayMillis);
    }

    /**
     * 显示激励视频广告
     * @param adUnitId 广告位ID
     */
    public void showRewardVideoAd(String adUnitId) {
        Log.d(TAG, "尝试展示激励视频: " + adUnitId);
        
        // The cached ad leaves the cache when it is taken for a show, so a second call before close
        // loads another ad instead of showing the same one again.
        TTRewardVideoAd cachedAd = rewardVideoCache.remove(adUnitId);
        if (cachedAd != null) {
            // 使用缓存的广告展示
            showRewardAd(adUnitId, cachedAd, true);
        } else {
            // 实时加载并展示广告
            loadAndShowRewardRealTime(adUnitId);
        }
    }
    
    /**
     * 展示缓存的激励视频广告
     * @param adUnitId 广告位ID
     * @param ad 广告对象
     * @param cached whether the ad came from the cache
     */
    private void showRewardAd(String adUnitId, TTRewardVideoAd ad, boolean cached) {
        // The listener is set before showRewardVideoAd is called, and it captures ad so the close
        // handler can destroy that ad's mediation manager.
        activity.runOnUiThread(() -> {
            try {
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    // Only logs the eCPM, SDK name and slot of the shown ad; the game gets no show
                    // event for rewarded ads.
                    @Override
                    public void onAdShow() {
                        Log.d(TAG, "激励视频广告展示");
                        // 获取展示广告的ecpm信息
                        MediationBaseManager manager = ad.getMediationManager();
                        if (manager != null && manager.getShowEcpm() != null) {
                            MediationAdEcpmInfo info = manager.getShowEcpm();
                            Log.d(TAG, "广告信息 - Ecpm: " + info.getEcpm() + 
                                ", SDK: " + info.getSdkName() + 
                                ", Slot: " + info.getSlotId());
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d(TAG, "激励视频广告被点击");
                    }

                    // After destroying the ad, preloadRewardVideoAd refills the cache for the next
                    // show; it returns early if a preload for this unit is already in flight.
                    @Override
                    public void onAdClose() {
                        Log.d(TAG, "激励视频广告关闭");
                        // 释放资源并预加载下一个广告
                        if (ad.getMediationManager() != null) {
                            ad.getMediationManager().destroy();
                        }
                        rewardVideoCache.remove(adUnitId);
                        preloadRewardVideoAd(adUnitId);
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.d(TAG, "激励视频播放完成");
                    }


                    // Does nothing; rewards reach the game only through onRewardArrived.
                    @Override
                    public void onRewardVerify(boolean isRewardValid, int rewardAmount, String rewardName, int code, String msg) {
                    }

                    // Each arrival sends exactly one event: onRewardVideoAdReward with an empty
                    // payload when the reward is valid, otherwise onRewardVideoAdFailed with a
                    // message.
                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardAmount, Bundle extra) {
                        if (isRewardValid) {
                            Log.d(TAG, "激励视频奖励发放");
                            nativeCallback("onRewardVideoAdReward", "");
                        } else {
                            Log.e(TAG, "激励视频奖励验证失败");
                            nativeCallback("onRewardVideoAdFailed", "激励视频奖励验证失败");
                        }
                        
                    }

                    // A skip is reported as its own event, separate from failure, so the game can
                    // decide whether to grant anything.
                    @Override
                    public void onSkippedVideo() {
                        Log.d(TAG, "激励视频被跳过");
                        nativeCallback("onRewardVideoAdSkipped", "");
                    }

                    @Override
                    public void onVideoError() {
                        Log.e(TAG, "激励视频播放错误");
                        nativeCallback("onRewardVideoAdFailed", "video error");
                    }
                });
                
                ad.showRewardVideoAd(activity);
                Log.d(TAG, "使用缓存的激励视频广告展示");
            } catch (Exception e) {
                Log.e(TAG, "广告展示异常: " + e.getMessage());
                // 展示失败时清理缓存并实时加载
                rewardVideoCache.remove(adUnitId);
                // A failed cached show falls back to a real-time load, which shows through this
                // same method; if that ad fails to show too, the game is told instead.
                if (cached) {
                    loadAndShowRewardRealTime(adUnitId);
                } else {
                    nativeCallback("onRewardVideoAdFailed", e.getMessage());
                }
            }
        });
    }
    
    /**
     * 显示插屏广告
     * @param adUnitId 广告位ID
     */
    public void showInterstitialAd(String adUnitId) {
        Log.d(TAG, "尝试展示插屏广告: " + adUnitId);
        
        // Taking the ad out of the cache mirrors showRewardVideoAd, so the same interstitial is
        // never shown twice.
        TTFullScreenVideoAd cachedAd = interstitialCache.remove(adUnitId);
        if (cachedAd != null) {
            showCachedInterstitialAd(adUnitId, cachedAd, true);
        } else {
            loadAndShowInterstitialRealTime(adUnitId);
        }
    }
    
    /**
     * 展示缓存的插屏广告
     * @param adUnitId 广告位ID
     * @param ad 广告对象
     * @param cached whether the ad came from the cache
     */
    private void showCachedInterstitialAd(String adUnitId, TTFullScreenVideoAd ad, boolean cached) {
        // Serves both cached ads and freshly loaded ones; the cached flag only chooses the failure
        // path in the catch.
        activity.runOnUiThread(() -> {
            try {
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    // Unlike the rewarded listener, this one forwards every lifecycle event (show,
                    // click, close, complete, skip) to the game.
                    @Override
                    public void onAdShow() {
                        Log.d(TAG, "插屏广告展示");
                        nativeCallback("onInterstitialAdShow", "");
                    }
                    
                    @Override
                    public void onAdVideoBarClick() {
                        Log.d(TAG, "插屏广告被点击");
                        nativeCallback("onInterstitialAdClicked", "");
                    }
                    
                    @Override
                    public void onAdClose() {
                        // The closed event is sent before the ad is destroyed and the next
                        // interstitial preload starts.
                        Log.d(TAG, "插屏广告关闭");
                        nativeCallback("onInterstitialAdClosed", "");
                        
                        if (ad.getMediationManager() != null) {
                            ad.getMediationManager().destroy();
                        }
                        interstitialCache.remove(adUnitId);
                        preloadInterstitialAd(adUnitId);
                    }
                    
                    @Override
                    public void onVideoComplete() {
                        Log.d(TAG, "插屏广告视频播放完成");
                        nativeCallback("onInterstitialAdComplete", "");
                    }
                    
                    @Override
                    public void onSkippedVideo() {
                        Log.d(TAG, "插屏广告被跳过");
                        nativeCallback("onInterstitialAdSkipped", "");
                    }
                });
                
                ad.showFullScreenVideoAd(activity);
                Log.d(TAG, "使用缓存的插屏广告展示");
            } catch (Exception e) {
                Log.e(TAG, "缓存插屏广告展示异常: " + e.getMessage());
                interstitialCache.remove(adUnitId);
                // cached=true falls back once to a real-time load, which shows its ad through this
                // method with cached=false; a second failure therefore ends in
                // onInterstitialAdFailed and does not loop.
                if (cached) {
                    loadAndShowInterstitialRealTime(adUnitId);
                } else {
                    nativeCallback("onInterstitialAdFailed", e.getMessage());
                }
            }
        });
    }
    
    /**
     * 实时加载并展示插屏广告
     * @param adUnitId 广告位ID
     */
    private void loadAndShowInterstitialRealTime(String adUnitId) {
        // Skips the cache and the loading flag: the loaded ad is shown at once and never stored,
        // so this load can run alongside a preload of the same unit.
        Log.d(TAG, "实时加载插屏广告: " + adUnitId);
        activity.runOnUiThread(() -> {
            try {
                AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(adUnitId)
                    .setOrientation(1)
                    .build();
                
                TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
                
                ttAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        Log.e(TAG, "实时插屏广告加载失败: " + code + " - " + message);
                        // A real-time load failure goes straight to the game with no retry.
                        nativeCallback("onInterstitialAdFailed", message);
                    }
                    

                    @Override
                    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                        Log.d(TAG, "实时插屏广告加载完成");
                    }

                    @Override
                    public void onFullScreenVideoCached() {

                    }

                    @Override
                    public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                        Log.d(TAG, "实时插屏广告缓存完成，立即展示");
                        showCachedInterstitialAd(adUnitId, ad, false);
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "实时插屏广告加载异常: " + e.getMessage());
                nativeCallback("onInterstitialAdFailed", e.getMessage());
            }
        });
    }
    
    /**
     * 实时加载并展示激励视频广告
     * @param adUnitId 广告位ID
     */
    private void loadAndShowRewardRealTime(String adUnitId) {
        // Rewarded counterpart of loadAndShowInterstitialRealTime: the ad is shown as soon as it
        // is cached, with cached=false so a failed show is reported, not retried.
        Log.d(TAG, "实时加载激励视频: " + adUnitId);
        activity.runOnUiThread(() -> {
            try {
                AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(adUnitId)
                    .setOrientation(1)
                    .build();
                
                TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
                
                ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        Log.e(TAG, "实时激励视频加载失败: " + code + " - " + message);
                        nativeCallback("onRewardVideoAdFailed", message);
                    }


                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                        Log.d(TAG, "实时激励视频加载完成");
                    }

                    @Override
                    public void onRewardVideoCached() {

                    }

                    @Override
                    public void onRewardVideoCached(TTRewardVideoAd ad) {
                        Log.d(TAG, "实时激励视频缓存完成，立即展示");
                        showRewardAd(adUnitId, ad, false);
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "实时激励视频加载异常: " + e.getMessage());
                nativeCallback("onRewardVideoAdFailed", e.getMessage());
            }
        });
    }
    
    /**
     * 清理广告缓存
     */
    public void clearCache() {
        // 销毁所有激励视频广告对象
        for (TTRewardVideoAd ad : new ArrayList<>(rewardVideoCache.values())) {
            // The loop walks a snapshot list copied from the map's values, so callbacks that
            // change the synchronized map cannot disturb the iteration. Only non-null ads with a
            // mediation manager are destroyed.
            if (ad != null && ad.getMediationManager() != null) {
                ad.getMediationManager().destroy();
            }
        }
        
        // 销毁所有插屏广告对象
        for (TTFullScreenVideoAd ad : new ArrayList<>(interstitialCache.values())) {
            if (ad != null && ad.getMediationManager() != null) {
                ad.getMediationManager().destroy();
            }
        }
        
        rewardVideoCache.clear();
        interstitialCache.clear();
        // Emptying the flags lets the next preload for any unit start at once, even if an earlier
        // load has not yet called back.
        adLoadingStatus.clear();
        Log.d(TAG, "广告缓存已清理");
    }
    
    /**
     * 清理缓存并释放单例
     */
    public void onDestroy() {
        // The cache is cleared before the static reference is dropped, so cached ads are destroyed
        // while this manager can still reach them.
        clearCache();
        instance = null;
        Log.d(TAG, "GroMoreAdManager 已销毁");
    }
}
