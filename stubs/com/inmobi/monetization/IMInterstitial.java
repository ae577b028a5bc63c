// Stand-in for the InMobi SDK's IMInterstitial: a load is posted to the main looper and succeeds when the network is connected.
package com.inmobi.monetization;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class IMInterstitial {
    public enum State { INIT, READY }

    private static final String TAG = "InMobi";
    private final Activity activity;
    private final String appId;
    private IMInterstitialListener listener;
    private State state = State.INIT;

    public IMInterstitial(Activity activity, String appId) {
        this.activity = activity;
        this.appId = appId;
    }

    public void setIMInterstitialListener(IMInterstitialListener listener) {
        this.listener = listener;
    }

    public State getState() {
        return state;
    }

    public void loadInterstitial() {
        Log.i(TAG, "interstitial " + appId + " loading");
        // Only the active network decides success here, while the InMobi SDK requests the ad from
        // its servers.
        new Handler(Looper.getMainLooper()).post(() -> {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnectedOrConnecting()) {
                state = State.READY;
                Log.i(TAG, "interstitial " + appId + " loaded");
                listener.onInterstitialLoaded(this);
            } else {
                Log.i(TAG, "interstitial " + appId + " failed to load: network error");
                listener.onInterstitialFailed(this, IMErrorCode.NETWORK_ERROR);
            }
        });
    }

    /** Reports the ad shown, then closed on a later post; a shown ad is used up. */
    public void show() {
        if (state != State.READY) {
            Log.i(TAG, "interstitial " + appId + " not ready, not shown");
            return;
        }
        state = State.INIT;
        Log.i(TAG, "interstitial " + appId + " shown");
        listener.onShowInterstitialScreen(this);
        // Dismissal is posted at once here, while the SDK's ad stays on screen until the user
        // closes it.
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.i(TAG, "interstitial " + appId + " closed");
            listener.onDismissInterstitialScreen(this);
        });
    }
}
