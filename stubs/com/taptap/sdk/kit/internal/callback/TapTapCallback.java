// Stand-in for the TapTap SDK (com.taptap.sdk), a sign-in service that cannot be had here: no TapTap
// server is reached. Accounts are made locally, and every answer comes on the main thread.
package com.taptap.sdk.kit.internal.callback;

import com.taptap.sdk.kit.internal.exception.TapTapException;

public interface TapTapCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onFail(TapTapException exception);
}
