/*
 * Runs the home screen of a games catalogue: one action-bar tab for all games, plus one tab for
 * each category in the static lc_AllGames. Each tab shows four horizontal rows (top rated, newest,
 * all, most played) and, for users who are not premium, a banner ad. Selecting a tab sorts that
 * tab's games, stores the sorted lists through TinyDB, reads them back cut to Global.KEY_MAXITEMS
 * and fills four shared GridViews through SeeAllAdapter. The options menu, the upgrade dialog and
 * onActivityResult send users to favorites, sign-in, upgrade or purchase screens and refresh the
 * premium flags held in Utility. For a premium user with no stored user id, the Registration task
 * calls a signup endpoint, and its answer sets the isBack, isLogin and IsApiCall preferences that
 * decide which sign-in screen opens later.
 */
package com.valledor.gamesbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mob.sdk.MA_BActivity;
import com.mob.sdk.interfaces.EventTrackerListener;
import com.mob.sdk.objects.EventHandler;
import com.mob.sdk.objects.MA_BInfo;
import com.mob.sdk.objectsToPost.MA_DeviceInfo;
import com.mob.sdk.utilities.MA_JSONParser;
import com.valledor.gamesbox.adapters.SeeAllAdapter;
import com.valledor.gamesbox.objects.Game;
import com.valledor.gamesbox.objects.GamesCategoryNew;
import com.valledor.gamesbox.objects.Global;
import com.valledor.gamesbox.objects.PreferenceData;
import com.valledor.gamesbox.objects.TinyDB;
import com.valledor.gamesbox.utils.GamesFromAPI;
import com.valledor.gamesbox.utils.Logcat;
import com.valledor.gamesbox.utils.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Serves as the TabListener for its own action-bar tabs, so every tab change comes back into
 * onTabSelected or onTabReselected on this instance.
 */
public class MainActivityNew extends AppCompatActivity implements ActionBar.TabListener, Serializable {

    /**
     * Categories that drive the whole screen; category i becomes tab i + 1, because tab 0 is the
     * home tab. It must already hold data when onCreate runs, since initGlobals reads it at once.
     */
    public static ArrayList<GamesCategoryNew> lc_AllGames;
    /**
     * Application context kept statically so the static setupAd and the Glide calls can use it; it
     * is assigned in onCreate before initGlobals runs.
     */
    private static Context context;
    /**
     * Request code for the purchase screen opened from the premium menu item and the upgrade
     * dialog; onActivityResult matches on it.
     */
    private final int B_CODE = 11;
    private static final String tag = "MainActivityNew";
    /**
     * Second purchase request code handled in onActivityResult; a successful result here also
     * reloads content from the server.
     */
    public static final int GOOGLE_BILLING_CODE = 1001;
    private GridView gridTR, gridNew, gridAll, gridTP;
    private SeeAllAdapter adapterTR, adapterNew, adapterAll, adapterTP;
    private ArrayList<Game> gamesTR = null;
    private ArrayList<Game> gamesNew = null;
    private ArrayList<Game> gamesAll = null;
    private ArrayList<Game> gamesTP = null;
    private ActionBar mActionBar;
    private TextView txtSeeAllTR, txttr, txtNew, txtSeeAllNew, txtAllGames, txtSeeAllAll, txtTP, txtSeeAllTP;
    private LinearLayout linearTR, linearNew, linearAll, linearTP;
    private Menu mMenu;
    /**
     * Back presses since the hint toast: 0 shows the toast, 1 closes the app on the next press.
     */
    private int count = 0;
    private ScrollView mScrollView;
    /**
     * Static holder for the single banner; setupAd adds the AdView here, and premium users get it
     * hidden.
     */
    private static RelativeLayout rlayoutAd;
    /**
     * All games from every category with duplicates removed, built by fill_homearray and used as
     * the source list of the home tab.
     */
    private ArrayList<Game> lc_gameshome = null;
    /**
     * Set when onActivityResult has already opened the sign-in screen, so a later Registration
     * answer does not open a second one.
     */
    boolean isLoginOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.setLanguage(this);

