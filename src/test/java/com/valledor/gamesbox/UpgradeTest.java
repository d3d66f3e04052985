/*
 * Robolectric tests of the premium upgrade. Each test starts a screen through the AppTestSupport
 * helpers, then clicks a view or calls onActivityResult directly. It then checks which activity
 * starts next, the static Utility.isPremium flag and MainActivityNew's tabs and games. Because
 * that state is static, a value set on one screen is still seen on the next unless it is reset by
 * hand.
 */
package com.valledor.gamesbox;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PurchaseActivity;
import com.mob.sdk.utilities.MA_PreferenceData;
import com.valledor.gamesbox.objects.GamesCategoryNew;
import com.valledor.gamesbox.utils.Utility;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpgradeTest extends AppTestSupport {

    @Test
    public void googlePlaySubscriptionGoesThroughTheBillingService() throws Exception {
        UpgradeToPremiumActivity upgrade = start(UpgradeToPremiumActivity.class, new Intent(app, UpgradeToPremiumActivity.class));
        upgrade.findViewById(R.id.button_google_wallet).performClick();
        // Polls until the upgrade screen has launched an IntentSender for a result. The request
        // code must be GOOGLE_BILLING_CODE so that the answer reaches the billing branch of
        // onActivityResult.
        ShadowActivity.IntentSenderRequest request = waitFor(() -> shadowOf(upgrade).getLastIntentSenderRequest());
        assertEquals(UpgradeToPremiumActivity.GOOGLE_BILLING_CODE, request.requestCode);
        waitForStarted(PurchaseActivity.class);
        // PurchaseActivity finishes with RESULT_CANCELED, so no Google Wallet subscription may be
        // recorded.
        assertFalse(Utility.isGoogleWalletSubscribed(app));
    }

    @Test
    public void alreadyPremiumOpensSignIn() throws Exception {
        UpgradeToPremiumActivity upgrade = start(UpgradeToPremiumActivity.class, new Intent(app, UpgradeToPremiumActivity.class));
        upgrade.findViewById(R.id.textview_already_premium).performClick();
        Intent signIn = waitForStarted(SignInUpActivity.class);
        assertTrue(signIn.getBooleanExtra("isAlreadyUser", false));
        assertTrue(upgrade.isFinishing());
    }

    @Test
    public void aPurchaseReloadsContentOnTheUpgradeAndDetailsScreens() throws Exception {
        GamesCategoryNew category = loadContent().get(0);
        setPaid();
        UpgradeToPremiumActivity upgrade = start(UpgradeToPremiumActivity.class, new Intent(app, UpgradeToPremiumActivity.class));
        // Called directly with null data, so this result path must not need the returned intent.
        upgrade.onActivityResult(UpgradeToPremiumActivity.GOOGLE_BILLING_CODE, Activity.RESULT_OK, null);
        waitForStarted(MainActivityNew.class);
        assertTrue(Utility.isPremium);

        // Reset so that the second half starts from a non-premium state and depends only on the
        // details screen's own result handling for request code 11.
        Utility.isPremium = false;
        NewGameDetailedActivity details = start(NewGameDetailedActivity.class,
                new Intent(app, NewGameDetailedActivity.class).putExtra("CONTENT_OBJ", category.getGames_content().get(0)));
        details.onActivityResult(11, Activity.RESULT_OK, null);
        waitForStarted(MainActivityNew.class);
        assertTrue(details.isFinishing());
        assertTrue(MainActivityNew.lc_AllGames.size() > 0);
    }

    @Test
    public void aBillingPagePurchaseOnTheMainScreenKeepsOneTabPerCategory() throws Exception {
        loadContent();
        MainActivityNew main = start(MainActivityNew.class, new Intent(app, MainActivityNew.class));
        setPaid();
        Utility.saveUserId(app, 7);
        main.onActivityResult(11, Activity.RESULT_OK, null);
        assertTrue(Utility.isPremium);
        // There must be one tab per category plus one more. With three categories the bar must
        // hold four tabs; adding the category tabs a second time would give seven.
        assertEquals(MainActivityNew.lc_AllGames.size() + 1, main.getSupportActionBar().getTabCount());
    }

    @Test
    public void premiumUserWithoutAnAccountIsRegisteredFromTheMainScreen() throws Exception {
        String phone = newPhone();
        setPaid();
        Utility.setOpenBActivity(app, true);
        // MA_BInfo reads these keys back as the corrected phone number and the pin code.
        MA_PreferenceData.setStringPref("MSISDN", app, phone);
        MA_PreferenceData.setStringPref("pinCode", app, "4321");
        loadContent();
        assertTrue(Utility.isPremium);
        start(MainActivityNew.class, new Intent(app, MainActivityNew.class));
        String message = waitForDialogMessage();
        // The dialog text is passed as the failure message, so a mismatch shows what was actually
        // displayed.
        assertTrue(message, message.contains(phone) && message.contains("4321"));
        assertTrue(Utility.getUserId(app) > 0);
    }
}
