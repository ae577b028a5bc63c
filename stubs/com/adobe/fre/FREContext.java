// Stand-in for the AIR runtime's FREContext: the host hands in the Activity and reads the status events back.
package com.adobe.fre;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext {
    private Activity activity;
    private final List<String> statusEvents = new ArrayList<String>();

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return activity;
    }

    /** The runtime's part: the Activity that the AIR application runs in. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void dispatchStatusEventAsync(String code, String level)
            throws IllegalArgumentException, IllegalStateException {
        Log.i("AIR", "status event " + code + " " + level);
        statusEvents.add(code + " " + level);
    }

    /** The runtime's part: the status events dispatched so far, as "code level". */
    public List<String> getStatusEvents() {
        return statusEvents;
    }
}
