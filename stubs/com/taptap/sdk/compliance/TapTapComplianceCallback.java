// Stand-in for the TapTap SDK (com.taptap.sdk), a sign-in service that cannot be had here: no TapTap
// server is reached. Accounts are made locally, and every answer comes on the main thread.
package com.taptap.sdk.compliance;

import java.util.Map;

public interface TapTapComplianceCallback {
    void onComplianceResult(int code, Map additionalInfo);
}
