// Stand-in for the Chartboost SDK: caches and shows interstitials and more-apps pages per location.
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

public final class Chartboost {
    public enum CBFramework { CBFrameworkAir }

    private static final String TAG = "Chartboost";
    private static final String INTERSTITIAL = "interstitial";
    private static final String MORE_APPS = "more-apps";
    private static Activity activity;
    private static ChartboostDelegate delegate;
    private static final Set<String> interstitials = new HashSet<String>();
    private static final Set<String> moreApps = new HashSet<String>();
    /** Open impressions, the newest first, each as {kind, location}. */
    private static final Deque<String[]> open = new ArrayDeque<String[]>();

    private Chartboost() {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Chartboost.activity = activity;
        Log.i(TAG, "started with app id " + appId);
    }

    public static void setFramework(CBFramework framework) {
        Log.i(TAG, "framework " + framework);
    }

    public static void setImpressionsUseActivities(boolean useActivities) {
        Log.i(TAG, "impressions use activities: " + useActivities);
    }

    public static void setLoggingLevel(CBLogging.Level level) {
        Log.i(TAG, "logging level " + level);
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        Chartboost.delegate = delegate;
    }

    /**
     * The lifecycle hooks only log in this stub, while the Chartboost SDK acts on them.
     */
    public static void onCreate(Activity activity) {
        Log.i(TAG, "onCreate");
    }

    public static void onStart(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }

    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    public static boolean hasMoreApps(String location) {
        return moreApps.contains(location);
    }

    public static void cacheInterstitial(String location) {
        cache(INTERSTITIAL, interstitials, location);
    }

    public static void cacheMoreApps(String location) {
        cache(MORE_APPS, moreApps, location);
    }

    public static void showInterstitial(String location) {
        show(INTERSTITIAL, interstitials, location);
    }

    public static void showMoreApps(String location) {
        show(MORE_APPS, moreApps, location);
    }

    /** Closes the newest open impression and tells the delegate; false when none is open. */
    public static boolean onBackPressed() {
        String[] impression = open.poll();
        if (impression == null) {
            return false;
        }
        Log.i(TAG, impression[0] + " " + impression[1] + " closed");
        if (impression[0].equals(INTERSTITIAL)) {
            delegate.didDismissInterstitial(impression[1]);
        } else {
            delegate.didDismissMoreApps(impression[1]);
        }
        return true;
    }

    /** Posts the load to the main looper; there it succeeds if the activity's active network is connected. */
    private static void cache(final String kind, final Set<String> cached, final String location) {
        Log.i(TAG, kind + " " + location + " caching");
        // Success here rests only on the activity's active network, while the SDK downloads the
        // impression from Chartboost's servers.
        new Handler(Looper.getMainLooper()).post(() -> {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnectedOrConnecting()) {
                cached.add(location);
                Log.i(TAG, kind + " " + location + " cached");
                if (kind.equals(INTERSTITIAL)) {
                    delegate.didCacheInterstitial(location);
                }
                return;
            }
            Log.i(TAG, kind + " " + location + " failed to load: internet unavailable");
            if (kind.equals(INTERSTITIAL)) {
                delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.INTERNET_UNAVAILABLE);
            } else {
                delegate.didFailToLoadMoreApps(location, CBError.CBImpressionError.INTERNET_UNAVAILABLE);
            }
        });
    }

    /** Shows a cached impression, which stays open until onBackPressed; a shown one is used up. */
    private static void show(String kind, Set<String> cached, String location) {
        if (!cached.remove(location)) {
            Log.i(TAG, kind + " " + location + " not cached, not shown");
            return;
        }
        open.push(new String[] {kind, location});
        Log.i(TAG, kind + " " + location + " shown");
    }
}
