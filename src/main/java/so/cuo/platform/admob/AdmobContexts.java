/*
 * Native side of an Adobe AIR extension that drives several ad networks for the game: an AdMob
 * banner, AdMob and Chartboost interstitials, Chartboost more-apps pages and an InMobi
 * interstitial used as a fallback, plus Umeng analytics. ActionScript calls the functions
 * registered in getFunctions, and "oninit" must come first because it stores the context in mctx
 * and starts Chartboost, InMobi and analytics. Static flags carry requests across asynchronous ad
 * callbacks: cb_show_interstitial and admob_show_interstitial mark that an ad was asked for and
 * should be shown once loaded, and quit marks an exit in progress. When an ad shown during exit
 * closes or fails, the code either opens the exit dialog (Chartboost) or sends a
 * "GameStatus"/"ondestroy" status event back to ActionScript (AdMob, InMobi).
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
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * One instance is made per context by AdmobExtension, but most ad state is static, so every
 * instance shares it.
 */
public class AdmobContexts extends FREContext {
    
    public static AdView adView = null;
    public static View globalView = null;
    /**
     * Set by AppsInit from the context passed in; Chartboostinit reads it, so it is null until
     * "oninit" has run.
     */
    protected AdmobContexts mctx;
    /**
     * Set when an ad is shown as part of leaving the game; the next close, failure or leave
     * callback of that network clears it and carries the exit on.
     */
    public static boolean quit = false;
    /**
     * Pending Chartboost request: set when ShowChartboostInterstitial finds nothing cached,
     * cleared when a cache completes or fails.
     */
    public static boolean cb_show_interstitial = false;
    //==================inmobi=================================
    public static IMInterstitial inmobi_interstitial = null;
    private ChartboostDelegate Delegate = new ChartboostDelegate() {
    	//有没有视频
       	public void didCacheInterstitial(String location) {
    		// With a pending request the flag is cleared and the freshly cached ad is shown;
    		// otherwise the ad just stays cached for later.
    		if(cb_show_interstitial)
    		{
    			cb_show_interstitial=false;
    			//通知插页广告界面显示视频
    			Chartboost.showInterstitial("Default");
    		}
    	}
        	//视频显示关闭，不代表有无视频
        @Override
        public void didDismissInterstitial(String location) {
        	// Closing an interstitial shown from the back key opens the exit dialog; outside the
        	// exit flow a close does nothing.
        	if(quit)
         	{
         		quit=false;
         		ExitDialog();
         	}
        }
        //黄页显示后，关闭
        @Override
        public void didDismissMoreApps(String location) {
        	if(quit)
         	{
         		quit=false;
         		ExitDialog();
         	}
        }
        @Override
        public void didFailToLoadInterstitial(String location,CBError.CBImpressionError error) {
       	 // A pending request that cannot load falls through ShowMoreApps: more-apps, then a
       	 // cached interstitial, then InMobi.
       	 if(cb_show_interstitial)
       	 {
       		cb_show_interstitial=false;
       		ShowMoreApps();
       	 }
       	 super.didFailToLoadInterstitial(location, error);
        }
    };
    //===============admob banner==================
  	
    public void ShowBannerAds( ){
  		// Only one banner is held: an earlier one is removed and destroyed, which also clears
  		// globalView so the new one can be attached.
  		if (adView != null)		
  		{
  			DestoryAdsView(  );
  		}
  			adView=new AdView(getActivity());
  			adView.setAdSize(AdSize.BANNER);  
  			adView.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID");
  			AdRequest adRequest = new  AdRequest.Builder().build();
  			adView.loadAd( adRequest );

  			AdListener admob_listener =new AdListener(){
  		        @Override
  		        public void onAdLoaded() {
  		            // The view is attached on the first load only; later loads find globalView set
  		            // and leave the layout alone.
  		            if(globalView == null)
  					{
  						int diWidth = 320;
  						int diHeight = 50;
  						// Size is 320x50 density-independent units converted to pixels, e.g.
  						// density 2.0 gives 640x100, truncated by the int casts.
  						final float scale = getActivity().getResources().getDisplayMetrics().density;
  		                
  		                
  		                FrameLayout.LayoutParams imLayoutParams = new FrameLayout.LayoutParams((int)(diWidth*scale), (int)(diHeight*scale));
  		            	imLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
  		                // View.setAlpha exists from API 11, so older devices show the banner fully
  		                // opaque.
  		                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
  						{
  		                	adView.setAlpha(0.8f);
  						}
  		                getActivity().addContentView(adView,imLayoutParams);
  		                adView.setVisibility(View.VISIBLE);
  		                globalView = adView;
  					}
  		        }
  		        @Override
  		        public void onAdFailedToLoad(int error) {
  		        }
  		    };
  			adView.setAdListener(admob_listener);  
  	}
    
