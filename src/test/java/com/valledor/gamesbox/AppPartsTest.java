/*
 * Robolectric tests for the banner, and for adapters and screens that are built here directly.
 * Most tests first load the catalogue through the splash screen, then drive views by hand. Results
 * are checked through started intents, view text, child counts and the image matrix. The banner
 * test cycles each screen through pause and resume, counts the children of its ad container, then
 * switches to a paid user and expects the container gone.
 */
package com.valledor.gamesbox;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.valledor.gamesbox.adapters.CategoriesAdapter;
import com.valledor.gamesbox.adapters.GamesGridAdapter;
import com.valledor.gamesbox.adapters.ImagePagerAdapter;
import com.valledor.gamesbox.objects.Category;
import com.valledor.gamesbox.objects.Game;
import com.valledor.gamesbox.objects.GamesCategoryNew;
import com.valledor.gamesbox.objects.TouchImageView;
import com.valledor.gamesbox.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Banners, and the public parts that no screen uses yet. */
public class AppPartsTest extends AppTestSupport {

    @Test
    public void freeUsersSeeOneBannerOnEachScreenAndPremiumUsersNone() throws Exception {
        // The first game of the first category supplies both the details extra and the play URL.
        Game game = loadContent().get(0).getGames_content().get(0);
        Intent details = new Intent(app, NewGameDetailedActivity.class).putExtra("CONTENT_OBJ", game);
        Intent play = new Intent(app, GameActivity.class).putExtra("CONTENT_URL", game.getContent());
        for (ActivityController<?> screen : Arrays.asList(Robolectric.buildActivity(MainActivityNew.class), Robolectric.buildActivity(SeeAllActivity.class),
                Robolectric.buildActivity(NewGameDetailedActivity.class, details), Robolectric.buildActivity(SettingsActivity.class),
                Robolectric.buildActivity(FavoritesActivity.class), Robolectric.buildActivity(GameActivity.class, play))) {
            // leaving the screen and coming back, and a tab change, keep the one banner
            android.app.Activity activity = screen.setup().pause().resume().get();
            // On the main screen the test also selects the second tab, so a tab change must not
            // add a second banner.
            if (activity instanceof MainActivityNew) {
                ((MainActivityNew) activity).getSupportActionBar().selectTab(((MainActivityNew) activity).getSupportActionBar().getTabAt(1));
            }
            RelativeLayout ad = (RelativeLayout) activity.findViewById(R.id.relative_layout_ad);
            // Exactly one child is expected; a banner added again on resume or tab change would
            // make two.
            assertEquals(activity.toString(), 1, ad.getChildCount());
            assertTrue(activity.toString(), ad.getChildAt(0) instanceof AdView);
        }
        // After the paid flag is stored, the catalogue is reloaded through the splash screen and a
        // fresh main screen is started, whose ad container must be GONE.
        setPaid();
        loadContent();
        MainActivityNew main = start(MainActivityNew.class, new Intent(app, MainActivityNew.class));
        assertEquals(View.GONE, main.findViewById(R.id.relative_layout_ad).getVisibility());
    }

    @Test
    public void gamesGridTapOpensThatGamesDetails() throws Exception {
        ArrayList<Game> games = loadContent().get(1).getGames_content();
        MainActivityNew main = start(MainActivityNew.class, new Intent(app, MainActivityNew.class));
        GridView grid = new GridView(main);
        // Position 2 is rendered directly with a bare GridView parent, without attaching the
        // adapter to any screen.
        GamesGridAdapter adapter = new GamesGridAdapter(games, main, "");
        View row = adapter.getView(2, null, grid);
        assertEquals(games.get(2).getTitle(), ((TextView) row.findViewById(R.id.text_title)).getText().toString());
        // The row's click must start the details screen with that same game as the CONTENT_OBJ
        // extra.
        row.performClick();
        Intent intent = waitForStarted(NewGameDetailedActivity.class);
        assertEquals(games.get(2).getId(), ((Game) intent.getSerializableExtra("CONTENT_OBJ")).getId());
    }

    @Test
    public void categoriesAdapterShowsTheNames() {
        // The third constructor argument is null for one category and empty for the other;
        // position 1 must still show its name.
        ArrayList<Category> categories = new ArrayList<>(Arrays.asList(new Category("1", "Puzzle", null), new Category("2", "Arcade", "")));
        View row = new CategoriesAdapter(categories, app).getView(1, null, new GridView(app));
        assertEquals("Arcade", ((TextView) row.findViewById(R.id.text_title)).getText().toString());
    }

    @Test
    public void imagePagerPagesZoomWithAPinch() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        ImagePagerAdapter adapter = new ImagePagerAdapter(activity, new ArrayList<>(Arrays.asList("https://api.appserver.example/gamesbox/img/a.png")));
        // instantiateItem must both return a TouchImageView and add it to the pager.
        TouchImageView page = (TouchImageView) adapter.instantiateItem(pager, 0);
        assertEquals(1, pager.getChildCount());
        // The page is laid out at 400 by 400 so the pinch coordinates fall inside it.
        page.layout(0, 0, 400, 400);

        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The second pointer needs a distinct id for the events to describe two fingers.
        props[1].id = 1;
        page.onTouchEvent(pinch(t, MotionEvent.ACTION_DOWN, props, 180, 1));
        // Second finger down, with its pointer index 1 encoded in the action bits.
        page.onTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), props, 180, 2));
        // Insets shrink from 180 to 100 to 20, so the finger gap grows from 40 to 200 to 360
        // pixels, a pinch-out expected to push the scale past 1.5x.
        page.onTouchEvent(pinch(t + 50, MotionEvent.ACTION_MOVE, props, 100, 2));
        page.onTouchEvent(pinch(t + 100, MotionEvent.ACTION_MOVE, props, 20, 2));
        float[] values = new float[9];
        page.getImageMatrix().getValues(values);
        assertTrue(values[Matrix.MSCALE_X] > 1.5f);
    }

    /**
     * Builds an event with both fingers at y 200, mirrored about x 200: a is inset from the left
     * edge and b from the right by the same amount; count says how many of the two pointers the
     * event carries.
     */
    private static MotionEvent pinch(long time, int action, MotionEvent.PointerProperties[] props, float inset, int count) {
        MotionEvent.PointerCoords a = new MotionEvent.PointerCoords();
        MotionEvent.PointerCoords b = new MotionEvent.PointerCoords();
        a.x = inset;
        a.y = 200;
        b.x = 400 - inset;
        b.y = 200;
        return MotionEvent.obtain(time, time, action, count, props, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void gamesListShowsTheCategorysGamesElseForwardsToTheMainScreen() throws Exception {
        // The third category provides both the id and the name extras.
        GamesCategoryNew category = loadContent().get(2);
        GamesListActivity list = start(GamesListActivity.class, new Intent(app, GamesListActivity.class)
                .putExtra("CATEGORY_ID", category.getId()).putExtra("CATEGORY_NAME", category.getName()));
        assertFalse(list.isFinishing());
        // The grid must show one cell per game of that category.
        assertEquals(category.getGames_content().size(), ((GridView) list.findViewById(R.id.grid)).getAdapter().getCount());

        // Without CATEGORY_ID, the screen must start the main screen and finish itself.
        list = start(GamesListActivity.class, new Intent(app, GamesListActivity.class).putExtra("CATEGORY_NAME", "Arcade"));
        waitForStarted(MainActivityNew.class);
        assertTrue(list.isFinishing());
    }
}
