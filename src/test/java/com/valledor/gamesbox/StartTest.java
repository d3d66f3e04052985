/*
 * Tests the start path: the splash screen's loading of the catalogue, the default language and
 * premium state, collecting favourites, the offline exit, and deep-link flags. loadContent runs
 * the start and returns the loaded categories. The deep-link test calls processDeepLinkParams on a
 * splash that has only been created, then starts a fresh splash to see the stored flag take
 * effect.
 */
package com.valledor.gamesbox;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.mob.sdk.MA_BActivity;
import com.mob.sdk.utilities.MA_JSONParser;
import com.mob.sdk.utilities.MA_PreferenceData;
import com.valledor.gamesbox.objects.GamesCategoryNew;
import com.valledor.gamesbox.objects.PreferenceData;
import com.valledor.gamesbox.objects.TinyDB;
import com.valledor.gamesbox.utils.Utility;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestSupport {

    @Test
    public void startStoresLanguageLoadsCatalogueAndOpensMain() throws Exception {
        // The catalogue has 4 categories, and the first one is not empty; a new user gets "en" and
        // is not premium.
        ArrayList<GamesCategoryNew> categories = loadContent();
        assertEquals(4, categories.size());
        assertFalse(categories.get(0).getGames_content().isEmpty());
        assertEquals("en", PreferenceData.getStringPref("language", app));
        assertFalse(Utility.isPremium);
    }

    @Test
    public void favouritesAreCollectedOnceAcrossCategories() throws Exception {
        String phone = newPhone();
        Utility.savePhoneNumber(app, phone);
        // the catalogue lists this game under two categories
        new MA_JSONParser().getStringFromUrl("https://api.example/gamesbox/Apis/AddUserActivity?type=3&packageid=com.gamesbox.game.arcade1&phonenumber=" + phone);
        loadContent();
        // Both the in-memory favourites and the ALLFAV list in TinyDB hold the game once, not once
        // per category.
        assertEquals(1, FavoritesActivity.games.size());
        assertEquals("com.gamesbox.game.arcade1", FavoritesActivity.games.get(0).getpackageid());
        assertEquals(1, new TinyDB(app).getListString("ALLFAV").size());
    }

    @Test
    public void offlineStartToastsAndFinishes() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the splash toast and finish.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashScreenActivity splash = start(SplashScreenActivity.class, new Intent(app, SplashScreenActivity.class));
        waitFor(splash::isFinishing);
        assertEquals(app.getString(R.string.no_internet_connexion), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deepLinkOpensTheBillingPage() throws Exception {
        // Only create() is called, so processDeepLinkParams runs on its own. The strings "false"
        // and "true" end up as booleans, and OpenPage "BActivity" sets the flag that makes the
        // next splash open billing.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).create().get();
        splash.processDeepLinkParams(new JSONObject("{\"OpenPage\":\"BActivity\",\"firead\":\"false\",\"showLogs\":\"true\"}"));
        assertTrue(Utility.isOpenBActivity(app));
        assertTrue(MA_PreferenceData.getBooleanPref("showLogs", app));
        assertFalse(MA_PreferenceData.getBooleanPref("fireAd", app));
        start(SplashScreenActivity.class, new Intent(app, SplashScreenActivity.class));
        waitForStarted(MA_BActivity.class);
    }
}