    public void DestoryAdsView() {
		if (adView != null) {
			// Detached from its parent before destroy so the layout no longer holds the destroyed
			// view.
			if (adView.getParent() != null)
				((ViewGroup) adView.getParent()).removeView(adView);
			adView.destroy(  );
			adView = null;
			globalView =null;
		}
	}
    
    
  //============chartboost===========chartboost===============chartboost=======================
    
    public void Chartboostinit(){
    	// Reads mctx, so this must run after AppsInit has stored the context.
    	Chartboost.startWithAppId(mctx.getActivity(), "YOUR_CHARTBOOST_APP_ID","YOUR_CHARTBOOST_APP_SIGNATURE");
		Chartboost.setFramework(Chartboost.CBFramework.CBFrameworkAir);
		Chartboost.setImpressionsUseActivities(true);
		Chartboost.setLoggingLevel(CBLogging.Level.ALL);
		Chartboost.setDelegate(Delegate);
		// Lifecycle forwarding and prefetch start only after the delegate is set, so their cache
		// callbacks reach it.
		ChartboostLocation();
    }
    //显示视频
    public void ShowChartboostInterstitial() {
    	if(Chartboost.hasInterstitial("Default"))
    	{
    		//通知插页广告界面显示视频
			Chartboost.showInterstitial("Default");
		}
		else
		{
			// 视频还没缓存好，记下请求，缓存完成后在回调里显示
			cb_show_interstitial= true;
			// Offline nothing is cached here, so the request stays pending until a later
			// cacheInterstitial call completes.
			if(isNetworkConnected()){
        		//更新视频到磁盘
				Chartboost.cacheInterstitial("Default");
        	}
		}
    	
    }
	public void ShowMoreApps()
    {
    	// Fallback chain: a cached more-apps page, else a cached interstitial, else an InMobi
    	// load, which shows itself only once ready.
    	if(Chartboost.hasMoreApps("Default"))
    	{

    		//通知插页广告界面显示黄页
    		Chartboost.showMoreApps("Default");
    	}
    	else if (Chartboost.hasInterstitial("Default"))
    	{
    		Chartboost.showInterstitial("Default");
    	}
    	else
    	{
    		Inmobi_Interstitial();
    	}
    }
    /**
     * Returns true only when Chartboost's own onBackPressed reports it handled the key; otherwise
     * it starts the exit sequence and returns false.
     */
    public Boolean onBackPressed()
	{
    	Boolean cb_has=false;
     	if(Chartboost.onBackPressed()){
     		cb_has= true;
     	}else {
     		// 使用第三方的
     		if(Chartboost.hasInterstitial("Default"))
     		{
     			// With quit set, the delegate's dismiss callback opens ExitDialog once this ad
     			// closes.
     			quit=true;
     			Chartboost.showInterstitial("Default");
     		}
     		else
     		{
     			if(Chartboost.hasMoreApps("Default"))
         		{
         			quit=true;
         			Chartboost.showMoreApps("Default");
         		}
     			else
     			{
     				// With nothing cached the exit dialog opens directly.
     				ExitDialog();
				}
     			
			}
     		
     		cb_has= false;
     	}
     	return cb_has;
	}
    public void ChartboostLocation(){
		// Forwards the create, start and resume lifecycle steps for the current activity, the
		// counterparts of the steps forwarded in dispose.
		Chartboost.onCreate(getActivity());
		Chartboost.onStart(getActivity());
		Chartboost.onResume( getActivity());
    	// Prefetch is skipped offline; ShowChartboostInterstitial and ShowMoreApps then find
    	// nothing cached and take their fallbacks.
    	if(isNetworkConnected())
    	{	
    		//更新视频到磁盘
    		Chartboost.cacheInterstitial("Default");
    		//获取黄页到磁盘
    		Chartboost.cacheMoreApps("Default");
    	}
	}
    
    // 判断当前网络是否可用
  	public boolean isNetworkConnected() {
  		ConnectivityManager cm = (ConnectivityManager) getActivity()
  				.getSystemService(Context.CONNECTIVITY_SERVICE);
  		NetworkInfo info = cm.getActiveNetworkInfo();
  		// No active network gives null and counts as disconnected; a connection still being set up
  		// counts as connected.
  		return (info != null && info.isConnectedOrConnecting());
  	}
    
