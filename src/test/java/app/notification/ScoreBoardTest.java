/*
 * Drives the in-game player list through the same calls the engine makes and checks what it shows
 * and what it reports back. Each test starts from openBoard, which opens the board with five
 * players and runs the looper before any assertion. rows reads the adapter's filtered items, while
 * row fetches the laid-out view holder for one position. Replies to the game are read from
 * game.responses in the order they were sent.
 */
package app.notification;

import android.view.View;

import com.rockstargames.gtasa.GTASA;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.scoreboard.ScoreBoardAdapter;
import io.ghyeok.stickyswitch.widget.StickySwitch;
import support.AppTest;

import static app.notification.GameOverlayTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The player list (ScoreBoard.setServerInfo and the player calls the engine makes). */
@Config(qualifiers = GameOverlayTest.SCREEN)
public class ScoreBoardTest extends AppTest {
    GTASA game;
    ScoreBoard board;

    @Before
    public void openBoard() {
        game = GameOverlayTest.startGame();
        board = game.getGUI().getInfoPanel();
        // As the tests show, a second argument of 3 leaves the bonus icon visible, while the
        // reopen test passes 1 and expects it hidden.
        board.setServerInfo(2, 3);
        // The engine sends the local player first (the locked entry), then the others with their colour.
        board.addPlayerAsync("Ivan_Petrov", 0xFF6AEB1A);
        // The ids arrive unordered, but the list sorts them, giving rows [0, 5, 12, 30, 112] with
        // the entry from addPlayerAsync as id 0.
        board.insertPlayerAsync(12, "Anna_Smirnova", 0xFFFFC700);
        board.insertPlayerAsync(112, "Boris_Kid12", 0xFF4FC3F7);
        board.insertPlayerAsync(5, "Player12", 0xFFFF8A65);
        board.insertPlayerAsync(30, "anya", 0xFFFFFFFF);
        run(300);
    }

    /** The ids of the rows the list shows, top first. */
    List<Integer> rows() {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < board.adapter.getItemCount(); i++) {
            // Reads the adapter's items rather than the RecyclerView's children, so the result
            // follows the search filter even for rows that are not laid out.
            ids.add(board.adapter.items.get(i).getId());
        }
        return ids;
    }

    ScoreBoardAdapter.ScoreBoardViewHolder row(int position) {
        // Runs pending looper work first, because a holder exists only once the RecyclerView has
        // laid out, and findViewHolderForAdapterPosition returns null until then.
        run(0);
        return (ScoreBoardAdapter.ScoreBoardViewHolder) board.recyclerView.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void boardShowsServerAndPlayersAndClosesWithTheTappedPlayer() {
        board.updatePlayerAsync(12, 15, 48);
        board.setPlayerNameAsync(5, "Oleg_Ivanov");
        // Inserting an id that is already listed replaces its name instead of adding a second row,
        // so id 30 appears once.
        board.insertPlayerAsync(30, "Anya_Belova", 0xFFFFFFFF);
        // Player 5 is removed after its rename, so it is absent from the rows and the count drops
        // to 4.
        board.removePlayerOnUiThread(5, false);
        run(300);
        assertEquals("MIRA", board.serverNameView.getText().toString());
        assertEquals(View.VISIBLE, board.bonusIconView.getVisibility());
        assertEquals("4", board.playersView.getText().toString());
        assertEquals("[0, 12, 30, 112]", rows().toString());
        assertEquals("Ivan_Petrov", row(0).nameView.getText().toString());
        // Row 1 is id 12, so its level and ping come from the updatePlayerAsync(12, 15, 48) call
        // above.
        assertEquals("15 48", row(1).levelView.getText() + " " + row(1).pingView.getText());
        assertEquals("Anya_Belova", row(2).nameView.getText().toString());
        screenshot(game, "scoreboard");

        // Tapping a player closes the board and reports that player's id; run(600) gives the
        // closing time to finish before the detach checks.
        row(1).itemView.performClick();
        run(600);
        assertEquals("[onScoreBoardClosed(12)]", game.responses.toString());
        assertFalse(board.isAttached());
        assertEquals(0, game.getGUI().getUiLayout().getChildCount());
    }

    @Test
    public void searchMatchesNamesAndIdDigitsEachPlayerOnce() {
        board.nameInput.setText("12");
        // "12" matches id 5 by name, id 12 by its id digits and id 112 by both name and id, and id
        // 112 still yields only one row.
        assertEquals("[5, 12, 112]", rows().toString());
        screenshot(game, "scoreboard-search");
        board.nameInput.setText("AN");
        // Matching ignores case: "AN" finds the three names that contain "an" in any case.
        assertEquals("[0, 12, 30]", rows().toString());
        // Characters the game cannot show are dropped from the box and the search.
        board.nameInput.setText("an✓");
        assertEquals("an", board.nameInput.getText().toString());
        assertEquals("[0, 12, 30]", rows().toString());
        board.nameInput.setText("");
        // An empty query restores every player in id order.
        assertEquals("[0, 5, 12, 30, 112]", rows().toString());
    }

    @Test
    public void boardReopenedAfterASearchShowsPlayersAddedLater() {
        board.nameInput.setText("anna");
        // The query is still set when the board closes, yet the reopened board below must show
        // every player.
        board.closeScoreBoardDefault();
        run(600);
        board.setServerInfo(2, 1);
        run(300);
        board.insertPlayerAsync(7, "Oleg_Ivanov", 0xFFFF8A65);
        run(300);
        assertEquals(View.INVISIBLE, board.bonusIconView.getVisibility());
        // Six rows are the five players from openBoard plus id 7, so the old "anna" filter no
        // longer applies.
        assertEquals(6, board.recyclerView.getChildCount());
    }

    @Test
    public void voiceSwitchReportsOrSpringsBackWhileOwnVoiceIsOff() {
        // Row 1 holds id 5 in the sorted list.
        StickySwitch player5 = row(1).switchView;
        player5.performClick();
        assertEquals("[onScoreBoardVoiceSwitch(5, false)]", game.responses.toString());

        board.setPlayerFlagAsync(-1, false);
        // Fetched again because row runs the looper, which applies the flag change and may rebind
        // the row.
        player5 = row(1).switchView;
        player5.performClick();
        // With own voice off, the tap sends nothing to the game and the switch returns to its
        // right-hand position.
        assertEquals(StickySwitch.Direction.RIGHT, directionOf(player5));
        screenshot(game, "scoreboard-own-voice-off");
        row(0).switchView.performClick();
        // The own row still reports, with id -1 and the switch's new state.
        assertEquals("[onScoreBoardVoiceSwitch(5, false), onScoreBoardVoiceSwitch(-1, true)]", game.responses.toString());
        // With no players listed there is no own entry whose voice could be off.
        board.playerList.clear();
        assertTrue(board.isFirstPlayerActive());
    }

    static StickySwitch.Direction directionOf(StickySwitch view) {
        try {
            // The private field is read by reflection, and a failed lookup surfaces as an
            // AssertionError rather than a checked exception.
            java.lang.reflect.Field field = StickySwitch.class.getDeclaredField("direction");
            field.setAccessible(true);
            return (StickySwitch.Direction) field.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
