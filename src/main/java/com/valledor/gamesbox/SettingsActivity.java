/*
 * Builds the settings screen and wires each row to a share, feedback email, sign-in,
 * change-password, dialog or language action. Rows are shown or hidden from premium status, user
 * id, install source and MA_BInfo flags. onCreate applies the saved language, inflates the layout
 * and calls initGlobal. initGlobal finds the views, fills the language spinner, applies the
 * visibility rules, adds a banner ad for non-premium users and sets the click listeners. onResume
 * repeats the ad and already-have-account checks. Picking a language stores its code, hands it to
 * MA_BInfo and calls setLocale, which restarts the app from the splash screen and ends the
 * process.
 */
package com.valledor.gamesbox;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.adjust.sdk.Adjust;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mob.sdk.objects.MA_BInfo;
import com.mob.sdk.objects.MA_Dialogs;
import com.mob.sdk.objectsToPost.MA_AppInfo;
import com.mob.sdk.utilities.MA_PreferenceData;
import com.valledor.gamesbox.objects.PreferenceData;
import com.valledor.gamesbox.utils.Logcat;
import com.valledor.gamesbox.utils.Utility;

import java.util.Locale;

public class SettingsActivity extends AppCompatActivity {
    private static final String tag = "SettingsActivity";
    private ActionBar mActionBar;
    private RelativeLayout rlayoutAd;
    private Spinner spinnerLanguage;
    private RelativeLayout relativeFeedback, relativeShare, relativeMyAccount, relativeAboutService;
    private View dividerAboutService, dividerMyAccount, dividerChangePassword, dividerAlreadyAccount;
    private LinearLayout layoutChangePassword, layoutAlreadyHaveAccount, layoutChangeLangauge;

    /**
     * Starts true and is cleared by the first onItemSelected call, which does nothing else, so
     * filling the spinner neither writes a language nor restarts the app; only later selections
     * do.
     */
    private boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Ordered before setContentView and initGlobal, which inflate the layout and read string
        // resources such as the spinner's language names.
        Utility.setLanguage(this);
        setContentView(R.layout.activity_settings);
        initGlobal();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Paired with Adjust.onResume below so the Adjust SDK sees when this screen leaves and
        // returns to the foreground.
        Adjust.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume();
        try {
            // onResume also runs right after onCreate. With isPremium false, setupAd therefore
            // runs here as well as in initGlobal; only the first call adds an AdView to rlayoutAd.
            if (!Utility.isPremium) {
                setupAd();
            } else {
                rlayoutAd.setVisibility(View.GONE);
            }
        } catch (Exception ex) {

        }
        // Re-checked on every resume, this can only hide the already-have-account row and its
        // divider, never show them again.
        if (!Utility.isOrganic(this) && !Utility.isPremium) {
            layoutAlreadyHaveAccount.setVisibility(View.GONE);
            dividerAlreadyAccount.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow enabled in initGlobal closes this screen; the item is still passed to the
        // superclass, whose result is returned either way.
        if (item.getItemId() == android.R.id.home) {
            finish();

        }
        return super.onOptionsItemSelected(item);
    }

    String language;

