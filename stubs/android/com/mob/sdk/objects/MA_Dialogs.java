// Stand-in for the carrier-billing SDK's "about the service" and "my account" dialogs; plain
// AlertDialogs with one line of text and an OK button.
package com.mob.sdk.objects;

import android.app.Activity;
import android.app.AlertDialog;

public class MA_Dialogs {

    public static void showUDialogFromAPI(Activity activity) {
        show(activity, "About the service", "No subscription details are available.");
    }

    public static void showMyAccountFromAPI(Activity activity) {
        show(activity, "My account", "No account details are available.");
    }

    private static void show(Activity activity, String title, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