  	//===================inmobiad

    private String ads_id = "YOUR_INMOBI_APP_ID";
	public void Inmobi_Interstitial(){
		
		// One static InMobi interstitial is created lazily and reused; each call reattaches the
		// listener and requests a fresh load.
		if (inmobi_interstitial == null) {
			inmobi_interstitial = new IMInterstitial(
					getActivity(),ads_id);
		}
		inmobi_interstitial
				.setIMInterstitialListener(inmobi_listener);
		// now load the new ad request
		inmobi_interstitial.loadInterstitial();
	}
	
	public IMInterstitialListener inmobi_listener = new IMInterstitialListener() {
		public void onInterstitialLoaded(IMInterstitial arg0) {
			if (inmobi_interstitial != null) {
				IMInterstitial.State adState = inmobi_interstitial
						.getState();
				// Only a READY ad is shown; otherwise, if this load was part of exiting, the exit
				// completes now because no ad screen will follow.
				if (adState == IMInterstitial.State.READY) {
					inmobi_interstitial.show();
				}
				else
				{
					if( quit)
					{
						quit=false;
						dispatchStatusEventAsync("GameStatus","ondestroy");
					}
				}
			}			
		}
		public void onInterstitialInteraction(IMInterstitial arg0,Map<String, String> arg1) {
		}
		public void onInterstitialFailed(IMInterstitial arg0,IMErrorCode arg1) {
			// Failure, dismissal and leaving the app all end a pending exit the same way: clear
			// quit and send GameStatus/ondestroy to ActionScript.
			if( quit)
			{
				quit=false;
				dispatchStatusEventAsync("GameStatus","ondestroy");
			}
		}

		public void onDismissInterstitialScreen(IMInterstitial interstitial) {
			if( quit)
			{
				quit=false;
				dispatchStatusEventAsync("GameStatus","ondestroy");
			}
		}
		public void onShowInterstitialScreen(IMInterstitial arg0) {					
		}
		@Override
		public void onLeaveApplication(IMInterstitial arg0) {
			if( quit)
			{
				quit=false;
				dispatchStatusEventAsync("GameStatus","ondestroy");
			}
		}
	};
    //=====================================
  	
  //==插屏  -=========================================
	public static InterstitialAd inte = null;
	
	public static boolean admob_show_interstitial=false;//广告插页是主动点击加载的，还是需要退出加载的
	/**
	 * Each call issues a new request and replaces the listener; the flag set first tells that
	 * listener to show the ad once it arrives.
	 */
	public void Ads_ShowInterstitial(){
		admob_show_interstitial=true;
		if (inte == null) {

			inte = new InterstitialAd(getActivity());
			inte.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
		}
		// Begin loading your interstitial...
		if (inte != null) {
			AdRequest adRequest = new AdRequest.Builder().build();

			inte.loadAd(adRequest);

			// Set the listener to show the ad when it has loaded...
			AdListener admob_Listener = new AdListener() {
				@Override
				public void onAdLoaded() {
					// Shown only while a request is pending; if the ad is not ready, InMobi is
					// tried instead, and the flag is reset after either outcome.
					if (inte.isLoaded() && admob_show_interstitial) {
						inte.show();
					}
					else
					{
						if (admob_show_interstitial) {
							Inmobi_Interstitial();
						}
					}
					admob_show_interstitial = false;
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					// Every call sets admob_show_interstitial, so a failed load normally falls to
					// InMobi, which carries a pending quit on; the quit branch here runs only when
					// the flag was already cleared.
					if (admob_show_interstitial) {
						Inmobi_Interstitial();
					}
					else
					{
						if(quit)
						{
							quit=false;
							dispatchStatusEventAsync("GameStatus","ondestroy");
						}
					}
					admob_show_interstitial = false;
				}

				@Override
				public void onAdClosed() {
					// Closing the ad shown from the exit dialog completes the exit.
					if(quit)
					{
						quit=false;
						dispatchStatusEventAsync("GameStatus","ondestroy");
					}
				}
			};
			inte.setAdListener(admob_Listener);
		}
	}


