/*
 * Exercises the home screen's tabs, the checks made on play, reinstall, log sharing and the help
 * list against the backend. startHome installs the game files if they are absent, marks the user
 * as returning so start-up goes straight home, and grants storage. Other activity tests reuse its
 * static helpers. Tests read outcomes from the started intent, the settings ini, Prefs, and
 * dialogs or toasts.
 */
package com.welrovan.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rockstargames.gtasa.GTASA;
import com.rockstargames.sampnew.R;

import org.ini4j.Wini;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import app.config.LauncherConfig;
import app.fragments.DonateFragment;
import app.fragments.ServersFragment;
import app.fragments.SettingsTabsFragment;
import app.prefs.Prefs;
import support.AppTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends AppTest {

    public static File gameFile(String path) {
        // Every game path sits under the game data folder's files directory; for example,
        // "data/gta.dat" becomes <data>/files/data/gta.dat.
        return new File(LauncherConfig.getGameDataPath() + "/files/" + path);
    }

    /** Lays the game folder out as an install leaves it: folders, listed files, the settings ini. */
    public static void installGameFiles() throws Exception {
        for (String dir : new String[]{"anim", "audio", "data", "models", "texdb", "SAMP"}) {
            gameFile(dir).mkdirs();
        }
        for (String file : new String[]{"data/gta.dat", "data/handling.cfg", "models/vehicles.txt"}) {
            // Files.copy fails when the target already exists, so this may run only once per test;
            // startHome calls it only when the ini is absent.
            Files.copy(new File("stubs/backend/files/" + file).toPath(), gameFile(file).toPath());
        }
        Files.copy(new File("stubs/backend/settings/samp_settings.ini").toPath(), ini().toPath());
    }

    public static File ini() {
        return gameFile("SAMP/samp_settings.ini");
    }

    /** Starts the launcher against the backend with the game installed and opens the home screen it leads to. */
    public static HomeActivity startHome(int callClient) throws Exception {
        if (!ini().exists()) {
            installGameFiles();
        }
        // A returning user: the files were checked and the welcome message was read.
        new Prefs().putInt(context(), "check_state", 1);
        new Prefs().putInt(context(), "last_msg_id", 1);
        // With both prefs set, the start-up screen must lead straight to HomeActivity, as the next
        // line asserts.
        Intent intent = nextScreen(SplashActivityTest.startSplash());
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        // A callClient of 1 opens the settings tab instead of the servers tab, as the first test
        // shows.
        intent.putExtra("call_client", callClient);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result 0 is PERMISSION_GRANTED, delivered by hand since no user answers the request
        // in a test.
        home.onRequestPermissionsResult(LauncherConfig.storageRequestCode, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        // Idles the main looper so that work posted after the grant has run before the test
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    static MaterialDialog dialog(String title) {
        // Polls until the newest dialog is a MaterialDialog that is showing and has this title,
        // since dialogs may appear only after background work.
        waitFor("the dialog " + title, () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && title.contentEquals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText()));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    public static void tap(Activity activity, int id) {
        // Idling first applies pending fragment transactions so the view exists; idling afterwards
        // lets the work the click posted finish.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Fragment tab(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** Types the nickname on the settings tab, as a user does, and taps play on the servers tab. */
    static Intent play(HomeActivity home, String nick) {
        // The nickname field lives on the settings tab, so that tab is opened before typing.
        tap(home, R.id.settingsFragment);
        ((EditText) home.findViewById(R.id.etYourNickName)).setText(nick);
        tap(home, R.id.rlPlay);
        tap(home, R.id.btnPlay);
        // Returns null when play started nothing, for example when a dialog was shown instead.
        return started(home);
    }

    static void assertStarted(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void bottomBarSwitchesTabsAndCallClientOpensSettings() throws Exception {
        HomeActivity home = startHome(0);
        assertTrue(tab(home) instanceof ServersFragment);
        tap(home, R.id.settingsFragment);
        assertTrue(tab(home) instanceof SettingsTabsFragment);
        screenshot(home, "home-tab-settings");
        tap(home, R.id.shoppingFragment);
        assertTrue(tab(home) instanceof DonateFragment);
        screenshot(home, "home-tab-shop");
        tap(home, R.id.rlPlay);
        assertTrue(tab(home) instanceof ServersFragment);
        // startHome runs start-up again, and with call_client 1 the first tab is settings.
        assertTrue(tab(startHome(1)) instanceof SettingsTabsFragment);
    }

    @Test
    public void playWritesServerStartsGameAndRemembersNickname() throws Exception {
        HomeActivity home = startHome(0);
        Intent game = play(home, "Abcdefghij_Klmnopqrs");
        assertStarted(GTASA.class, game);
        // hasExtra proves each extra is present, and reading with a default of true proves its
        // stored value is false.
        for (String extra : new String[]{"hasMods", "newStorage", "isZTE", "hasConnectCam"}) {
            assertTrue(extra, game.hasExtra(extra));
            assertFalse(extra, game.getBooleanExtra(extra, true));
        }
        // Play writes the chosen server's id into the ini before starting the game.
        assertEquals("1", new Wini(ini()).get("samp", "serverid"));
        assertTrue(home.isFinishing());
        home.initServerList();
        // The typed nickname was kept, as the list that initServerList rebuilds shows.
        assertEquals("[Abcdefghij_Klmnopqrs]", home.getServerNames().toString());
    }

    @Test
    public void nicknameOutside3To20CharactersLeadsToSettings() throws Exception {
        HomeActivity home = startHome(0);
        // Two and twenty-one characters lie just outside the accepted range of 3 to 20.
        for (String nick : new String[]{"ab", "Abcdefghij_Klmnopqrst"}) {
            assertNull(play(home, nick));
            MaterialDialog dialog = dialog("Неправильно указан ник-нейм!");
            screenshot(dialog.getWindow().getDecorView(), "home-play-bad-nickname");
            // Confirming the dialog switches to the settings tab so the nickname can be corrected
            // there.
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(tab(home) instanceof SettingsTabsFragment);
        }
        // Three characters, the lower bound, are accepted.
        assertStarted(GTASA.class, play(home, "Abc"));
    }

    @Test
    public void missingOrWrongSizeFileLeadsToRepair() throws Exception {
        // This runs before startHome, which then skips installing because the ini already exists.
        installGameFiles();
        // handling.cfg gets the wrong size and vehicles.txt goes missing, while gta.dat keeps its
        // copied contents.
        Files.write(gameFile("data/handling.cfg").toPath(), new byte[10]);
        assertTrue(gameFile("models/vehicles.txt").delete());
        assertStarted(InstallActivity.class, play(startHome(0), "Sample_Nick"));
        // The wrong-size file is deleted before the repair downloads it again.
        assertFalse(gameFile("data/handling.cfg").exists());
        assertEquals("[false, true, true]", Arrays.toString(LauncherConfig.skinEnabled));
        assertEquals(3, LauncherConfig.retryCount);
    }

    @Test
    public void winterWarningNeedsWinterModeIniFlagAndMods() throws Exception {
        installGameFiles();
        try (RandomAccessFile img = new RandomAccessFile(gameFile("texdb/gta3.img"), "rw")) {
            // A one-byte gta3.img is enough for the launcher to report mods, as the hasMods extra
            // confirms later.
            img.setLength(1);
        }
        LauncherConfig.winterMode = true;
        HomeActivity home = startHome(0);
        // The warning stops play, so no screen starts yet.
        assertNull(play(home, "Sample_Nick"));
        MaterialDialog warning = dialog("Предупреждение");
        screenshot(warning.getWindow().getDecorView(), "home-winter-warning");
        warning.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the warning still starts the game, now with hasMods true.
        assertTrue(nextScreen(home).getBooleanExtra("hasMods", false));

        Wini ini = new Wini(ini());
        ini.put("game", "winter_mode", false);
        ini.store();
        // startHome reuses the edited ini, and with its winter flag off the game starts without
        // the warning.
        assertStarted(GTASA.class, play(startHome(0), "Sample_Nick"));
    }

    @Test
    public void storedNicknameGoesToIniElseIsTakenFromIt() throws Exception {
        installGameFiles();
        Wini ini = new Wini(ini());
        ini.put("samp", "nick", "Max_Walker");
        ini.store();
        startHome(0);
        // With no nickname stored, start-up copies the ini's nick into Prefs.
        assertEquals("Max_Walker", new Prefs().getString(context(), "nickname"));

        new Prefs().putString(context(), "nickname", "Sample_Nick");
        startHome(0);
        // Once Prefs holds a nickname, that value wins and is written into the ini.
        assertEquals("Sample_Nick", new Wini(ini()).get("samp", "nick"));
    }

    @Test
    public void reinstallDeletesGameFoldersAndRestartsAtSplash() throws Exception {
        HomeActivity home = startHome(0);
        tap(home, R.id.settingsFragment);
        tap(home, R.id.btnReInstallGame);
        MaterialDialog ask = dialog("Переустановить игру?");
        screenshot(ask.getWindow().getDecorView(), "home-reinstall");
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        screenshot(dialog("Удаление файлов игры").getWindow().getDecorView(), "home-reinstall-progress");
        // Once both data folders are deleted, the app starts again at the splash screen.
        assertStarted(SplashActivity.class, nextScreen(home));
        assertFalse(new File(LauncherConfig.getSampDataPath()).exists());
        assertFalse(new File(LauncherConfig.getOwnStoragePath()).exists());
    }

    @Test
    public void shareLogsOffersExistingLogsOrSaysNone() throws Exception {
        HomeActivity home = startHome(0);
        // Deleted so that no log exists for the no-logs case.
        SplashActivity.getLogFile().delete();
        tap(home, R.id.settingsFragment);
        View share = home.findViewById(R.id.btnShareLogs);
        // Scrolls the button into view, only so that the screenshot shows it.
        share.requestRectangleOnScreen(new Rect(0, 0, share.getWidth(), share.getHeight()), true);
        screenshot(home, "home-settings-share-logs");
        tap(home, R.id.btnShareLogs);
        assertEquals("Логи не найдены!", ShadowToast.getTextOfLatestToast());
        // No share sheet starts when there is nothing to share.
        assertNull(started(home));

        Files.write(gameFile("SAMP/samp_log.txt").toPath(), "log".getBytes());
        tap(home, R.id.btnShareLogs);
        Intent chooser = nextScreen(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose stream list holds the log's content URI.
        ArrayList<Uri> logs = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, logs.size());
        // Reading through the content resolver proves that the URI resolves to the log just
        // written.
        assertEquals("log", new String(home.getContentResolver().openInputStream(logs.get(0)).readAllBytes()));
    }

    @Test
    public void helpListIsShownAndItemButtonOpensItsUrl() throws Exception {
        HomeActivity home = startHome(0);
        tap(home, R.id.settingsFragment);
        tap(home, R.id.buttonQuestion2);
        RecyclerView list = home.findViewById(R.id.rvHelpFragment);
        // The backend's help data yields two entries, and waitFor covers the asynchronous load.
        waitFor("the help list", () -> list.getChildCount() == 2);
        assertEquals(View.GONE, home.findViewById(R.id.pbHelpFragment).getVisibility());
        screenshot(home, "help");
        // The second entry carries no link, so its button is gone.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.tvButton).getVisibility());
        TextView button = list.getChildAt(0).findViewById(R.id.tvButton);
        assertEquals("Открыть сайт", button.getText().toString());
        button.performClick();
        // The first entry's button opens the address that entry carries.
        assertEquals("https://example.org/start", started(home).getData().toString());
    }

    @Test
    public void helpWithoutUrlOrWithAFailedRequestShowsTheErrorToast() throws Exception {
        HomeActivity home = startHome(0);
        // With no URL, the error shows at once and the progress bar stays visible.
        LauncherConfig.helpApiUrl = null;
        tap(home, R.id.settingsFragment);
        tap(home, R.id.buttonQuestion2);
        assertEquals("Произошла ошибка при загрузке данных...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, home.findViewById(R.id.pbHelpFragment).getVisibility());
        screenshot(home, "help-no-url");

        // Back leaves the help screen, so the next tap on the help button opens it afresh.
        home.onBackPressed();
        // Cleared so that the wait below sees only the toast from this second attempt.
        ShadowToast.reset();
        // The backend does not serve this path, so the request fails.
        LauncherConfig.helpApiUrl = "api_launcher/missing.json";
        tap(home, R.id.buttonQuestion2);
        waitFor("the error toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Произошла ошибка при загрузке данных...", ShadowToast.getTextOfLatestToast());
        // After a failed request the progress bar is hidden, unlike in the no-URL case.
        assertEquals(View.GONE, home.findViewById(R.id.pbHelpFragment).getVisibility());
        screenshot(home, "help-failed");
    }
}
