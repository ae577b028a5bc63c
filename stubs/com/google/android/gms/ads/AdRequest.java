// Stand-in for the AdMob SDK's AdRequest: a load is posted to the main looper and succeeds when the network is connected.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AdRequest {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    interface Target {
        /** Takes the load's result and gives the listener to tell, or null for none. */
        AdListener loaded(boolean ok);
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    /** Posts the load to the main looper; there it succeeds if the context's active network is connected. */
    void load(final Context context, final String ad, final Target target) {
        Log.i("AdMob", ad + " loading");
        new Handler(Looper.getMainLooper()).post(() -> {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            boolean ok = info != null && info.isConnectedOrConnecting();
            AdListener listener = target.loaded(ok);
            if (listener == null) {
                return;
            }
            Log.i("AdMob", ad + (ok ? " loaded" : " failed to load: network error"));
            if (ok) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
            }
        });
    }
}
