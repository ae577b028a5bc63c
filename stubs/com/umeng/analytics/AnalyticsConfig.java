// Stand-in for Umeng analytics' AnalyticsConfig: keeps the app key.
package com.umeng.analytics;

import android.util.Log;

public final class AnalyticsConfig {
    static String appkey;

    private AnalyticsConfig() {
    }

    public static void setAppkey(String appkey) {
        AnalyticsConfig.appkey = appkey;
        Log.i("Umeng", "app key " + appkey);
    }
}
