/*
 * Tests the game details screen using games from the catalogue loaded through the splash screen.
 * firstGame picks the first game whose IsPremium text matches. premiumUser stores paid status, a
 * fresh phone number and a user id, the state the favourite and rating tests need. Play counts,
 * favourites and ratings are checked against the server's copy of the game and against the TinyDB
 * lists ALLFAV and ALLRAT.
 */
package com.valledor.gamesbox;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valledor.gamesbox.objects.Game;
import com.valledor.gamesbox.objects.TinyDB;
import com.valledor.gamesbox.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailsTest extends AppTestSupport {

    private NewGameDetailedActivity details(Game game) {
        return start(NewGameDetailedActivity.class, new Intent(app, NewGameDetailedActivity.class).putExtra("CONTENT_OBJ", game));
    }

    /**
     * Walks the categories in order and returns the first match, comparing raw text such as "True"
     * or "False".
     */
    private Game firstGame(String isPremium) throws Exception {
        for (com.valledor.gamesbox.objects.GamesCategoryNew category : loadContent()) {
            for (Game game : category.getGames_content()) {
                if (game.getIsPremium().equals(isPremium)) {
                    return game;
                }
            }
        }
        // A catalogue with no matching game fails the test.
        throw new AssertionError();
    }

    /** A premium user with an account, as the start and sign-in leave it. */
    private String premiumUser() {
        setPaid();
        String phone = newPhone();
        Utility.savePhoneNumber(app, phone);
        Utility.saveUserId(app, 7);
        return phone;
    }

    @Test
    public void detailsShowTheGameAndBackCloses() throws Exception {
        Game game = firstGame("False");
        NewGameDetailedActivity activity = details(game);
        assertEquals(game.getTitle(), ((TextView) activity.findViewById(R.id.text_title)).getText().toString());
        assertEquals(game.getCategory(), ((TextView) activity.findViewById(R.id.text_category)).getText().toString());
        assertEquals(game.getDescription(), ((TextView) activity.findViewById(R.id.text_description)).getText().toString());
        // The rate line is built from the raw AvRate text; for example, "3.5" gives "Rate: 3.5/5".
        assertEquals("Rate: " + game.getAvrate() + "/5", ((TextView) activity.findViewById(R.id.text_rate)).getText().toString());
        assertEquals(Float.parseFloat(game.getAvrate()), ((RatingBar) activity.findViewById(R.id.ratingBar1)).getRating(), 0.01);
        // A game that is not yet a favourite shows the add_to_favorites drawable.
        assertEquals(R.drawable.add_to_favorites, shadowOf(activity.findViewById(R.id.image_favourite).getBackground()).getCreatedFromResId());
        activity.findViewById(R.id.image_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void freeGamePlaysAndIsCounted() throws Exception {
        Game game = firstGame("False");
        // The server is queried with an empty phone number; its PlayCount must rise by exactly one
        // after the tap.
        int before = serverGame("", game.getpackageid()).getInt("PlayCount");
        details(game).findViewById(R.id.button_play).performClick();
        Intent play = waitForStarted(GameActivity.class);
        assertEquals(game.getContent(), play.getStringExtra("CONTENT_URL"));
        // Polled, since the new count appears only after the app's request completes.
        waitFor(() -> serverGame("", game.getpackageid()).getInt("PlayCount") == before + 1);
    }

    @Test
    public void premiumGameAsksAFreeUserToUpgradeAndAFreeGameWithoutARatingPlays() throws Exception {
        // A free user tapping play on a premium game gets the upgrade dialog instead of the game.
        details(firstGame("True")).findViewById(R.id.button_play).performClick();
        assertEquals(app.getString(R.string.upgrade_message_play), waitForDialogMessage());

        Game free = firstGame("False");
        JSONObject json = serverGame("", free.getpackageid());
        // AvRate is removed and the game rebuilt with Game.getGames, so avrate is null; play must
        // still start the game.
        json.remove("AvRate");
        Game bare = Game.getGames(new JSONArray().put(json), free.getCategory(), free.getCategoryId()).get(0);
        details(bare).findViewById(R.id.button_play).performClick();
        assertEquals(free.getContent(), waitForStarted(GameActivity.class).getStringExtra("CONTENT_URL"));
    }

    @Test
    public void favouriteNeedsPremiumThenAnAccount() throws Exception {
        Game game = firstGame("False");
        details(game).findViewById(R.id.image_favourite).performClick();
        assertEquals(app.getString(R.string.upgrade_message_favorite), waitForDialogMessage());

        // A premium user without a saved account must be sent to sign-in by the favourite tap.
        Utility.isPremium = true;
        details(game).findViewById(R.id.image_favourite).performClick();
        waitForStarted(SignInUpActivity.class);
    }

    @Test
    public void favouriteToggleAddsAndRemovesOnTheServer() throws Exception {
        String phone = premiumUser();
        Game game = firstGame("True");
        NewGameDetailedActivity activity = details(game);
        // The first tap adds the game: server IsFavorite becomes True, the icon switches, the id
        // joins ALLFAV and the game heads FavoritesActivity.games.
        activity.findViewById(R.id.image_favourite).performClick();
        waitFor(() -> app.getString(R.string.successfully_added).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("True", serverGame(phone, game.getpackageid()).getString("IsFavorite"));
        assertEquals(R.drawable.in_favorites, shadowOf(activity.findViewById(R.id.image_favourite).getBackground()).getCreatedFromResId());
        assertTrue(new TinyDB(app).getListString("ALLFAV").contains(game.getId()));
        assertEquals(game.getId(), FavoritesActivity.games.get(0).getId());

        // A second tap on the same screen removes it again, leaving the static list empty.
        activity.findViewById(R.id.image_favourite).performClick();
        waitFor(() -> app.getString(R.string.successfully_removed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("False", serverGame(phone, game.getpackageid()).getString("IsFavorite"));
        assertTrue(FavoritesActivity.games.isEmpty());
    }

    private static void tap(android.view.View view) {
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP on the rating bar is enough to open the rating dialog.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void ratingIsSentStoredAndZeroStarsAsksForOne() throws Exception {
        String phone = premiumUser();
        Game game = firstGame("False");
        NewGameDetailedActivity activity = details(game);
        tap(activity.findViewById(R.id.ratingBar1));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        RatingBar stars = (RatingBar) dialog.findViewById(R.id.ratingBar1);
        // Zero stars must be refused with the please_enter_rating toast.
        stars.setRating(0);
        ((Button) dialog.findViewById(R.id.buttonOk)).performClick();
        assertEquals(app.getString(R.string.please_enter_rating), ShadowToast.getTextOfLatestToast());

        // The same dialog is reused, so it must stay usable after the zero-star refusal.
        stars.setRating(4);
        ((Button) dialog.findViewById(R.id.buttonOk)).performClick();
        waitFor(() -> app.getString(R.string.rating_submitted).equals(ShadowToast.getTextOfLatestToast()));
        // Stored as the id, a colon and the float text; id 12 rated 4, for example, gives
        // "12:4.0".
        assertTrue(new TinyDB(app).getListString("ALLRAT").contains(game.getId() + ":4.0"));
        JSONObject onServer = serverGame(phone, game.getpackageid());
        assertEquals(4.0, onServer.getDouble("OwnRate"), 0.01);
    }
}
