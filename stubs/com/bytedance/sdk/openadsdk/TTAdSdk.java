// Stand-in for the GroMore ad SDK (com.bytedance.sdk.openadsdk), which cannot be had here: no ad
// service is reached. Loaded ads are local objects, and every answer comes on the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdSdk {
    private static TTAdConfig config;
    private static boolean started;

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    /** Answers success only after init() with an app id. */
    public static void start(Callback callback) {
        started = config != null && config.appId != null && !config.appId.isEmpty();
        onMainThread(() -> {
            if (started) {
                callback.success();
            } else {
                callback.fail(4000, "TTAdSdk.init was not called with an app id");
            }
        });
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }

    static boolean isStarted() {
        return started;
    }

    static void onMainThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
