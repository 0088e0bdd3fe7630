/*
 * Robolectric tests cover the launcher's settings tab, which writes its choices both to
 * preferences and to the game's samp_settings.ini. Before each test a stub ini is copied into the
 * game data folder. startHome loads the stub launcher config into LauncherConfig's static links,
 * grants storage and audio permissions, and starts HomeActivity as if the storage request had been
 * granted. Helpers open the settings tab, press dialog buttons, switch pager tabs and reread ini
 * values from disk after each action. The tests cover the first-visit tip, nickname filtering and
 * history, reset, link rows and the winter tab.
 */
package app.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.rockstargames.sampnew.R;
import com.welrovan.activity.HomeActivity;
import com.welrovan.network.models.ConfigModel;

import org.ini4j.Ini;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.time.Duration;

import app.config.LauncherConfig;
import app.prefs.Prefs;
import support.AppTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingsFragmentTest extends AppTest {

    /**
     * Path of the ini the settings screen edits, under LauncherConfig's game data path; every
     * helper rebuilds it, so it follows that path.
     */
    static File settingsIni() {
        return new File(LauncherConfig.getGameDataPath() + "/files/SAMP/samp_settings.ini");
    }

    /** A new process (no ini loaded yet) and the downloaded settings ini in the game data folder. */
    static void freshGameData() throws Exception {
        // Files.copy without options fails when the target already exists, so this must run once
        // per test, on storage that lacks the ini.
        settingsIni().getParentFile().mkdirs();
        Files.copy(new File("stubs/backend/settings/samp_settings.ini").toPath(), settingsIni().toPath());
    }

    /** The links SplashActivity takes from the config, then the home screen with storage granted. */
    static HomeActivity startHome(Intent intent) throws Exception {
        // The stub config is parsed with Gson, and each link is copied into LauncherConfig's
        // static fields, which the home screen and settings rows read.
        ConfigModel config = new Gson().fromJson(new FileReader("stubs/backend/api_launcher/finlinefor.json"), ConfigModel.class);
        LauncherConfig.newsApiUrl = config.getUrlNews();
        LauncherConfig.onlineApiUrl = config.getUrlOnlineApi();
        LauncherConfig.donateApiUrl = config.getUrlDonateApi();
        LauncherConfig.siteUrl = config.getUrlSite();
        LauncherConfig.vkUrl = config.getUrlVk();
        LauncherConfig.youtubeUrl = config.getUrlYoutube();
        LauncherConfig.telegramUrl = config.getUrlTelegram();
        // Both permissions are granted before the activity starts so its own permission checks
        // pass.
        shadowOf((android.app.Application) context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // A null intent starts the home screen normally; the reset test passes the intent the
        // activity launched as it finished.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Result 0 is PackageManager.PERMISSION_GRANTED, so replaying the storage answer lets the
        // activity carry on as after a real grant.
        home.onRequestPermissionsResult(LauncherConfig.storageRequestCode, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        idle();
        shadowOf(home).clearNextStartedActivities(); // the permission requests
        return home;
    }

    /** Home screen, then its settings tab, the first-visit tip closed. */
    static HomeActivity openSettings() throws Exception {
        HomeActivity home = startHome(null);
        home.binding.settingsFragment.performClick();
        idle();
        // The first-visit tip is the latest dialog after the tab opens; closing it leaves the tab
        // free for taps.
        ShadowDialog.getLatestDialog().dismiss();
        return home;
    }

    static void idle() {
        // One simulated second covers posted work and short animations on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Screenshot with drawables at their end state (the check-mark animation does not run here). */
    static void show(android.app.Activity activity, String name) {
        idle();
        activity.getWindow().getDecorView().jumpDrawablesToCurrentState();
        screenshot(activity, name);
    }

    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Presses the dialog's positive button, then idles so the dismissal and whatever it triggers
     * have run.
     */
    static void tap(Dialog dialog) {
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /**
     * Switching the pager page needs an idle before the new page's views can be found.
     */
    static void showTab(HomeActivity home, int tab) {
        ((ViewPager) home.findViewById(R.id.vpMain)).setCurrentItem(tab);
        idle();
    }

    static String ini(String section, String option) throws Exception {
        // Parses the file on disk on every call, so the value shows what the screen has already
        // written.
        return new Ini(settingsIni()).get(section, option);
    }

    @Before
    public void emptyStorage() throws Exception {
        freshGameData();
    }

    @Test
    public void settingsTabShowsClientAndOtherTabsAndTheTipOnlyOnce() throws Exception {
        HomeActivity home = startHome(null);
        home.binding.settingsFragment.performClick();
        idle();
        // The tip appears on the first visit to the tab.
        MaterialDialog tip = dialog();
        assertEquals("Добро пожаловать в настройки!", tip.getTitleView().getText().toString());
        show(home, "settings-tabs");
        screenshot(tip.getWindow().getDecorView(), "settings-tip");
        tap(tip);
        // Two tabs here; the winter test expects a third one at index 2 once
        // LauncherConfig.winterMode is set.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.vpMain)).getAdapter().getCount());

        home.binding.shoppingFragment.performClick();
        idle();
        home.binding.settingsFragment.performClick();
        idle();
        // After leaving and returning, the latest dialog is still the dismissed tip, so the second
        // visit created no new tip.
        assertTrue(dialog() == tip && !tip.isShowing());
    }

    @Test
    public void typedNicknameKeepsOnlyAllowedCharactersAndIsSaved() throws Exception {
        HomeActivity home = openSettings();
        EditText nick = home.findViewById(R.id.etYourNickName);
        // The field's filter drops '#' and the Cyrillic letters and keeps Latin letters, the
        // underscore, digits and brackets, which leaves Ivan_[1]; that result goes to both
        // preferences and the ini.
        nick.setText("Ivan#_Пётр[1]");
        show(home, "settings-nickname");
        assertEquals("Ivan_[1]", nick.getText().toString());
        assertEquals("Ivan_[1]", new Prefs().getString(home, "nickname"));
        assertEquals("Ivan_[1]", ini("samp", "nick"));
    }

    @Test
    public void nameHistoryListsPastNamesAndFillsTheField() throws Exception {
        HomeActivity home = openSettings();
        home.findViewById(R.id.btnNameHistory).performClick();
        // With no recorded names, the button shows a toast instead of a list.
        assertEquals("Пусто!", ShadowToast.getTextOfLatestToast());

        HomeActivity.serverList.addName("Old_Name", 1); // as games started under two names leave them
        HomeActivity.serverList.addName("New_Name", 2);
        home.findViewById(R.id.btnNameHistory).performClick();
        idle();
        screenshot(dialog().getWindow().getDecorView(), "settings-name-history");
        // The history lists the later name first, so position 1 is Old_Name; picking it fills the
        // field and writes the ini just as typing does.
        assertEquals(2, dialog().getItems().size());
        dialog().getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals("Old_Name", ((EditText) home.findViewById(R.id.etYourNickName)).getText().toString());
        assertEquals("Old_Name", ini("samp", "nick"));
    }

    @Test
    public void resetRestoresTheSettingFilesAndReopensSettings() throws Exception {
        HomeActivity home = openSettings();
        ((EditText) home.findViewById(R.id.etYourNickName)).setText("Some_Name");
        // A one-byte telemetry file is planted so the reset's deletion can be checked.
        File telemetry = new File(LauncherConfig.getGameDataPath() + "/files/gtasatelem.set");
        Files.write(telemetry.toPath(), new byte[]{1});
        // Reset deletes that file, clears the nick in the ini, leaves gta_sa.set in place, and
        // finishes the activity after starting a new one.
        home.findViewById(R.id.btnResetSettings).performClick();
        assertEquals("Настройки успешно сброшены", ShadowToast.getTextOfLatestToast());
        assertFalse(telemetry.exists());
        assertEquals("", ini("samp", "nick"));
        assertTrue(new File(LauncherConfig.getGameDataPath() + "/files/gta_sa.set").exists());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertTrue(home.isFinishing());

        // Starting from the intent the reset launched puts the settings tabs straight into the
        // fragment container.
        HomeActivity reopened = startHome(next);
        assertTrue(reopened.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof SettingsTabsFragment);
        show(reopened, "settings-after-reset");
    }

    @Test
    public void linkRowsOpenTheirUrlsAndButtonsReachHome() throws Exception {
        HomeActivity home = openSettings();
        int[] rows = {R.id.rlServer, R.id.rlVk, R.id.rlYoutube, R.id.rlTelegram};
        String[] labels = {"Сайт", "ВКонтакте", "YouTube", "Telegram"};
        // The site row's URL is the bare base address; the trailing slash is stripped from each
        // started URI so all four compare the same way.
        String[] urls = {"", "/vk", "/youtube", "/telegram"};
        for (int i = 0; i < rows.length; i++) {
            android.view.ViewGroup row = home.findViewById(rows[i]);
            assertEquals(labels[i], ((TextView) row.getChildAt(0)).getText().toString());
            row.performClick();
            assertEquals("https://example.org" + urls[i], shadowOf(home).getNextStartedActivity().getDataString().replaceAll("/$", ""));
        }

        home.findViewById(R.id.btnShareLogs).performClick();
        // With no log files present, sharing shows a toast.
        assertEquals("Логи не найдены!", ShadowToast.getTextOfLatestToast());

        home.findViewById(R.id.btnReInstallGame).performClick();
        idle();
        assertEquals("Переустановить игру?", dialog().getTitleView().getText().toString());
        screenshot(dialog().getWindow().getDecorView(), "settings-reinstall");
    }

    @Test
    public void winterTabShowsAndSavesWinterModeAndSnowLevel() throws Exception {
        // Winter mode adds a third settings tab at index 2.
        LauncherConfig.winterMode = true;
        HomeActivity home = openSettings();
        assertEquals("Зима", ((ViewPager) home.findViewById(R.id.vpMain)).getAdapter().getPageTitle(2));
        showTab(home, 2);
        CheckBox winter = home.findViewById(R.id.cbWinterMode);
        TextView snow = home.findViewById(R.id.tvSnow);
        // The stub ini gives winter mode on and medium snow.
        assertTrue(winter.isChecked());
        assertEquals(home.getString(R.string.snow_medium), snow.getText().toString());
        show(home, "winter-tab");

        // Tapping the label toggles the checkbox and writes false to the game section at once.
        home.findViewById(R.id.tvWinterMode).performClick();
        assertFalse(winter.isChecked());
        assertEquals("false", ini("game", "winter_mode"));
        home.findViewById(R.id.rlSnowSpinner).performClick();
        idle();
        Dialog options = ShadowDialog.getLatestDialog();
        // The snow options dialog has its graphics section hidden.
        assertEquals(View.GONE, options.findViewById(R.id.llIncreaseGraphic).getVisibility());
        screenshot(options.getWindow().getDecorView(), "winter-snow-options");
        // Hard snow is stored as 3, and the spinner label follows.
        options.findViewById(R.id.tvSnowHard).performClick();
        idle();
        assertEquals("3", ini("game", "winter_mode_snow"));
        assertEquals(home.getString(R.string.snow_hard), snow.getText().toString());
        show(home, "winter-saved");
    }
}
