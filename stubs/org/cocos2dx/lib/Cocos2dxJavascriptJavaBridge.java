// Stand-in for the Cocos2d-x JavaScript bridge: no script engine runs here, so each script that
// Java hands to the game is written to the log under this class's name.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String value) {
        Log.d("Cocos2dxJavascriptJavaBridge", value);
        return 0;
    }
}