	public class AppsInit implements FREFunction {
		public FREObject call(FREContext context, FREObject[] args) {
        	// Stored first because Chartboostinit reads mctx.
        	mctx =  (AdmobContexts)context;
        	AnalyticsConfig.setAppkey("YOUR_UMENG_APP_KEY");
        	Chartboostinit();
        	// Same app id that Inmobi_Interstitial uses for its interstitial.
        	InMobi.initialize(getActivity(), ads_id);
        	MobclickAgent.onResume(getActivity());
        	// The Handler binds to the calling thread's looper, and the first AdMob interstitial
        	// is requested on that thread 3000 ms later.
        	new Handler().postDelayed(new Runnable() {
        		public void run() {
					Ads_ShowInterstitial();
       		}
       		}, 3000);

        	return null;
		}
	}
	
	public class AppDelete implements FREFunction {
		public FREObject call(FREContext arg0, FREObject[] arg1) {
			// The Boolean result is ignored; the exit flow continues through the ad callbacks.
			onBackPressed();
			return null;
        }
	}
	public class AppsMoreShow implements FREFunction {
		public FREObject call(FREContext arg0, FREObject[] arg1) { 
			ShowMoreApps();
			return null;
		} 
	}
	public class AppAdsposition implements FREFunction {
		public FREObject call(FREContext arg0, FREObject[] arg1) { 
			ShowBannerAds();	
			return null;
		} 
	}
	public class AppAdsShow implements FREFunction {
		public FREObject call(FREContext arg0, FREObject[] arg1) { 
			Ads_ShowInterstitial();	
			return null;
		} 
	}
	public class AppInteAdsShow implements FREFunction {
		public FREObject call(FREContext arg0, FREObject[] arg1) { 
			Random rd = new Random();
			int c_id = rd.nextInt(3);// 三分之一用 AdMob，其余用 Chartboost
			if (c_id == 0) {
				Ads_ShowInterstitial();
			} else {
				ShowChartboostInterstitial();
			}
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
	
	@Override
	public Map<String, FREFunction> getFunctions() {
		// Keys are the names ActionScript passes when calling; they must match exactly as spelled,
		// including "ondesroty" and "adspostion". A new map is built on each call.
		Map<String, FREFunction> CBGoogleFunctionMap = new HashMap<String, FREFunction>();
		CBGoogleFunctionMap.put("oninit", new AppsInit());
		CBGoogleFunctionMap.put("ondesroty", new AppDelete());
		CBGoogleFunctionMap.put("adspostion", new AppAdsposition());
		CBGoogleFunctionMap.put("showads", new AppAdsShow());
		CBGoogleFunctionMap.put("showothers", new AppsMoreShow());
		CBGoogleFunctionMap.put("showinter", new AppInteAdsShow());
		return CBGoogleFunctionMap;
	}
	@Override
	public void dispatchStatusEventAsync(String code, String level)
			throws IllegalArgumentException, IllegalStateException {
		// Passes straight to FREContext, which queues the status event for ActionScript rather
		// than delivering it inline.
		super.dispatchStatusEventAsync(code, level);
	}
	@Override
	public void dispose() {
		// Chartboost is given pause, stop and destroy in that order, then analytics is paused and
		// told the process is ending, and the banner is destroyed.
		Chartboost.onPause(getActivity());
		Chartboost.onStop(getActivity());
		Chartboost.onDestroy(getActivity());
		MobclickAgent.onPause(getActivity());
		MobclickAgent.onKillProcess(getActivity());
		DestoryAdsView();
		
	}
	/**
	 * Three choices: More runs the more-apps chain without exiting, Exit leaves through an AdMob
	 * interstitial when one exists, and NO only dismisses.
	 */
	public void ExitDialog( ){
   	new AlertDialog.Builder(getActivity())
   		.setTitle("Message")
   	    .setMessage("Are you want to exit game?").setPositiveButton("More", new DialogInterface.OnClickListener() {
   	        @Override
   	        public void onClick(DialogInterface dialog, int which) {
   	        	ShowMoreApps();
   	        }
   	    }).setNeutralButton("Exit",
   	        new DialogInterface.OnClickListener() {
   	        @Override
   	        public void onClick(DialogInterface dialog, int which) {
   	        		// inte exists only after Ads_ShowInterstitial has run once, e.g. three seconds
   	        		// after oninit; with quit set, that ad's close or failure path sends
   	        		// ondestroy.
   	        		if (inte != null) {
   	        				quit=true;
   	        			Ads_ShowInterstitial();
   	        		} else {
   	        			dispatchStatusEventAsync("GameStatus", "ondestroy");
   	        		}
   	        	}
   	  }).setNegativeButton("NO", null).show();// 在按键响应事件中显示此对话框 
   }
}
