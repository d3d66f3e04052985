/*
 * Shows a grid of up to 50 games taken from one of several stored lists, chosen by the launching
 * intent's "page" extra, under an action bar titled from its "Title" extra. onCreate reads the
 * title and calls initGlobals, which sets up the bar, views, list and upgrade button; onResume
 * then shows the banner and upgrade panel only while the shared static Utility.isPremium flag is
 * false. The upgrade button, the premium menu item and the upgrade dialog all use the same
 * routing, which may start MA_BActivity for a result. onActivityResult re-reads the premium state
 * into the shared Utility flags and, when premium, sends a signed content request through
 * GamesFromAPI.
 */
package com.valledor.gamesbox;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mob.sdk.MA_BActivity;
import com.mob.sdk.interfaces.EventTrackerListener;
import com.mob.sdk.objects.EventHandler;
import com.mob.sdk.objects.MA_BInfo;
import com.mob.sdk.objectsToPost.MA_DeviceInfo;
import com.valledor.gamesbox.adapters.SeeAllAdapter;
import com.valledor.gamesbox.objects.Game;
import com.valledor.gamesbox.objects.PreferenceData;
import com.valledor.gamesbox.objects.TinyDB;
import com.valledor.gamesbox.utils.GamesFromAPI;
import com.valledor.gamesbox.utils.Logcat;
import com.valledor.gamesbox.utils.Utility;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

public class SeeAllActivity extends AppCompatActivity {

    /**
     * Used both as the log tag and as the source name passed to EventHandler.sendEvent.
     */
    private static final String tag = "SeeAllActivity";
    /**
     * Request code 11, passed to startActivityForResult when MA_BActivity is opened and matched
     * again in onActivityResult.
     */
    private final int B_CODE = 11;
    /**
     * Public so it can be used outside this class; onActivityResult treats it exactly like B_CODE.
     */
    public static final int GOOGLE_BILLING_CODE = 1001;
    /**
     * Stays null until initGlobals fills it, and then holds at most 50 entries because of
     * getfirstfifte.
     */
    private ArrayList<Game> games = null;
    private GridView grid;
    private SeeAllAdapter adapter;
    private RelativeLayout rlayoutAd, relativePremium;
    private Menu mMenu;
    private ActionBar mActionBar;
    private Button mButtonUpgrade;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The language is applied before setContentView, so it is already set when the layout is
        // inflated.
        Utility.setLanguage(this);
        setContentView(R.layout.activity_see_all);

