// Stand-in for the GroMore ad SDK (com.bytedance.sdk.openadsdk), which cannot be had here: no ad
// service is reached. Loaded ads are local objects, and every answer comes on the main thread.
package com.bytedance.sdk.openadsdk;

public class TTAdNative {
    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    TTAdNative() {
    }

    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        String error = loadError(adSlot);
        TTAdSdk.onMainThread(() -> {
            if (error != null) {
                // Every load failure here carries code 40000, whereas the SDK reports distinct
                // error codes for distinct causes.
                listener.onError(40000, error);
                return;
            }
            // Once the SDK is started and a code id is given, a load always succeeds here; the SDK
            // can also fail when no ad is available.
            TTRewardVideoAd ad = new TTRewardVideoAd(adSlot.codeId);
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached();
            listener.onRewardVideoCached(ad);
        });
    }

    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        String error = loadError(adSlot);
        TTAdSdk.onMainThread(() -> {
            if (error != null) {
                listener.onError(40000, error);
                return;
            }
            TTFullScreenVideoAd ad = new TTFullScreenVideoAd(adSlot.codeId);
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        });
    }

    /** Why a load fails, or null when it succeeds: before start() or without a code id. */
    private static String loadError(AdSlot adSlot) {
        if (!TTAdSdk.isStarted()) {
            return "TTAdSdk not started, no ad for code id \"" + adSlot.codeId + "\"";
        }
        if (adSlot.codeId == null || adSlot.codeId.isEmpty()) {
            return "invalid code id \"" + adSlot.codeId + "\"";
        }
        return null;
    }
}
