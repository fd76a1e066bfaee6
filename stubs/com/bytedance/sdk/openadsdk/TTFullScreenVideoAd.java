// Stand-in for the GroMore ad SDK (com.bytedance.sdk.openadsdk), which cannot be had here: no ad
// service is reached. Loaded ads are local objects, and every answer comes on the main thread.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTFullScreenVideoAd extends LoadedAd {
    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd(String slotId) {
        super(slotId);
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /** Watched to the end: shown, completed, then closed. */
    public void showFullScreenVideoAd(Activity activity) {
        play(activity, () -> {
            if (listener == null) {
                return;
            }
            // The ad always plays to the end here, so onSkippedVideo and onAdVideoBarClick never
            // fire, though the SDK calls them when the player skips or clicks.
            listener.onAdShow();
            listener.onVideoComplete();
            listener.onAdClose();
        });
    }
}