        // The title has to be read before initGlobals runs, because initGlobals puts it into the
        // action bar.
        Intent intent = getIntent();
        if (intent != null) {
            if(intent.hasExtra("Title")) {
                title = intent.getStringExtra("Title");
            }
        }
        initGlobals();
    }
    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    protected void onResume() {
        // Utility.isPremium is a static flag shared across the app and changed in
        // onActivityResult, so it is checked on every resume; after a purchase the banner and
        // upgrade panel are hidden as soon as the user returns.
        if (Utility.isPremium) {
            rlayoutAd.setVisibility(View.GONE);
            relativePremium.setVisibility(View.GONE);
        } else {
            setupAd();
            relativePremium.setVisibility(View.VISIBLE);
        }

        Adjust.onResume();
        // Forces onCreateOptionsMenu to run again, so the visibility of the first menu item
        // follows the current premium flag.
        invalidateOptionsMenu();
        super.onResume();
    }
    private void setupAd() {
        try {
            // one banner at a time: it is kept across resumes
            if (rlayoutAd.getChildCount() > 0) {
                return;
            }
            // The banner is created in code, and its unit id comes from string resources; the
            // listener only logs each ad event and then calls the base implementation.
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(this.getString(R.string.banner_ad_unit_id));
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Logcat.e(tag, "ad closed");
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    Logcat.e(tag, "ad onAdFailedToLoad");
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdLeftApplication() {
                    Logcat.e(tag, "ad onAdLeftApplication");
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    Logcat.e(tag, "ad onAdLoaded");
                    super.onAdLoaded();
                }

                @Override
                public void onAdOpened() {
                    Logcat.e(tag, "ad onAdOpened");
                    super.onAdOpened();
                }
            });
            // The view is added to the container before loadAd, so the banner appears there once
            // it loads.
            rlayoutAd.addView(adView);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

        } catch (Exception ex) {
            // Any failure while building or loading the banner is logged, and the screen carries
            // on without an ad.
            Logcat.e("setupAd", "Exception: " + ex.toString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with Adjust.onResume in onResume, so Adjust sees when the screen is paused.
        Adjust.onPause();
    }

    private void initGlobals() {

        // Every step below runs inside a catch of Throwable that does nothing. If one step throws,
        // for example when the support action bar is null, the steps after it are skipped,
        // including the grid fill.
        try {
            mActionBar = getSupportActionBar();
            // The title is wrapped in a font tag so Html.fromHtml renders it in white on the
            // action bar.
            mActionBar.setTitle(Html.fromHtml("<font color='#ffffff'>" + title + "</font>"));
            mActionBar.setHomeAsUpIndicator(R.drawable.ic_appbar_back);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);

            mButtonUpgrade = findViewById(R.id.button_upgrade);
            relativePremium = findViewById(R.id.relative_premium);
            rlayoutAd = findViewById(R.id.relative_layout_ad);
            grid = findViewById(R.id.grid);
            // The "page" extra picks the stored list: 1 gives "toprate", 2 gives "topnew", 3 gives
            // "topplayed", and any other value, including a missing extra that reads as 0, gives
            // "allgame". Each list is cut to its first 50 items.
            TinyDB tinyDB = new TinyDB(this);
            if (getIntent() != null) {
                if (getIntent().getIntExtra("page", 0) == 1) {
                    games = getfirstfifte(tinyDB.getListObject("toprate", MainActivityNew.class), 50);
                } else if (getIntent().getIntExtra("page", 0) == 2) {
                    games = getfirstfifte(tinyDB.getListObject("topnew", MainActivityNew.class), 50);
                } else if (getIntent().getIntExtra("page", 0) == 3) {
                    games = getfirstfifte(tinyDB.getListObject("topplayed", MainActivityNew.class), 50);
                } else {
                    games = getfirstfifte(tinyDB.getListObject("allgame", MainActivityNew.class), 50);
                }

            }

            mButtonUpgrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //region Event_upgrade
                    try {
                        // The upgrade event is sent before navigating. Any exception it throws,
                        // and any error callback, is ignored, so navigation happens either way.
                        EventHandler.sendEvent("26", tag, new EventTrackerListener() {
                            @Override
                            public void onSendEventComplete(JSONObject jobj) {
                                Logcat.e(tag, "Event_upgrade sent successful: " + jobj.toString());
                            }

                            @Override
                            public void onSendEventError(String ex) {
                            }
                        }, SeeAllActivity.this);
                    } catch (Exception eb) {
                    }
                    //endregion

                    if (Utility.isOpenBActivity(SeeAllActivity.this)) {
                        // When Utility.isOpenBActivity allows it, MA_BActivity opens only if the
                        // device is online; offline, a toast is shown and nothing starts.
                        // Otherwise UpgradeToPremiumActivity is started, and no result is expected
                        // from it.
                        if (Utility.isOnline(SeeAllActivity.this)) {
                            Intent intent = new Intent(SeeAllActivity.this, MA_BActivity.class);
                            intent.putExtra("FromWhere", "InsideApp");
                            // Its result comes back through onActivityResult under B_CODE.
                            startActivityForResult(intent, B_CODE);

                        } else {
                            Toast.makeText(SeeAllActivity.this, getString(R.string.no_network_connection_detected), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Intent intent = new Intent(SeeAllActivity.this, UpgradeToPremiumActivity.class);
                        startActivity(intent);

                    }
                }
            });

            // If the chosen list is empty or could not be loaded, the grid gets no adapter and
            // stays blank.
            if (games != null && games.size() > 0) {
                fillGamesList();

            }
        } catch (Throwable e) {

        }
    }

    /**
     * Copies the first min(limit, list.size()) items into a new list and keeps their order. With
     * 30 stored games and a limit of 50 it returns all 30; with 80 it returns the first 50. The
     * loop always runs limit times and skips indexes past the end. A null list throws, and the
     * catch in initGlobals absorbs that.
     */
    public ArrayList<Game> getfirstfifte(ArrayList<Game> list, int limit) {

        ArrayList<Game> news = new ArrayList<>();
        for (int i = 0; i < limit; i++) {
            if (i < list.size()) {
                news.add(list.get(i));
            }
        }
        return news;
    }

    private void fillGamesList() {
        // A new adapter is built around the current games list each time this is called.
        adapter = new SeeAllAdapter(games, this, 1);
        grid.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        mMenu = menu;

        // The first item of the inflated menu is hidden for premium users. Because onResume calls
        // invalidateOptionsMenu, this check runs again after every return to the screen.
        if (Utility.isPremium) {
            mMenu.getItem(0).setVisible(false);
        } else {
            mMenu.getItem(0).setVisible(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar closes the screen, just like back.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_settings) {
            Intent settingsIntent = new Intent(this, SettingsActivity.class);
            startActivity(settingsIntent);
        } else if (item.getItemId() == R.id.action_favorites) {
            // Favorites pass three checks in order. A non-premium user gets the upgrade dialog. A
            // premium user without a positive user id is sent to sign in. A signed-in user whose
            // active flag is false sees the recharge dialog. Only a user who passes all three
            // reaches FavoritesActivity.
            if (Utility.isPremium) {
                if(Utility.getUserId(this) > 0){
                    if(Utility.isActiveUser) {
                        Intent intent = new Intent(this, FavoritesActivity.class);

                        startActivity(intent);
                    } else {
                        showRechargePhone();
                    }
                } else {
                    Intent intent = new Intent(this, SignInUpActivity.class);
                    startActivity(intent);
                }
            } else {
                String message = getString(R.string.upgrade_message_view_favorite);
                openUpgradeDialog(message);
            }
        } else if (item.getItemId() == R.id.action_premium) {

            // This uses the same routing as the upgrade button: MA_BActivity when allowed and
            // online, a toast when offline, and UpgradeToPremiumActivity otherwise.
            if (Utility.isOpenBActivity(this)) {

                if (Utility.isOnline(this)) {

                    Intent intent = new Intent(this, MA_BActivity.class);
                    intent.putExtra("FromWhere", "InsideApp");
                    startActivityForResult(intent, B_CODE);
                } else {
                    Toast.makeText(this, getString(R.string.no_network_connection_detected), Toast.LENGTH_SHORT).show();
                }
            } else {
                Intent intent = new Intent(this, UpgradeToPremiumActivity.class);
                startActivity(intent);
            }
        }
        // The base result is returned even when one of the branches above has already handled the
        // item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. Its only button has no listener, so
     * pressing it just closes the dialog. The message joins the two strings with ". " between
     * them.
     */
    private void showRechargePhone() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setCancelable(false);

        String message = getString(R.string.subscription_ended) + ". " + getString(R.string.recharge_phone_functionality);

        builder.setMessage(message)
                .setNegativeButton(getString(R.string.ok), null);
        builder.create().show();

    }

    /**
     * The positive button sends the same upgrade event and follows the same routing as the upgrade
     * button. The negative button only dismisses the dialog.
     */
    private void openUpgradeDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage(message)
                .setTitle(R.string.upgrade_title)
                .setPositiveButton(R.string.upgrade_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //region Event_upgrade
                        try {
                            EventHandler.sendEvent("26", tag, new EventTrackerListener() {
                                @Override
                                public void onSendEventComplete(JSONObject jobj) {
                                    Logcat.e(tag, "Event_upgrade sent sucessfull: " + jobj.toString());
                                }

                                @Override
                                public void onSendEventError(String ex) {
                                }
                            }, SeeAllActivity.this);
                        } catch (Exception eb) {
                        }
                        //endregion

                        if (Utility.isOpenBActivity(SeeAllActivity.this)) {
                            if (Utility.isOnline(SeeAllActivity.this)) {
                                Intent intent = new Intent(SeeAllActivity.this, MA_BActivity.class);
                                intent.putExtra("FromWhere", "InsideApp");
                                startActivityForResult(intent, B_CODE);
                            } else {
                                Toast.makeText(SeeAllActivity.this, getString(R.string.no_network_connection_detected), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Intent intent = new Intent(SeeAllActivity.this, UpgradeToPremiumActivity.class);
                            startActivity(intent);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }

                });
        builder.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base call runs first, so the base activity still processes the result before this
        // class checks the codes.
        super.onActivityResult(requestCode, resultCode, data);

        // Both request codes run the same steps. A cancel result is only logged, and any other
        // result code is ignored.
        if (requestCode == B_CODE) {
            if(resultCode == Activity.RESULT_OK) {

                // The premium state is read again after the flow returns. If it is false, both
                // shared flags are cleared and nothing is fetched. If it is true, both flags are
                // set and the content request below is sent.
                if (!Utility.isUserPremium(this)) {
                    Utility.isActiveUser = false;
                    Utility.isPremium = false;

                } else if (Utility.isUserPremium(this)) {
                    Utility.isActiveUser = true;
                    Utility.isPremium = true;

                    // The stored preferences are updated to "isBack" false and "isLogin" true.
                    PreferenceData.setBooleanPref("isBack", this, false);

                    PreferenceData.setBooleanPref("isLogin", this, true);

                    // Each request gets a new random UUID as its transaction id. The signature is
                    // the MD5 of the ClientGuid string followed by that id; for example, a guid
                    // "abc" and an id "123" are hashed as "abc123".
                    String newTransactionId = UUID.randomUUID().toString();
                    String clientkey = getString(R.string.ClientKey);
                    String secretk = getString(R.string.ClientGuid);
                    String hashSignatures = Utility.getMD5Hash(secretk + newTransactionId);

                    // Each value falls back to a device-derived one. The phone number falls back
                    // when it is null or empty, and the country when it is null or empty. The PLMN
                    // falls back when it is null, empty or "-1", or when reading it throws.
                    String PhoneNumber = MA_BInfo.getCorrectedPhoneNumber(this);
                    if (PhoneNumber == null || PhoneNumber.isEmpty()) {
                        PhoneNumber = Utility.getPhoneNumber(this);
                    }

                    String country = MA_BInfo.getCountry(this);
                    if (country == null || country.equals("")) {
                        country = MA_DeviceInfo.getCountryFromLocale(this);
                    }

                    String plmn = "";
                    try {
                        plmn = MA_BInfo.getCorrectedPLMN(this);
                        if (plmn == null || plmn.isEmpty() || plmn.equalsIgnoreCase("-1")) {
                            plmn = MA_DeviceInfo.getPLMN(this);
                        }
                    } catch (Exception ex) {
                        plmn = MA_DeviceInfo.getPLMN(this);
                    }

                    // The query string is built by plain concatenation. At this point isPremium
                    // and isActive always print as true, because both were set just above.
                    String url = "https://appsapi.content.example/gamesbox/Apis/getContent?" +
                            "apisource=0&packageid=com.valledor.gamesbox&platformId=0&" +
                            "TransactionID=" + newTransactionId +
                            "&HashSignature=" + hashSignatures +
                            "&ClientKey=" + clientkey +
                            "&isPremium=" + Utility.isPremium +
                            "&isActive=" + Utility.isActiveUser +
                            "&isOrganic=" + Utility.isOrganic(SeeAllActivity.this) +
                            "&phonenumber=" + PhoneNumber +
                            "&country=" + country +
                            "&plmn=" + plmn +

                            "&apisource=" + 0 +
                            "&language=" + PreferenceData.getStringPref("language", SeeAllActivity.this);

                    // The built URL is passed to GamesFromAPI.getGames together with this
                    // activity.
                    GamesFromAPI.getGames(url, this, 1);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Logcat.e("MainActivity", "Result: Payment Unsuccessfully");
            }
        }
        else if( requestCode == GOOGLE_BILLING_CODE) {
            // This branch for billing results repeats the steps of the B_CODE branch.
            if(resultCode == Activity.RESULT_OK) {

                // Same check as above: if the user is not premium, both shared flags are cleared
                // and nothing is fetched.
                if (!Utility.isUserPremium(this)) {
                    Utility.isActiveUser = false;
                    Utility.isPremium = false;

                } else if (Utility.isUserPremium(this)) {
                    Utility.isActiveUser = true;
                    Utility.isPremium = true;

                    PreferenceData.setBooleanPref("isBack", this, false);

                    PreferenceData.setBooleanPref("isLogin", this, true);

                    // A new transaction id and its MD5 signature are built exactly as in the
                    // B_CODE branch.
                    String newTransactionId = UUID.randomUUID().toString();
                    String clientkey = getString(R.string.ClientKey);
                    String secretk = getString(R.string.ClientGuid);
                    String hashSignatures = Utility.getMD5Hash(secretk + newTransactionId);

                    String PhoneNumber = MA_BInfo.getCorrectedPhoneNumber(this);
                    if (PhoneNumber == null || PhoneNumber.isEmpty()) {
                        PhoneNumber = Utility.getPhoneNumber(this);
                    }

                    String country = MA_BInfo.getCountry(this);
                    if (country == null || country.equals("")) {
                        country = MA_DeviceInfo.getCountryFromLocale(this);
                    }

                    String plmn = "";
                    try {
                        plmn = MA_BInfo.getCorrectedPLMN(this);
                        if (plmn == null || plmn.isEmpty() || plmn.equalsIgnoreCase("-1")) {
                            plmn = MA_DeviceInfo.getPLMN(this);
                        }
                    } catch (Exception ex) {
                        plmn = MA_DeviceInfo.getPLMN(this);
                    }

                    String url = "https://appsapi.content.example/gamesbox/Apis/getContent?" +
                            "apisource=0&packageid=com.valledor.gamesbox&platformId=0&" +
                            "TransactionID=" + newTransactionId +
                            "&HashSignature=" + hashSignatures +
                            "&ClientKey=" + clientkey +
                            "&isPremium=" + Utility.isPremium +
                            "&isActive=" + Utility.isActiveUser +
                            "&isOrganic=" + Utility.isOrganic(SeeAllActivity.this) +
                            "&phonenumber=" + PhoneNumber +
                            "&country=" + country +
                            "&plmn=" + plmn +

                            "&apisource=" + 0 +
                            "&language=" + PreferenceData.getStringPref("language", SeeAllActivity.this);

                    // The content request is sent with the refreshed premium flags, just as in the
                    // B_CODE branch.
                    GamesFromAPI.getGames(url, this, 1);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled billing flow is only logged, and the premium flags are left
                // unchanged.
                Logcat.e("MainActivity", "Result: Payment Unsuccessfully");
            }
        }
    }

}