        setContentView(R.layout.activity_main_new);
        // Must be set before initGlobals, because adding the first tab fires onTabSelected, which
        // can reach setupAd and its use of this context.
        context = getApplicationContext();
        initGlobals();

    }

    /**
     * Shows or hides the banner from the current Utility.isPremium flag. It relies on rlayoutAd,
     * assigned in initGlobals; before that, the NullPointerException is absorbed by the empty
     * catch.
     */
    public static void updateUi() {
        try {
            if (Utility.isPremium) {
                rlayoutAd.setVisibility(View.GONE);
            } else {
                setupAd();
            }
        }
        catch (Exception ex) {

        }
    }

    /**
     * Builds a standard banner, attaches it to rlayoutAd and requests an ad; any exception is only
     * logged, so a failed ad never stops the screen from loading.
     */
    private static void setupAd() {
        try {
            // one banner at a time: it is kept across resumes and tab changes
            if (rlayoutAd.getChildCount() > 0) {
                return;
            }
            // The AdView is built on the static application context rather than the activity,
            // which lets this static method run without an activity reference.
            AdView adView = new AdView(context);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(context.getString(R.string.banner_ad_unit_id));
            // Each callback only logs the ad event and then hands off to the default AdListener
            // behaviour.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Logcat.e(tag, "ad closed");
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Logcat.e(tag, "ad onAdFailedToLoad");
                    super.onAdFailedToLoad(errorCode);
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

            // The view is attached before loadAd, so the early return above also holds while the
            // first request is still loading.
            rlayoutAd.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception e) {
            Logcat.e("setupAd", "Exception: " + e.toString());
        }

    }

    @Override
    public void onBackPressed() {
        Utility.setLanguage(this);
        if (count == 1) {
            count = 0;

            moveTaskToBack(true);
            MainActivityNew.this.finish();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.back_again_to_quite), Toast.LENGTH_SHORT).show();

            count++;

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Adjust.onPause here pairs with Adjust.onResume in onResume so the Adjust SDK sees the
        // activity's foreground time.
        Adjust.onPause();
    }

    /**
     * Binds the views, builds the tabs, shows or hides the ad, wires the four see-all links and
     * then decides whether to register or open sign-in. It runs from onCreate and again after a
     * successful purchase in onActivityResult, which is why the tabs are cleared before they are
     * rebuilt.
     */
    private void initGlobals() {

        this.linearTR = findViewById(R.id.linear_grid_tr);
        this.linearNew = findViewById(R.id.linear_grid_new);
        this.linearAll = findViewById(R.id.linear_grid_all);
        this.linearTP = findViewById(R.id.linear_grid_tp);
        txtSeeAllTR = findViewById(R.id.text_see_all_tr);
        txtSeeAllTR.setText(R.string.seeAllTxt);
        mScrollView = findViewById(R.id.scrollview);
        txtSeeAllAll = findViewById(R.id.text_see_all_all);

        txtSeeAllAll.setText(R.string.seeAllTxt);
        txtAllGames = findViewById(R.id.text_all);
        txtAllGames.setText(R.string.AllGames);
        txttr = findViewById(R.id.text_tr);
        txttr.setText(R.string.topRatedTitle);
        txtSeeAllNew = findViewById(R.id.text_see_all_new);
        txtSeeAllNew.setText(R.string.seeAllTxt);
        txtNew = findViewById(R.id.text_new);
        txtNew.setText(R.string.newTitle);
        txtSeeAllTP = findViewById(R.id.text_see_all_tp);
        txtSeeAllTP.setText(R.string.seeAllTxt);
        txtTP = findViewById(R.id.text_tp);
        txtTP.setText(R.string.topPlayedTitle);

        // Everything from fill_homearray to the listeners sits in one catch of Throwable, so an
        // error here (such as lc_AllGames being null) silently leaves the screen without tabs, ad
        // or links but still runs the login checks below.
        try {
            // Has to come before the first addTab, because adding the home tab selects it and
            // onTabSelected sorts lc_gameshome at once.
            fill_homearray();
            mActionBar = getSupportActionBar();
            mActionBar.setElevation(0);
            mActionBar.setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.app_name) + "</font>"));

            // Tab navigation mode is what makes addTab show the tabs and send selection events to
            // this listener.
            mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            // initGlobals runs again after a purchase: the tabs are built anew, not added twice
            mActionBar.removeAllTabs();

            // The home tab always sits at position 0, and the tab handlers treat position 0 as the
            // whole deduplicated catalogue.
            ActionBar.Tab home = mActionBar.newTab();
            home.setTabListener(this);
            LayoutInflater inflaterIn = LayoutInflater.from(this);

            View tabView = inflaterIn.inflate(R.layout.tabs_layout, null);
            TextView txt = tabView.findViewById(R.id.text_tab);

            txt.setText(getString(R.string.textTabTitle1));
            ImageView mImageView = tabView.findViewById(R.id.image_tab);

            mImageView.setImageResource(R.drawable.ic_home_active);
            // rlayoutAd is assigned before addTab(home) because that first addTab selects the tab,
            // and onTabSelected then either calls setupAd or hides rlayoutAd.
            rlayoutAd = findViewById(R.id.relative_layout_ad);
            home.setCustomView(tabView);


            // As the first tab added, home becomes the selected tab, so onTabSelected runs here
            // with position 0.
            mActionBar.addTab(home);

            // One tab per category, in list order, so tab position p always maps back to
            // lc_AllGames.get(p - 1).
            for (int i = 0; i < lc_AllGames.size(); i++) {
                String name = "";
                ActionBar.Tab tab = mActionBar.newTab();
                tab.setTabListener(this);
                LayoutInflater inflater = LayoutInflater.from(this);
                ImageView mImageView2;

                // tab label is the first word of the category name, cut at '&'
                if (lc_AllGames.get(i).getName().contains(" ")) {

                    // Example: "Puzzle & Logic" becomes "Puzzle", and "Cards&Board Games" becomes
                    // "Cards&Board" here, then "Cards" below; both are shown upper-cased.
                    name = lc_AllGames.get(i).getName().split(" ")[0];
                } else {
                    name = lc_AllGames.get(i).getName();
                }
                if (name.contains("&")) {

                    name = name.split("&")[0];
                }
                View tabView1 = inflater.inflate(R.layout.tabs_layout, null);
                TextView txt1 = tabView1.findViewById(R.id.text_tab);

                txt1.setText(name.toUpperCase());
                mImageView2 = tabView1.findViewById(R.id.image_tab);

                // The category thumbnail is loaded as a 20 by 20 icon into the tab; an empty URL
                // leaves the layout's default image.
                String picUrl = lc_AllGames.get(i).getThumbnail();
                if (!picUrl.isEmpty()) {
                    Glide.with(context).load(picUrl).apply(new RequestOptions().override(20, 20)).into(mImageView2);
                }

                tab.setCustomView(tabView1);

                mActionBar.addTab(tab);


            }

            // The ad choice is made again after the tabs exist; setupAd returns early if the
            // home-tab selection already attached a banner.
            if (!Utility.isPremium) {
                setupAd();
            } else {

                rlayoutAd.setVisibility(View.GONE);
            }


            // Each see-all link opens SeeAllActivity with its row title and a page number: 1 for
            // top rated, 2 for new, 3 for top played, 4 for all games.
            txtSeeAllTR.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String text = getString(R.string.topRatedTitle);
                    Intent intent = new Intent(context, SeeAllActivity.class);
                    intent.putExtra("Title", text);
                    intent.putExtra("page", 1);
                    startActivity(intent);

                }
            });

            txtSeeAllNew.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String text = getString(R.string.newTitle);
                    Intent intent = new Intent(context, SeeAllActivity.class);
                    intent.putExtra("Title", text);
                    intent.putExtra("page", 2);
                    startActivity(intent);

                }
            });

            txtSeeAllTP.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String text = getString(R.string.topPlayedTitle);
                    Intent intent = new Intent(context, SeeAllActivity.class);
                    intent.putExtra("Title", text);
                    intent.putExtra("page", 3);
                    startActivity(intent);

                }
            });
            txtSeeAllAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String text = getString(R.string.AllGames);
                    Intent intent = new Intent(context, SeeAllActivity.class);
                    intent.putExtra("Title", text);
                    intent.putExtra("page", 4);
                    startActivity(intent);

                }
            });
        } catch (Throwable t) {

        }

        // Decides after layout whether to start registration or open the sign-in screen, using
        // Utility's premium flag, the stored user id (0 means none) and the isLogin, IsApiCall and
        // isBack preferences.
        if (Utility.isOpenBActivity(MainActivityNew.this)) {
            Logcat.e(tag, "Utility.isOpenBActivity :" + PreferenceData.getBooleanPref("isLogin", MainActivityNew.this));
            // A premium user with no stored user id is registered: in both IsApiCall cases the
            // code reaches callRegistrationApi, and only the log line differs.
            if (Utility.isPremium && Utility.getUserId(this) == 0) {

                if (PreferenceData.getBooleanPref("IsApiCall", MainActivityNew.this)) {
                    Logcat.e(tag, "Preference");

                    callRegistrationApi();
                } else {
                    if (!PreferenceData.getBooleanPref("IsApiCall", MainActivityNew.this) && Utility.getUserId(this) == 0) {
                        Logcat.e(tag, "premium");
                        callRegistrationApi();
                    } else {

                        if (!PreferenceData.getBooleanPref("isBack", MainActivityNew.this)) {
                            Logcat.e(tag, "back");
                            callRegistrationApi();
                        }
                    }
                }
            } else {
                // Otherwise a premium user whose isLogin preference is true is sent to
                // SignInUpActivity as a new user on tab "0".
                if (Utility.isPremium && PreferenceData.getBooleanPref("isLogin", MainActivityNew.this) && Utility.getUserId(this) == 0) {
                    Logcat.e(tag, "if else");
                    Intent i = new Intent(MainActivityNew.this, SignInUpActivity.class);
                    i.putExtra("isAlreadyUser", false);
                    i.putExtra("tab_type", "0");
                    startActivity(i);
                } else {

                    if (Utility.isPremium && PreferenceData.getBooleanPref("isLogin", MainActivityNew.this)) {
                        Logcat.e(tag, "if else else");
                        Intent i = new Intent(MainActivityNew.this, SignInUpActivity.class);
                        i.putExtra("isAlreadyUser", false);
                        i.putExtra("tab_type", "0");
                        startActivity(i);
                    }
                }

            }
        } else {
            // When isOpenBActivity is false, registration is never started; only a premium user
            // with isLogin set is sent to the sign-in screen.
            if (Utility.isPremium && PreferenceData.getBooleanPref("isLogin", MainActivityNew.this)) {
                Logcat.e(tag, "else");
                Intent i = new Intent(MainActivityNew.this, SignInUpActivity.class);
                i.putExtra("isAlreadyUser", false);
                i.putExtra("tab_type", "0");
                startActivity(i);
            }
        }

    }

    /**
     * Gathers the phone number, PIN code, language and PLMN and starts the Registration task; when
     * offline it only shows a toast and nothing is retried.
     */
    private void callRegistrationApi() {

        if (Utility.isOnline(this)) {
            // The phone number falls back from MA_BInfo to Utility.getPhoneNumber and finally to
            // an empty string, so the task never receives null for it.
            String phoneNumb = MA_BInfo.getCorrectedPhoneNumber(MainActivityNew.this);
            if (phoneNumb == null || phoneNumb.isEmpty()) {
                phoneNumb = Utility.getPhoneNumber(MainActivityNew.this);
            }
            if (phoneNumb == null || phoneNumb.isEmpty()) {
                phoneNumb = "";
            }
            String lang = PreferenceData.getStringPref("language", MainActivityNew.this);
            // Arguments are passed by position: 0 phone, 1 PIN code, 2 language, 3 the literal
            // "signup", 4 PLMN. doInBackground reads only the first three and looks up the PLMN
            // again itself.
            new Registration().execute(phoneNumb, MA_BInfo.getPinCode(MainActivityNew.this), lang, "signup", MA_BInfo.getCorrectedPLMN(MainActivityNew.this));

        } else {
            Toast.makeText(MainActivityNew.this, getResources().getString(R.string.api_didnot_respond_due_to_nointernet), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Walks the categories in order and keeps the first occurrence of each package id. Example: a
     * game listed in categories 1 and 3 is kept once, with the copy from category 1. It replaces
     * lc_gameshome with a new list on every call.
     */
    public void fill_homearray() {
        // collects the games of all categories, without duplicate package ids
        ArrayList<String> lc_games_id = new ArrayList<String>();
        lc_gameshome = new ArrayList<Game>();
        for (int i = 0; i < lc_AllGames.size(); i++) {
            for (int j = 0; j < lc_AllGames.get(i).getGames_content().size(); j++) {
                if (!lc_games_id.contains(lc_AllGames.get(i).getGames_content().get(j).getpackageid())) {
                    lc_games_id.add(lc_AllGames.get(i).getGames_content().get(j).getpackageid());
                    lc_gameshome.add(lc_AllGames.get(i).getGames_content().get(j));
                }
            }
        }
    }

    /**
     * Copies at most howmatch games from the front of data. Example: howmatch 10 with 4 games
     * gives all 4; with 25 games it gives the first 10; a howmatch of 0 or below gives an empty
     * list.
     */
    public ArrayList<Game> getfirstTen(ArrayList<Game> data, int howmatch) {

        ArrayList<Game> data1 = new ArrayList<Game>();
        for (int i = 0; i < howmatch; i++) {

            if (i < data.size())
                data1.add(data.get(i));

        }
        return data1;

    }

    @Override
    protected void onResume() {
        Adjust.onResume();
        super.onResume();
        Logcat.e(tag, "onResume :" + Utility.isUserPremium(this));
        // Forces onCreateOptionsMenu to run again, so the premium item's visibility follows a
        // premium state that changed while the activity was away.
        this.invalidateOptionsMenu();

        // The banner is rechecked on each resume; setupAd adds nothing if a banner is already
        // attached.
        try {
            if (!Utility.isPremium) {

                setupAd();
            } else {
                rlayoutAd.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Puts a fresh SeeAllAdapter on the top-rated grid each time it is called, replacing the
     * previous adapter instead of updating it.
     */
    private void fillGamesList() {

        this.adapterTR = new SeeAllAdapter(gamesTR, this, 0);
        gridTR.setAdapter(adapterTR);
        if (gamesTR != null && gamesTP.size() > 3) {
            txtSeeAllTR.setVisibility(View.VISIBLE);
        } else {
            txtSeeAllTR.setVisibility(View.GONE);


        }
    }

    /**
     * The see-all link shows only when the row has more than three games. Example: 4 games show
     * it, 3 games hide it.
     */
    private void fillGamesListNew() {
        this.adapterNew = new SeeAllAdapter(gamesNew, this, 0);
        gridNew.setAdapter(adapterNew);

        if (gamesNew != null && gamesNew.size() > 3) {
            txtSeeAllNew.setVisibility(View.VISIBLE);

        } else {
            txtSeeAllNew.setVisibility(View.GONE);

        }
    }

    /**
     * Same rule for the all-games row: more than three games shows its see-all link.
     */
    private void fillGamesListAll() {
        this.adapterAll = new SeeAllAdapter(gamesAll, this, 0);
        gridAll.setAdapter(adapterAll);
        if (gamesAll != null && gamesAll.size() > 3) {
            txtSeeAllAll.setVisibility(View.VISIBLE);

        } else {
            txtSeeAllAll.setVisibility(View.GONE);

        }
    }

    /**
     * Same rule for the top-played row, based on gamesTP.
     */
    private void fillGamesListTP() {
        this.adapterTP = new SeeAllAdapter(gamesTP, this, 0);

        gridTP.setAdapter(adapterTP);

        if (gamesTP != null && gamesTP.size() > 3) {
            txtSeeAllTP.setVisibility(View.VISIBLE);

        } else {
            txtSeeAllTP.setVisibility(View.GONE);

        }

    }

    /**
     * Menu item 0 is shown only to users who are not premium; onActivityResult also hides it right
     * after a successful purchase.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is
        // present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The menu is kept so onActivityResult can hide item 0; that code needs this method to
        // have run first.
        mMenu = menu;
        Logcat.e(tag, "onCreateOptionsMenu :" + Utility.isUserPremium(this));
        if (Utility.isPremium) {

            mMenu.getItem(0).setVisible(false);
        } else {
            mMenu.getItem(0).setVisible(true);

        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A dialog the user cannot dismiss by back or outside touch; the OK button, given no listener,
     * simply closes it.
     */
    private void showRechargePhone() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.subscription_ended) + ". " + getString(R.string.recharge_phone_functionality));
        builder.setNegativeButton(getString(R.string.ok), null);
        builder.create().show();


    }

    /**
     * Handles three items; every branch still falls through to the superclass call at the end.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        }
        else if (item.getItemId() == R.id.action_favorites) {
            // Favorites open only for a premium user who has a stored user id and is active. An
            // inactive one sees the recharge dialog, one with no id goes to sign-in, and a
            // non-premium user gets the upgrade dialog.
            Utility.setLanguage(this);
            if (Utility.isPremium) {

                if (Utility.getUserId(this) > 0) {

                    if (Utility.isActiveUser) {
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
                openUpgradeDialog(getString(R.string.upgrade_message_view_favorite));
            }

        }
        else if (item.getItemId() == R.id.action_premium) {
            // The purchase screen opens only when isOpenBActivity holds and the device is online,
            // and its result returns with B_CODE; otherwise UpgradeToPremiumActivity opens with no
            // result expected.
            if (Utility.isOpenBActivity(this)) {
                if (Utility.isOnline(this)) {
                    Intent i = new Intent(this, MA_BActivity.class);
                    i.putExtra("FromWhere", "InsideApp");
                    startActivityForResult(i, B_CODE);
                } else {
                    Toast.makeText(this, getString(R.string.no_network_connection_detected), Toast.LENGTH_SHORT).show();
                }
            } else {
                Intent intent = new Intent(this, UpgradeToPremiumActivity.class);
                startActivity(intent);
            }

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the user to upgrade. Confirming sends an analytics event, then takes the same route as
     * the premium menu item; Cancel only closes the dialog.
     */
    private void openUpgradeDialog(String upgrade_message_for_app) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage(upgrade_message_for_app)
                .setTitle(R.string.upgrade_title)
                .setPositiveButton(R.string.upgrade_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // A failure to send the event is swallowed, so it never blocks opening the
                        // upgrade screen below.
                        try{
                            //sending event
                            EventHandler.sendEvent("26", tag, new EventTrackerListener() {

                                @Override
                                public void onSendEventError(String s) {
                                }

                                @Override
                                public void onSendEventComplete(JSONObject result) {

                                    Logcat.e(tag, "Event_upgrade sent sucessfull: " + result.toString());
                                }
                            },MainActivityNew.this);  }
                        catch (Exception e){


                        }

                        // Same routing as the premium menu item: purchase screen for a result when
                        // online, a toast when offline, the upgrade activity otherwise.
                        if (Utility.isOpenBActivity(MainActivityNew.this)) {
                            if (Utility.isOnline(MainActivityNew.this)) {


                                Intent i = new Intent(MainActivityNew.this, MA_BActivity.class);
                                i.putExtra("FromWhere", "InsideApp");
                                startActivityForResult(i, B_CODE);
                            } else {
                                Toast.makeText(MainActivityNew.this, getString(R.string.no_network_connection_detected), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Intent intent = new Intent(MainActivityNew.this, UpgradeToPremiumActivity.class);
                            startActivity(intent);
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Handles the result of both purchase flows. On RESULT_OK it asks Utility.isUserPremium again
     * rather than trusting the result code; on RESULT_CANCELED it only logs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == B_CODE) {
            if (resultCode == RESULT_OK) {

                // The result code alone does not grant premium: if the check fails, both static
                // flags are cleared.
                if (!Utility.isUserPremium(this)) {
                    Utility.isActiveUser = false;
                    Utility.isPremium = false;

                } else {

                    if (Utility.isUserPremium(MainActivityNew.this)) {
                        // Hides the upgrade item at once; mMenu must already exist, so this
                        // depends on the options menu having been created.
                        mMenu.getItem(0).setVisible(false);
                        Utility.isActiveUser = true;
                        Utility.isPremium = true;
                        PreferenceData.setBooleanPref("isBack", MainActivityNew.this, false);
                        PreferenceData.setBooleanPref("isLogin", MainActivityNew.this, true);

                        // A new premium user with no stored user id is sent to sign-in, and
                        // isLoginOpen keeps a later Registration answer from opening the same
                        // screen again.
                        if (Utility.isPremium && Utility.getUserId(this) == 0) {
                            Logcat.e(tag, "onActivityResult :Utility.isPremium");
                            isLoginOpen = true;
                            Intent i = new Intent(MainActivityNew.this, SignInUpActivity.class);
                            i.putExtra("isAlreadyUser", false);
                            i.putExtra("tab_type", "0");
                            i.putExtra("disableSignup", false);
                            startActivity(i);
                        }
                        // updateUi hides the banner, and initGlobals then rebuilds the tabs and
                        // rows for the premium state just set.
                        updateUi();
                        initGlobals();

                    }
                }

            }
            if (resultCode == RESULT_CANCELED) {
                Logcat.e(tag, "Result: Payment Unsuccessful");
            }
        }


        else if (requestCode == GOOGLE_BILLING_CODE) {
            if (resultCode == RESULT_OK) {

                if (!Utility.isUserPremium(this)) {
                    Utility.isActiveUser = false;
                    Utility.isPremium = false;

                } else {

                    if (Utility.isUserPremium(MainActivityNew.this)) {
                        mMenu.getItem(0).setVisible(false);
                        Utility.isActiveUser = true;
                        Utility.isPremium = true;
                        PreferenceData.setBooleanPref("isBack", MainActivityNew.this, false);
                        PreferenceData.setBooleanPref("isLogin", MainActivityNew.this, true);

                        // updating game list for in app purchase
                        String TransactionID = UUID.randomUUID().toString();
                        // Each request gets a new random UUID as transaction id and an MD5
                        // signature over ClientGuid followed by that id, so the signature changes
                        // with every request.
                        String hashCode = Utility.getMD5Hash(getString(R.string.ClientGuid) + TransactionID);

                        String MobileNo = MA_BInfo.getCorrectedPhoneNumber(MainActivityNew.this);
                        if (MobileNo == null || MobileNo.isEmpty()) {
                            MobileNo = Utility.getPhoneNumber(MainActivityNew.this);
                        }

                        // Country falls back to the device locale when MA_BInfo has none; PLMN
                        // falls back to MA_DeviceInfo when MA_BInfo's value is missing, empty or
                        // "-1", or when reading it throws.
                        String country = MA_BInfo.getCountry(MainActivityNew.this);
                        if (country == null || country.equals("")) {
                            country = MA_DeviceInfo.getCountryFromLocale(MainActivityNew.this);
                        }

                        String plmn = "";
                        try {
                            plmn = MA_BInfo.getCorrectedPLMN(MainActivityNew.this);
                            if (plmn == null || plmn.isEmpty() || plmn.equalsIgnoreCase("-1")) {
                                plmn = MA_DeviceInfo.getPLMN(MainActivityNew.this);
                            }

                        } catch (Exception e) {
                            plmn = MA_DeviceInfo.getPLMN(MainActivityNew.this);
                        }


                        // The query sends the premium and active flags just set to true, plus the
                        // phone number, country, PLMN and stored language.
                        String url = "https://api.gamesbox-service.example/gamesbox/Apis/getContent?apisource=0&packageid=com.valledor.gamesbox&platformId=0&TransactionID=" + TransactionID + "&HashSignature=" + hashCode + "&ClientKey=" + getString(R.string.ClientKey)
                                + "&isPremium=" + Utility.isPremium + "&isActive=" + Utility.isActiveUser + "&isOrganic=" + Utility.isOrganic(this) + "&phonenumber=" + MobileNo + "&country=" + country + "&plmn=" + plmn + "&apisource=0&language=" + PreferenceData.getStringPref("language", this);

                        // GamesFromAPI.getGames is started before initGlobals below rebuilds the
                        // screen from the current lc_AllGames.
                        GamesFromAPI.getGames(url, this, 0);

                        updateUi();
                        initGlobals();

                    }
                }

            }
            if (resultCode == RESULT_CANCELED) {
                Logcat.e(tag, "Result: Payment Unsuccessful");
            }
        }

    }

    /**
     * Reselecting a tab refreshes its four rows the same way onTabSelected does, but without
     * scrolling back to the top.
     */
    @Override
    public void onTabReselected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction arg1) {
        if (tab.getPosition() == 0) {

            gridTR = findViewById(R.id.grid);
            gridNew = findViewById(R.id.grid_new);
            gridAll = findViewById(R.id.grid_all);
            // Each column is a third of the screen width. Example: a 1080-pixel-wide screen gives
            // w = 360.
            int w = getResources().getDisplayMetrics().widthPixels / 3;
            gridTR.setColumnWidth(w);
            gridNew.setColumnWidth(w);
            gridAll.setColumnWidth(w);
            gridTP.setColumnWidth(w);
            // The four rows are filled in two steps: the sorted lists are written to TinyDB under
            // toprate, topnew, allgame and topplayed, then each row reads its list back and cuts
            // it to Global.KEY_MAXITEMS.
            TinyDB tinydb = new TinyDB(this);
            ArrayList<Game> y;
            // The sort methods reorder the list they are given, so lc_gameshome itself is
            // reordered by each call, and "allgame" is given the same list object in the order
            // sortbyNdesc left it.
            y = sortbyTRdesc(lc_gameshome);
            tinydb.putListObject("toprate", y);

            y = sortbyNdesc(lc_gameshome);
            tinydb.putListObject("topnew", y);
            tinydb.putListObject("allgame", lc_gameshome);
            y = sortbyTPdesc(lc_gameshome);
            tinydb.putListObject("topplayed", y);


            // A stored list longer than Global.KEY_MAXITEMS is cut to its first
            // Global.KEY_MAXITEMS games; a shorter one is used whole. With a limit of 10, for
            // example, 25 games give 10 and 6 give 6.
            if (tinydb.getListObject("toprate", MainActivityNew.class).size() > Global.KEY_MAXITEMS) {
                gamesTR = getfirstTen(tinydb.getListObject("toprate", MainActivityNew.class), Global.KEY_MAXITEMS);

            } else {
                gamesTR = tinydb.getListObject("toprate", MainActivityNew.class);

            }
            if (tinydb.getListObject("topnew", MainActivityNew.class).size() > Global.KEY_MAXITEMS) {
                gamesNew = getfirstTen(tinydb.getListObject("topnew", MainActivityNew.class), Global.KEY_MAXITEMS);


            } else {
                gamesNew = tinydb.getListObject("topnew", MainActivityNew.class);


            }
            if (tinydb.getListObject("allgame", MainActivityNew.class).size() > Global.KEY_MAXITEMS) {
                gamesAll = getfirstTen(tinydb.getListObject("allgame", MainActivityNew.class), Global.KEY_MAXITEMS);


            } else {
                gamesAll = tinydb.getListObject("allgame", MainActivityNew.class);

            }
            if (tinydb.getListObject("topplayed", MainActivityNew.class).size() > Global.KEY_MAXITEMS) {
                gamesTP = getfirstTen(tinydb.getListObject("topplayed", MainActivityNew.class), Global.KEY_MAXITEMS);


            } else {
                gamesTP = tinydb.getListObject("topplayed", MainActivityNew.class);

            }
            // Each grid gets one column per game, and its container is made w times that count
            // wide, so the row lays out as a single line. Example: 10 games at w = 360 give 10
            // columns and a 3600-pixel-wide container.
            gridTR.setNumColumns(gamesTR.size());
            gridNew.setNumColumns(gamesNew.size());
            gridAll.setNumColumns(gamesAll.size());
            linearTR.getLayoutParams().width = w * gamesTR.size();
            linearNew.getLayoutParams().width = w * gamesNew.size();
            linearAll.getLayoutParams().width = w * gamesAll.size();
            linearTP.getLayoutParams().width = w * gamesTP.size();

            // Adapters are attached only to non-empty rows; an empty row keeps whatever adapter it
            // had from the previous tab.
            if (gamesTR != null && gamesTR.size() > 0) {
                fillGamesList();
            }

            if (gamesNew != null && gamesNew.size() > 0) {
                fillGamesListNew();
            }
            if (gamesAll != null && gamesAll.size() > 0) {
                fillGamesListAll();
            }
            if (gamesTP != null && gamesTP.size() > 0) {
                fillGamesListTP();
            }
            // The ad state is reapplied on every tab refresh; setupAd skips the work if a banner
            // is already attached.
            if (!Utility.isPremium) {

                setupAd();
            } else {
                rlayoutAd.setVisibility(View.GONE);
            }
        } else {

            // This branch sets column widths on the grid fields before looking them up again, so
            // it relies on the fields having been set by an earlier position-0 selection.
            int w = getResources().getDisplayMetrics().widthPixels / 3;
            this.gridTR.setColumnWidth(w);
            this.gridNew.setColumnWidth(w);
            this.gridAll.setColumnWidth(w);
            this.gridTP.setColumnWidth(w);

            // Tab position p shows category p - 1. Example: the third category tab, at position 3,
            // shows lc_AllGames.get(2).
            ArrayList<Game> games = lc_AllGames.get(tab.getPosition() - 1).getGames_content();
            gridTR = findViewById(R.id.grid);
            gridNew = findViewById(R.id.grid_new);
            gridAll = findViewById(R.id.grid_all);
            gridTP = findViewById(R.id.grid_tp);

            TinyDB tinydb = new TinyDB(this);

            ArrayList<Game> y;
            y = sortbyTRdesc(games);
            tinydb.putListObject("toprate", y);

            y = sortbyNdesc(games);
            tinydb.putListObject("topnew", y);
            tinydb.putListObject("allgame", games);
            y = sortbyTPdesc(games);
            tinydb.putListObject("topplayed", y);
            if (tinydb.getListObject("toprate", MainActivityNew.class).size() > Global.KEY_MAXITEMS) {
                gamesTR = getfirstTen(tinydb.getListObject("toprate", MainActivityNew.class), Global.KEY_MAXITEMS);


            } else {
                gamesTR = tinydb.getListObject("toprate", MainActivityNew.class);

            }
            if (tinydb.getListObject("topnew", MainActivityNew.class).size() > Global.KEY_MAXITEMS) {
                gamesNew = getfirstTen(tinydb.getListObject("topnew", MainActivityNew.class), Global.KEY_MAXITEMS);


            } else {
                gamesNew = tinydb.getListObject("topnew", MainActivityNew.class);

            }
            if (tinydb.getListObject("allgame", MainActivityNew.class).size() > Global.KEY_MAXITEMS) {
                gamesAll = getfirstTen(tinydb.getListObject("allgame", MainActivityNew.class), Global.KEY_MAXITEMS);

            } else {
                gamesAll = tinydb.getListObject("allgame", MainActivityNew.class);

            }
            if (tinydb.getListObject("topplayed", MainActivityNew.class).size() > Global.KEY_MAXITEMS) {
                gamesTP = getfirstTen(tinydb.getListObject("topplayed", MainActivityNew.class), Global.KEY_MAXITEMS);

            } else {
                gamesTP = tinydb.getListObject("topplayed", MainActivityNew.class);

            }
            linearTR.getLayoutParams().width = w * gamesTR.size();
            linearNew.getLayoutParams().width = w * gamesNew.size();
            linearAll.getLayoutParams().width = w * gamesAll.size();
            linearTP.getLayoutParams().width = w * gamesTP.size();
            gridTR.setNumColumns(gamesTR.size());
            gridNew.setNumColumns(gamesNew.size());
            gridAll.setNumColumns(gamesAll.size());
            gridTP.setNumColumns(gamesTP.size());
            if (gamesTR != null && gamesTR.size() > 0) {
                fillGamesList();
            }
            if (gamesNew != null && gamesNew.size() > 0) {
                fillGamesListNew();
            }
            if (gamesAll != null && gamesAll.size() > 0) {
                fillGamesListAll();
            }
            if (gamesTP != null && gamesTP.size() > 0) {
                fillGamesListTP();
            }
            if (!Utility.isPremium) {

                setupAd();
            } else {
                rlayoutAd.setVisibility(View.GONE);
            }

        }


    }

    /**
     * Scrolls to the top, then rebuilds the four rows for the chosen tab: position 0 uses the
     * deduplicated catalogue, any other position uses its category's games.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction arg1) {
        mScrollView.scrollTo(0, 0);
        // Position 0 is the home tab added first in initGlobals; this branch already runs during
        // that addTab.
        if (tab.getPosition() == 0) {
            Logcat.e("Main", "onTabSelected ==0");
            gridTR = findViewById(R.id.grid);
            gridNew = findViewById(R.id.grid_new);
            gridAll = findViewById(R.id.grid_all);
            gridTP = findViewById(R.id.grid_tp);
            // The sorted lists pass through TinyDB under fixed keys, so every tab overwrites the
            // previous tab's stored lists.
            TinyDB tinydb = new TinyDB(this);

            ArrayList<Game> y;

            y = sortbyTRdesc(lc_gameshome);

            tinydb.putListObject("toprate", y);

            y = sortbyNdesc(lc_gameshome);

            tinydb.putListObject("topnew", y);
            tinydb.putListObject("allgame", lc_gameshome);
            y = sortbyTPdesc(lc_gameshome);

            tinydb.putListObject("topplayed", y);


            // Each row's list is read back from TinyDB twice, once for the size check and once for
            // the value, and cut to Global.KEY_MAXITEMS when longer.
            if (tinydb.getListObject("toprate", MainActivityNew.class).size() > Global.KEY_MAXITEMS) {
                gamesTR = getfirstTen(tinydb.getListObject("toprate", MainActivityNew.class), Global.KEY_MAXITEMS);


            } else {
                gamesTR = tinydb.getListObject("toprate", MainActivityNew.class);

            }
            if (tinydb.getListObject("topnew", MainActivityNew.class).size() > Global.KEY_MAXITEMS) {
                gamesNew = getfirstTen(tinydb.getListObject("topnew", MainActivityNew.class), Global.KEY_MAXITEMS);


            } else {
                gamesNew = tinydb.getListObject("topnew", MainActivityNew.class);

            }
            if (tinydb.getListObject("allgame", MainActivityNew.class).size() > Global.KEY_MAXITEMS) {
                gamesAll = getfirstTen(tinydb.getListObject("allgame", MainActivityNew.class), Global.KEY_MAXITEMS);


            } else {
                gamesAll = tinydb.getListObject("allgame", MainActivityNew.class);

            }
            if (tinydb.getListObject("topplayed", MainActivityNew.class).size() > Global.KEY_MAXITEMS) {
                gamesTP = getfirstTen(tinydb.getListObject("topplayed", MainActivityNew.class), Global.KEY_MAXITEMS);


            } else {
                gamesTP = tinydb.getListObject("topplayed", MainActivityNew.class);

            }

            // Column width is a third of the screen width, computed again on each selection.
            int w = getResources().getDisplayMetrics().widthPixels / 3;

            this.gridTR.setColumnWidth(w);
            this.gridNew.setColumnWidth(w);
            this.gridAll.setColumnWidth(w);
            this.gridTP.setColumnWidth(w);


            // The column count equals the number of games, so an empty list sets the column count
            // to 0 and the container width to 0.
            gridTR.setNumColumns(gamesTR.size());
            gridNew.setNumColumns(gamesNew.size());
            gridAll.setNumColumns(gamesAll.size());
            gridTP.setNumColumns(gamesTP.size());
            linearTR.getLayoutParams().width = w * gamesTR.size();
            linearNew.getLayoutParams().width = w * gamesNew.size();
            linearAll.getLayoutParams().width = w * gamesAll.size();
            linearTP.getLayoutParams().width = w * gamesTP.size();
            if (gamesTR != null && gamesTR.size() > 0) {
                fillGamesList();
            }


            if (gamesNew != null && gamesNew.size() > 0) {
                fillGamesListNew();
            }
            if (gamesAll != null && gamesAll.size() > 0) {
                fillGamesListAll();
            }
            if (gamesTP != null && gamesTP.size() > 0) {
                fillGamesListTP();
            }


            if (!Utility.isPremium) {

                setupAd();
            } else {
                rlayoutAd.setVisibility(View.GONE);
            }
        } else {
            // Category tabs sort the category's own game list in place, so the order inside
            // lc_AllGames changes each time such a tab is selected.
            Logcat.e("Main", "onTabSelected else");
            int w = getResources().getDisplayMetrics().widthPixels / 3;
            this.gridTR.setColumnWidth(w);
            this.gridNew.setColumnWidth(w);
            this.gridAll.setColumnWidth(w);
            this.gridTP.setColumnWidth(w);

            // Position p maps to category p - 1 because the home tab occupies position 0.
            ArrayList<Game> games = lc_AllGames.get(tab.getPosition() - 1).getGames_content();
            gridTR = findViewById(R.id.grid);
            gridNew = findViewById(R.id.grid_new);
            gridAll = findViewById(R.id.grid_all);
            gridTP = findViewById(R.id.grid_tp);

            TinyDB tinydb = new TinyDB(this);

            ArrayList<Game> y;
            y = sortbyTRdesc(games);
            tinydb.putListObject("toprate", y);

            y = sortbyNdesc(games);
            tinydb.putListObject("topnew", y);
            tinydb.putListObject("allgame", games);
            y = sortbyTPdesc(games);
            tinydb.putListObject("topplayed", y);
            if (tinydb.getListObject("toprate", MainActivityNew.class).size() > Global.KEY_MAXITEMS) {
                gamesTR = getfirstTen(tinydb.getListObject("toprate", MainActivityNew.class), Global.KEY_MAXITEMS);


            } else {
                gamesTR = tinydb.getListObject("toprate", MainActivityNew.class);

            }
            if (tinydb.getListObject("topnew", MainActivityNew.class).size() > Global.KEY_MAXITEMS) {
                gamesNew = getfirstTen(tinydb.getListObject("topnew", MainActivityNew.class), Global.KEY_MAXITEMS);


            } else {
                gamesNew = tinydb.getListObject("topnew", MainActivityNew.class);

            }
            if (tinydb.getListObject("allgame", MainActivityNew.class).size() > Global.KEY_MAXITEMS) {
                gamesAll = getfirstTen(tinydb.getListObject("allgame", MainActivityNew.class), Global.KEY_MAXITEMS);

            } else {
                gamesAll = tinydb.getListObject("allgame", MainActivityNew.class);

            }
            if (tinydb.getListObject("topplayed", MainActivityNew.class).size() > Global.KEY_MAXITEMS) {
                gamesTP = getfirstTen(tinydb.getListObject("topplayed", MainActivityNew.class), Global.KEY_MAXITEMS);

            } else {
                gamesTP = tinydb.getListObject("topplayed", MainActivityNew.class);

            }
            linearTR.getLayoutParams().width = w * gamesTR.size();
            linearNew.getLayoutParams().width = w * gamesNew.size();
            linearAll.getLayoutParams().width = w * gamesAll.size();
            linearTP.getLayoutParams().width = w * gamesTP.size();
            gridTR.setNumColumns(gamesTR.size());
            gridNew.setNumColumns(gamesNew.size());
            gridAll.setNumColumns(gamesAll.size());
            gridTP.setNumColumns(gamesTP.size());

            if (gamesTR != null && gamesTR.size() > 0) {
                fillGamesList();
            }


            if (gamesNew != null && gamesNew.size() > 0) {
                fillGamesListNew();
            }
            if (gamesAll != null && gamesAll.size() > 0) {
                fillGamesListAll();
            }
            if (gamesTP != null && gamesTP.size() > 0) {
                fillGamesListTP();
            }
            if (!Utility.isPremium) {

                setupAd();
            } else {
                rlayoutAd.setVisibility(View.GONE);
            }

        }


    }

    /**
     * Nothing to clean up: all tabs share the same four grids, which the next selection refills.
     */
    @Override
    public void onTabUnselected(ActionBar.Tab arg0, android.support.v4.app.FragmentTransaction arg1) {

    }

    /**
     * Orders games by average rating from high to low by comparing the rating strings, ignoring
     * case. Example: "4.5" sorts before "3.9", because the strings are compared character by
     * character.
     */
    public class sortbyTRdescclass implements Comparator<Game> {
        @Override
        public int compare(Game b1, Game b2) {

            // Arguments are swapped (b2 against b1) to reverse the natural string order into
            // descending order.
            return b2.getAvrate().compareToIgnoreCase(b1.getAvrate());


        }
    }

    /**
     * Orders games by play count from high to low.
     */
    public class sortbyTPdescclass implements Comparator<Game> {
        @Override
        public int compare(Game b1, Game b2) {

            int playcount = b1.getPlayCount();
            int playcount1 = b2.getPlayCount();
            // Example: counts 50 and 120 give 120 - 50 = 70, a positive value, so the game with
            // 120 plays comes first.
            return playcount1 - playcount;


        }
    }

    /**
     * Sorts the given list in place and returns that same list; for a null or empty input it
     * returns a new empty list instead.
     */
    public ArrayList<Game> sortbyTRdesc(ArrayList<Game> games) {
        ArrayList<Game> gamesTR = new ArrayList<Game>();

        if (games != null && games.size() > 0) {

            Collections.sort(games, new sortbyTRdescclass());
            gamesTR = games;

        }
        Logcat.e(tag, String.valueOf(gamesTR));

        return gamesTR;

    }

    /**
     * Same contract as sortbyTRdesc: an in-place sort by play count that returns the input list,
     * or a new empty list for null or empty input.
     */
    public ArrayList<Game> sortbyTPdesc(ArrayList<Game> games) {
        ArrayList<Game> gamesTP = new ArrayList<Game>();

        if (games != null && games.size() > 0) {
            Logcat.e("before sorting by Top played", String.valueOf(games));
            Collections.sort(games, new sortbyTPdescclass());
            gamesTP = games;

        }
        Logcat.e("after sorting by Top played", String.valueOf(gamesTP));
        return gamesTP;

    }

    /**
     * Sorts by numeric id, newest (highest id) first, in place. An exception such as a non-numeric
     * id is logged and the given list is still returned, because gamesN is assigned before the
     * sort.
     */
    public ArrayList<Game> sortbyNdesc(ArrayList<Game> games) {
        ArrayList<Game> gamesN = new ArrayList<Game>();
        try {
            if (games != null && games.size() > 0) {
                Logcat.e("before sorting by New", String.valueOf(games));
                // a failed sort still returns the given list
                gamesN = games;
                Collections.sort(games, new SortByNCaseclass());
            }
            Logcat.e("after sorting by New", String.valueOf(gamesN));
        } catch (Exception ex) {
            Logcat.e(tag, String.valueOf(ex));
        }

        return gamesN;

    }

    /**
     * Compares games by their id strings parsed as integers, higher id first.
     */
    public class SortByNCaseclass implements Comparator<Game> {
        @Override
        public int compare(Game b1, Game b2) {
            // Integer.parseInt throws NumberFormatException for an id that is not a plain integer;
            // sortbyNdesc catches it.
            int id = Integer.parseInt(b1.getId());
            int id1 = Integer.parseInt(b2.getId());
            return id1 - id;

        }
    }

    /**
     * Sends the signup request off the UI thread behind a progress dialog, then stores the
     * returned user id and password and chooses the next screen from the "error" field of the
     * reply.
     */
    public class Registration extends AsyncTask<String, Integer, JSONObject> {

        /**
         * Progress dialog created in onPreExecute and closed in onPostExecute, both on the UI
         * thread.
         */
        ProgressDialog pd;

        String phoneNumb = "";
        String passcode = "";
        String lang = "";

        @Override
        protected void onPreExecute() {
            // The dialog cannot be dismissed by back or outside touch, so the user waits until
            // onPostExecute closes it.
            pd = new ProgressDialog(MainActivityNew.this);
            pd.setMessage(MainActivityNew.this.getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
            Logcat.e(tag, "Login onPreExecute");
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            Logcat.e(tag, "Login doInBackground");
            // Reads the values passed in callRegistrationApi by position: 0 phone, 1 PIN code used
            // as the password, 2 language.
            passcode = params[1];
            phoneNumb = params[0];
            lang = params[2];

            // A missing or empty language becomes "en" before it goes into the URL.
            if (lang == null || lang.equals("")) {
                lang = "en";
            }

            // PLMN is looked up here instead of taken from params[4], with the same fallback to
            // MA_DeviceInfo as in onActivityResult.
            String plmn = "";
            try {
                plmn = MA_BInfo.getCorrectedPLMN(context);
                if (plmn == null || plmn.isEmpty() || plmn.equalsIgnoreCase("-1")) {
                    plmn = MA_DeviceInfo.getPLMN(context);
                }

            } catch (Exception e) {
                plmn = MA_DeviceInfo.getPLMN(context);
            }


            // The request carries the phone number, password, language and the current organic,
            // active and premium flags from Utility.
            String url = "https://api.gamesbox-service.example/gamesbox/Apis/Login?apisource=0&packageid=com.valledor.gamesbox&platformId=0&type=signup&phonenumber=" + params[0] + "&password=" + params[1] + "&language=" + lang +
                    "&isOrganic=" + Utility.isOrganic(MainActivityNew.this) + "&isActiveUser=" + Utility.isActiveUser + "&isPremium=" + Utility.isPremium + "&plmn=" + plmn;

            // the password is kept out of the log
            String safeUrl = url.replaceAll("password=[^&]*", "password=***");
            // The pattern masks the value up to the next '&'. Example: "password=1234&language=en"
            // is logged as "password=***&language=en".
            Logcat.e(tag, "Login url: " + safeUrl);

            MA_JSONParser jsonParser = new MA_JSONParser();
            Logcat.e(tag, "url : " + safeUrl);
            // getJSONFromUrl performs the HTTP request; a null reply reaches onPostExecute, which
            // shows the error_retrieving_user alert.
            JSONObject jObj = jsonParser.getJSONFromUrl(tag, MainActivityNew.this, url);// http request
            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            Logcat.e(tag, "Login result: " + (result == null ? null : result.toString().replaceAll("\"password\":\"[^\"]*\"", "\"password\":\"***\"")));
            // Checking isShowing avoids dismissing a dialog that is no longer on screen.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            if (result != null) {
                try {
                    if (result != null && result.has("error")) {
                        int errorCode = result.getInt("error");
                        Logcat.e(tag, "ErrorCode:" + errorCode);
                        // Code 0: stores the user id, sets isBack to true and isLogin to false,
                        // and shows the new account's phone number and PIN with an offer to change
                        // the password.
                        if (errorCode == 0) {
                            if (result.has("userId") && result.isNull("userId") == false) {
                                Utility.saveUserId(MainActivityNew.this, result.getInt("userId"));
                            }

                            PreferenceData.setBooleanPref("isBack", MainActivityNew.this, true);

                            PreferenceData.setBooleanPref("isLogin", MainActivityNew.this, false);
                            alertForChangePassword();


                        } else if (errorCode == 1) {  // new user
                            // Code 1 (new user): stores the user id and the returned password,
                            // sets isBack to false and IsApiCall to true, and may open the sign-in
                            // screen.
                            if (result.has("userId") && result.isNull("userId") == false) {
                                Utility.saveUserId(MainActivityNew.this, result.getInt("userId"));
                            }
                            if (result.has("password") && result.isNull("password") == false) {
                                Utility.savePassword(MainActivityNew.this, result.getString("password"));
                            }
                            Logcat.e(tag, "1");
                            PreferenceData.setBooleanPref("isBack", MainActivityNew.this, false);
                            PreferenceData.setBooleanPref("IsApiCall", MainActivityNew.this, true);

                            // Sign-in opens here only if onActivityResult has not already opened
                            // it and the isLogin preference is true.
                            if (!isLoginOpen) {
                                if (PreferenceData.getBooleanPref("isLogin", MainActivityNew.this) == true) {
                                    Intent i = new Intent(MainActivityNew.this, SignInUpActivity.class);
                                    i.putExtra("isAlreadyUser", false);
                                    i.putExtra("tab_type", "0");
                                    startActivity(i);
                                }
                            }
                        } else {  // existing user
                            Logcat.e(tag, "else");
                            // Any other code (existing user): marks the call as done and sends the
                            // user to sign-in on tab "1", finishing this activity so back does not
                            // return to it.
                            PreferenceData.setBooleanPref("IsApiCall", MainActivityNew.this, true);
                            Intent i = new Intent(MainActivityNew.this, SignInUpActivity.class);
                            i.putExtra("isAlreadyUser", true);
                            i.putExtra("tab_type", "1");
                            startActivity(i);
                            finish();
                        }
                    } else {
                        // A reply without an "error" field is treated as a failure and shown as a
                        // generic error alert.
                        Logcat.e(tag, "Else :");
                        Utility.alert(MainActivityNew.this, getString(R.string.error), getString(R.string.something_went_wrong_please_try_later));
                    }
                } catch (Exception e) {
                    Logcat.e(tag, "Exception :" + e.toString());
                    Utility.alert(MainActivityNew.this, getString(R.string.error), getString(R.string.something_went_wrong_please_try_later));
                }
            } else {

                // A null reply, for example when the request fails, gets its own error message.
                Utility.alert(MainActivityNew.this, getString(R.string.error), getString(R.string.error_retrieving_user));
            }

            super.onPostExecute(result);

        }
    }

    /**
     * Shows the new account's credentials with a shortcut to ChangePasswordActivity; the dialog
     * can only be closed by one of its two buttons.
     */
    private void alertForChangePassword() {

        // The parts are joined with <br> and rendered through Html.fromHtml so each appears on its
        // own line; the phone number and PIN are read again from MA_BInfo, not from the server
        // reply.
        String message = getString(R.string.account_created_successfuly) + "<br>" + getString(R.string.username) + MA_BInfo.getCorrectedPhoneNumber(MainActivityNew.this) + "<br>" + getString(R.string.u_password) + MA_BInfo.getPinCode(MainActivityNew.this) + "<br>" + getString(R.string.reset_password_from_setting);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(Html.fromHtml(message));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.change_password, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(MainActivityNew.this, ChangePasswordActivity.class);
                startActivity(intent);
            }
        });
        // Cancel has no listener, so it only closes the dialog and leaves the password unchanged.
        builder.setNegativeButton(getString(R.string.cancel), null);
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

}
