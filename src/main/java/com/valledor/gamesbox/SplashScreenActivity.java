/*
 * Runs the app's launch flow: when the Branch session opened in onStart reports its deep-link
 * parameters, the activity applies the app language, works out whether the user is subscribed,
 * then fetches the game catalogue and opens MainActivityNew. Subscription state comes from
 * MA_BInfo, from the MA_Lookup callback lookupResult, or from the result of MA_BActivity. These
 * paths set the static flags Utility.isPremium and Utility.isActiveUser, which callContentAPI
 * reads into the request URL. ContentApi downloads and parses the catalogue off the main thread,
 * then publishes the categories to MainActivityNew.lc_AllGames and the favourites to
 * FavoritesActivity.games and TinyDB. No connection ends in a toast and finish; an empty or failed
 * response ends in an error dialog whose button finishes the activity.
 */
package com.valledor.gamesbox;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.mob.sdk.MA_BActivity;
import com.mob.sdk.MA_GetOldUserData;
import com.mob.sdk.MA_Lookup;
import com.mob.sdk.MobiboxConfig;
import com.mob.sdk.interfaces.MA_OnGetOldSdkUserData;
import com.mob.sdk.interfaces.MA_OnLookUp;
import com.mob.sdk.objects.MA_BInfo;
import com.mob.sdk.objectsToPost.MA_DeviceInfo;
import com.mob.sdk.utilities.MA_JSONParser;
import com.mob.sdk.utilities.MA_PreferenceData;
import com.mob.sdk.utilities.MA_Utility;
import com.valledor.gamesbox.objects.Category;
import com.valledor.gamesbox.objects.Game;
import com.valledor.gamesbox.objects.GamesCategoryNew;
import com.valledor.gamesbox.objects.PreferenceData;
import com.valledor.gamesbox.objects.TinyDB;
import com.valledor.gamesbox.utils.Logcat;
import com.valledor.gamesbox.utils.Utility;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MA_OnLookUp to receive lookupResult from MA_Lookup, and MA_OnGetOldSdkUserData to
 * receive getOldSdkUserDataResult; both callbacks continue the launch flow.
 */
public class SplashScreenActivity extends AppCompatActivity implements MA_OnLookUp , MA_OnGetOldSdkUserData {
    public static final String tag = "SplashScreenActivity";
    /**
     * Shared static list used as scratch while parsing: ContentApi replaces it with a fresh list
     * for every HTML5 category, so after a load it holds only the games of the last category
     * parsed, not all games.
     */
    public static ArrayList<Game> gamesArray;
    private String get_content_url;
    private String phonenumber;
    /**
     * Progress dialog shared with ContentApi: its constructor assigns it, and onPostExecute
     * removes it on every outcome, including the exception path.
     */
    private Dialog dialog;
    /**
     * Request code for MA_BActivity; navigateNext and lookupResult both start that activity with
     * it, and onActivityResult checks it.
     */
    private final int B_CODE = 11;
    /**
     * Set by navigateNext. onStart runs again whenever the activity returns to the foreground, for
     * example after MA_BActivity closes, and this flag keeps the Branch callback from starting
     * navigateNext a second time.
     */
    private boolean isNevigateCall = false;
    String mLanguage = "";
    MA_GetOldUserData getOldUserData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        Logcat.ALLOW_LOG = true;

