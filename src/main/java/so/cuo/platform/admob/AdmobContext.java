/*
 * Connects an AIR app to the AdMob, Chartboost and Umeng SDKs. getFunctions registers FREFunction
 * wrappers under string names, and each wrapper calls a method here that builds a banner, shows an
 * interstitial or more-apps page, or runs the back-key exit flow. The static fields are shared
 * state: adView and globalView track the single banner, inte holds the AdMob interstitial, quit
 * marks an ad shown on the back-key path so that closing it opens ExitDialog, and cb_fail records
 * a failed more-apps load. When an interstitial fails, the code falls back from AdMob to
 * Chartboost to more-apps and back to AdMob, and cb_fail can stop that chain. The "oninit"
 * function must run first, because it sets mctx, which Chartboostinit reads.
 */
package so.cuo.platform.admob;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AdmobContext extends FREContext {
	private static final String appId = "YOUR_CHARTBOOST_APP_ID";
	private static final String appSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";
	/**
	 * AIR传过来的对象
	 */
	protected AdmobContext mctx;

	public static AdView adView = null;
	/**
	 * Set only after the loaded banner is attached. onAdLoaded checks it so a banner already on
	 * screen is not added twice, and DestoryAdsView clears it.
	 */
	public static View globalView = null;
	/**
	 * Set just before an ad is shown on the back-key path. Whichever close or failure callback
	 * sees it first clears it and opens ExitDialog.
	 */
	public static boolean quit = false;
	/**
	 * Set when a more-apps page fails to load and cleared when one is shown. While set, AdMob load
	 * failures do not fall back to Chartboost.
	 */
	public static boolean cb_fail = false;
	public static InterstitialAd inte = null;

	/**
	 * Read in onAdLoaded, so a change applies only to the next banner that loads.
	 */
	public int position = Gravity.TOP | Gravity.RIGHT;

	public void ShowBannerAds() {

		// Only one banner is kept; the previous one, attached or still loading, is destroyed before
		// a new one is built.
		if (adView != null)
			DestoryAdsView();

		adView = new AdView(getActivity());
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		final AdListener admob_listener = new AdListener() {
			@Override
			public void onAdLoaded() {

				if (globalView == null) {
					int diWidth = 320; // 广告条宽度
					int diHeight = 50; // 广告条高度

					// 按屏幕密度换算像素大小
					float density = getActivity().getResources()
							.getDisplayMetrics().density;
					// The 320 by 50 size is scaled by density and truncated. At density 2.0 this
					// gives 640 by 100 pixels, and at 1.5 it gives 480 by 75.
					FrameLayout.LayoutParams imLayoutParams = new FrameLayout.LayoutParams(
							(int) (diWidth * density),
							(int) (diHeight * density));
					imLayoutParams.gravity = position;

					// View.setAlpha exists only from API level 11, so older devices show the
					// banner fully opaque.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						adView.setAlpha(0.8f);
					}

					// 调用Activity的addContentView函数
					getActivity().addContentView(adView, imLayoutParams);
					adView.setVisibility(View.VISIBLE);
					globalView = adView;
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
		};
		adView.setAdListener(admob_listener);

	}

	/**
	 * Does nothing when no banner exists. Otherwise it detaches the view, destroys it and clears
	 * both statics, so the next load attaches a fresh banner.
	 */
	public void DestoryAdsView() {
		if (adView != null) {
			if (adView.getParent() != null)
				((ViewGroup) adView.getParent()).removeView(adView);
			adView.destroy();
			adView = null;
			globalView = null;
		}
	}

	public void Chartboostinit() {
		// Uses mctx rather than this, so AppsInit must assign mctx before calling here.
		Chartboost.startWithAppId(mctx.getActivity(), appId, appSignature);
		Chartboost.setFramework(Chartboost.CBFramework.CBFrameworkAir);
		Chartboost.setImpressionsUseActivities(true);
		Chartboost.setLoggingLevel(CBLogging.Level.ALL);
		Chartboost.setDelegate(Delegate);
		ChartboostLocation();

	}

	/**
	 * hasInterstitial is checked straight after cacheInterstitial, so an ad is shown only if one
	 * is already cached. When none is, nothing is shown on this call.
	 */
	public void ShowChartboostInterstitial() {
		if (isNetworkConnected())
			Chartboost.cacheInterstitial("Default");
		if (Chartboost.hasInterstitial("Default"))
			Chartboost.showInterstitial("Default");
	}

	/**
	 * Tries the more-apps page first, then a cached Chartboost interstitial, then the AdMob
	 * interstitial. Showing more apps clears cb_fail, so later AdMob failures may fall back to
	 * Chartboost again.
	 */
	public void ShowMoreApps() {
		if (isNetworkConnected())
			Chartboost.cacheMoreApps("Default");
		if (Chartboost.hasMoreApps("Default")) {
			Chartboost.showMoreApps("Default");
			cb_fail = false;
		} else if (Chartboost.hasInterstitial("Default")) {
			Chartboost.showInterstitial("Default");
		} else
			ShowInterstitial();
	}

	/**
	 * Returns true only when Chartboost handled the back press. Otherwise it shows one ad with
	 * quit set, so that closing the ad opens ExitDialog, or it opens the dialog at once if no ad
	 * is available. AdMob is chosen whenever inte exists, even if unloaded, because
	 * ShowInterstitial requests a new ad.
	 */
	public Boolean onBackPressed() {

		if (Chartboost.onBackPressed()) {
			return true;
		} else if (inte != null) {
			quit = true;
			ShowInterstitial();
			return false;
		} else if (Chartboost.hasInterstitial("Default")) {
			quit = true;
			Chartboost.showInterstitial("Default");
			return false;
		} else if (Chartboost.hasMoreApps("Default")) {
			quit = true;
			Chartboost.showMoreApps("Default");
			return false;
		} else {
			ExitDialog();
			return false;
		}

	}

	/**
	 * Forwards the create, start and resume calls Chartboost expects, in that order. When online,
	 * it then pre-caches both "Default" placements.
	 */
	public void ChartboostLocation() {
		Chartboost.onCreate(getActivity());
		Chartboost.onStart(getActivity());
		Chartboost.onResume(getActivity());

		if (isNetworkConnected()) {
			Chartboost.cacheInterstitial("Default");
			Chartboost.cacheMoreApps("Default");
		}
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A connection still being set up counts as connected. With no active network the result
		// is false.
		return info != null && info.isConnectedOrConnecting();
	}

	/**
	 * Chartboost callbacks: a closed ad finishes the back-key exit flow, a failed interstitial
	 * falls back to more apps, and a failed more-apps page sets cb_fail.
	 */
	private ChartboostDelegate Delegate = new ChartboostDelegate() {
		/**
		 * Called after an interstitial has been dismissed.
		 * 
		 * @param location
		 *            The location for the interstitial
		 */
		@Override
		public void didDismissInterstitial(String location) {
			if (quit) {
				quit = false;
				ExitDialog();
			}
		}

		/**
		 * Called after an interstitial has attempted to load from the Chartboost
		 * API servers but failed.
		 * 
		 * @param location
		 *            The location for the interstitial
		 * @param error
		 *            The reason for the error
		 */
		@Override
		public void didFailToLoadInterstitial(String location,
				CBError.CBImpressionError error) {
			// If no more-apps page or Chartboost interstitial is cached, ShowMoreApps goes on to
			// the AdMob interstitial.
			ShowMoreApps();
			super.didFailToLoadInterstitial(location, error);
		}

		/**
		 * Called after a more apps page has been dismissed.
		 * 
		 * @param location
		 *            The location for the more apps page
		 */
		@Override
		public void didDismissMoreApps(String location) {
			if (quit) {
				quit = false;
				ExitDialog();
			}
		}

		/**
		 * Called after a more apps page has attempted to load from the
		 * Chartboost API servers but failed.
		 * 
		 * @param location
		 *            The location for the more apps page
		 * @param error
		 *            The reason for the error
		 */
		@Override
		public void didFailToLoadMoreApps(String location,
				CBError.CBImpressionError error) {
			// Stops the AdMob failure handler from retrying Chartboost until a more-apps page is
			// shown, so failures do not keep cycling between the two networks.
			cb_fail = true;
			super.didFailToLoadMoreApps(location, error);
		}

	};

	@Override
	public void dispose() {
		// Chartboost is paused, stopped and destroyed in lifecycle order, and then Umeng and the
		// banner are released.
		Chartboost.onPause(getActivity());

		Chartboost.onStop(getActivity());

		Chartboost.onDestroy(getActivity());

		MobclickAgent.onPause(getActivity());
		MobclickAgent.onKillProcess(getActivity());
		DestoryAdsView();
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// The keys are the names the ActionScript side calls.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		/*
		 * 把所有的函数放到map里面
		 */
		functionMap.put("oninit", new AppsInit());
		functionMap.put("ondesroty", new AppDelete());
		functionMap.put("adspostion", new AppAdsposition());
		functionMap.put("showads", new AppAdsShow());
		functionMap.put("showothers", new AppsMoreShow());
		functionMap.put("showinter", new AppInteAdsShow());
		return functionMap;
	}

	@Override
	public void dispatchStatusEventAsync(String code, String level)
			throws IllegalArgumentException, IllegalStateException {

		// ExitDialog sends its "GameStatus" event through here.
		super.dispatchStatusEventAsync(code, level);
	}

	/** 显示MoreApps */
	public class AppsMoreShow implements FREFunction {
		public FREObject call(FREContext arg0, FREObject[] arg1) {

			ShowMoreApps();

			return null;
		}
	}

	/** 显示横幅广告 */
	public class AppAdsposition implements FREFunction {
		public FREObject call(FREContext arg0, FREObject[] arg1) {

			ShowBannerAds();
			return null;
		}
	}

	public class AppsInit implements FREFunction {
		public FREObject call(FREContext context, FREObject[] args) {

			// Must come first: Chartboostinit on the next lines reads mctx.
			mctx = (AdmobContext) context;

			AnalyticsConfig.setAppkey("YOUR_UMENG_APPKEY");
			Chartboostinit();

			// 友盟统计
			MobclickAgent.onResume(getActivity());

			// The handler binds to the calling thread's Looper; the first interstitial runs 4000
			// ms later.
			// 延迟4秒显示插屏广告
			new Handler().postDelayed(new Runnable() {
				public void run() {
					ShowInterstitial();
				}
			}, 4000);

			return null;
		}
	}

	/** 处理返回键 */
	public class AppDelete implements FREFunction {
		public FREObject call(FREContext arg0, FREObject[] arg1) {
			onBackPressed();
			return null;
		}
	}

	/**
	 * The AdMob interstitial is created once and reused. Each call requests a new ad and installs
	 * a new listener, and the ad shows itself as soon as it loads.
	 */
	public void ShowInterstitial() {
		if (inte == null) {
			inte = new InterstitialAd(getActivity());
			inte.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		}
		if (inte != null) {
			AdRequest adRequest = new AdRequest.Builder().build();
			inte.loadAd(adRequest);
			AdListener admob_Listener = new AdListener() {
				@Override
				public void onAdLoaded() {
					if (inte.isLoaded())
						inte.show();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					// On the back key's path with no Chartboost interstitial to show instead, the
					// exit dialog opens at once.
					if (quit && (cb_fail || !Chartboost.hasInterstitial("Default"))) {
						quit = false;
						ExitDialog();
					}
					// When quit was just cleared above, a Chartboost interstitial shown here will
					// not reopen the dialog when it closes.
					if (!cb_fail)
						ShowChartboostInterstitial();
				}

				@Override
				public void onAdClosed() {
					// Closing the AdMob ad on the back-key path opens the exit prompt. Other
					// closings do nothing.
					if (quit) {
						quit = false;
						ExitDialog();
					}
				}
			};
			inte.setAdListener(admob_Listener);
		}
	}

	/** 显示插屏广告 */
	public class AppAdsShow implements FREFunction {
		public FREObject call(FREContext arg0, FREObject[] arg1) {
			ShowInterstitial();
			return null;
		}
	}

	/** 随机显示AdMob或Chartboost插屏广告 */
	public class AppInteAdsShow implements FREFunction {
		public FREObject call(FREContext arg0, FREObject[] arg1) {
			Random r = new Random();
			// nextInt(3) returns 0, 1 or 2, so AdMob is chosen one time in three and Chartboost
			// two times in three.
			int idx = r.nextInt(3);
			if (idx == 0)
				ShowInterstitial();
			else
				ShowChartboostInterstitial();
			return null;
		}
	}

	public class InPlayAds implements FREFunction {
		public FREObject call(FREContext arg0, FREObject[] arg1) {

			return null;
		}
	}

	public class RewardedVideo implements FREFunction {
		public FREObject call(FREContext arg0, FREObject[] arg1) {

			return null;
		}
	}

	/**
	 * More opens the more-apps flow, Exit sends a status event to ActionScript, and NO has no
	 * listener, so it only closes the dialog.
	 */
	public void ExitDialog() {
		new AlertDialog.Builder(getActivity()).setTitle("Message")
				.setMessage("Are you want to exit game?")
				.setPositiveButton("More", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								ShowMoreApps();
							}

						})
				.setNeutralButton("Exit", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// This side only dispatches the event. Closing the game is left to
						// whatever listens for it.
						dispatchStatusEventAsync("GameStatus", "ondestroy");
					}

				})
				.setNegativeButton("NO", null)
				.show();
	}

}
