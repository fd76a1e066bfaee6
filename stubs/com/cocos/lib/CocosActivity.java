// Stand-in for the Cocos engine's activity (the engine is not rebuilt here): a plain Activity,
// whose lifecycle methods AppActivity overrides.
package com.cocos.lib;

import android.app.Activity;

public class CocosActivity extends Activity {
}
