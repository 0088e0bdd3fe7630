/*
 * Robolectric tests cover MenuOverlay, the in-game menu that GameOverlay owns, on the landscape
 * game activity started by GameOverlayTest. setMultiplier opens the menu in the overlay's UI
 * layout, and closing it fades the view out before removing it. The tests check the promo badge,
 * each button's answer to the engine and its timing, and that reopening during the fade-out keeps
 * the single menu view attached.
 */
package app.notification;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.rockstargames.gtasa.GTASA;
import com.rockstargames.sampnew.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import support.AppTest;

import static app.notification.GameOverlayTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-game menu (MenuOverlay.setMultiplier). */
@Config(qualifiers = GameOverlayTest.SCREEN)
public class MenuOverlayTest extends AppTest {

    @Test
    public void menuShowsThePromoAndEachButtonAnswersItsActionAfterItsAnimation() {
        GTASA game = GameOverlayTest.startGame();
        MenuOverlay menu = game.getGUI().getMenu();
        menu.setMultiplier(2);
        run(300);
        assertEquals(View.VISIBLE, menu.target.findViewById(R.id.menu_x2).getVisibility());
        assertEquals("Акция X2", ((TextView) menu.target.findViewById(R.id.menu_x2_label)).getText().toString());
        screenshot(game, "menu-promo-x2");

        // Exit answers 0 at the click itself; after the 600 ms fade the menu view is gone from the
        // layout.
        menu.target.findViewById(R.id.ui_menu_btn_exit).performClick();
        assertEquals("[onMenuResponse(0)]", game.responses.toString());
        run(600);
        assertEquals(0, game.getGUI().getUiLayout().getChildCount());

        for (int action = 1; action <= 12; action++) {
            menu.setMultiplier(1);
            run(300);
            assertEquals(View.GONE, menu.target.findViewById(R.id.menu_x2).getVisibility());
            // The other buttons answer only after their animation: right after the click the count
            // still equals action, and the answer arrives within 300 ms.
            menu.target.findViewById(menu.buttons.get(action).viewId).performClick();
            assertEquals(action, game.responses.size());
            run(300);
            assertEquals("onMenuResponse(" + action + ")", game.responses.get(action));
            run(600);
            assertEquals(0, game.getGUI().getUiLayout().getChildCount());
        }
    }

    @Test
    public void menuReopenedWhileItFadesOutStaysOpen() {
        GTASA game = GameOverlayTest.startGame();
        MenuOverlay menu = game.getGUI().getMenu();
        menu.setMultiplier(1);
        run(300);
        menu.closeMenu();
        // Runs single tasks until the fade has just begun, then reopens the menu mid-fade.
        while (menu.target.getAlpha() == 1f) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        menu.setMultiplier(3);
        run(1000);
        assertTrue(menu.isAttached());
        assertSame(menu.target, game.getGUI().getUiLayout().getChildAt(0));
        assertEquals(1, game.getGUI().getUiLayout().getChildCount());

        // Reopened as the fade-out ends, before the faded menu is taken away
        menu.closeMenu();
        // This time the fade reaches zero, but the task that removes the view has not yet run.
        while (menu.target.getAlpha() > 0f) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        menu.setMultiplier(3);
        run(1000);
        assertTrue(menu.isAttached());
        assertSame(menu.target, game.getGUI().getUiLayout().getChildAt(0));
    }
}
