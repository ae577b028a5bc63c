// Stand-in for Umeng analytics' MobclickAgent: logs the session's start and end.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public final class MobclickAgent {
    private MobclickAgent() {
    }

    /**
     * Only logs here, while Umeng's agent records the session.
     */
    public static void onResume(Context context) {
        Log.i("Umeng", "session started for app key " + AnalyticsConfig.appkey);
    }

    public static void onPause(Context context) {
        Log.i("Umeng", "session ended for app key " + AnalyticsConfig.appkey);
    }

    public static void onKillProcess(Context context) {
        Log.i("Umeng", "process ending, sessions saved");
    }
}
