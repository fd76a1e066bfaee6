// Stand-in for the game platform's anti-addiction (player verification) SDK, a sign-in service that
// cannot be had here: no verification server is reached, and every answer comes on the main thread.
package antiaddiction;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class VerifyManager {
    private static final String TAG = "VerifyManager";
    private static final int ERROR_NO_GAME_ID = 1001;

    /** Fails for a config without a game id; otherwise verifies the player for that game. */
    public static void verify(Activity activity, SdkConfig config, VerifyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (config.gameId == null || config.gameId.isEmpty()) {
                callback.onError(ERROR_NO_GAME_ID, "SdkConfig has no game id");
                return;
            }
            Log.d(TAG, "verified: gameId=" + config.gameId + ", type=" + config.type);
            callback.onSuccess(new VerifyResult(config.gameId, config.type));
        });
    }
}
