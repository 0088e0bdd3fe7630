/*
 * Robolectric tests cover server notifications, which GameOverlay shows as popup windows over the
 * game. NotificationPopup keeps four static slots, slot 0 lowest, and a queue for the rest; the
 * shown helper prints both as lists of notification ids. Each test starts a fresh game so these
 * statics are empty, calls GameOverlay's notice methods, and runs the looper. It then compares the
 * slots, the queue and the engine answers in game.responses.
 */
package app.notification;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.WindowManager;

import com.rockstargames.gtasa.GTASA;
import com.rockstargames.sampnew.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import support.AppTest;

import static app.notification.GameOverlayTest.run;
import static org.junit.Assert.assertEquals;

/** Server notifications as popups over the game (GameOverlay.showNoticeAsync and friends). */
@Config(qualifiers = GameOverlayTest.SCREEN)
public class NotificationPopupTest extends AppTest {
    GTASA game;
    GameOverlay gui;

    @Before
    public void startGame() {
        game = GameOverlayTest.startGame();
        gui = game.getGUI();
    }

    /** Ids of the popups on screen, slot 0 (lowest) first, then of the queued ones. */
    static String shown() {
        List<Integer> slots = new ArrayList<>();
        for (NotificationPopup p : NotificationPopup.slots) {
            slots.add(p == null ? null : p.notificationId);
        }
        List<Integer> queued = new ArrayList<>();
        for (NotificationPopup p : NotificationPopup.queue) {
            queued.add(p.notificationId);
        }
        return slots + " " + queued;
    }

    void tap(int slot, int viewId) {
        NotificationPopup.slots[slot].contentView.findViewById(viewId).performClick();
        // 150 ms lets the dismissal run and the popups above move down.
        run(150);
    }

    @Test
    public void fourPopupsShowTheRestWaitAndEachAnswersTheEngine() {
        gui.showNoticeAsync(1, 10, 1, 0xFF2E7D32, -1, "{FFC700}Аренда", "Принять аренду {6AEB1A}$50{FFFFFF}?", "Принять", 0);
        gui.showNoticeAsync(2, 3, 2, 0, -1, "Продажа авто", "Купить за {FF3C34}$500?", "", 0);
        gui.showNoticeAsync(3, 6, 2, 0, -1, "Дом", "Продать дом?", "", 0);
        gui.showNoticeAsync(4, 8, 0, 0, -1, "Зарплата", "{6AEB1A}+$1200", "", 0);
        gui.showNoticeAsync(5, 1, 0, 0, -1, "Подсказка", "Откройте карту", "", 0);
        gui.showNoticeAsync(6, 9, 0, 0, -1, "Штраф", "{FF3C34}-$300", "", 0);
        run(0);
        // Only four fit; the others wait in the queue, latest first.
        assertEquals("[1, 2, 3, 4] [6, 5]", shown());
        GameOverlayTest.screenshotWithPopups(game, "popups-four-shown");

        // Every tap hits slot 0 because each freed slot is refilled from above. Id 1's single
        // button answers 1, id 2's yes answers 1, id 3's no answers 0, and a tap on id 4's body
        // answers 0.
        tap(0, R.id.notification_single_button);
        tap(0, R.id.notification_yes_button);
        tap(0, R.id.notification_no_button);
        tap(0, R.id.notification_root);
        // Queued 6 and 5 took the freed slots, latest first.
        assertEquals("[6, 5, null, null] []", shown());
        // The countdown starts once the popup is laid out; its end answers 100.
        gui.showNoticeAsync(7, 11, 0, 0, 3000, "VIP", "Бонус через 3 секунды", "", 0);
        run(0);
        GameOverlayTest.screenshotWithPopups(game, "popups-countdown");
        // When the 3000 ms countdown ends, id 7 answers 100; removing id 5 and then clearing
        // answer 100 for 5 and for 6.
        run(3000);
        gui.showNotificationAt(5);
        gui.clearNotifications();
        run(0);
        assertEquals(Arrays.asList("onNotificationResponse(1, 1)", "onNotificationResponse(2, 1)",
                "onNotificationResponse(3, 0)", "onNotificationResponse(4, 0)", "onNotificationResponse(7, 100)",
                "onNotificationResponse(5, 100)", "onNotificationResponse(6, 100)"), game.responses);
        assertEquals("[null, null, null, null] []", shown());
    }

    @Test
    public void aFreedSlotMovesThePopupsAboveDownAndTakesTheLatestQueued() {
        for (int id = 1; id <= 6; id++) {
            gui.showNoticeAsync(id, 1, 0, 0, -1, "Уведомление " + id, "", "", 0);
        }
        // Removing id 2 from slot 1 moves 3 and 4 down one slot, and the latest queued popup, 6,
        // fills slot 3.
        gui.showNotificationAt(2);
        run(0);
        assertEquals("[1, 3, 4, 6] [5]", shown());
        for (int slot = 0; slot < 4; slot++) {
            NotificationPopup p = NotificationPopup.slots[slot];
            // Each window's y offset equals slotOffset for the slot it now holds.
            assertEquals(p.slotOffset(slot), ((WindowManager.LayoutParams) p.getPopup().getContentView().getRootView().getLayoutParams()).y);
        }
        // A queued popup dismissed by id leaves the queue without an answer.
        gui.showNotificationAt(5);
        run(0);
        assertEquals("[1, 3, 4, 6] []", shown());
        assertEquals(Arrays.asList("onNotificationResponse(2, 100)"), game.responses);
    }

    static void assertColour(Spanned text, String part, int colour) {
        int start = text.toString().indexOf(part);
        // Fetches the spans that overlap the part; exactly one must cover it.
        ForegroundColorSpan[] spans = text.getSpans(start, start + part.length(), ForegroundColorSpan.class);
        assertEquals(part, 1, spans.length);
        // Alpha is forced to full on both sides, so a bare RGB value such as 0xFF3C34 matches the
        // span colour.
        assertEquals(part, colour | 0xFF000000, spans[0].getForegroundColor() | 0xFF000000);
        // The span must end where the part ends, so a colour runs up to the next code.
        assertEquals(part, start + part.length(), text.getSpanEnd(spans[0]));
    }

    @Test
    public void colourCodesColourTheTextAfterThemAndOtherBracesStay() {
        // {zz} is not a colour code and stays inside the red run, lowercase hex is accepted, the
        // final code with no text after it leaves nothing, and text before any code is white.
        Spanned text = GameOverlay.parseColoredText("Штраф {FF3C34}$300{zz} {ffc700}за {6AEB1A}\nскорость{123456}");
        assertEquals("Штраф $300{zz} за \nскорость", text.toString());
        assertColour(text, "Штраф ", Color.WHITE);
        assertColour(text, "$300{zz} ", 0xFF3C34);
        assertColour(text, "за ", 0xFFC700);
        assertColour(text, "\nскорость", 0x6AEB1A);
        // An unclosed brace is kept as it is.
        assertEquals("{12 без кода", GameOverlay.parseColoredText("{12 без кода").toString());
    }
}
