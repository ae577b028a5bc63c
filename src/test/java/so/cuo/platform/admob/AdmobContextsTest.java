/*
 * Drives the extension context built by AdmobExtension on a Robolectric activity and checks its ad
 * behaviour through the stub SDKs' log lines, the content view and the status events the
 * FREContext stub records. Each test starts from startClean, which resets the statics Robolectric
 * keeps between tests and makes a new activity and context. Every call and click idles the main
 * looper so that posted loads and closes run, while delayed work needs idleFor. Going offline
 * clears the active network, which each stub load checks when it runs.
 */
package so.cuo.platform.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.chartboost.sdk.Chartboost;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdmobContextsTest {
    private static final String ADMOB_SHOWN = "interstitial YOUR_ADMOB_INTERSTITIAL_UNIT_ID shown";
    private static final String DESTROYED = "GameStatus ondestroy";
    private Activity activity;
    private AdmobContexts context;
    private Map<String, FREFunction> functions;

    @Before
    public void startClean() {
        // Robolectric keeps these statics between tests: clear the flags, then use up and close
        // what Chartboost still holds, so that the old delegate does nothing.
        AdmobContexts.quit = false;
        AdmobContexts.cb_show_interstitial = false;
        // Showing moves a cached impression out of the cache and onto the open stack, so nothing
        // cached carries into this test.
        Chartboost.showInterstitial("Default");
        Chartboost.showMoreApps("Default");
        while (Chartboost.onBackPressed()) {
        }
        // These statics would otherwise carry the previous test's banner and ad objects into this
        // one.
        AdmobContexts.adView = null;
        AdmobContexts.globalView = null;
        AdmobContexts.inte = null;
        AdmobContexts.inmobi_interstitial = null;
        AdmobContexts.admob_show_interstitial = false;
        ShadowLog.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built through the extension as the runtime does, then handed the activity that the
        // FREContext stub returns.
        context = (AdmobContexts) new AdmobExtension().createContext("");
        context.setActivity(activity);
        functions = context.getFunctions();
    }

    /**
     * Functions get an empty argument array, and the idle lets work the call posts, such as ad
     * loads, finish before the asserts.
     */
    private void call(String name) {
        functions.get(name).call(context, new FREObject[0]);
        idle();
    }

    /**
     * Runs only tasks already due, not delayed ones, which is why the timed interstitial needs
     * idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every stub load that runs after this fails, including one posted earlier but not yet run.
     */
    private void offline() {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The log lines of one tag, or of all with null. */
    private static String log(String tag) {
        StringBuilder lines = new StringBuilder();
        for (ShadowLog.LogItem item : tag == null ? ShadowLog.getLogs() : ShadowLog.getLogsForTag(tag)) {
            // Ending each message in a newline lets contains match several lines in a row, across
            // tags when tag is null.
            lines.append(item.msg).append('\n');
        }
        return lines.toString();
    }

    private static int count(String tag, String line) {
        // Limit -1 keeps trailing empty pieces, so pieces minus one counts matches: a log holding
        // destroyed once splits into two pieces, giving 1. Split treats line as a regex.
        return log(tag).split(line, -1).length - 1;
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void functionMapHoldsTheNamesActionScriptCalls() {
        assertEquals(new HashSet<String>(Arrays.asList("oninit", "ondesroty", "adspostion", "showads", "showothers", "showinter")),
                functions.keySet());
    }

    @Test
    public void oninitStartsChartboostAndAnalyticsThenShowsTheInterstitialThreeSecondsLater() {
        call("oninit");
        assertTrue(Chartboost.hasInterstitial("Default"));
        assertTrue(Chartboost.hasMoreApps("Default"));
        assertTrue(log("Umeng").contains("session started for app key YOUR_UMENG_APP_KEY"));
        // Nothing has reached AdMob yet, since idle skips delayed tasks; idleFor three seconds
        // then runs the delayed show and the stub's posted close.
        assertEquals("", log("AdMob"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(log("AdMob").contains(ADMOB_SHOWN + "\ninterstitial YOUR_ADMOB_INTERSTITIAL_UNIT_ID closed"));
    }

    @Test
    public void adspostionAddsOneBannerAtTheTopCentreAndReplacesItOnASecondCall() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        call("adspostion");
        assertEquals(1, content.getChildCount());
        assertSame(AdmobContexts.adView, content.getChildAt(0));
        float density = activity.getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) AdmobContexts.adView.getLayoutParams();
        // The 320 by 50 dp banner in pixels, truncated, so at density 2 this expects 640 by 100.
        assertEquals((int) (320 * density), params.width);
        assertEquals((int) (50 * density), params.height);
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, params.gravity);
        assertEquals(0.8f, AdmobContexts.adView.getAlpha(), 0f);

        call("adspostion");
        // The second call destroys the first banner once and leaves one child, the new banner,
        // which globalView also holds.
        assertEquals(1, count("AdMob", "destroyed"));
        assertEquals(1, content.getChildCount());
        assertSame(AdmobContexts.adView, content.getChildAt(0));
        assertSame(AdmobContexts.globalView, AdmobContexts.adView);
    }

    @Test
    public void showadsShowsTheAdmobInterstitialAndOfflineTriesInmobi() {
        call("showads");
        assertTrue(log("AdMob").contains(ADMOB_SHOWN));
        offline();
        call("showads");
        // Only the offline load fails, giving a count of 1, and an InMobi load is expected
        // instead.
        assertEquals(1, count("AdMob", "failed to load"));
        assertTrue(log("InMobi").contains("interstitial YOUR_INMOBI_APP_ID loading"));
    }

    @Test
    public void showothersFallsFromMoreAppsToTheInterstitialToInmobi() {
        call("oninit");
        // oninit cached both Chartboost kinds and each showothers uses one up, so the three calls
        // reach more-apps, then the interstitial, then InMobi.
        call("showothers");
        assertTrue(log("Chartboost").contains("more-apps Default shown"));
        call("showothers");
        assertTrue(log("Chartboost").contains("interstitial Default shown"));
        call("showothers");
        assertTrue(log("InMobi").contains("interstitial YOUR_INMOBI_APP_ID shown"));
    }

    @Test
    public void showinterShowsOneInterstitialAndChartboostsWhenCachedOrOnceCached() {
        call("oninit");
        call("showinter");
        // Exactly one interstitial shows, from whichever network.
        assertEquals(1, count("AdMob", ADMOB_SHOWN) + count("Chartboost", "interstitial Default shown"));

        ShadowLog.reset();
        Chartboost.cacheInterstitial("Default");
        idle();
        context.ShowChartboostInterstitial();
        assertEquals(1, count("Chartboost", "interstitial Default shown"));
        context.ShowChartboostInterstitial();
        // With nothing cached, the second call only posts a load; idle runs it, and its cache
        // callback shows the ad, which gives the second shown line.
        assertFalse(Chartboost.hasInterstitial("Default"));
        idle();
        assertEquals(2, count("Chartboost", "interstitial Default shown"));
    }

    @Test
    public void backKeyClosesAnOpenImpressionThenShowsTheCachedOneWhoseClosingOpensTheDialog() {
        call("oninit");
        call("showothers");
        // The first back press closes the more-apps page, the second shows the cached
        // interstitial, and the third, closing it, opens the exit dialog.
        call("ondesroty");
        assertTrue(log("Chartboost").contains("more-apps Default closed"));
        call("ondesroty");
        assertTrue(log("Chartboost").contains("interstitial Default shown"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        call("ondesroty");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void backKeyWithNothingCachedOpensTheDialogWhereNoOnlyClosesIt() {
        call("ondesroty");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertTrue(context.getStatusEvents().isEmpty());
    }

    @Test
    public void exitDispatchesOndestroyAtOnceWithoutAnInterstitial() {
        call("ondesroty");
        // The neutral button exits; with no interstitial loaded, ondestroy goes out at once and
        // AdMob logs nothing.
        click(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(Arrays.asList(DESTROYED), context.getStatusEvents());
        assertEquals("", log("AdMob"));
    }

    @Test
    public void exitShowsTheAdmobInterstitialAndDispatchesOndestroyWhenItCloses() {
        call("showads");
        call("ondesroty");
        ShadowLog.reset();
        click(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(Arrays.asList(DESTROYED), context.getStatusEvents());
        // Reading all tags in order proves that the event follows the interstitial's close.
        assertTrue(log(null).contains(ADMOB_SHOWN + "\ninterstitial YOUR_ADMOB_INTERSTITIAL_UNIT_ID closed\nstatus event " + DESTROYED));
    }

    @Test
    public void disposeEndsChartboostAndTheAnalyticsSession() {
        call("oninit");
        context.dispose();
        assertTrue(log("Chartboost").contains("onPause\nonStop\nonDestroy"));
        assertTrue(log("Umeng").contains("session ended"));
    }

    @Test
    public void offlineTheExitStillDispatchesOndestroyAfterAdmobAndInmobiFail() {
        call("showads");
        offline();
        call("ondesroty");
        // Offline, the AdMob and InMobi attempts both fail, yet ondestroy is still dispatched
        // exactly once.
        click(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(log("InMobi").contains("failed to load"));
        assertEquals(Arrays.asList(DESTROYED), context.getStatusEvents());
    }

    @Test
    public void otherVersionsBackKeyOpensTheDialogWhenItsInterstitialFailsWithNoOtherAd() {
        // AdmobContext keeps its own statics, which startClean does not reset, so they are cleared
        // here.
        AdmobContext.inte = null;
        AdmobContext.quit = false;
        AdmobContext other = new AdmobContext();
        other.setActivity(activity);
        offline();
        other.getFunctions().get("oninit").call(other, new FREObject[0]);
        // Four seconds lets the delayed work after oninit run, with every load failing offline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        other.getFunctions().get("ondesroty").call(other, new FREObject[0]);
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void chartboostInterstitialFailingAfterItWasAskedForFallsBackToMoreApps() {
        call("oninit");
        context.ShowChartboostInterstitial();
        context.ShowChartboostInterstitial();
        // The second call's load is posted but not yet run; going offline first makes it fail when
        // idle runs it, and that failure falls back to more-apps.
        offline();
        idle();
        assertTrue(log("Chartboost").contains("more-apps Default shown"));
    }
}
