/*
 * Offers a premium subscription through the Play Store in-app billing service and restores one the
 * user already holds. onCreate binds to the billing service. When it connects, owned subscriptions
 * are queried. The button starts a purchase whose result returns to onActivityResult. Once
 * Utility.isUserPremium confirms premium, the static flags in Utility are set, a signed content
 * request is built from a fresh transaction ID and device details and handed to GamesFromAPI, and
 * the screen closes. A link for existing users leads to sign-in instead.
 */
package com.valledor.gamesbox;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.adjust.sdk.Adjust;
import com.android.vending.billing.IInAppBillingService;
import com.mob.sdk.objects.MA_BInfo;
import com.mob.sdk.objectsToPost.MA_DeviceInfo;
import com.valledor.gamesbox.objects.PreferenceData;
import com.valledor.gamesbox.utils.GamesFromAPI;
import com.valledor.gamesbox.utils.Logcat;
import com.valledor.gamesbox.utils.Utility;

import java.util.ArrayList;
import java.util.UUID;

public class UpgradeToPremiumActivity extends AppCompatActivity {

    private static final String tag = "UpgradePremiumActivity";
    /**
     * These are the request codes checked in onActivityResult. GOOGLE_BILLING_CODE matches the
     * literal 1001 passed to startIntentSenderForResult in showGoogleWallet. Nothing in this class
     * starts a request with P_B_CODE.
     */
    public static final int P_B_CODE = 11, GOOGLE_BILLING_CODE = 1001;
    /**
     * Billing service proxy. It is null until onServiceConnected runs and again after a
     * disconnect, so callers check it before use.
     */
    IInAppBillingService mService;
    Button buttonUpgradeGoogle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.setLanguage(this);
        setContentView(R.layout.premium_feature_dialog);
        setTitle(getString(R.string.app_name));
        // Binds explicitly to the Play Store package with the billing action, and BIND_AUTO_CREATE
        // starts the service if needed. The connection callback arrives later on the main thread,
        // so mService is still null when initGlobal runs below.
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        initGlobal();
    }

    /**
     * Wires the views. It runs again after a successful purchase or restore, where it re-applies
     * the button visibility from Utility.isPremium and reattaches the listeners.
     */
    private void initGlobal() {
        buttonUpgradeGoogle = (Button) findViewById(R.id.button_google_wallet);

        // Hides the purchase button when the static premium flag is already set, for example after
        // an earlier purchase in this process.
        if (Utility.isPremium) {
            buttonUpgradeGoogle.setVisibility(View.GONE);
        } else {
            buttonUpgradeGoogle.setVisibility(View.VISIBLE);
        }
        buttonUpgradeGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchingGoogleWallet();

            }
        });

        // For users who already have an account: stores isLogin as true and opens SignInUpActivity
        // in sign-in mode with signup disabled. It then finishes, so Back does not return here.
        findViewById(R.id.textview_already_premium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logcat.e(tag, "onClick");
                PreferenceData.setBooleanPref("isLogin", UpgradeToPremiumActivity.this, true);
                Intent intent = new Intent(UpgradeToPremiumActivity.this, SignInUpActivity.class);
                intent.putExtra("isAlreadyUser", true);
                intent.putExtra("tab_type", "0");
                intent.putExtra("checkLogin", true);
                intent.putExtra("disableSignup", true);
                startActivity(intent);
                finish();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes run the same steps. If Utility.isUserPremium reports no premium, the
        // flags are cleared. Otherwise the content request is sent and the screen closes. A later
        // check on resultCode 0 applies whatever the request code.
        Logcat.e(tag, "requestCode: " + String.valueOf(requestCode));
        if (requestCode == P_B_CODE) {
            if (resultCode == RESULT_OK) {
                // RESULT_OK alone does not grant premium. The state comes from
                // Utility.isUserPremium, and a false answer resets both static flags.
                if (!Utility.isUserPremium(UpgradeToPremiumActivity.this)) {
                    Utility.isActiveUser = false;
                    Utility.isPremium = false;
                } else if (Utility.isUserPremium(UpgradeToPremiumActivity.this)) {
                    // Stores isBack as false and isLogin as true ahead of the content fetch.
                    PreferenceData.setBooleanPref("isBack", UpgradeToPremiumActivity.this, false);
                    PreferenceData.setBooleanPref("isLogin", UpgradeToPremiumActivity.this, true);
                    // Each request gets a fresh random UUID as its transaction ID. The signature
                    // is the MD5 hash of the ClientGuid string with that ID appended, so the hash
                    // changes with every request.
                    String trans_id = UUID.randomUUID().toString();
                    String hash = Utility.getMD5Hash(getString(R.string.ClientGuid) + trans_id);

                    // Takes the phone number from MA_BInfo and falls back to
                    // Utility.getPhoneNumber when that is null or empty.
                    String phoneNumber = MA_BInfo.getCorrectedPhoneNumber(UpgradeToPremiumActivity.this);
                    if (phoneNumber == null || phoneNumber.isEmpty()) {
                        phoneNumber = Utility.getPhoneNumber(UpgradeToPremiumActivity.this);
                    }
                    // The flags are set before the URL is built, so isPremium and isActive are
                    // always sent as true from this branch.
                    Utility.isActiveUser = true;
                    Utility.isPremium = true;

                    // A null or empty country from MA_BInfo falls back to the country derived from
                    // the device locale.
                    String country = MA_BInfo.getCountry(UpgradeToPremiumActivity.this);
                    if (country == null || country.equals("")) {
                        country = MA_DeviceInfo.getCountryFromLocale(UpgradeToPremiumActivity.this);
                    }

                    // Takes the PLMN from MA_BInfo. A null, empty or "-1" value (any case), or any
                    // exception from the lookup, falls back to MA_DeviceInfo.getPLMN.
                    String plmn = "";
                    try {
                        plmn = MA_BInfo.getCorrectedPLMN(UpgradeToPremiumActivity.this);
                        if (plmn == null || plmn.isEmpty() || plmn.equalsIgnoreCase("-1")) {
                            plmn = MA_DeviceInfo.getPLMN(UpgradeToPremiumActivity.this);
                        }
                    } catch (Exception e) {
                        plmn = MA_DeviceInfo.getPLMN(UpgradeToPremiumActivity.this);
                    }
                    // Values are joined by plain string concatenation, so a null phone number,
                    // country or language appears in the query as the text "null".
                    String strURL = "https://appsapi.vendor.example/gamesbox/Apis/getContent?apisource=0&packageid=com.valledor.gamesbox&platformId=0&TransationID=" + trans_id + "&HashSignature=" + hash + "&ClientKey=" + getString(R.string.ClientKey) + "&isPremium=" + Utility.isPremium + "&isActive=" + Utility.isActiveUser + "&phonenumber=" + phoneNumber + "&isOrganic=" + Utility.isOrganic(UpgradeToPremiumActivity.this) + "&country=" + country + "&plmn=" + plmn + "&apisource=0&language="+PreferenceData.getStringPref("language",UpgradeToPremiumActivity.this);

                    // Hands the URL to GamesFromAPI with this activity as context. initGlobal then
                    // hides the purchase button because isPremium is now true, and finish closes
                    // the screen.
                    GamesFromAPI.getGames(strURL, UpgradeToPremiumActivity.this, 3);
                    initGlobal();
                    finish();
                }
            }
        } else if (requestCode == GOOGLE_BILLING_CODE) {

            // Result of the purchase flow started in showGoogleWallet, handled with the same steps
            // as the P_B_CODE branch.
            if (resultCode == RESULT_OK) {
                if (!Utility.isUserPremium(UpgradeToPremiumActivity.this)) {
                    Utility.isActiveUser = false;
                    Utility.isPremium = false;
                } else if (Utility.isUserPremium(UpgradeToPremiumActivity.this)) {
                    PreferenceData.setBooleanPref("isBack", UpgradeToPremiumActivity.this, false);
                    PreferenceData.setBooleanPref("isLogin", UpgradeToPremiumActivity.this, true);
                    String trans_id = UUID.randomUUID().toString();
                    String hash = Utility.getMD5Hash(getString(R.string.ClientGuid) + trans_id);

                    String phoneNumber = MA_BInfo.getCorrectedPhoneNumber(UpgradeToPremiumActivity.this);
                    if (phoneNumber == null || phoneNumber.isEmpty()) {
                        phoneNumber = Utility.getPhoneNumber(UpgradeToPremiumActivity.this);
                    }
                    Utility.isActiveUser = true;
                    Utility.isPremium = true;
                    String country = MA_BInfo.getCountry(UpgradeToPremiumActivity.this);
                    if (country == null || country.equals("")) {
                        country = MA_DeviceInfo.getCountryFromLocale(UpgradeToPremiumActivity.this);
                    }

                    String plmn = "";
                    try {
                        plmn = MA_BInfo.getCorrectedPLMN(UpgradeToPremiumActivity.this);
                        if (plmn == null || plmn.isEmpty() || plmn.equalsIgnoreCase("-1")) {
                            plmn = MA_DeviceInfo.getPLMN(UpgradeToPremiumActivity.this);
                        }
                    } catch (Exception e) {
                        plmn = MA_DeviceInfo.getPLMN(UpgradeToPremiumActivity.this);
                    }
                    String strURL = "https://appsapi.vendor.example/gamesbox/Apis/getContent?apisource=0&packageid=com.valledor.gamesbox&platformId=0&TransationID=" + trans_id + "&HashSignature=" + hash + "&ClientKey=" + getString(R.string.ClientKey) + "&isPremium=" + Utility.isPremium + "&isActive=" + Utility.isActiveUser + "&phonenumber=" + phoneNumber + "&isOrganic=" + Utility.isOrganic(UpgradeToPremiumActivity.this) + "&country=" + country + "&plmn=" + plmn + "&apisource=0&langauge="+PreferenceData.getStringPref("language",UpgradeToPremiumActivity.this);

                    GamesFromAPI.getGames(strURL, UpgradeToPremiumActivity.this, 3);
                    initGlobal();
                    finish();
                }
            }
        }

        // Runs after either branch. RESULT_CANCELED (0), as returned when the user backs out of
        // the purchase dialog, resets both static flags even if they were true before.
        if (resultCode == 0) {
            Logcat.e(tag, "Result: Payment Unsucess");
            Utility.isActiveUser = false;
            Utility.isPremium = false;


        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Receives the billing binder. On connect it lists owned subscriptions using API version 3,
     * type "subs" and no continuation token. If any exist while the stored wallet-subscribed flag
     * is false, it restores premium with the same steps as onActivityResult. If none exist, the
     * stored flag is cleared.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that launchingGoogleWallet sees no binder is available.
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            Logcat.e("Upgrade", "onServiceConnected: ");
            mService = IInAppBillingService.Stub.asInterface(service);
            try {
                // Check if subscription is active
                Bundle ownedItems = mService.getPurchases(3, getPackageName(), "subs", null);
                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

                // A null or empty SKU list counts as no subscription and clears the stored flag in
                // the else branch.
                if (ownedSkus != null && ownedSkus.size() > 0) {
                    // have subscription so restore
                    if (!Utility.isGoogleWalletSubscribed(UpgradeToPremiumActivity.this)) {
                        // restore
                        Utility.setGoogleWalletSubscibe(UpgradeToPremiumActivity.this, true);

                        if (!Utility.isUserPremium(UpgradeToPremiumActivity.this)) {
                            Utility.isActiveUser = false;
                            Utility.isPremium = false;

                        } else if (Utility.isUserPremium(UpgradeToPremiumActivity.this)) {
                            // Unlike onActivityResult, this path does not write the isBack or
                            // isLogin preferences before fetching content.
                            String trans_id = UUID.randomUUID().toString();
                            String hash = Utility.getMD5Hash(getString(R.string.ClientGuid) + trans_id);

                            String phoneNumber = MA_BInfo.getCorrectedPhoneNumber(UpgradeToPremiumActivity.this);
                            if (phoneNumber == null || phoneNumber.isEmpty()) {
                                phoneNumber = Utility.getPhoneNumber(UpgradeToPremiumActivity.this);
                            }
                            Utility.isActiveUser = true;
                            Utility.isPremium = true;
                            String country = MA_BInfo.getCountry(UpgradeToPremiumActivity.this);
                            if (country == null || country.equals("")) {
                                country = MA_DeviceInfo.getCountryFromLocale(UpgradeToPremiumActivity.this);
                            }
                            String plmn = "";
                            try {
                                plmn = MA_BInfo.getCorrectedPLMN(UpgradeToPremiumActivity.this);
                                if (plmn == null || plmn.isEmpty() || plmn.equalsIgnoreCase("-1")) {
                                    plmn = MA_DeviceInfo.getPLMN(UpgradeToPremiumActivity.this);
                                }
                            } catch (Exception e) {
                                plmn = MA_DeviceInfo.getPLMN(UpgradeToPremiumActivity.this);
                            }
                            String strURL = "https://appsapi.vendor.example/gamesbox/Apis/getContent?apisource=0&packageid=com.valledor.gamesbox&platformId=0&TransationID=" + trans_id + "&HashSignature=" + hash + "&ClientKey=" + getString(R.string.ClientKey) + "&isPremium=" + Utility.isPremium + "&isActive=" + Utility.isActiveUser + "&phonenumber=" + phoneNumber + "&isOrganic=" + Utility.isOrganic(UpgradeToPremiumActivity.this) + "&country=" + country + "&plmn=" + plmn + "&apisource=0&langauge="+PreferenceData.getStringPref("language",UpgradeToPremiumActivity.this);

                            GamesFromAPI.getGames(strURL, UpgradeToPremiumActivity.this, 3);
                            initGlobal();
                            finish();
                        }
                    }

                } else {
                    // don't have subscription
                    Utility.setGoogleWalletSubscibe(UpgradeToPremiumActivity.this, false);
                }
            } catch (Exception e) {
                // Any failure is only logged, including a RemoteException or a null Bundle, which
                // throws when read. mService stays set.
                Logcat.e(tag, "onServiceConnected error while query subscription");
            }
        }
    };

    /**
     * If the binder has not connected yet, waits one second once and then calls showGoogleWallet,
     * whether or not mService arrived by then.
     */
    private void launchingGoogleWallet() {
        // Activate google wallet

        Logcat.e("Upgrade", "launchingGoogleWallet: ");
        if (mService != null) {
            Logcat.e("Upgrade", "showGoogleWallet: ");
            showGoogleWallet();
        } else {
            // new Handler() uses the current thread's looper, which is the main thread when called
            // from the click listener.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGoogleWallet();
                }
            }, 1000);
        }

    }


    /**
     * Asks the billing service for a buy intent for Utility.GOOGLE_WALLET_SUBSCIPTION_ID as a
     * subscription. A RESPONSE_CODE of 0 means the request succeeded, and the returned
     * PendingIntent is launched.
     */
    private void showGoogleWallet() {
        Bundle buyIntentBundle = null;
        try {
            buyIntentBundle = mService.getBuyIntent(3, getPackageName(), Utility.GOOGLE_WALLET_SUBSCIPTION_ID, "subs", null);
        } catch (RemoteException e) {
            Logcat.e("Upgrade", "showGoogleWallet: error :" + e.toString());
            e.printStackTrace();
        }
        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
        // Any other response code ends here with no message to the user.
        if (responseCode == 0) {
            try {
                // Request code 1001 equals GOOGLE_BILLING_CODE, which routes the result to the
                // matching branch of onActivityResult. The empty Intent is the fill-in intent, and
                // the three zeros are the flag mask, flag values and extra flags.
                startIntentSenderForResult(pendingIntent.getIntentSender(),
                        1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                        Integer.valueOf(0));
            } catch (IntentSender.SendIntentException e) {
                Logcat.e("Upgrade", "SendIntentException: error :" + e.toString());
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Unbinds only while mService is non-null.
        if (mService != null) {
            unbindService(mServiceConn);
        }

        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to the Adjust SDK so its session tracking follows this activity.
        Adjust.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the resume to the Adjust SDK, pairing with the call in onPause.
        Adjust.onResume();
    }

}
