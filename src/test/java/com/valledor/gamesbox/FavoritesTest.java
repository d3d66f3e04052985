/*
 * Checks the favourites menu item. A paid user with an account reaches a favourites screen listing
 * the games marked on the server, and a tap there opens the details screen. A free user gets the
 * upgrade dialog instead.
 */
package com.valledor.gamesbox;

import android.content.Intent;
import android.widget.GridView;

import com.valledor.gamesbox.objects.Game;
import com.valledor.gamesbox.utils.Utility;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;

public class FavoritesTest extends AppTestSupport {

    @Test
    public void menuOpensTheUsersFavouritesWhoseTapOpensDetails() throws Exception {
        setPaid();
        String phone = newPhone();
        Utility.savePhoneNumber(app, phone);
        Utility.saveUserId(app, 3);
        Game game = loadContent().get(0).getGames_content().get(0);
        // Marks the first game on the server through AddUserActivity with type 3, then reloads the
        // catalogue so the app sees it.
        new com.mob.sdk.utilities.MA_JSONParser().getStringFromUrl("https://api.example/gamesbox/Apis/AddUserActivity?type=3&packageid="
                + game.getpackageid() + "&phonenumber=" + phone);
        loadContent();

        MainActivityNew main = start(MainActivityNew.class, new Intent(app, MainActivityNew.class));
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_favorites));
        Intent intent = waitForStarted(FavoritesActivity.class);

        // The started intent is used to build the screen, since the shadow application only
        // records it.
        FavoritesActivity favorites = start(FavoritesActivity.class, intent);
        GridView grid = (GridView) favorites.findViewById(R.id.grid);
        // Exactly one cell is expected, for the game marked above.
        assertEquals(1, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent details = waitForStarted(NewGameDetailedActivity.class);
        assertEquals(game.getId(), ((Game) details.getSerializableExtra("CONTENT_OBJ")).getId());
    }

    @Test
    public void freeUsersAreAskedToUpgradeForFavourites() throws Exception {
        loadContent();
        MainActivityNew main = start(MainActivityNew.class, new Intent(app, MainActivityNew.class));
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_favorites));
        assertEquals(app.getString(R.string.upgrade_message_view_favorite), waitForDialogMessage());
    }
}
