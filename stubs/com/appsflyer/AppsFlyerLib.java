/*
 * Stand-in for AppsFlyer's client (its real client sends every event to AppsFlyer's servers, which
 * these machines must not contact): it logs each event with its values (tag "AppsFlyerLib").
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i("AppsFlyerLib", eventName + " " + new TreeMap<>(eventValues));
    }
}
