/*
 * Tests the settings screen: the language spinner, the share and feedback rows, and which rows
 * show for a free user versus a premium user with an account. The language test installs NoExit so
 * the app's process exit is caught instead of ending the test JVM. The other tests click rows and
 * inspect the started intents or dialog messages.
 */
package com.valledor.gamesbox;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.mob.sdk.utilities.MA_PreferenceData;
import com.valledor.gamesbox.objects.PreferenceData;
import com.valledor.gamesbox.utils.Utility;

import org.junit.Test;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTestSupport {

    private SettingsActivity screen() {
        return start(SettingsActivity.class, new Intent(app, SettingsActivity.class));
    }

    /** Stands for the system: the process ends, and a phone would restart the app from the splash. */
    private static class NoExit extends SecurityManager {
        /**
         * Set by checkExit on whichever thread tries to exit, and polled by the test through
         * waitFor.
         */
        boolean exitCalled;

        @Override
        public void checkExit(int status) {
            exitCalled = true;
            throw new SecurityException("exit");
        }

        @Override
        public void checkPermission(Permission perm) {
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void choosingALanguageStoresItAndRestartsFromTheSplash() throws Exception {
        SettingsActivity settings = screen();
        NoExit noExit = new NoExit();
        // The manager is installed only around the selection and removed in finally; otherwise it
        // would stay active for the rest of the JVM.
        System.setSecurityManager(noExit);
        try {
            ((Spinner) settings.findViewById(R.id.spinner_language)).setSelection(2);
            waitFor(() -> noExit.exitCalled);
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals("nl", PreferenceData.getStringPref("language", app));
        assertEquals("nl", MA_PreferenceData.getStringPref("langCode", app));
        Intent splash = waitForStarted(SplashScreenActivity.class);
        // Masks the flags so only NEW_TASK and CLEAR_TASK are compared; both must be set, and any
        // other flag is ignored.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                splash.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void shareAndFeedbackOpenTheirIntents() throws Exception {
        SettingsActivity settings = screen();
        settings.findViewById(R.id.relative_share).performClick();
        // getNextStartedActivity hands back started intents in order, so this one is the share
        // intent.
        Intent share = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getPackageName()));

        settings.findViewById(R.id.relative_feedback).performClick();
        Intent chooser = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        // Feedback is wrapped in a chooser; the mail intent is its EXTRA_INTENT, with a mailto URI
        // holding the support address.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getData().toString().contains(app.getString(R.string.support_email)));
    }

    @Test
    public void freeOrganicUserGetsTheAlreadyHaveAnAccountRow() throws Exception {
        // With no purchase and no user, the password and about rows are hidden. The
        // already-premium row opens sign-in with sign-up disabled and sets isLogin.
        SettingsActivity settings = screen();
        assertEquals(View.GONE, settings.findViewById(R.id.relative_change_password).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.relative_about_service).getVisibility());
        View already = settings.findViewById(R.id.relative_already_premium_user);
        assertEquals(View.VISIBLE, already.getVisibility());
        already.performClick();
        Intent signIn = waitForStarted(SignInUpActivity.class);
        assertTrue(signIn.getBooleanExtra("disableSignup", false));
        assertTrue(PreferenceData.getBooleanPref("isLogin", app));
    }

    @Test
    public void premiumUserWithAnAccountGetsPasswordAndBillingRows() throws Exception {
        // All of these are set before screen() because the activity reads them as it starts; with
        // them set the ad area and already-premium row are hidden and the account rows respond.
        setPaid();
        MA_PreferenceData.setBooleanPref("showU", app, true);
        MA_PreferenceData.setBooleanPref("showMyAccountDetails", app, true);
        Utility.isPremium = true;
        Utility.saveUserId(app, 5);
        SettingsActivity settings = screen();
        assertEquals(View.GONE, settings.findViewById(R.id.relative_layout_ad).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.relative_already_premium_user).getVisibility());
        settings.findViewById(R.id.relative_change_password).performClick();
        waitForStarted(ChangePasswordActivity.class);
        settings.findViewById(R.id.relative_about_service).performClick();
        assertEquals("No subscription details are available.", waitForDialogMessage());
        settings.findViewById(R.id.relative_my_account).performClick();
        assertEquals("No account details are available.", waitForDialogMessage());
    }
}
