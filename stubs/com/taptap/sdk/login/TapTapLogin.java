// Stand-in for the TapTap SDK (com.taptap.sdk), a sign-in service that cannot be had here: no TapTap
// server is reached. Accounts are made locally, and every answer comes on the main thread.
package com.taptap.sdk.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;

import java.util.UUID;

public class TapTapLogin {
    /** The callback of the latest login, which the SDK answers. */
    private static TapTapCallback<TapTapAccount> lastCallback;

    /** Fails before TapTapSdk.init(); after it, signs in a new account with an open and a union id. */
    public static void loginWithScopes(Activity activity, String[] scopes, TapTapCallback<TapTapAccount> callback) {
        String clientId = TapTapSdk.initialisedClientId();
        lastCallback = callback;
        // This stub shows no sign-in screen and never calls onCancel; the SDK lets the player sign
        // in through TapTap or cancel.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (clientId == null) {
                callback.onFail(new TapTapException("TapTap SDK is not initialised: call TapTapSdk.init first"));
                return;
            }
            String unionId = UUID.randomUUID().toString();
            // The open id is per app, the union id per player.
            String openId = UUID.nameUUIDFromBytes((clientId + "/" + unionId).getBytes()).toString();
            callback.onSuccess(new TapTapAccount(openId, unionId));
        });
    }
}
