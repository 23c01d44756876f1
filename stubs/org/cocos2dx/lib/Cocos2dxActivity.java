/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not served). It holds only what the
 * game's Java side calls: the running activity and a task queue for the engine's thread. No
 * renderer: the game scene is not drawn, and the engine's GL thread is the main looper here.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext;
    private final Handler glThread = new Handler(Looper.getMainLooper());

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    public void runOnGLThread(Runnable runnable) {
        glThread.post(runnable);
    }
}
