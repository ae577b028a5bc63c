// Stand-in for the InMobi SDK's InMobi: initializing the SDK only logs.
package com.inmobi.commons;

import android.app.Activity;
import android.util.Log;

public final class InMobi {
    private InMobi() {
    }

    public static void initialize(Activity activity, String appId) {
        Log.i("InMobi", "initialized with app id " + appId);
    }
}
