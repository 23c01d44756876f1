/*
 * Stand-in for the Cocos2d-x JS bridge (the engine and its JS VM are not served): instead of
 * running a script in the game's JS layer, it logs each script it is handed (tag "JSBridge"), so a
 * run shows what the game's JS would receive.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String script) {
        Log.i("JSBridge", script);
    }
}