    private void initGlobal() {
        // getSupportActionBar returns null when the theme has no action bar; the resulting
        // exception is swallowed here so the view setup below still runs.
        try {
            mActionBar = getSupportActionBar();
            // The title is wrapped in an HTML font tag so it is drawn in white.
            mActionBar.setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.action_settings) + "</font>"));
            mActionBar.setHomeAsUpIndicator(R.drawable.ic_appbar_back);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Throwable e) {
        }

        rlayoutAd = findViewById(R.id.relative_layout_ad);
        spinnerLanguage = findViewById(R.id.spinner_language);
        relativeFeedback = findViewById(R.id.relative_feedback);
        relativeShare = findViewById(R.id.relative_share);
        relativeAboutService = findViewById(R.id.relative_about_service);
        dividerAboutService = findViewById(R.id.divider_about_service);
        relativeMyAccount = findViewById(R.id.relative_my_account);
        dividerMyAccount = findViewById(R.id.divider_my_account);

        layoutChangePassword = findViewById(R.id.relative_change_password);
        dividerChangePassword = findViewById(R.id.divider_change_password);
        layoutAlreadyHaveAccount = findViewById(R.id.relative_already_premium_user);
        dividerAlreadyAccount = findViewById(R.id.divider_already_have_account);
        layoutChangeLangauge = findViewById(R.id.layout_language);

        // setupSpinner must come first: loadLanguage selects an index in the adapter it installs,
        // and the listener it attaches is already in place when that selection is made.
        setupSpinner();
        loadLanguage();

        // The change-password row needs both the premium flag and a stored user id above zero; a
        // premium user with id 0 does not see it.
        if (Utility.isPremium && Utility.getUserId(SettingsActivity.this) > 0) {
            layoutChangePassword.setVisibility(View.VISIBLE);
            dividerChangePassword.setVisibility(View.VISIBLE);
        } else {
            layoutChangePassword.setVisibility(View.GONE);
            dividerChangePassword.setVisibility(View.GONE);
        }

        // Same ad decision as in onResume; since setupAd returns early once rlayoutAd has a child,
        // the later call adds nothing.
        if (!Utility.isPremium) {
            setupAd();
        } else {
            rlayoutAd.setVisibility(View.GONE);
        }


        Logcat.e(tag, "MA_BInfo :" + MA_BInfo.isShowU(SettingsActivity.this));
        Logcat.e(tag, "isShowMyAccountDetails :" + MA_BInfo.isShowMyAccountDetails(SettingsActivity.this));

        // Both the about-service and my-account rows test Utility.isUserPremium, a method taking
        // this context, rather than the Utility.isPremium field used elsewhere, each combined with
        // its own MA_BInfo flag.
        if (Utility.isUserPremium(SettingsActivity.this) && MA_BInfo.isShowU(SettingsActivity.this)) {
            relativeAboutService.setVisibility(View.VISIBLE);
            dividerAboutService.setVisibility(View.VISIBLE);
        } else {
            relativeAboutService.setVisibility(View.GONE);
            dividerAboutService.setVisibility(View.GONE);
        }


        if (Utility.isUserPremium(SettingsActivity.this) && MA_BInfo.isShowMyAccountDetails(SettingsActivity.this)) {
            relativeMyAccount.setVisibility(View.VISIBLE);
            dividerMyAccount.setVisibility(View.VISIBLE);
        } else {
            relativeMyAccount.setVisibility(View.GONE);
            dividerMyAccount.setVisibility(View.GONE);
        }

        // Shown only for an organic install of a non-premium user whose stored user id is exactly
        // 0; every other case hides the row and its divider.
        if (Utility.isOrganic(this) && !Utility.isPremium && Utility.getUserId(this) == 0) {
            layoutAlreadyHaveAccount.setVisibility(View.VISIBLE);
            dividerAlreadyAccount.setVisibility(View.VISIBLE);
        } else {
            layoutAlreadyHaveAccount.setVisibility(View.GONE);
            dividerAlreadyAccount.setVisibility(View.GONE);
        }
        layoutAlreadyHaveAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logcat.e(tag, "onClick");
                // The isLogin flag is stored before SignInUpActivity starts, and the intent
                // carries isAlreadyUser, checkLogin and disableSignup set to true with tab_type
                // "0".
                PreferenceData.setBooleanPref("isLogin", SettingsActivity.this, true);

                Intent intent = new Intent(SettingsActivity.this, SignInUpActivity.class);
                intent.putExtra("isAlreadyUser", true);
                intent.putExtra("tab_type", "0");
                intent.putExtra("checkLogin", true);
                intent.putExtra("disableSignup", true);
                startActivity(intent);

            }
        });
        layoutChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingsActivity.this, ChangePasswordActivity.class);
                startActivity(intent);
            }
        });
        // The language row has its click listener cleared; language changes come only through the
        // spinner's selection listener.
        layoutChangeLangauge.setOnClickListener(null);
        relativeShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The subject puts the app name in double quotes right after share_title, and the
                // text ends with this app's package name appended to share_text.
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title) + "\"" + getString(R.string.app_name) + "\"");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + getPackageName());
                startActivity(intent);

            }
        });
        relativeAboutService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MA_Dialogs.showUDialogFromAPI(SettingsActivity.this);
            }
        });

        relativeMyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MA_Dialogs.showMyAccountFromAPI(SettingsActivity.this);
            }
        });
        relativeFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String version_code;
                String versionName;
                // Defaults for a failed package lookup: the version code stays 0 and the name
                // becomes an empty string, so the body is still built.
                int version_code_int = 0;
                try {
                    PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    versionName = pinfo.versionName;
                    version_code_int = pinfo.versionCode;
                } catch (Exception e) {
                    Logcat.e(tag, "PackageInfo catch: " + e.getMessage());
                    versionName = "";
                }
                version_code = String.valueOf(version_code_int);
                // Starts with two empty lines, then a dashed block of app, build, phone, country
                // and locale details, so the message area above it is left free.
                String bodyweb =
                        "\n\n----------------------------\nApp information\n" +

                                "\n" +
                                "App name: " + getString(R.string.app_name) +
                                "\n" +
                                "PackageId: " + MA_AppInfo.getPackageName(SettingsActivity.this) +
                                "\n" +

                                "App version code: " + version_code +
                                "\n" +
                                "App version name: " + versionName +
                                "\n" +
                                "Android version: " + Build.VERSION.RELEASE +
                                "\n" +
                                "Build DEVICE: " + Build.DEVICE +
                                "\n" +
                                "Build MODEL: " + Build.MODEL +
                                "\n" +
                                "Build SERIAL: " + Build.SERIAL +
                                "\n" +
                                "Build PRODUCT: " + Build.PRODUCT +
                                "\n" +
                                "Build BOARD: " + Build.BOARD +
                                "\n" +
                                "Build DISPLAY: " + Build.DISPLAY +
                                "\n" +
                                "Build MANUFACTURER: " + Build.MANUFACTURER +
                                "\n" +
                                "Build BOOTLOADER: " + Build.BOOTLOADER +
                                "\n" +
                                "Phone number: " + MA_BInfo.getCorrectedPhoneNumber(SettingsActivity.this) +
                                "\n" +
                                "Country: " + MA_BInfo.getCountry(SettingsActivity.this) +
                                "\n" +
                                "Detected phone language: " + Locale.getDefault().toString() +
                                "\n" +

                                "\n----------------------------\n\n";

                String link = "mailto:" + getString(R.string.support_email) + "?subject=" + Uri.encode(getString(R.string.email_subject))
                        + "&body=" + Uri.encode(bodyweb);
                // The subject and body are percent-encoded, newlines and reserved characters included.

                Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(link));
                // ACTION_SENDTO with a mailto URI limits the choices to apps handling that scheme,
                // and the chooser titled with the email subject lets the user pick one.
                startActivity(Intent.createChooser(feedbackIntent, getString(R.string.email_subject)));

            }
        });
    }

    /**
     * Builds a banner AdView, adds it to rlayoutAd and requests an ad, unless rlayoutAd already
     * holds one. Any exception is only logged. The listener only logs and defers to the default
     * behaviour.
     */
    private void setupAd() {
        try {
            // one banner at a time: it is kept across resumes
            if (rlayoutAd.getChildCount() > 0) {
                return;
            }
            // The AdView is created in code rather than declared in the layout, so rlayoutAd's
            // child count doubles as the marker that a banner already exists.
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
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
            // The view joins the layout before loadAd is called, so the request is made for an
            // attached banner.
            rlayoutAd.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception e) {
            Logcat.e("setupAd", "Exception: " + e.toString());
        }
    }

    private void loadLanguage() {
        try {
            // Maps the saved code back to a spinner index from setupSpinner's list. Checks use
            // contains and run in order, so "nl" reaches the Dutch branch and selects 2, while
            // "en", an unknown code or no saved value selects 0, English. Any exception leaves the
            // spinner's default selection.
            String savedlng = PreferenceData.getStringPref("language", this);
            if (savedlng != null) {
                if (savedlng.contains("el")) {
                    spinnerLanguage.setSelection(1, true);
                } else if (savedlng.contains("nl")) {
                    spinnerLanguage.setSelection(2, true);
                } else if (savedlng.contains("it")) {
                    spinnerLanguage.setSelection(3, true);
                } else if (savedlng.contains("sv")) {
                    spinnerLanguage.setSelection(4, true);
                } else if (savedlng.contains("ga")) {
                    spinnerLanguage.setSelection(5, true);
                } else {
                    spinnerLanguage.setSelection(0, true);
                }

            } else {
                spinnerLanguage.setSelection(0, true);
            }
        } catch (Exception ex) {

        }

    }

    private void setupSpinner() {
        try {
            // This array's order fixes the indices used by loadLanguage and onItemSelected: 0
            // English, 1 Greek, 2 Dutch, 3 Italian, 4 Swedish, 5 Irish. Reordering it means
            // changing both.
            String[] values = {getString(R.string.English), getString(R.string.Greek), getString(R.string.Dutch), getString(R.string.Italian), getString(R.string.Swedish), getString(R.string.Irish)};
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    this, android.R.layout.simple_spinner_item, values);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinnerLanguage.setAdapter(adapter);
            spinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                           long id) {
                    // The first callback comes from the initial selection, not from the user
                    if (isFirstLoad) {
                        isFirstLoad = false;
                    } else {
                        // Positions map to codes as 1 el, 2 nl, 3 it, 4 sv, 5 ga and anything else
                        // en. Each code is written to preferences and MA_BInfo before setLocale
                        // reads it back.
                        if (pos == 1) {
                            PreferenceData.setStringPref("language", SettingsActivity.this, "el");
                            MA_BInfo.getInstance(SettingsActivity.this).setLanguage("el");
                        } else if (pos == 2) {
                            PreferenceData.setStringPref("language", SettingsActivity.this, "nl");
                            MA_BInfo.getInstance(SettingsActivity.this).setLanguage("nl");
                        } else if (pos == 3) {
                            PreferenceData.setStringPref("language", SettingsActivity.this, "it");
                            MA_BInfo.getInstance(SettingsActivity.this).setLanguage("it");
                        } else if (pos == 4) {
                            PreferenceData.setStringPref("language", SettingsActivity.this, "sv");
                            MA_BInfo.getInstance(SettingsActivity.this).setLanguage("sv");
                        } else if (pos == 5) {
                            PreferenceData.setStringPref("language", SettingsActivity.this, "ga");
                            MA_BInfo.getInstance(SettingsActivity.this).setLanguage("ga");
                        } else {
                            PreferenceData.setStringPref("language", SettingsActivity.this, "en");
                            MA_BInfo.getInstance(SettingsActivity.this).setLanguage("en");
                        }
                        // Reached only after the first callback has passed, so each later pick,
                        // even of the language already active, restarts the app.
                        setLocale();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        } catch (Exception e) {

        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setLocale() {
        // Any exception here is swallowed, leaving the app running with its current language and
        // no restart.
        try {

            // Reads back the code just stored by onItemSelected; for example "sv" becomes new
            // Locale("sv").
            String lang = PreferenceData.getStringPref("language", this);
            Locale locale = new Locale(lang);
            Resources resources = getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            // Below API 17 Configuration.setLocale is unavailable, so the public locale field is
            // assigned instead.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(locale);
            } else {
                configuration.locale = locale;
            }
            // Pushes the new locale into this process's resources, then saves the same code under
            // langCode through MA_PreferenceData.
            resources.updateConfiguration(configuration, displayMetrics);
            MA_PreferenceData.setStringPref("langCode", SettingsActivity.this, lang);
            // Restart the app from the splash screen so the new locale takes effect
            Intent i = new Intent(this, SplashScreenActivity.class);
            // CLEAR_TASK together with NEW_TASK makes the splash screen the root of a fresh task
            // and removes the existing activities, this one included.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            // Ends the process once the splash screen start has been requested, so the app comes
            // back up in a new process that reads the saved language.
            Runtime.getRuntime().exit(0);
            finish();
        } catch (Exception ex) {
        }
    }
}
