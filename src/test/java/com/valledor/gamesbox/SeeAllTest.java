/*
 * Tests the see-all screen. Opened from the main screen's top-played link, it must show the list
 * stored in TinyDB and hand the tapped game to the details screen. With the open-billing flag set,
 * the upgrade bar leads to billing, and a paid result returns to the main screen as premium.
 */
package com.valledor.gamesbox;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.mob.sdk.MA_BActivity;
import com.valledor.gamesbox.objects.Game;
import com.valledor.gamesbox.objects.TinyDB;
import com.valledor.gamesbox.utils.Utility;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SeeAllTest extends AppTestSupport {

    @Test
    public void seeAllShowsTheStoredListWithTheUpgradeBar() throws Exception {
        loadContent();
        MainActivityNew main = start(MainActivityNew.class, new Intent(app, MainActivityNew.class));
        // The top-played link passes page 3 to the see-all screen.
        main.findViewById(R.id.text_see_all_tp).performClick();
        Intent intent = waitForStarted(SeeAllActivity.class);
        assertEquals(3, intent.getIntExtra("page", 0));

        // Starting with the captured intent gives the screen the same extras the main screen sent.
        SeeAllActivity seeAll = start(SeeAllActivity.class, intent);
        GridView grid = (GridView) seeAll.findViewById(R.id.grid);
        // The grid shows the list stored under "topplayed", capped at 50, in stored order.
        ArrayList<Game> stored = new TinyDB(app).getListObject("topplayed", MainActivityNew.class);
        assertEquals(Math.min(50, stored.size()), grid.getAdapter().getCount());
        assertEquals(stored.get(0).getId(), ((Game) grid.getAdapter().getItem(0)).getId());
        assertEquals(View.VISIBLE, seeAll.findViewById(R.id.relative_premium).getVisibility());
        assertEquals(app.getString(R.string.topPlayedTitle), seeAll.getSupportActionBar().getTitle().toString());

        // Tapping the second cell opens the details screen with that game serialized under
        // "CONTENT_OBJ".
        grid.getAdapter().getView(1, null, grid).performClick();
        Intent details = waitForStarted(NewGameDetailedActivity.class);
        assertEquals(stored.get(1).getId(), ((Game) details.getSerializableExtra("CONTENT_OBJ")).getId());
    }

    @Test
    public void upgradeBarOpensBillingPageAndAPurchaseReloadsContent() throws Exception {
        loadContent();
        Utility.setOpenBActivity(app, true);
        SeeAllActivity seeAll = start(SeeAllActivity.class, new Intent(app, SeeAllActivity.class).putExtra("page", 1));
        seeAll.findViewById(R.id.button_upgrade).performClick();
        Intent billing = waitForStarted(MA_BActivity.class);
        // The paid state is set before the billing result arrives, so the RESULT_OK delivery finds
        // the user premium, opens the main screen and finishes this one.
        setPaid();
        shadowOf(seeAll).receiveResult(billing, android.app.Activity.RESULT_OK, null);
        waitForStarted(MainActivityNew.class);
        assertTrue(Utility.isPremium);
        assertTrue(seeAll.isFinishing());
    }
}
