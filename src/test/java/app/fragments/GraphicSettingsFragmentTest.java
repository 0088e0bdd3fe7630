/*
 * Drives the settings screen's second tab, which SettingsTabsFragment fills with
 * GraphicSettingsFragment, and checks what each control writes to the settings ini and to Prefs.
 * The SeekBars are moved with arrow keys, so their listeners see user changes. The checkboxes and
 * their labels are tapped, and the graphics and texture rows go through their warning dialog and
 * then the options dialog. Helpers such as ini, tap, dialog, show and showTab come from
 * SettingsFragmentTest.
 */
package app.fragments;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rockstargames.sampnew.R;
import com.welrovan.activity.HomeActivity;

import org.ini4j.Wini;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.prefs.Prefs;
import support.AppTest;

import static app.fragments.SettingsFragmentTest.*;
import static org.junit.Assert.*;

public class GraphicSettingsFragmentTest extends AppTest {

    @org.junit.Before
    public void emptyStorage() throws Exception {
        // Each test starts from fresh game data, so the ini holds only the defaults written at
        // startup.
        freshGameData();
    }

    static HomeActivity openOther() throws Exception {
        HomeActivity home = openSettings();
        // Tab index 1 is the second tab, "Прочее", added second in setupTabs.
        showTab(home, 1);
        return home;
    }

    /** The user's arrow key on a bar: one step, told to the listener as from the user. */
    static void press(SeekBar bar, int keyCode) {
        bar.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idle();
    }

    @Test
    public void barsShowTheStoredValuesAndSaveWhatIsSetWithTheirOffsets() throws Exception {
        Wini old = new Wini(settingsIni()); // an old chat page size of 5
        old.put("gui", "pagesize", 5);
        old.store();
        HomeActivity home = openOther();
        SeekBar chat = home.findViewById(R.id.sbChat);
        SeekBar fps = home.findViewById(R.id.sbFps);
        // A stored page size of 5 is raised to 8 and written back, and the bar shows progress 0,
        // so 8 is the lowest page size the bar offers.
        assertEquals("8", ini("gui", "pagesize"));
        assertEquals(0, chat.getProgress());
        // fps_limit is the progress plus 30: 60 shows as 30.
        assertEquals(30, fps.getProgress()); // fps_limit 60
        show(home, "other-bars");

        press(fps, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(29, fps.getProgress());
        // One step left gives progress 29, which is saved as 29 + 30 = 59.
        assertEquals("59", ini("game", "fps_limit"));
        press(chat, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, chat.getProgress());
        // One step right from 0 gives progress 1, which is saved as 1 + 8 = 9.
        assertEquals("9", ini("gui", "pagesize"));
    }

    @Test
    public void checkboxesAndTheirLabelsSaveToIniAndPrefs() throws Exception {
        HomeActivity home = openOther();
        int[] taps = {R.id.cbTimestamp, R.id.tvStandartRadar, R.id.cbStandartHUD, R.id.tvStandartWidgets};
        String[] keys = {"gui/timestamp", "game/use_standart_radar", "game/use_standart_hud", "game/use_standart_widgets"};
        for (int i = 0; i < taps.length; i++) {
            home.findViewById(taps[i]).performClick();
            // Splits "section/key" into the ini section and key and uses the full pair as the
            // failure message.
            assertEquals(keys[i], "true", ini(keys[i].split("/")[0], keys[i].split("/")[1]));
        }

        View dependent = home.findViewById(R.id.llHideAlertBar);
        // Fullscreen starts off in fresh data, so its dependent row is hidden.
        assertEquals(View.GONE, dependent.getVisibility());
        home.findViewById(R.id.tvFullscreen).performClick();
        assertEquals(View.VISIBLE, dependent.getVisibility());
        home.findViewById(R.id.cbHideAlertBar).performClick();
        assertTrue(new Prefs().getBoolean(home, "bFullScreen"));
        assertTrue(new Prefs().getBoolean(home, "bHideAlertBar"));
        show(home, "other-checkboxes");

        home.findViewById(R.id.cbFullscreen).performClick();
        assertEquals(View.GONE, dependent.getVisibility());
        // Turning fullscreen off also clears the dependent box and its pref, not only the row's
        // visibility.
        assertFalse(((CheckBox) home.findViewById(R.id.cbHideAlertBar)).isChecked());
        assertFalse(new Prefs().getBoolean(home, "bFullScreen"));
        assertFalse(new Prefs().getBoolean(home, "bHideAlertBar"));
    }

    @Test
    public void graphicsAndTextureRowsWarnWhenLeavingOffThenSaveTheChoice() throws Exception {
        HomeActivity home = openOther();
        home.findViewById(R.id.rlIncreaseGraphicSpinner).performClick();
        idle();
        // Graphics start at off, so the first dialog is the warning, and the options dialog opens
        // only after tapping through it.
        screenshot(dialog().getWindow().getDecorView(), "other-graphics-warning");
        tap(dialog());
        Dialog options = ShadowDialog.getLatestDialog();
        screenshot(options.getWindow().getDecorView(), "other-graphics-options");
        options.findViewById(R.id.tvIncreaseGraphicDetail).performClick();
        idle();
        tap(dialog()); // "Включить"
        assertEquals("1", ini("game", "increase_graph_lvl"));
        assertEquals(home.getString(R.string.increase_graphic_detail),
                ((TextView) home.findViewById(R.id.tvIncreaseGraphic)).getText().toString());
        home.findViewById(R.id.rlIncreaseGraphicSpinner).performClick(); // not off: no warning
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvIncreaseGraphicOff).performClick();
        idle();
        assertEquals("0", ini("game", "increase_graph_lvl"));

        home.findViewById(R.id.rlPreloadTexSpinner).performClick();
        idle();
        tap(dialog());
        options = ShadowDialog.getLatestDialog();
        // The texture picker shares the options layout but hides the graphics entries.
        assertEquals(View.GONE, options.findViewById(R.id.llIncreaseGraphic).getVisibility());
        options.findViewById(R.id.tvPreloadTexServerAndRadar).performClick();
        idle();
        tap(dialog());
        assertEquals("3", ini("game", "preload_textures"));
        assertEquals(home.getString(R.string.preload_tex_server_and_radar),
                ((TextView) home.findViewById(R.id.tvPreloadTex)).getText().toString());
        View rows = (View) home.findViewById(R.id.rlPreloadTexSpinner).getParent();
        ((View) rows.getParent()).scrollTo(0, rows.getHeight());
        show(home, "other-choices-saved");
    }
}
