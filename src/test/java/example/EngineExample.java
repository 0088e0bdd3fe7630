/*
 * Plays the engine side of the in-game overlay as a runnable demo, with printed output and
 * screenshots instead of assertions. The game is started through GameOverlayTest, and its
 * GameOverlay is held in gui. engine() makes overlay calls on a thread of its own, and player()
 * taps views on the test thread. Both then run the UI for 600 ms so posted work lands before the
 * next step. The walk covers notices, the menu, the scoreboard with search, the vehicle menu, a
 * HUD refresh, and hiding and showing the overlay. At the end it prints game.responses, which the
 * overlay filled while the steps ran.
 */
package example;

import android.view.View;

import com.rockstargames.gtasa.GTASA;
import com.rockstargames.sampnew.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import app.notification.GameOverlay;
import app.notification.GameOverlayTest;
import app.notification.NotificationPopup;
import app.notification.ScoreBoard;
import app.notification.SpeedometerMenu;
import support.AppTest;

import static app.notification.GameOverlayTest.run;

/**
 * Plays the game engine's part: starts the game stand-in (GTASA on NvEventQueueActivity), calls the
 * in-game overlay API from an engine thread as the engine does, taps as a player would, prints every
 * response the overlay sends back to the engine and saves a PNG of each overlay as
 * target/screens/example-*.png. Not part of the normal test run; run it with
 * mvn test -Dtest=EngineExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@Config(qualifiers = GameOverlayTest.SCREEN)
public class EngineExample extends AppTest {
    /**
     * This field holds the running game; its responses are printed at the end.
     */
    GTASA game;
    /**
     * This field holds the overlay that every engine call goes through.
     */
    GameOverlay gui;

    /** Makes the calls on a thread of the engine's own, then lets the UI thread catch up. */
    void engine(String what, Runnable calls) throws InterruptedException {
        System.out.println("engine: " + what);
        Thread thread = new Thread(calls, "engine");
        thread.start();
        // join makes sure every call has returned before the UI is run, so the posted updates are
        // all queued.
        thread.join();
        run(600);
    }

    void player(String what, View view) {
        System.out.println("player taps " + what);
        view.performClick();
        run(600);
    }

    @Test
    public void engineDrivesTheOverlays() throws InterruptedException {
        game = GameOverlayTest.startGame();
        gui = game.getGUI();

        engine("six notices: four on screen, two queued", () -> {
            gui.showNoticeAsync(1, 10, 1, 0xFF2E7D32, -1, "{FFC700}Аренда", "Принять аренду за {6AEB1A}$50{FFFFFF}?", "Принять", 0);
            gui.showNoticeAsync(2, 3, 2, 0, -1, "Продажа авто", "Купить за {FF3C34}$500?", "", 0);
            gui.showNoticeAsync(3, 11, 0, 0, 5000, "VIP", "Бонус через 5 секунд", "", 0);
            gui.showNoticeAsync(4, 8, 0, 0, -1, "Зарплата", "{6AEB1A}+$1200", "", 0);
            gui.showNoticeAsync(5, 1, 0, 0, -1, "Подсказка", "Откройте карту: {FFC700}M", "", 0);
            gui.showNoticeAsync(6, 9, 0, 0, -1, "Штраф", "{FF3C34}-$300", "", 0);
        });
        GameOverlayTest.screenshotWithPopups(game, "example-popups");
        // The answer button is found in the first popup slot.
        player("\"Принять\" on notice 1", NotificationPopup.slots[0].contentView.findViewById(R.id.notification_single_button));
        // After notice 1 is answered, notice 2 is in slot 0, so the same slot is tapped again.
        player("\"Нет\" on notice 2", NotificationPopup.slots[0].contentView.findViewById(R.id.notification_no_button));
        engine("dismiss notice 5", () -> gui.showNotificationAt(5));
        // 5000 ms of UI time pass, which covers the 5000 given to notice 3.
        run(5000);
        engine("clear all notices", () -> gui.clearNotifications());

        engine("menu with promo X2", () -> gui.getMenu().setMultiplier(2));
        screenshot(game, "example-menu");
        player("menu item 3", gui.getMenu().target.findViewById(R.id.ui_menu_btn_up3));

        // The scoreboard is fetched on the test thread and shared by the engine calls and the
        // later taps and search.
        ScoreBoard board = gui.getInfoPanel();
        engine("scoreboard of server 1 with bonus X2 and five players", () -> {
            board.setServerInfo(1, 2);
            board.addPlayerAsync("Ivan_Petrov", 0xFF6AEB1A);
            board.insertPlayerAsync(12, "Anna_Smirnova", 0xFFFFC700);
            board.insertPlayerAsync(112, "Boris_Kid12", 0xFF4FC3F7);
            board.insertPlayerAsync(5, "Oleg_Ivanov", 0xFFFF8A65);
            board.insertPlayerAsync(30, "Anya_Belova", 0xFFFFFFFF);
            board.updatePlayerAsync(12, 15, 48);
            // Unlike the other player calls, this removal is made on the UI thread even though it
            // is called from the engine thread.
            board.removePlayerOnUiThread(30, false);
        });
        screenshot(game, "example-scoreboard");
        System.out.println("player searches for 12");
        board.nameInput.setText("12");
        // run(0) lets the UI apply the search text before the screenshot.
        run(0);
        screenshot(game, "example-scoreboard-search");
        // Position 0 is the first row left after filtering by "12".
        player("the row of player 12", board.recyclerView.findViewHolderForAdapterPosition(0).itemView);

        SpeedometerMenu vehicle = gui.getStatusPanel();
        engine("vehicle menu: engine on, car locked, door 1 open", () -> {
            // The flags are bits 1, 2 and 32, OR'd into 35.
            vehicle.setFlags(1 | 2 | 32);
            vehicle.show2();
        });
        // items is indexed by position in the menu, so each tap picks its button by index.
        player("\"Ключи\"", vehicle.items[4].rootView);
        player("\"Детали\"", vehicle.items[7].rootView);
        player("\"Двери\"", vehicle.items[9].rootView);
        screenshot(game, "example-vehicle-menu");
        player("\"Двигатель\"", vehicle.items[2].rootView);
        player("\"Закрыть\"", vehicle.items[0].rootView);

        // The menu and scoreboard are changed while open, then the HUD and a new notice arrive in
        // the same batch.
        engine("menu and scoreboard open, then a HUD update and a notice", () -> {
            gui.getMenu().setMultiplier(1);
            board.setServerInfo(2, 1);
            gui.refreshPanelsAsync(1, 0, "{FFC700}Зона: {FFFFFF}Центр", "Здоровье {6AEB1A}100", "", "Пинг 48");
            gui.showNoticeAsync(7, 1, 0, 0, -1, "Подсказка", "Нажмите {FFC700}H{FFFFFF}, чтобы сесть", "", 0);
        });
        GameOverlayTest.screenshotWithPopups(game, "example-hud");
        // Each state is captured together with its popups, so notices are checked to hide and
        // return with the overlay.
        engine("hide the overlay", () -> gui.setHidden(true));
        GameOverlayTest.screenshotWithPopups(game, "example-hidden");
        engine("show the overlay again", () -> gui.setHidden(false));
        GameOverlayTest.screenshotWithPopups(game, "example-shown-again");

        System.out.println("responses the engine received:");
        // These are the answers the overlay sent back to the engine for the taps and timers above.
        for (String response : game.responses) {
            System.out.println("  " + response);
        }
    }
}
