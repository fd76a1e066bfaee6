// Stand-in for the game platform SDK's logger: writes each line to the Android log under the tag
// SdkLogger.
package logging;

import android.util.Log;

public class SdkLogger {
    public static void log(String message) {
        Log.i("SdkLogger", message);
    }
}
