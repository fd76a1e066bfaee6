// Stand-in for the TapTap SDK (com.taptap.sdk), a sign-in service that cannot be had here: no TapTap
// server is reached. Accounts are made locally, and every answer comes on the main thread.
package com.taptap.sdk.core;

import android.content.Context;

public class TapTapSdk {
    private static TapTapSdkOptions options;

    public static void init(Context context, TapTapSdkOptions sdkOptions) {
        options = sdkOptions;
    }

    /** The client id given to init(), or null before init(). */
    public static String initialisedClientId() {
        return options == null ? null : options.clientId;
    }
}
