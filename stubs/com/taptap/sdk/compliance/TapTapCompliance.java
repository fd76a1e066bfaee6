// Stand-in for the TapTap SDK (com.taptap.sdk), a sign-in service that cannot be had here: no TapTap
// server is reached. Accounts are made locally, and every answer comes on the main thread.
package com.taptap.sdk.compliance;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TapTapCompliance {
    private static final String TAG = "TapTapCompliance";
    private static final int CODE_LOGIN_SUCCESS = 500;

    private static TapTapComplianceCallback callback;
    private static String sessionUserId;

    public static void registerComplianceCallback(TapTapComplianceCallback complianceCallback) {
        callback = complianceCallback;
    }

    /** Starts a compliance session for the user and reports 500 (may play) to the callback. */
    public static void startup(Activity activity, String userId) {
        if (userId == null || userId.isEmpty()) {
            throw new IllegalArgumentException("userId is empty");
        }
        sessionUserId = userId;
        Log.d(TAG, "session started: " + userId);
        TapTapComplianceCallback listener = callback;
        if (listener == null) {
            return;
        }
        Map<String, Object> info = new HashMap<>();
        info.put("userId", userId);
        // This stub reports 500 at once, with no age or real-name check; the SDK first runs its
        // anti-addiction checks and can report a limit instead.
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplianceResult(CODE_LOGIN_SUCCESS, info));
    }

    /** Ends the compliance session, if one is running. */
    public static void exit() {
        if (sessionUserId != null) {
            Log.d(TAG, "session ended: " + sessionUserId);
            sessionUserId = null;
        }
    }
}
