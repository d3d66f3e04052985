/*
 * Drives the app by hand from its launcher activity. Robolectric starts nothing on its own, so
 * each intent the app fires is popped and built here, with the main looper idled between checks.
 * Polling ends at MainActivityNew, at a shown dialog that has a message view, or at the two-minute
 * deadline. The last state reached is what gets printed and drawn.
 */
package com.valledor.gamesbox;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.valledor.gamesbox.objects.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does a phone's part for the app. Launches the manifest's launcher activity under
 * Robolectric, binds the Play billing stand-in, lets the app run until it has left the splash,
 * and prints each activity it reaches and what it shows. Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The service is registered for an intent with this exact action and package. The app's
        // bindService call must use the same pair, or it gets no billing binder.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), new BillingServiceStandIn(app));

        // Gives null if the manifest declares no launcher activity, and launch would then throw.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = launch(intent);
        Dialog dialog = null;
        long end = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < end) {
            // Runs every task posted to the main thread so far, such as the Handler posts the SDK
            // stubs use for their callbacks.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            // A started activity is built at once. The continue re-checks without sleeping, so a
            // chain such as splash, then sign-in, then main is followed step by step.
            if (next != null) {
                activity = launch(next);
                continue;
            }
            dialog = ShadowDialog.getLatestDialog();
            // A dialog ends the loop only while it is showing and has a standard message view. A
            // dialog built on a custom layout without one lets polling go on.
            if (activity instanceof MainActivityNew || (dialog != null && dialog.isShowing() && dialog.findViewById(android.R.id.message) != null)) {
                break;
            }
            // Wall-clock pause that gives background threads time to post their results before the
            // next idle.
            Thread.sleep(50);
        }
        // One more idle, so that work posted just before the break is drawn and reported.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        if (activity instanceof MainActivityNew) {
            report((MainActivityNew) activity);
        } else if (dialog != null && dialog.isShowing()) {
            TextView message = (TextView) dialog.findViewById(android.R.id.message);
            System.out.println("Dialog: " + (message != null ? message.getText() : ""));
        }
        screenshot(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView());
    }

    private static Activity launch(Intent intent) throws Exception {
        // Needs an explicit component in the intent; an intent without one gives null here and
        // throws.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Activity: " + cls.getSimpleName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void report(MainActivityNew main) {
        ActionBar bar = main.getSupportActionBar();
        StringBuilder tabs = new StringBuilder("Tabs:");
        // Every tab must have a custom view that contains an R.id.text_tab TextView.
        for (int i = 0; i < bar.getTabCount(); i++) {
            tabs.append(" [").append(((TextView) bar.getTabAt(i).getCustomView().findViewById(R.id.text_tab)).getText()).append("]");
        }
        System.out.println(tabs);
        // The two arrays are paired by index: text_tr titles grid, text_new titles grid_new, and
        // so on.
        int[] titles = {R.id.text_tr, R.id.text_new, R.id.text_all, R.id.text_tp};
        int[] grids = {R.id.grid, R.id.grid_new, R.id.grid_all, R.id.grid_tp};
        for (int i = 0; i < grids.length; i++) {
            GridView grid = (GridView) main.findViewById(grids[i]);
            StringBuilder line = new StringBuilder(((TextView) main.findViewById(titles[i])).getText() + ":");
            // A grid with no adapter yet prints just its title, for example "New:". Otherwise each
            // game is appended as " Title (rating)".
            for (int j = 0; grid.getAdapter() != null && j < grid.getAdapter().getCount(); j++) {
                Game game = (Game) grid.getAdapter().getItem(j);
                line.append(" ").append(game.getTitle()).append(" (").append(game.getAvrate()).append(")");
            }
            System.out.println(line);
        }
    }

    private static void screenshot(View view) {
        try {
            // createBitmap throws for a zero width or height, which happens if the view was never
            // laid out. The catch below reports that instead of failing the run.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new android.graphics.Canvas(bitmap));
            // The path is relative to the working directory, so the target folder must already
            // exist.
            try (FileOutputStream out = new FileOutputStream("target/last-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: target/last-screen.png");
        } catch (Throwable t) {
            System.out.println("No screenshot here: " + t);
        }
    }
}
