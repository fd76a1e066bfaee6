// Stand-in for the Cocos engine's script bridge: where the engine would run the script in the
// game, this writes it to the Android log under the tag CocosJsBridge.
package com.cocos.lib;

import android.util.Log;

public class CocosJavascriptJavaBridge {
    public static final String TAG = "CocosJsBridge";

    public static void evalString(String script) {
        Log.i(TAG, script);
    }
}
