package com.valledor.gamesbox;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.mob.sdk.utilities.MA_JSONParser;
import com.mob.sdk.utilities.MA_PreferenceData;
import com.valledor.gamesbox.objects.GamesCategoryNew;
import com.valledor.gamesbox.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the tests: a fresh app state, the Play billing stand-in bound as a phone's
 * store would, and waiting on the app's background tasks against the stubs/ server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected Application app;

    @Before
    public void resetApp() {
        app = RuntimeEnvironment.getApplication();
        Utility.isPremium = false;
        Utility.isActiveUser = true;
        FavoritesActivity.games = new ArrayList<>();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), new BillingServiceStandIn(app));
    }

    /** Test code alone sets the billing stand-in's stored status to paid. */
    protected void setPaid() {
        MA_PreferenceData.setBooleanPref("bStatus", app, true);
    }

    /** Idles the main looper until the condition gives a non-null, non-false value. */
    protected static <T> T waitFor(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        fail("timed out");
        return null;
    }

    protected Intent waitForStarted(Class<?> cls) throws Exception {
        return waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            while (next != null && !cls.getName().equals(next.getComponent().getClassName())) {
                next = shadowOf(app).getNextStartedActivity();
            }
            return next;
        });
    }

    /** Waits for a dialog whose message view shows text, and returns that text. */
    protected static String waitForDialogMessage() throws Exception {
        return waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog == null || !dialog.isShowing()) {
                return null;
            }
            TextView message = (TextView) dialog.findViewById(android.R.id.message);
            return message == null || message.getText().length() == 0 ? null : message.getText().toString();
        });
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Loads the catalogue the way the app does: through the splash screen. */
    protected ArrayList<GamesCategoryNew> loadContent() throws Exception {
        start(SplashScreenActivity.class, new Intent(app, SplashScreenActivity.class));
        waitForStarted(MainActivityNew.class);
        return MainActivityNew.lc_AllGames;
    }

    /** The server's view of a game for a phone number, as getContent answers it. */
    protected static JSONObject serverGame(String phone, String packageId) throws Exception {
        JSONObject json = new MA_JSONParser().getJSONFromUrl("test", RuntimeEnvironment.getApplication(),
                "https://api.example/gamesbox/Apis/getContent?phonenumber=" + phone);
        JSONArray categories = json.getJSONArray("Content").getJSONObject(0).getJSONArray("HTML5");
        for (int i = 0; i < categories.length(); i++) {
            JSONArray games = categories.getJSONObject(i).getJSONArray("Content");
            for (int j = 0; j < games.length(); j++) {
                if (games.getJSONObject(j).getString("PackageId").equals(packageId)) {
                    return games.getJSONObject(j);
                }
            }
        }
        throw new AssertionError("no game " + packageId);
    }

    protected static List<String> serverLog() throws Exception {
        return Files.readAllLines(Paths.get("stubs/.work/server.log"), StandardCharsets.UTF_8);
    }

    /** A phone number no other test uses, so server state does not leak between tests. */
    protected static String newPhone() {
        return "30" + (System.nanoTime() % 1000000000L);
    }
}
