// Stand-in for the AdMob SDK's AdView: a banner shown as one solid colour box.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private static final String TAG = "AdMob";
    private AdSize adSize;
    private String adUnitId;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(255, 160, 0));
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Success rests only on the active network in this stub, whereas the SDK requests a banner
        // from AdMob's servers.
        request.load(getContext(), "banner " + adSize + " " + adUnitId, ok -> destroyed ? null : listener);
    }

    public void destroy() {
        destroyed = true;
        Log.i(TAG, "banner " + adUnitId + " destroyed");
    }
}
