// Stand-in for the AdMob SDK's InterstitialAd: a shown ad is reported shown, then closed on a later post.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private static final String TAG = "AdMob";
    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        request.load(context, "interstitial " + adUnitId, ok -> {
            loaded = ok;
            return listener;
        });
    }

    public void show() {
        if (!loaded) {
            Log.i(TAG, "interstitial " + adUnitId + " not loaded, not shown");
            return;
        }
        loaded = false;
        Log.i(TAG, "interstitial " + adUnitId + " shown");
        // The close is posted at once, with no user action, unlike the SDK, whose full-screen ad
        // closes only when the user dismisses it.
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.i(TAG, "interstitial " + adUnitId + " closed");
            if (listener != null) {
                listener.onAdClosed();
            }
        });
    }
}
