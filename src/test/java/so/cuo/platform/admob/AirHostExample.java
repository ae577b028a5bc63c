/*
 * Steps through the names in the calls property: a name in the function map is called with no
 * arguments, and otherwise a button with that label on the showing dialog is clicked. After each
 * step the main looper advances five seconds, then the status events, each content view's size,
 * gravity and alpha, and any showing dialog are printed. One activity serves the whole run, with
 * its network set once from the network property before the extension is created.
 */
package so.cuo.platform.admob;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Plays the AIR runtime, the game's ActionScript and the user's clicks on Robolectric's Android host:
 * mvn -q -B test -Dtest=AirHostExample -Dcalls=oninit,adspostion,... [-Dnetwork=off]
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {
    private static final int[] BUTTONS = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE};

    @Test
    public void run() {
        // Sends every Log line to standard out, interleaved with the step and state prints.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // network=off gives no active network; any other value, or none, gives a connected Wi-Fi
        // network.
        NetworkInfo network = "off".equals(System.getProperty("network")) ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);

        AdmobExtension extension = new AdmobExtension();
        // Initialized before a context is created and disposed after the context at the end, in
        // the order the runtime uses.
        extension.initialize();
        FREContext context = extension.createContext("");
        context.setActivity(activity);
        Map<String, FREFunction> functions = context.getFunctions();

        // With no calls property the split gives one empty name, which prints the no-function line
        // once.
        for (String name : System.getProperty("calls", "").split(",")) {
            System.out.println("== " + name);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            Button button = null;
            for (int which : BUTTONS) {
                // Only a showing dialog's buttons count, and if several labels match, the last one
                // in BUTTONS wins.
                if (dialog != null && dialog.isShowing() && dialog.getButton(which).getText().toString().equals(name)) {
                    button = dialog.getButton(which);
                }
            }
            // A function name takes precedence over a button with the same label.
            if (functions.containsKey(name)) {
                functions.get(name).call(context, new FREObject[0]);
            } else if (button != null) {
                button.performClick();
            } else {
                System.out.println("no function or button named " + name);
            }
            // Five seconds of virtual time per step also runs delayed work, such as a timed
            // interstitial and its posted close.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            print(activity, context);
        }
        context.dispose();
        extension.dispose();
    }

    private static void print(Activity activity, FREContext context) {
        System.out.println("status events: " + context.getStatusEvents());
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View view = content.getChildAt(i);
            // The cast holds for children of the content FrameLayout; sizes print in pixels and
            // gravity as its integer flags.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            System.out.println("content view: " + view.getClass().getSimpleName() + " " + params.width + "x" + params.height
                    + " px, gravity " + params.gravity + ", alpha " + view.getAlpha());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            StringBuilder buttons = new StringBuilder();
            for (int which : BUTTONS) {
                buttons.append(" [").append(dialog.getButton(which).getText()).append(']');
            }
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage() + buttons);
        }
    }
}
