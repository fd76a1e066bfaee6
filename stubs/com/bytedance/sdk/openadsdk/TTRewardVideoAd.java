// Stand-in for the GroMore ad SDK (com.bytedance.sdk.openadsdk), which cannot be had here: no ad
// service is reached. Loaded ads are local objects, and every answer comes on the main thread.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

public class TTRewardVideoAd extends LoadedAd {
    private static final int REWARD_AMOUNT = 1;
    private static final String REWARD_NAME = "reward";

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onRewardVerify(boolean isRewardValid, int rewardAmount, String rewardName, int code, String msg);

        void onRewardArrived(boolean isRewardValid, int rewardAmount, Bundle extra);

        void onSkippedVideo();

        void onVideoError();
    }

    private RewardAdInteractionListener listener;

    TTRewardVideoAd(String slotId) {
        super(slotId);
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /** Watched to the end: shown, completed, the reward verified and granted, then closed. */
    public void showRewardVideoAd(Activity activity) {
        play(activity, () -> {
            if (listener == null) {
                return;
            }
            listener.onAdShow();
            listener.onVideoComplete();
            // The reward amount and name are fixed here at 1 and "reward"; the SDK takes them from
            // the reward configured for the slot on the platform.
            listener.onRewardVerify(true, REWARD_AMOUNT, REWARD_NAME, 0, "");
            Bundle extra = new Bundle();
            extra.putString("rewardName", REWARD_NAME);
            listener.onRewardArrived(true, REWARD_AMOUNT, extra);
            listener.onAdClose();
        });
    }
}
