/*
 * Robolectric tests of the main screen, checked against the category data that loadContent puts
 * into the static list MainActivityNew.lc_AllGames. openMain fills that list and then starts the
 * activity. The tests read the tab labels from the action bar's custom views and read the grid
 * contents through shown, then compare both with lc_AllGames. The last test covers the two-press
 * back exit.
 */
package com.valledor.gamesbox;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.valledor.gamesbox.objects.Game;
import com.valledor.gamesbox.objects.GamesCategoryNew;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainScreenTest extends AppTestSupport {

    /**
     * Copies every adapter item of the grid with the given id into a list, keeping adapter order
     * so callers can check sorting; each item is cast to Game, so the grid's adapter must hold
     * Game objects.
     */
    private static List<Game> shown(MainActivityNew main, int gridId) {
        GridView grid = (GridView) main.findViewById(gridId);
        List<Game> games = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            games.add((Game) grid.getAdapter().getItem(i));
        }
        return games;
    }

    /**
     * loadContent has to run before the activity starts, because the assertions compare the screen
     * with MainActivityNew.lc_AllGames and the activity builds its tabs and grids from that list.
     */
    private MainActivityNew openMain() throws Exception {
        loadContent();
        return start(MainActivityNew.class, new Intent(app, MainActivityNew.class));
    }

    @Test
    public void homeTabShowsFourSortedGridsOfTenAtMostAndTabLabels() throws Exception {
        MainActivityNew main = openMain();
        ActionBar bar = main.getSupportActionBar();
        // One tab per category, plus the home tab at index 0.
        assertEquals(MainActivityNew.lc_AllGames.size() + 1, bar.getTabCount());
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < bar.getTabCount(); i++) {
            labels.add(((TextView) bar.getTabAt(i).getCustomView().findViewById(R.id.text_tab)).getText().toString());
        }
        assertEquals(app.getString(R.string.textTabTitle1), labels.get(0));
        // Tab i (from 1) belongs to category i-1. Its label must be upper case, have no spaces or
        // ampersands, and be a prefix of the upper-cased name; for "Arcade & Puzzle", "ARCADE"
        // passes and "ARCADE & PUZZLE" fails.
        for (int i = 1; i < labels.size(); i++) {
            String name = MainActivityNew.lc_AllGames.get(i - 1).getName();
            String label = labels.get(i);
            assertEquals(label.toUpperCase(), label);
            assertFalse(label.contains(" ") || label.contains("&"));
            assertTrue(name.toUpperCase().startsWith(label));
        }

        // Grid size is bounded by distinct package ids, so a game listed in two categories counts
        // once; with 7 distinct packages each grid holds 7, with 25 it holds 10.
        HashSet<String> packages = new HashSet<>();
        for (GamesCategoryNew category : MainActivityNew.lc_AllGames) {
            for (Game game : category.getGames_content()) {
                packages.add(game.getpackageid());
            }
        }
        int expected = Math.min(10, packages.size());
        List<Game> topRated = shown(main, R.id.grid);
        List<Game> newest = shown(main, R.id.grid_new);
        List<Game> topPlayed = shown(main, R.id.grid_tp);
        assertEquals(expected, topRated.size());
        assertEquals(expected, newest.size());
        assertEquals(expected, shown(main, R.id.grid_all).size());
        assertEquals(expected, topPlayed.size());
        // Checks neighbouring pairs: ratings may tie (compareTo >= 0), ids parsed as ints must
        // strictly fall, and play counts may tie.
        for (int i = 1; i < expected; i++) {
            assertTrue(topRated.get(i - 1).getAvrate().compareTo(topRated.get(i).getAvrate()) >= 0);
            assertTrue(Integer.parseInt(newest.get(i - 1).getId()) > Integer.parseInt(newest.get(i).getId()));
            assertTrue(topPlayed.get(i - 1).getPlayCount() >= topPlayed.get(i).getPlayCount());
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.text_see_all_tr).getVisibility());
        // Measures and lays out the decor view at its current size with exact specs so the grid
        // gets a real width; without this pass getWidth would still return 0.
        View decor = main.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        // Each column is a third of the screen width (integer division) and the games sit in one
        // row, so 1080 px gives 360 per column and 10 games give 3600 px.
        int column = main.getResources().getDisplayMetrics().widthPixels / 3;
        assertEquals(column * expected, main.findViewById(R.id.grid).getWidth());
        RelativeLayout ad = (RelativeLayout) main.findViewById(R.id.relative_layout_ad);
        assertTrue(ad.getChildAt(0) instanceof AdView);
    }

    @Test
    public void categoryTabShowsOnlyItsGamesAndHidesSeeAllForThreeOrFewer() throws Exception {
        MainActivityNew main = openMain();
        ActionBar bar = main.getSupportActionBar();
        // Selecting each category tab refills grid_all with that category's games, capped at 10.
        // The "see all" link shows only above 3 games: 3 games give GONE, 4 give VISIBLE.
        for (int tab = 1; tab < bar.getTabCount(); tab++) {
            bar.selectTab(bar.getTabAt(tab));
            GamesCategoryNew category = MainActivityNew.lc_AllGames.get(tab - 1);
            List<Game> all = shown(main, R.id.grid_all);
            assertEquals(Math.min(10, category.getGames_content().size()), all.size());
            for (Game game : all) {
                assertEquals(category.getName(), game.getCategory());
            }
            int visibility = all.size() > 3 ? View.VISIBLE : View.GONE;
            assertEquals(visibility, main.findViewById(R.id.text_see_all_new).getVisibility());
        }
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        MainActivityNew main = openMain();
        // The first press only shows the toast and keeps the activity open; the second press, made
        // straight after, finishes it.
        main.onBackPressed();
        assertEquals(app.getString(R.string.back_again_to_quite), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
