/*
 * Checks the vehicle menu: which items show as its sections open and close, which taps are
 * reported to the game, and how flag bits mark items as selected. shownItems lists the visible
 * items in array order, and tap clicks one item and then runs the looper so the change is in place
 * before the next assertion.
 */
package app.notification;

import android.view.View;

import com.rockstargames.gtasa.GTASA;
import com.rockstargames.sampnew.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import support.AppTest;

import static app.notification.GameOverlayTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The vehicle menu (SpeedometerMenu.show2, setFlags). */
@Config(qualifiers = GameOverlayTest.SCREEN)
public class SpeedometerMenuTest extends AppTest {
    GTASA game;
    SpeedometerMenu menu;

    @Before
    public void startGame() {
        game = GameOverlayTest.startGame();
        menu = game.getGUI().getStatusPanel();
    }

    /** The items shown, by id. */
    String shownItems() {
        List<Integer> ids = new ArrayList<>();
        for (SpeedometerMenu.MenuItem item : menu.items) {
            if (item.rootView.getVisibility() == View.VISIBLE) {
                ids.add(item.itemId);
            }
        }
        return ids.toString();
    }

    void tap(int item) {
        menu.items[item].rootView.performClick();
        run(0);
    }

    @Test
    public void vehicleMenuOpensItsSectionsAndAnswersItemIds() {
        // Engine on, car locked, first door open.
        menu.setFlags(1 | 2 | 32);
        menu.show2();
        run(300);
        // Items 4 and 7 are among the eight shown; item 9 stays hidden until an earlier tap shows
        // it.
        assertEquals("[0, 1, 2, 3, 4, 7, 14, 15]", shownItems());
        tap(4);
        tap(7);
        tap(9);
        // Section taps are never reported: the responses asserted below hold only 2, 15 and 0.
        assertEquals("[0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15]", shownItems());
        screenshot(game, "vehicle-menu-open");
        tap(7);
        tap(4);
        // Closing 7 and 4 hides everything beneath them, including what 9 opened.
        assertEquals("[0, 1, 2, 3, 4, 7, 14, 15]", shownItems());

        tap(2);
        tap(15);
        menu.setFlags(512 | 1024);
        tap(4);
        tap(7);
        // With flags 512 | 1024 set, taps on 4 and 7 no longer open their sections.
        assertEquals("[0, 1, 2, 3, 4, 7, 14, 15]", shownItems());
        tap(0);
        run(600);
        // Item 0 both reports itself and closes the menu, which the detach checks below confirm.
        assertEquals("[onSpeedometerMenuResponse(2), onSpeedometerMenuResponse(15), onSpeedometerMenuResponse(0)]", game.responses.toString());
        assertFalse(menu.isAttached());
        assertEquals(0, game.getGUI().getUiLayout().getChildCount());
    }

    @Test
    public void eachFlagBitGivesOneItemItsSelectedLook() {
        menu.show2();
        run(300);
        // Each pair is a flag bit and the one item it should select; for example, bit 8 selects
        // item 1 and no other item.
        int[][] bitAndItem = {{8, 1}, {1, 2}, {4, 3}, {2, 5}, {16, 8}, {32, 10}, {64, 11}, {128, 12}, {256, 13}};
        for (int[] pair : bitAndItem) {
            menu.setFlags(pair[0]);
            run(0);
            for (SpeedometerMenu.MenuItem item : menu.items) {
                assertEquals("flag " + pair[0] + " item " + item.itemId, item.itemId == pair[1], item.selected);
            }
            SpeedometerMenu.MenuItem item = menu.items[pair[1]];
            assertEquals(item.selectedBackgroundRes, shadowOf(item.rootView.getBackground()).getCreatedFromResId());
        }
        menu.setFlags(0);
        run(0);
        // With no flags set, item 13 falls back to its unselected red background.
        assertEquals(R.drawable.ic_bg_radial_extra_small_red, shadowOf(menu.items[13].rootView.getBackground()).getCreatedFromResId());
    }
}
