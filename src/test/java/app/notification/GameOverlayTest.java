/*
 * Robolectric tests cover GameOverlay on the GTASA activity in landscape, and hold helpers that
 * the other overlay tests import. startGame clears NotificationPopup's static slots, queue and
 * active count, which would otherwise carry over between tests, and then builds the activity.
 * Answers sent to the engine are recorded as strings in game.responses, which tests compare in
 * order. screenshotWithPopups composes the game window with each popup, because popups are
 * separate windows that a plain screenshot of the activity misses.
 */
package app.notification;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.rockstargames.gtasa.GTASA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import support.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The overlay on the game stand-in: the HUD update and hiding everything (setHidden). */
@Config(qualifiers = GameOverlayTest.SCREEN)
public class GameOverlayTest extends AppTest {
    /** A phone in landscape, as the game runs. */
    public static final String SCREEN = "w640dp-h360dp-land-xhdpi";

    /** Starts the game stand-in; the popups' shared slots from an earlier game are dropped. */
    public static GTASA startGame() {
        NotificationPopup.slots = null;
        NotificationPopup.queue = null;
        NotificationPopup.activeCount = 0;
        return Robolectric.buildActivity(GTASA.class).setup().get();
    }

    /** Runs the main looper for this much simulated time (fades, delayed answers, countdowns). */
    public static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The game window with each on-screen popup (a window of its own) drawn where it stands. */
    public static File screenshotWithPopups(Activity game, String name) {
        // Running with zero delay flushes posted work so every popup is placed before drawing.
        run(0);
        View root = game.getWindow().getDecorView();
        View composite = new View(game) {
            @Override
            public void draw(Canvas canvas) {
                root.draw(canvas);
                // Empty slots are skipped, and a slots array that was never created counts as no
                // popups.
                for (NotificationPopup p : NotificationPopup.slots == null ? new NotificationPopup[0] : NotificationPopup.slots) {
                    if (p != null) {
                        View window = p.getPopup().getContentView().getRootView();
                        int y = ((WindowManager.LayoutParams) window.getLayoutParams()).y;
                        canvas.save();
                        // Each popup is centred horizontally and raised y pixels from the bottom:
                        // on this 1280 by 720 pixel screen, a 600 by 100 popup with y = 20 is
                        // drawn at (340, 600).
                        canvas.translate((root.getWidth() - window.getWidth()) / 2f, root.getHeight() - window.getHeight() - y);
                        window.draw(canvas);
                        canvas.restore();
                    }
                }
            }
        };
        // The composite view takes the game window's size so the screenshot matches it.
        composite.layout(0, 0, root.getWidth(), root.getHeight());
        return screenshot(composite, name);
    }

    @Test
    public void hudUpdateClosesMenuAndBoardAndHidingHidesEverything() {
        GTASA game = startGame();
        GameOverlay gui = game.getGUI();
        // The menu, board, status panel and a notice are all opened first, so the HUD update has
        // something to close.
        gui.getMenu().setMultiplier(1);
        gui.getInfoPanel().setServerInfo(1, 1);
        gui.getStatusPanel().show2();
        gui.showNoticeAsync(1, 1, 0, 0, -1, "Подсказка", "Нажмите {FFC700}H{FFFFFF}, чтобы сесть", "", 0);
        run(300);

        // The HUD update closes the menu and the board, each answering the engine, but leaves the
        // status panel attached.
        gui.refreshPanelsAsync(1, 0, "{FFC700}Зона: {FFFFFF}Центр", "Здоровье {6AEB1A}100", "", "Пинг 48");
        run(600);
        assertEquals(Arrays.asList("onMenuResponse(0)", "onScoreBoardClosed(-1)"), game.responses);
        assertFalse(gui.getMenu().isAttached() || gui.getInfoPanel().isAttached());
        assertTrue(gui.getStatusPanel().isAttached());
        Hud hud = gui.getHud();
        // Colour codes are stripped from HUD lines, and an empty line is hidden.
        assertEquals("Зона: Центр", hud.lines[0].getText().toString());
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE), Arrays.asList(
                hud.lines[0].getVisibility(), hud.lines[1].getVisibility(), hud.lines[2].getVisibility(), hud.lines[3].getVisibility()));
        screenshotWithPopups(game, "overlay-hud-and-vehicle-menu");

        // Hiding answers the speedometer menu with 0 and detaches the status panel, while the HUD
        // and popup are only set GONE, so they can be shown again.
        gui.setHidden(true);
        run(600);
        assertEquals("onSpeedometerMenuResponse(0)", game.responses.get(2));
        assertFalse(gui.getStatusPanel().isAttached());
        assertEquals(View.GONE, hud.rootView.getVisibility());
        assertEquals(View.GONE, NotificationPopup.slots[0].contentView.getVisibility());
        screenshotWithPopups(game, "overlay-hidden");

        gui.setHidden(false);
        run(0);
        assertEquals(View.VISIBLE, hud.rootView.getVisibility());
        assertEquals(View.VISIBLE, NotificationPopup.slots[0].contentView.getVisibility());
        // Unhiding sends no further answers.
        assertEquals(3, game.responses.size());
    }
}