        // The locale is only read for the log line below; the one actually applied is chosen later
        // in setLocale. On Android N and above this takes the first configured locale that the
        // app's assets also provide; older versions read the single legacy locale field.
        Locale currentLocal = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentLocal = getResources().getConfiguration().getLocales().getFirstMatch(getResources().getAssets().getLocales());
        } else {
            currentLocal = getResources().getConfiguration().locale;
        }
        Logcat.e(SplashScreenActivity.tag, "Default locale LAng : " + currentLocal.getLanguage());


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adjust.onResume here and Adjust.onPause in onPause bracket the foreground period for the
        // Adjust SDK's session tracking.
        Adjust.onResume();
    }

    /**
     * Chooses the first step once deep links and locale are settled. Offline, the activity
     * finishes with a toast. A stored subscription (getBStatus) is re-checked through MA_Lookup.
     * Otherwise MA_BActivity opens only when a deep link set the open-B flag in
     * processDeepLinkParams, and every other user goes straight to the content request with the
     * flags left as they are.
     */
    private void navigateNext() {
        Logcat.e(SplashScreenActivity.tag, "nav next called");
        // Marked before any branch, so a later onStart cannot start navigation again, whichever
        // path this run takes.
        isNevigateCall=true;
        if (MA_Utility.isOnline(SplashScreenActivity.this)) {
            if (MA_BInfo.getBStatus(this)) {
                Utility.isPremium = true;
                callLookup();
            } else {
                if (Utility.isOpenBActivity(this)) {
                    Utility.isPremium = false;
                    Intent openPage = new Intent(SplashScreenActivity.this, MA_BActivity.class);
                    startActivityForResult(openPage, B_CODE);
                } else {
                    callContentAPI();
                }
            }
        } else {
            Toast.makeText(SplashScreenActivity.this, R.string.no_internet_connexion, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    MA_Lookup lookup;
    /**
     * The answer arrives asynchronously in lookupResult; the instance is kept in lookup so that
     * onActivityResult can forward request code 3 to it.
     */
    private void callLookup() {
        lookup = new MA_Lookup(SplashScreenActivity.this);
        lookup.LookUpUserStatus(SplashScreenActivity.this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }

    @Override
    public void lookupResult(int isActive, String phoneNumber, Boolean isBackPressed, String MSISDN, String deepLinkPack) {
        Logcat.e(SplashScreenActivity.tag, "User status: " + isActive + " description: " + phoneNumber);
        Adjust.onPause();
        Logcat.e(SplashScreenActivity.tag, "lookupResult: Adjust.onPause()");
        if (MA_BInfo.isAppNeedsUpdate(this)) {
            finish();
            return;
        }
        try {
            if (isActive == 0) {
                Utility.isActiveUser = true;
                Utility.isPremium = true;

                 callContentAPI();
            } else if (isActive == 1) {
                Utility.isPremium = true;
                Utility.isActiveUser = false;
                Logcat.e(SplashScreenActivity.tag, "lookupResult : status=" + isActive);
                callContentAPI();
            } else if (isActive == 2 || isActive == 3) {

                        Utility.isActiveUser = false;
                        Utility.isPremium = false;
                        Intent openPage = new Intent(SplashScreenActivity.this, MA_BActivity.class);
                        startActivityForResult(openPage, B_CODE);
            }
        } catch (Exception e) {
            // An exception while handling the status falls back to loading content as a
            // non-premium, inactive user.
            Utility.isActiveUser = false;
            Utility.isPremium = false;
             callContentAPI();
        }
    }


    /**
     * The answer arrives in getOldSdkUserDataResult, which takes no data and simply continues with
     * navigateNext.
     */
    private void callGetOldUserDataCheck(){
        getOldUserData = new MA_GetOldUserData(SplashScreenActivity.this);
        getOldUserData.GetOldSdkUserData(SplashScreenActivity.this);
    }

    @Override
    public void getOldSdkUserDataResult() {
        navigateNext();
    }
    /**
     * Non-cancelable notice that joins the subscription-ended and recharge strings; its only
     * button clears both flags and loads content as a non-premium user.
     */
    private void showRechargePhone() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this, R.style.MyAlertDialogStyle);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.subscription_ended) + ". " + getString(R.string.recharge_phone));
        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utility.isActiveUser = false;
                Utility.isPremium = false;
                 callContentAPI();
            }
        });
        builder.create().show();
    }

    /**
     * Builds the signed catalogue request from the static flags and device data, then starts
     * ContentApi. The TinyDB lists ALLFAV and ALLRAT are cleared first. ContentApi writes ALLFAV
     * back only when the response has HTML5 categories, and nothing here writes ALLRAT again.
     */
    private void callContentAPI() {
        if (Utility.isOnline(SplashScreenActivity.this)) {
            TinyDB tinyDB = new TinyDB(SplashScreenActivity.this);
            tinyDB.remove("ALLFAV");
            tinyDB.remove("ALLRAT");

            // Each request gets a fresh random UUID as TransactionID. HashSignature is the MD5 of
            // the ClientGuid resource string with that UUID appended, so the signature changes on
            // every call.
            String transactionId = UUID.randomUUID().toString();
            String signatureStringBase = getString(R.string.ClientGuid) + transactionId;
            String hashSignature = Utility.getMD5Hash(signatureStringBase);
            // Prefers the corrected phone number stored by MA_BInfo and falls back to the device
            // number when that value is null or empty.
            phonenumber = MA_BInfo.getCorrectedPhoneNumber(this);
            if (phonenumber == null || phonenumber.isEmpty()) {
                    phonenumber = Utility.getPhoneNumber(this);
            }
            // Country follows the same rule: the MA_BInfo value, or the device locale's country
            // when that value is null or empty.
            String country = MA_BInfo.getCountry(this);
            if (country == null || country.isEmpty())
                country = MA_DeviceInfo.getCountryFromLocale(SplashScreenActivity.this);
            Logcat.e(tag, "Country :" + country);

            // PLMN uses the same fallback to the device value, and also treats the text -1, or any
            // exception from MA_BInfo, as missing.
            String plmn = null;
            try {
                plmn = MA_BInfo.getCorrectedPLMN(this);
                if (plmn == null || plmn.isEmpty() || plmn.equalsIgnoreCase("-1"))
                    plmn = MA_DeviceInfo.getPLMN(this);
            } catch (Exception e) {
                plmn = MA_DeviceInfo.getPLMN(this);
            }

            // isPremium and isActive come from the static Utility flags set by the caller.
            // language is the preference written by setLocale, which onStart runs before
            // navigation starts.
            get_content_url = "https://appsapi.example/gamesbox/Apis/getContent?apisource=0&packageid=com.valledor.gamesbox&platformId=0&TransactionID=" + transactionId + "&HashSignature=" + hashSignature + "&ClientKey=" + getString(R.string.ClientKey) + "&isPremium=" + Utility.isPremium + "&isActive=" + Utility.isActiveUser +
                    "&phonenumber=" + phonenumber + "&isOrganic=" + Utility.isOrganic(SplashScreenActivity.this) + "&country=" + country + "&plmn=" + plmn + "&apisource=0&language="+PreferenceData.getStringPref("language", SplashScreenActivity.this);
            // The client key is masked so it never ends up in the log
            Logcat.e(tag, "url: " + get_content_url.replace("&ClientKey=" + getString(R.string.ClientKey), "&ClientKey=***"));
            // The progress dialog is created in the ContentApi constructor and shown in
            // onPreExecute; the download runs in doInBackground.
            new SplashScreenActivity.ContentApi().execute(get_content_url);
        } else {
            Toast.makeText(SplashScreenActivity.this, R.string.no_internet_connexion, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Downloads the catalogue JSON in the background and turns it into one GamesCategoryNew per
     * HTML5 category. A null result or an empty list makes onPostExecute show the error dialog
     * instead of opening MainActivityNew.
     */
    public class ContentApi extends AsyncTask<String, Void, ArrayList<GamesCategoryNew>> {
        public ContentApi() {
            dialog = Utility.createDialog(SplashScreenActivity.this);
        }

        @Override
        protected void onPreExecute() {
            // Any exception from showing the dialog is ignored, so the request still proceeds,
            // just without a progress indicator.
            try {
                if (dialog != null) {
                    dialog.show();
                }
            } catch (Exception e) {
            }
            super.onPreExecute();
        }

        @Override
        protected ArrayList<GamesCategoryNew> doInBackground(String... params) {
            MA_JSONParser jParser = new MA_JSONParser();
            try {
                JSONObject json;
                TinyDB tinyDB = new TinyDB(SplashScreenActivity.this);
                ArrayList<String> favIds = new ArrayList<>();
                ArrayList<GamesCategoryNew> gameCategories = new ArrayList<>();

                ArrayList<Game> favListObejcts = new ArrayList<>();
                // Any exception during the download or the parsing below is caught at the end and
                // turns into a null result.
                json = jParser.getJSONFromUrl(tag, SplashScreenActivity.this, params[0]);
                // A response without a top-level Content key returns null; after this, only the
                // first element of the Content array is read.
                if (!json.has("Content")) {
                    return null;
                }
                JSONArray contentArray = json.getJSONArray("Content");
                JSONObject Content = contentArray.getJSONObject(0);


                // Without an HTML5 key the method returns the empty list, which onPostExecute
                // treats like a failure, and the favourites are neither published nor saved.
                if (Content.has("HTML5")) {
                    JSONArray html5Array = Content.getJSONArray("HTML5");
                    for (int i = 0; i < html5Array.length(); i++) {
                        JSONObject html5obj = html5Array.getJSONObject(i);
                        Category category = Category.getCategory(html5obj);
                        // a category without a Content array has no games
                        SplashScreenActivity.gamesArray = new ArrayList<>();
                        if (html5obj.has("Content") && !html5obj.isNull("Content")) {
                            JSONArray gamesArray = html5obj.getJSONArray("Content");

                            // Each game is tagged with its category's name and id; the id is
                            // turned into text by appending an empty string.
                            SplashScreenActivity.gamesArray = Game.getGames(gamesArray, category.getName(), category.getId() + "");

                            // Collects favourites across all categories. A game counts when
                            // IsFavorite is exactly the string True, and the favIds check keeps
                            // only the first copy of a game listed in several categories. Example:
                            // game 7 marked favourite in two categories gives one entry in favIds
                            // and one in favListObejcts.
                            for (int index = 0; index < SplashScreenActivity.gamesArray.size(); index++) {
                                Game game = SplashScreenActivity.gamesArray.get(index);
                                if (game.getIsFavorite()!=null && game.getIsFavorite().equals("True")) {
                                    if (!favIds.contains(game.getId())) {
                                        favIds.add(game.getId());
                                        favListObejcts.add(game);
                                    }
                                }
                            }
                        }
                        // Category fields default to empty strings when a key is missing. The new
                        // GamesCategoryNew gets the list just assigned to the static gamesArray,
                        // which is empty when the category had no Content.
                        String catId="",catName="",catIcon="";
                        if (html5obj.has("ID")) {
                             catId = html5obj.getString("ID");
                        }
                        if (html5obj.has("Name")) {
                             catName = html5obj.getString("Name");
                        }
                        if (html5obj.has("Icon"))
                             catIcon = html5obj.getString("Icon");

                        gameCategories.add(new GamesCategoryNew(catId,catName,catIcon,SplashScreenActivity.gamesArray));
                    }
                    // Reached only after every category parsed without error; an exception in any
                    // category skips this, and the whole result becomes null.
                    FavoritesActivity.games = favListObejcts;
                    tinyDB.putListString("ALLFAV", favIds);
                    Logcat.e(tag, "GamesArray loaded ");
                }
                   return gameCategories;
            } catch (Exception e) {
                Logcat.e(tag, "ContentApi Error doInBackground: " + e.toString());
                return null;
            }
        }

        @Override
        protected void onPostExecute(final ArrayList<GamesCategoryNew> lc_AllGames) {
            try {
                if (lc_AllGames != null && lc_AllGames.size() > 0) {
                    MainActivityNew.lc_AllGames=lc_AllGames;
                    Utility.removeDialog(dialog);
                    Logcat.e(tag, "ContentApi ");
                    Intent intent = new Intent(SplashScreenActivity.this, MainActivityNew.class);
                    startActivity(intent);
                    finish();
                } else {
                    Utility.removeDialog(dialog);
                    Logcat.e(tag, "ContentApi Error ");
                    showErrorMessageDialog(getResources().getString(R.string.api_not_responding));
                }
            } catch (Exception e) {
                Utility.removeDialog(dialog);
                Logcat.e(tag, "ContentApi Error : " + e.toString());
            }
            super.onPostExecute(lc_AllGames);
        }
    }

    /**
     * Not cancelable, so the button is the only way out, and it finishes the activity.
     */
    private void showErrorMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SplashScreenActivity.this.finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logcat.e(SplashScreenActivity.tag, "onActivityResult");
        Adjust.onPause();
        Logcat.e(SplashScreenActivity.tag, "onActivityResult: Adjust.onPause()");
        if (requestCode == B_CODE) {
            if (MA_BInfo.isAppNeedsUpdate(this)) {
                finish();
                return;
            }
            if (resultCode == RESULT_OK) {
                if (MA_BInfo.getBStatus(this)) {
                    Utility.isActiveUser = true;
                    Utility.isPremium = true;
                    // A confirmed subscription clears isBack and, when getUserId returns 0, also
                    // sets isLogin.
                    PreferenceData.setBooleanPref("isBack", this, false);

                    if (Utility.getUserId(this) == 0) {
                        PreferenceData.setBooleanPref("isLogin", this, true);
                    }
                } else {
                    Utility.isActiveUser = false;
                    Utility.isPremium = false;
                }
                 callContentAPI();
            }
            if (resultCode == RESULT_CANCELED) {
                Logcat.e(SplashScreenActivity.tag, "Result: Payment Unsuccessful");
                Utility.isActiveUser = false;
                Utility.isPremium = false;
                 callContentAPI();
            }
        }else if (requestCode == 3){
            Logcat.e(SplashScreenActivity.tag, "onActivityResult: requestCode == MA_Lookup.RC_READ");
            if (lookup != null) {
                lookup.onActivityResult(requestCode, resultCode, data);
            }

        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        this.setIntent(intent);
    }

    /**
     * Acts only when OpenPage is BActivity. It saves the params text, with backslashes stripped,
     * as deeplinkReferrer. It sets the open-B flag that onStart and navigateNext check. It creates
     * MobiboxConfig with the link's log and fireAD options and the device default locale. Any
     * other link is ignored, and a JSONException is only logged.
     */
    public void processDeepLinkParams(JSONObject params) {
        try {
            if (params.has("OpenPage") && params.get("OpenPage").toString().equals("BActivity")) {
                MA_PreferenceData.setStringPref("deeplinkReferrer", this, params.toString().replace("\\", ""));
                Utility.setOpenBActivity(this, true);
                String languageToLoad = Locale.getDefault().toString();
                boolean fireAD = Utility.getFireAD(params);
                Logcat.e(SplashScreenActivity.tag, "fireAd: " + fireAD);
                boolean showLogs = Utility.getShowLogs(params);
                new MobiboxConfig(this, showLogs, languageToLoad, fireAD);
            }
        } catch (JSONException e) {
            Logcat.e("json problem", e.toString());
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        Branch.getInstance().initSession(new Branch.BranchReferralInitListener(){
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                // On success it processes the latest session parameters, not referringParams. On
                // error the deep link is skipped, but the locale and navigation steps below still
                // run.
                if (error == null) {
                    Logcat.e("BRANCH SDK", referringParams.toString());
                    JSONObject sessionParams = Branch.getInstance().getLatestReferringParams();
                    Logcat.e("sessions params :", sessionParams.toString());
                    Logcat.e("install params :", Branch.getInstance().getFirstReferringParams().toString());
                    processDeepLinkParams(sessionParams);

                } else {
                    Logcat.e("BRANCH SDK", error.getMessage());
                }
                // The locale is applied before navigation, so the language preference already
                // holds a value when callContentAPI reads it.
                setLocale();
            //if Old Sdk user
                if (Utility.isOpenBActivity(SplashScreenActivity.this) && MA_Utility.shouldCallGetOldSdkUserData(SplashScreenActivity.this)) {
                // This branch ignores isNevigateCall, so the old-data check can run on any start
                // where both conditions hold; otherwise navigateNext runs only on the first start
                // of this activity.
                callGetOldUserDataCheck();

            } else if (!isNevigateCall) {
                navigateNext();
            }
            }
        }, this.getIntent().getData(), SplashScreenActivity.this);
    }


    /**
     * Applies the saved language to this activity's resources. With none saved, it maps the device
     * default locale by prefix to el, nl, it, sv or ga, and anything else to en, then applies and
     * saves the result so later starts take the first branch. Example: a default of nl_BE gives
     * Locale nl and saves nl, while fr_FR gives en. Exceptions are only logged.
     */
    private void setLocale(){
        try {
            String languageToLoad = PreferenceData.getStringPref("language", SplashScreenActivity.this);
            Logcat.e(tag, "set Locale : langauge :" + languageToLoad);
            if (languageToLoad != null && languageToLoad.length() > 0) {
                Locale locale = new Locale(languageToLoad);
                Resources resources = getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                Configuration configuration = resources.getConfiguration();
                // Configuration.setLocale exists from API 17; older versions assign the public
                // locale field instead. updateConfiguration then changes the resources in place.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    configuration.setLocale(locale);
                } else {
                    configuration.locale = locale;
                }
                resources.updateConfiguration(configuration, displayMetrics);
                Logcat.e(tag, "set Locale : langauge locale :" + locale.getLanguage());
            } else {
                languageToLoad = Locale.getDefault().toString();
                // startsWith matches the language part of default strings such as el_GR; the same
                // apply-and-save steps repeat in each branch below with a different code.
                if (languageToLoad.startsWith("el")) {
                    Locale locale = new Locale("el");
                    Resources resources = getResources();
                    DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                    Configuration configuration = resources.getConfiguration();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        configuration.setLocale(locale);
                    } else {
                        configuration.locale = locale;
                    }
                    resources.updateConfiguration(configuration, displayMetrics);
                    PreferenceData.setStringPref("language", SplashScreenActivity.this, "el");
                } else if (languageToLoad.startsWith("nl")) {
                    Locale locale = new Locale("nl");
                    Resources resources = getResources();
                    DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                    Configuration configuration = resources.getConfiguration();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        configuration.setLocale(locale);
                    } else {
                        configuration.locale = locale;
                    }
                    resources.updateConfiguration(configuration, displayMetrics);
                    PreferenceData.setStringPref("language", SplashScreenActivity.this, "nl");
                } else if (languageToLoad.startsWith("it")) {
                    Locale locale = new Locale("it");
                    Resources resources = getResources();
                    DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                    Configuration configuration = resources.getConfiguration();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        configuration.setLocale(locale);
                    } else {
                        configuration.locale = locale;
                    }
                    resources.updateConfiguration(configuration, displayMetrics);
                    PreferenceData.setStringPref("language", SplashScreenActivity.this, "it");

                }else if (languageToLoad.startsWith("sv")) {
                    Locale locale = new Locale("sv");
                    Resources resources = getResources();
                    DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                    Configuration configuration = resources.getConfiguration();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        configuration.setLocale(locale);
                    } else {
                        configuration.locale = locale;
                    }
                    resources.updateConfiguration(configuration, displayMetrics);
                    PreferenceData.setStringPref("language", SplashScreenActivity.this, "sv");

                }else if (languageToLoad.startsWith("ga")) {
                    Locale locale = new Locale("ga");
                    Resources resources = getResources();
                    DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                    Configuration configuration = resources.getConfiguration();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        configuration.setLocale(locale);
                    } else {
                        configuration.locale = locale;
                    }
                    resources.updateConfiguration(configuration, displayMetrics);
                    PreferenceData.setStringPref("language", SplashScreenActivity.this, "ga");

                }else {
                    Locale locale = new Locale("en");
                    Resources resources = getResources();
                    DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                    Configuration configuration = resources.getConfiguration();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        configuration.setLocale(locale);
                    } else {
                        configuration.locale = locale;
                    }
                    resources.updateConfiguration(configuration, displayMetrics);
                    PreferenceData.setStringPref("language", SplashScreenActivity.this, "en");
                }

            }
        }catch (Exception e){
            Logcat.e(tag,"setLocal Exception :"+e.toString());
        }
    }
}
