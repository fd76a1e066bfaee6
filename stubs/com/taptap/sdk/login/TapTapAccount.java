// Stand-in for the TapTap SDK (com.taptap.sdk), a sign-in service that cannot be had here: no TapTap
// server is reached. Accounts are made locally, and every answer comes on the main thread.
package com.taptap.sdk.login;

public class TapTapAccount {
    private final String openId;
    private final String unionId;

    TapTapAccount(String openId, String unionId) {
        this.openId = openId;
        this.unionId = unionId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }
}
