/*
 * Shows the details of one game passed in the launching intent and lets the user play it, add it
 * to or remove it from favorites, and rate it. onCreate inflates the layout and calls initGlobals,
 * which copies the Game's fields into string fields, restores favorite and rating state from the
 * TinyDB lists "ALLFAV" and "ALLRAT" and from the static FavoritesActivity.games list, and then
 * wires the click and touch handlers. Each handler checks the user's premium flag, then a positive
 * user id, then an active subscription, and falls back to the upgrade dialog, the sign-in screen
 * or the recharge notice. Server calls run in AsyncTask inner classes that build signed query
 * URLs; the rating and favorite tasks update the shared fields and stored lists on the UI thread
 * when the reply arrives. A successful upgrade or billing result reloads the content list through
 * GamesFromAPI.
 */
package com.valledor.gamesbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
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
import java.util.Arrays;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Serializable is declared on the activity itself; the game data it shows arrives as a serialized
 * Game in the intent rather than through this interface.
 */
public class NewGameDetailedActivity extends AppCompatActivity implements Serializable {

    /**
     * Log tag passed to every Logcat call in this class and its inner tasks.
     */
    public static final String tag = "NewGameDetailedActivity";
    /**
     * ratingBar shows the game's average on the page; ratingBarDialog is the bar inside the rating
     * dialog and is looked up again each time openRateDialog builds a new dialog.
     */
    public RatingBar ratingBar, ratingBarDialog;
    /**
     * Request code matched in onActivityResult next to B_CODE; on RESULT_OK both branches reload
     * the content list in the same way.
     */
    public static final int GOOGLE_BILLING_CODE = 1001;
    /**
     * Buttons of the rating dialog, reassigned on every openRateDialog call, so they always belong
     * to the most recent dialog.
     */
    public Button buttonCancel, buttonOk;
    /**
     * Ids of favorite games, mirrored to the TinyDB key "ALLFAV"; loaded in initGlobals and
     * rewritten after a successful favorite toggle.
     */
    private ArrayList<String> gamesFavarray;
    /**
     * Entries of the form "gameId:rating" mirrored to the TinyDB key "ALLRAT"; ExecuteRating
     * appends to it and initGlobals reads it.
     */
    private ArrayList<String> gamesratarray;
    private ImageView imageFavorites, imageBack, imageThmbnail, imageCategoryLogo;
    private Button buttonPlay;
    /**
     * dialog is the progress dialog shared by ExecuteRating and AddUserActivityAPI; each task's
     * constructor replaces it, so the field refers to the dialog of the task created last.
     */
    private Dialog dialog, ratingDialog;
    private TextView textDescription, textTitle, textCategory, textRate;
    RelativeLayout rlayoutAd;
    /**
     * Request code used when MA_BActivity is started from the upgrade dialog; onActivityResult
     * compares against it.
     */
    private final int B_CODE = 11;
    private Game object_game;
    /**
     * Every field defaults to a non-null string so later equals and isEmpty calls work when the
     * Game lacks a value; isfavorite holds "True" or "false", and myrating starts at "0" so
     * Float.parseFloat in the rating dialog always has a number to parse.
     */
    private String id = "", url = "", thumbnail = "", description = "", title = "", category = "", categoryId = "", avrate = "", myrating = "0", rating = "", thumbnailLarge = "", phoneNumber = "", categoryLogo = "", isfavorite = "", packageid = "";
    /**
     * transactionId, md5Hash and input are written by ExecuteRating's background thread on each
     * rating request.
     */
    private String transactionId;
    private String md5Hash;
    private String input;
    /**
     * The game's own premium flag: "True", compared without case, locks the game for users who
     * have not upgraded; this is separate from Utility.isPremium, which is the user's status.
     */
    public String isPremium = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.setLanguage(NewGameDetailedActivity.this);
        setContentView(R.layout.activity_game_details_new);
        // Must follow setContentView, because initGlobals finds its views in the inflated layout.
        initGlobals();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Adjust.onPause here and Adjust.onResume in onResume keep the Adjust SDK's session
        // tracking in step with this activity's lifecycle.
        Adjust.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        invalidateOptionsMenu();
        // Premium status is checked on every resume, so a user who upgraded on another screen
        // loses the banner on return; setupAd itself returns early when a banner is already in the
        // layout.
        if (Utility.isUserPremium(this)) {
            rlayoutAd.setVisibility(View.GONE);
        } else {
            setupAd();
        }
        Adjust.onResume();
    }

    private void initGlobals() {
        try {
            rlayoutAd = findViewById(R.id.relative_layout_ad);
            imageBack = findViewById(R.id.image_back);
            imageFavorites = findViewById(R.id.image_favourite);
            imageThmbnail = findViewById(R.id.image_game_logo);
            textDescription = findViewById(R.id.text_description);
            textTitle = findViewById(R.id.text_title);
            textCategory = findViewById(R.id.text_category);
            imageCategoryLogo = findViewById(R.id.image_category);
            buttonPlay = findViewById(R.id.button_play);
            ratingBar = findViewById(R.id.ratingBar1);
            textRate = findViewById(R.id.text_rate);
            // The phone number comes from MA_BInfo first and falls back to Utility.getPhoneNumber
            // when null or empty; the same fallback is repeated before each server call.
            phoneNumber = MA_BInfo.getCorrectedPhoneNumber(this);
            if (phoneNumber == null || phoneNumber.isEmpty())
                phoneNumber = Utility.getPhoneNumber(NewGameDetailedActivity.this);


            // The back image only finishes the activity, returning to whatever screen started it.
            imageBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            // Callers must pass a Game under "CONTENT_OBJ": object_game is used unchecked from
            // here on, and any exception it raises is caught by the outer catch, leaving the rest
            // of the screen unbound.
            if (getIntent() != null && getIntent().getSerializableExtra("CONTENT_OBJ") != null) {
                object_game = (Game) getIntent().getSerializableExtra("CONTENT_OBJ");
            }

            // Each copy below runs only when the getter returns non-null, so missing values keep
            // the empty-string defaults.
            if (object_game.getId() != null) {
                id = object_game.getId();
            }
            if (object_game.getContent() != null) {
                url = object_game.getContent();
            }
            if (object_game.getThumbnailLarge() != null) {
                // Both thumbnail and thumbnailLarge take getThumbnailLarge; only thumbnailLarge is
                // loaded into the image view below.
                thumbnail = object_game.getThumbnailLarge();
            }
            if (object_game.getTitle() != null) {
                title = object_game.getTitle();
            }
            if (object_game.getDescription() != null) {
                description = object_game.getDescription();
            }

            if (object_game.getAvrate() != null) {
                avrate = object_game.getAvrate();
            }
            if (object_game.getCategory() != null) {
                category = object_game.getCategory();
            }
            if (object_game.getCategoryId() != null) {
                categoryId = object_game.getCategoryId();
            }
            // the category's icon, from the content the start loaded
            if (MainActivityNew.lc_AllGames != null) {
                // Scans the static category list from MainActivityNew for the game's category id;
                // the loop does not break, so if two categories share an id the last one's
                // thumbnail wins, and with an empty categoryId nothing matches unless a category
                // id is also empty.
                for (GamesCategoryNew gamesCategory : MainActivityNew.lc_AllGames) {
                    if (categoryId.equals(gamesCategory.getId())) {
                        categoryLogo = gamesCategory.getThumbnail();
                    }
                }
            }
            if (object_game.getThumbnailLarge() != null) {
                thumbnailLarge = object_game.getThumbnailLarge();
            }
            if (object_game.getIsPremium() != null) {
                isPremium = object_game.getIsPremium();
            }
            if (object_game.getIsFavorite() != null) {
                isfavorite = object_game.getIsFavorite();
            }
            if (object_game.getOwnrate() != null) {
                myrating = object_game.getOwnrate();
            }
            if (object_game.getpackageid() != null) {
                packageid = object_game.getpackageid();
            }

            // One TinyDB instance serves both the favorites and the ratings list reads below.
            TinyDB tinydb = new TinyDB(NewGameDetailedActivity.this);
            // The "add" icon is set first as the default; the branches below switch it to the "in
            // favorites" icon only when the game is found.
            imageFavorites.setBackgroundResource(R.drawable.add_to_favorites);
            gamesFavarray = tinydb.getListString("ALLFAV");
            // When the intent's Game claims to be a favorite, the static FavoritesActivity.games
            // list confirms it: each mismatch sets "false", and a match sets "True", switches the
            // icon and jumps i to the end to stop. With ids [7, 42] and id 42, step 0 sets "false"
            // and step 1 sets "True" and ends the loop.
            if (!isfavorite.equals("") && isfavorite.equals("True")) {
                ArrayList<Game> games = FavoritesActivity.games;
                for (int i = 0; i < games.size(); i++) {
                    if (games.get(i).getId().equals(id)) {
                        isfavorite = "True";
                        imageFavorites.setBackgroundResource(R.drawable.in_favorites);
                        i = games.size();
                    } else {
                        isfavorite = "false";
                    }
                }
            } else {
                // Otherwise the locally stored "ALLFAV" ids decide, so a game favorited earlier on
                // this device shows as a favorite even if the Game object says otherwise.
                if (gamesFavarray.contains(id)) {
                    isfavorite = "True";
                    imageFavorites.setBackgroundResource(R.drawable.in_favorites);
                } else {
                    imageFavorites.setBackgroundResource(R.drawable.add_to_favorites);
                }
            }


            gamesratarray = tinydb.getListString("ALLRAT");

            // stored ratings are "gameId:rating" entries
            for (int i = 0; i < gamesratarray.size(); i++) {
                String value = gamesratarray.get(i);
                // The pattern splits on a colon with any surrounding whitespace, so "42 : 4.0"
                // gives ["42", "4.0"]; an entry with no colon gives a single item, and
                // items.get(1) then throws.
                ArrayList<String> items = new ArrayList<String>(Arrays.asList(value.split("\\s*:\\s*")));
                String itemId = items.get(0);
                // The loop keeps going after a match, so a later entry for the same id overrides
                // an earlier one; since ExecuteRating appends, the newest stored rating wins over
                // the Game's own ownrate.
                if (itemId.equals(id)) {
                    myrating = items.get(1);
                }
            }

            textTitle.setText(title);
            textCategory.setText(category);
            textDescription.setText(description);

            // An empty average shows zero stars; otherwise the string is parsed, so "3.5" gives
            // three and a half stars and the label "Rate: 3.5/5".
            ratingBar.setRating(avrate.isEmpty() ? 0 : Float.parseFloat(avrate));
            textRate.setText("Rate: " + avrate + "/5");

            if (!thumbnailLarge.isEmpty()) {
                // The large thumbnail is center-cropped and sized to 230 by 150; a transparent
                // placeholder and error color leave the area blank while loading or on failure.
                Glide.with(this).load(thumbnailLarge).apply(new RequestOptions().centerCrop().placeholder(R.color.transparent)
                                .error(R.color.transparent)
                                .override(230, 150))
                        .into(imageThmbnail);
            }

            // categoryLogo is checked for null as well as empty because it is taken straight from
            // getThumbnail of the matched category.
            if (categoryLogo != null && !categoryLogo.isEmpty()) {
                Glide.with(this).load(categoryLogo).apply(new RequestOptions().error(R.color.white).override(60, 60))
                        .into(imageCategoryLogo);
            }

            // The favorite toggle needs a premium user, a signed-in user (id above 0) and an
            // active subscription, checked in that order. The request type follows the current
            // isfavorite: UNV_TYPE to remove, FAV_TYPE to add. The icon, lists and isfavorite
            // change only in AddUserActivityAPI.onPostExecute after the server reports success.
            imageFavorites.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utility.isPremium) {
                        if (Utility.getUserId(NewGameDetailedActivity.this) > 0) {
                            if (Utility.isActiveUser) {
                                if (!isfavorite.equals("") && isfavorite.equals("True")) {
                                    new AddUserActivityAPI().execute(new String[]{id, String.valueOf(Global.UNV_TYPE), packageid});
                                } else {
                                    new AddUserActivityAPI().execute(new String[]{id, String.valueOf(Global.FAV_TYPE), packageid});
                                }
                            } else {
                                // A premium, signed-in user whose subscription is not active only
                                // sees the recharge notice; no request is sent.
                                showRechargePhone();
                            }

                        } else {
                            Intent intent = new Intent(NewGameDetailedActivity.this, SignInUpActivity.class);
                            startActivity(intent);
                        }

                    } else {
                        // Users without premium get the favorites-specific upgrade message.
                        openUpgradeDialog(getString(R.string.upgrade_message_favorite));
                    }
                }
            });

            // Playing is the only action open to users without premium, and even then only for
            // games whose isPremium is not "True".
            buttonPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The network check runs before any premium gating, so offline users see only
                    // the toast and no upgrade or sign-in prompt.
                    if (!Utility.isOnline(NewGameDetailedActivity.this)) {
                        Toast.makeText(NewGameDetailedActivity.this, R.string.no_internet_connexion, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (Utility.isPremium) {
                        if (Utility.getUserId(NewGameDetailedActivity.this) > 0) {
                            if (Utility.isActiveUser) {
                                // The game URL travels to GameActivity under "CONTENT_URL"; the
                                // PLAYED_TYPE report runs in the background alongside it and its
                                // reply is ignored, so a failed report does not stop the game from
                                // opening.
                                Intent intent = new Intent(NewGameDetailedActivity.this, GameActivity.class);
                                intent.putExtra("CONTENT_URL", url);
                                new PlayUserActivityAPI().execute(new String[]{id, String.valueOf(Global.PLAYED_TYPE), packageid});
                                startActivity(intent);
                            } else {
                                showRechargePhone();
                            }

                        } else {
                            Intent intent = new Intent(NewGameDetailedActivity.this, SignInUpActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        // The comparison ignores case, so "true" and "TRUE" also lock the game for
                        // non-premium users.
                        if (isPremium.equalsIgnoreCase("True")) {
                            openUpgradeDialog(getString(R.string.upgrade_message_play));
                        } else {
                            Intent intent = new Intent(NewGameDetailedActivity.this, GameActivity.class);
                            intent.putExtra("CONTENT_URL", url);
                            new PlayUserActivityAPI().execute(new String[]{id, String.valueOf(Global.PLAYED_TYPE), packageid});
                            startActivity(intent);
                        }
                    }
                }
            });
            // Every touch event returns true, so the bar never handles touches itself and keeps
            // showing the average; only ACTION_UP acts, opening the rating dialog or the same
            // gating fallbacks as the other handlers.
            ratingBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (Utility.isPremium) {
                            if (Utility.getUserId(NewGameDetailedActivity.this) > 0) {
                                if (Utility.isActiveUser) {
                                    // avrate is shown in the dialog title; the OK handler reads
                                    // the phone number again before sending.
                                    openRateDialog(avrate, phoneNumber);
                                } else {
                                    showRechargePhone();
                                }
                            } else {
                                Intent intent = new Intent(NewGameDetailedActivity.this, SignInUpActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            // The rating-specific upgrade message is shown to users without
                            // premium.
                            openUpgradeDialog(getString(R.string.upgrade_message_rate));
                        }

                    }
                    return true;
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * A notice that the subscription has ended; it cannot be cancelled by tapping outside, and its
     * single OK button has no listener, so pressing it only closes the dialog.
     */
    private void showRechargePhone() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(NewGameDetailedActivity.this, R.style.MyAlertDialogStyle);
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.subscription_ended) + ". " + getString(R.string.recharge_phone_functionality));
        dialog.setNegativeButton(getString(R.string.ok), null);
        dialog.create().show();
    }

    private void setupAd() {
        try {
            // one banner at a time: it is kept across resumes
            if (rlayoutAd.getChildCount() > 0) {
                return;
            }
            // The banner is built in code with the ad unit id from resources, added to the layout
            // and then given a fresh AdRequest.
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
            // Every listener callback only logs the event and defers to the base implementation;
            // ad failures do not change the layout.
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
            rlayoutAd.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception e) {
            Logcat.e("setupAd", "Exception: " + e.toString());
        }
    }

    /**
     * A new dialog is built on each call, seeded with myrating, so a stored "4.0" opens with four
     * stars; a non-numeric myrating makes Float.parseFloat throw before the dialog is shown.
     */
    private void openRateDialog(String avrate, String phoneNumber) {
        ratingDialog = new Dialog(this);
        ratingDialog.setContentView(R.layout.rating_dialog);
        ratingDialog.setTitle("Current rating: " + avrate + "/5");
        buttonCancel = ratingDialog.findViewById(R.id.buttonCancel);
        buttonOk = ratingDialog.findViewById(R.id.buttonOk);
        ratingBarDialog = ratingDialog.findViewById(R.id.ratingBar1);
        ratingBarDialog.setRating(Float.parseFloat(myrating));

        ratingDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The float rating becomes a string such as "4.0" for four stars; a zero rating is
                // rejected with a toast and the dialog stays open.
                rating = String.valueOf(ratingBarDialog.getRating());
                if (ratingBarDialog.getRating() == 0) {
                    Toast.makeText(NewGameDetailedActivity.this, R.string.please_enter_rating, Toast.LENGTH_LONG).show();
                } else {
                    if (Utility.isOnline(NewGameDetailedActivity.this)) {
                        Logcat.e(tag, "myrating :" + myrating);
                        Logcat.e(tag, "rating :" + rating);
                        // A request is sent only when the chosen rating differs from myrating as
                        // strings: "4.0" against "4.0" just closes the dialog, while a stored "4"
                        // against "4.0" still sends.
                        if (!myrating.equals(rating)) {
                            String phoneNumber = MA_BInfo.getCorrectedPhoneNumber(NewGameDetailedActivity.this);
                            if (phoneNumber == null || phoneNumber.isEmpty())
                                phoneNumber = Utility.getPhoneNumber(NewGameDetailedActivity.this);
                            // The parameter order packageid, rating, phone number matches
                            // params[0], params[1] and params[2] in ExecuteRating.doInBackground.
                            new ExecuteRating().execute(new String[]{packageid, rating, phoneNumber});
                            // The rating dialog closes at once while ExecuteRating's progress
                            // dialog covers the request; myrating is updated only when the reply
                            // is accepted.
                            ratingDialog.dismiss();

                        } else {
                            ratingDialog.dismiss();
                        }
                    } else {
                        // When offline, the dialog stays open so the user can retry or cancel.
                        Toast.makeText(NewGameDetailedActivity.this, getString(R.string.no_internet_connexion), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingDialog.dismiss();
            }
        });
    }

    /**
     * Shows an upgrade prompt with the given message; the positive button reports an event and
     * then opens an upgrade screen, the negative button only closes the dialog.
     */
    private void openUpgradeDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(NewGameDetailedActivity.this, R.style.MyAlertDialogStyle);
        builder.setMessage(message).setTitle(R.string.upgrade_title).setPositiveButton(R.string.upgrade_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                try {
                    // The event is sent before navigating; its error callback is empty and any
                    // exception is caught, so tracking problems never block the upgrade flow.
                    EventHandler.sendEvent("26", "NewGameDetailedActivity", new EventTrackerListener() {
                        @Override
                        public void onSendEventComplete(JSONObject serverResponse) {
                            Logcat.e(tag, "Event_upgrade sent successful: " + serverResponse.toString());
                        }

                        @Override
                        public void onSendEventError(String errorCode) {

                        }
                    }, NewGameDetailedActivity.this);
                } catch (Exception e) {

                }
                // Utility.isOpenBActivity picks the flow: MA_BActivity is started for a result
                // under B_CODE and needs a network connection, while UpgradeToPremiumActivity is
                // started without a result, so its outcome never reaches onActivityResult.
                if (Utility.isOpenBActivity(NewGameDetailedActivity.this)) {
                    if (Utility.isOnline(NewGameDetailedActivity.this)) {
                        Intent intent = new Intent(NewGameDetailedActivity.this, MA_BActivity.class);
                        // The "FromWhere" extra tells MA_BActivity it was opened from inside the
                        // app.
                        intent.putExtra("FromWhere", "InsideApp");
                        startActivityForResult(intent, B_CODE);
                    } else {
                        Toast.makeText(NewGameDetailedActivity.this, getString(R.string.no_network_connection_detected), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent = new Intent(NewGameDetailedActivity.this, UpgradeToPremiumActivity.class);
                    startActivity(intent);
                }
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On RESULT_OK, and only if Utility.isUserPremium now holds, the preferences "isBack" and
        // "isLogin" are set to false and true and the content list is fetched again so premium
        // content appears; RESULT_CANCELED is only logged.
        if (requestCode == B_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (Utility.isUserPremium(this)) {
                    PreferenceData.setBooleanPref("isBack", NewGameDetailedActivity.this, false);
                    PreferenceData.setBooleanPref("isLogin", NewGameDetailedActivity.this, true);
                    String galleryUrl = "https://appsapi.contentvendor.example/gamesbox/Apis/getContent?apisource=0";
                    // A fresh UUID per request, with the signature being the MD5 of the ClientGuid
                    // resource followed by that UUID, so every URL carries a new transaction id
                    // and its matching hash.
                    String tid = UUID.randomUUID().toString();
                    String key = getString(R.string.ClientKey);
                    String signature = Utility.getMD5Hash(getString(R.string.ClientGuid) + tid);
                    String packageId = "com.valledor.gamesbox";
                    String prem = String.valueOf(Utility.isPremium);
                    String active = String.valueOf(Utility.isActiveUser);
                    String organic = String.valueOf(Utility.isOrganic(this));
                    String phoneNumber = MA_BInfo.getCorrectedPhoneNumber(this);
                    if (phoneNumber == null || phoneNumber.isEmpty())
                        phoneNumber = Utility.getPhoneNumber(NewGameDetailedActivity.this);
                    String country = MA_BInfo.getCountry(this);
                    // The country falls back to the device locale when MA_BInfo has none.
                    if (country == null || country.equals(""))
                        country = MA_DeviceInfo.getCountryFromLocale(this);
                    String plmn;
                    // The PLMN falls back to MA_DeviceInfo when the corrected value is null, empty
                    // or "-1", or when reading it throws.
                    try {
                        plmn = MA_BInfo.getCorrectedPLMN(this);
                        if ((plmn == null || plmn.isEmpty()) || (plmn.equalsIgnoreCase("-1")))
                            plmn = MA_DeviceInfo.getPLMN(this);
                    } catch (Exception e) {
                        plmn = MA_DeviceInfo.getPLMN(this);
                    }
                    String language = PreferenceData.getStringPref("language", NewGameDetailedActivity.this);
                    // All values are appended as they are, in this fixed order, after the base
                    // query.
                    galleryUrl = galleryUrl + "&packageid=" + packageId + "&platformId=0&TransactionID=" + tid + "&HashSignature=" + signature + "&ClientKey=" + key + "&isPremium=" + prem + "&isActive=" + active + "&isOrganic=" + organic + "&phonenumber=" + phoneNumber + "&country=" + country + "&plmn=" + plmn + "&apisource=0&language=" + language;
                    // The fetched content is handled by GamesFromAPI; this activity only supplies
                    // the URL, itself as the context, and the mode argument 1.
                    GamesFromAPI.getGames(galleryUrl, NewGameDetailedActivity.this, 1);
                }
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                Logcat.e("MainActivity", "Result: Payment Unsuccessful");
            }
        } else if (requestCode == GOOGLE_BILLING_CODE) {
            // Same reload as the B_CODE branch, with the preference writes placed after the flags
            // are read; neither preference is among the values read here.
            if (resultCode == Activity.RESULT_OK) {
                if (Utility.isUserPremium(this)) {
                    String galleryUrl = "https://appsapi.contentvendor.example/gamesbox/Apis/getContent?apisource=0";
                    String tid = UUID.randomUUID().toString();
                    String key = getString(R.string.ClientKey);
                    String signature = Utility.getMD5Hash(getString(R.string.ClientGuid) + tid);
                    String packageId = "com.valledor.gamesbox";
                    String prem = String.valueOf(Utility.isPremium);
                    String active = String.valueOf(Utility.isActiveUser);
                    String organic = String.valueOf(Utility.isOrganic(this));
                    PreferenceData.setBooleanPref("isBack", NewGameDetailedActivity.this, false);
                    PreferenceData.setBooleanPref("isLogin", NewGameDetailedActivity.this, true);
                    String phoneNumber = MA_BInfo.getCorrectedPhoneNumber(this);
                    if (phoneNumber == null || phoneNumber.isEmpty())
                        phoneNumber = Utility.getPhoneNumber(NewGameDetailedActivity.this);
                    String country = MA_BInfo.getCountry(this);
                    if (country == null || country.equals(""))
                        country = MA_DeviceInfo.getCountryFromLocale(this);
                    String plmn;
                    try {
                        plmn = MA_BInfo.getCorrectedPLMN(this);
                        if ((plmn == null || plmn.isEmpty()) || (plmn.equalsIgnoreCase("-1")))
                            plmn = MA_DeviceInfo.getPLMN(this);
                    } catch (Exception e) {
                        plmn = MA_DeviceInfo.getPLMN(this);
                    }
                    String language = PreferenceData.getStringPref("language", NewGameDetailedActivity.this);
                    galleryUrl = galleryUrl + "&packageid=" + packageId + "&platformId=0&TransactionID=" + tid + "&HashSignature=" + signature + "&ClientKey=" + key + "&isPremium=" + prem + "&isActive=" + active + "&isOrganic=" + organic + "&phonenumber=" + phoneNumber + "&country=" + country + "&plmn=" + plmn + "&apisource=0&language=" + language;
                    GamesFromAPI.getGames(galleryUrl, NewGameDetailedActivity.this, 1);
                }
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                Logcat.e("MainActivity", "Result: Payment Unsuccessful");
            }
        }
    }

    /**
     * Submits the user's rating. Expects params as packageid, rating and phone number, and must be
     * created on the UI thread because its constructor replaces the shared progress dialog that
     * onPreExecute then shows.
     */
    class ExecuteRating extends AsyncTask<String, Void, String> {
        /**
         * Keeps the submitted rating from doInBackground so onPostExecute can store it once the
         * server accepts it.
         */
        String rate = "";

        public ExecuteRating() {
            dialog = Utility.createDialog(NewGameDetailedActivity.this);
        }

        @Override
        protected void onPreExecute() {
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            MA_JSONParser jsonParser = new MA_JSONParser();
            try {
                rate = params[1];
                String url = "https://appsapi.contentvendor.example/gamesbox/Apis/RateContent?apisource=0";
                // A new transaction id and hash are made for each rating request; both are stored
                // in outer fields rather than locals.
                transactionId = UUID.randomUUID().toString();
                String key = getString(R.string.ClientKey);
                input = getString(R.string.ClientGuid) + transactionId;
                md5Hash = Utility.getMD5Hash(input);
                String packageId = "com.valledor.gamesbox";
                String platformId = "0";
                // The query carries "packageid" for this app and "packageId" for the rated game's
                // package, then the phone number, the rating and the user's status flags.
                url = url + "&packageid=" + packageId + "&platformId=" + platformId + "&TransactionID=" + transactionId + "&HashSignature=" + md5Hash + "&ClientKey=" + key + "&packageId=" + params[0] + "&phonenumber=" + params[2] + "&rate=" + params[1] + "&isPremium=" + Utility.isPremium + "&language=" + PreferenceData.getStringPref("language", NewGameDetailedActivity.this) + "&isOrganic=" + Utility.isOrganic(NewGameDetailedActivity.this) + "&isActiveUser=" + Utility.isActiveUser;
                Logcat.e(tag, "Rating Url : " + url);
                String json = jsonParser.getStringFromUrl(url);
                return json;

            } catch (Exception e) {
                // On an exception the progress dialog is removed here and null is returned, which
                // makes onPostExecute show the connection error toast.
                Utility.removeDialog(dialog);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Utility.removeDialog(dialog);
                if (result != null) {
                    // Success is any reply containing "ok" in any case, anywhere in the text.
                    if (result.toLowerCase().contains("ok")) {
                        Logcat.e(tag, "result : " + result);
                        // Updating myrating means reopening the dialog shows the new value, and
                        // submitting the same value again sends nothing.
                        myrating = rate;
                        TinyDB tinydb = new TinyDB(NewGameDetailedActivity.this);
                        String itemId = id + ":" + myrating;
                        // A new "id:rating" entry is appended and the whole list saved; older
                        // entries for the same game stay, and initGlobals takes the last one.
                        gamesratarray.add(itemId);
                        tinydb.putListString("ALLRAT", gamesratarray);
                        Toast.makeText(NewGameDetailedActivity.this, R.string.rating_submitted, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Only a null reply shows an error; a non-null reply without "ok" closes the
                    // progress dialog with no message.
                    Toast.makeText(NewGameDetailedActivity.this, R.string.error_in_connect_with_server, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Utility.removeDialog(dialog);
                Logcat.e(tag, "Rating Error : " + e.toString());
            }

            super.onPostExecute(result);
        }
    }


    /**
     * Adds or removes the game from the user's favorites on the server. Expects params as game id,
     * activity type and package id, and, like ExecuteRating, replaces the shared progress dialog
     * in its constructor.
     */
    class AddUserActivityAPI extends AsyncTask<String, Void, String> {

        public AddUserActivityAPI() {
            dialog = Utility.createDialog(NewGameDetailedActivity.this);
        }

        @Override
        protected void onPreExecute() {
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            MA_JSONParser jsonParser = new MA_JSONParser();
            try {
                String url = "https://appsapi.contentvendor.example/gamesbox/Apis/AddUserActivity?";
                String tid = UUID.randomUUID().toString();
                String key = getString(R.string.ClientKey);
                String signature = Utility.getMD5Hash(getString(R.string.ClientGuid) + tid);
                String contentType = "HTML5";
                int platformId = 0;
                int apisource = 0;
                String phonenumber = MA_BInfo.getCorrectedPhoneNumber(NewGameDetailedActivity.this);
                if (phonenumber == null || phonenumber.isEmpty())
                    phonenumber = Utility.getPhoneNumber(NewGameDetailedActivity.this);
                String packageId = params[2];
                String language = PreferenceData.getStringPref("language", NewGameDetailedActivity.this);
                String type = params[1];
                String isOrganic = String.valueOf(Utility.isOrganic(NewGameDetailedActivity.this));
                String isActive = String.valueOf(Utility.isActiveUser);
                // Built like the play report: the type decides whether the server records an add
                // or a removal, and the package id identifies the game.
                String addUserActivityUrl = url + "platformId=" + platformId + "&type=" + type + "&TransactionID=" + tid + "&HashSignature=" + signature + "&ClientKey=" + key + "&ContentType=" + contentType + "&packageid=" + packageId + "&apisource=" + apisource + "&phonenumber=" + phonenumber + "&isPremium=" + Utility.isPremium + "&language=" + language + "&isOrganic=" + isOrganic + "&isActiveUser=" + isActive;
                Logcat.e(tag, "addUserActivityUrl: " + addUserActivityUrl);
                String json = jsonParser.getStringFromUrl(addUserActivityUrl);
                return json;
            } catch (Exception e) {
                return null;
            }
        }

        @Override

        protected void onPostExecute(String result) {
            try {

                Utility.removeDialog(dialog);
                if (result != null) {
                    // The reply must be JSON with an integer "Error" of 0 for success; any other
                    // value, a missing key or a null reply shows the generic error toast, and
                    // unparsable JSON is caught and only logged.
                    JSONObject jsonObject = new JSONObject(result);
                    Logcat.e(tag, String.valueOf(jsonObject));
                    if (jsonObject.has("Error")) {
                        int error = jsonObject.getInt("Error");
                        if (error == 0) {
                            Logcat.e(tag, "addUserActivityUrl result : " + result);
                            // The static list is taken and the field briefly reset to a new empty
                            // list; both branches then assign the edited list back.
                            ArrayList<Game> games = FavoritesActivity.games;
                            FavoritesActivity.games = new ArrayList<>();
                            // The direction follows isfavorite at reply time, which matches the
                            // type chosen on the click as long as no other toggle finished in
                            // between.
                            if (!isfavorite.equals("") && isfavorite.equals("True")) {
                                isfavorite = "false";
                                // Removes the first entry with this id and then jumps i to the
                                // end, so the loop never steps past a shifted element.
                                for (int i = 0; i < games.size(); i++) {
                                    if (games.get(i).getId().equals(id)) {
                                        games.remove(i);
                                        i = games.size();
                                    }
                                }

                                FavoritesActivity.games = games;
                                imageFavorites.setBackgroundResource(R.drawable.add_to_favorites);

                                TinyDB tinydb = new TinyDB(NewGameDetailedActivity.this);

                                if (gamesFavarray.size() > 0) {
                                    if (gamesFavarray.contains(id)) {
                                        // gamesFavarray holds strings, so remove(id) removes by
                                        // value, not by index.
                                        gamesFavarray.remove(id);
                                    }
                                }
                                // "ALLFAV" is saved even when the id was not present, keeping the
                                // stored list in step with the in-memory one.
                                tinydb.putListString("ALLFAV", gamesFavarray);
                                Toast.makeText(NewGameDetailedActivity.this, R.string.successfully_removed, Toast.LENGTH_SHORT).show();
                            } else {
                                isfavorite = "True";
                                imageFavorites.setBackgroundResource(R.drawable.in_favorites);
                                // The full Game object is added to the static list so
                                // FavoritesActivity can show it without another fetch.
                                games.add(object_game);
                                FavoritesActivity.games = games;

                                TinyDB tinydb = new TinyDB(NewGameDetailedActivity.this);
                                // The id is written to "ALLFAV" only when new, so repeated adds
                                // leave the stored list unchanged.
                                if (!gamesFavarray.contains(id)) {
                                    gamesFavarray.add(id);
                                    tinydb.putListString("ALLFAV", gamesFavarray);
                                }
                                Toast.makeText(NewGameDetailedActivity.this, R.string.successfully_added, Toast.LENGTH_SHORT).show();

                            }

                        } else {
                            Toast.makeText(NewGameDetailedActivity.this, R.string.something_went_wrong_please_try_later, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(NewGameDetailedActivity.this, R.string.something_went_wrong_please_try_later, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(NewGameDetailedActivity.this, R.string.something_went_wrong_please_try_later, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                Logcat.e(tag, "addUserActivity Error : " + e.toString());
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Reports a play to the same endpoint as AddUserActivityAPI, with params as game id,
     * PLAYED_TYPE and package id. It shows no progress dialog and ignores the reply, so the user
     * never sees a failed report.
     */
    class PlayUserActivityAPI extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            MA_JSONParser jsonParser = new MA_JSONParser();
            try {

                String url = "https://appsapi.contentvendor.example/gamesbox/Apis/AddUserActivity?";
                String tid = UUID.randomUUID().toString();
                String key = getString(R.string.ClientKey);
                String signature = Utility.getMD5Hash(getString(R.string.ClientGuid) + tid);
                String contentType = "HTML5";
                int platformId = 0;
                int apisource = 0;
                String phonenumber = MA_BInfo.getCorrectedPhoneNumber(NewGameDetailedActivity.this);
                if (phonenumber == null || phonenumber.isEmpty())
                    phonenumber = Utility.getPhoneNumber(NewGameDetailedActivity.this);
                String packageId = params[2];
                String language = PreferenceData.getStringPref("language", NewGameDetailedActivity.this);
                String type = params[1];
                String isOrganic = String.valueOf(Utility.isOrganic(NewGameDetailedActivity.this));
                String isActive = String.valueOf(Utility.isActiveUser);
                // Same signed query as the favorite request; only the type value differs.
                String addUserActivityUrl = url + "platformId=" + platformId + "&type=" + type + "&TransactionID=" + tid + "&HashSignature=" + signature + "&ClientKey=" + key + "&ContentType=" + contentType + "&packageid=" + packageId + "&apisource=" + apisource + "&phonenumber=" + phonenumber + "&isPremium=" + Utility.isPremium + "&language=" + language + "&isOrganic=" + isOrganic + "&isActiveUser=" + isActive;
                Logcat.e(tag, "addUserActivityUrl: " + addUserActivityUrl);
                String json = jsonParser.getStringFromUrl(addUserActivityUrl);
                return json;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Nothing is done with the reply; returning null on an exception has the same effect
            // as a successful call.
            super.onPostExecute(result);
        }
    }
}
