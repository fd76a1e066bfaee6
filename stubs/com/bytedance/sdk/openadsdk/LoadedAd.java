// Stand-in for the GroMore ad SDK (com.bytedance.sdk.openadsdk), which cannot be had here: no ad
// service is reached. Loaded ads are local objects, and every answer comes on the main thread.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

/** What both kinds of loaded ad share: their slot, their mediation manager and their show. */
abstract class LoadedAd {
    private final String slotId;
    private boolean destroyed;

    private final MediationBaseManager mediationManager = new MediationBaseManager() {
        @Override
        public MediationAdEcpmInfo getShowEcpm() {
            return new MediationAdEcpmInfo() {
                @Override
                public String getEcpm() {
                    return "0";
                }

                @Override
                public String getSdkName() {
                    return "stand-in";
                }

                @Override
                public String getSlotId() {
                    return slotId;
                }
            };
        }

        @Override
        public void destroy() {
            destroyed = true;
        }
    };

    LoadedAd(String slotId) {
        this.slotId = slotId;
    }

    public MediationBaseManager getMediationManager() {
        return mediationManager;
    }

    /**
     * Plays the ad: its listener hears of it on the main thread. A destroyed ad cannot be shown,
     * nor can an ad be shown over a finishing activity.
     */
    void play(Activity activity, Runnable toListener) {
        if (destroyed) {
            throw new IllegalStateException("ad for slot " + slotId + " was destroyed");
        }
        if (activity.isFinishing()) {
            throw new IllegalStateException("activity is finishing, ad for slot " + slotId + " not shown");
        }
        TTAdSdk.onMainThread(toListener);
    }
}
