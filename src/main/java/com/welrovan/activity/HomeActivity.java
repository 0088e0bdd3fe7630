/*
 * Runs the launcher's home screen. Once storage access is available, it wires three tabs that swap
 * fragments in one container and reconciles the player nickname between preferences and the game's
 * INI settings file. It also decides how to launch the game once a server is picked. selectServer
 * checks the nickname, writes the chosen server to the INI and checks per-item data files against
 * expected sizes, then hands off to connectToServer. That method may send the user to an install
 * screen, show a mod warning, or call startGame. State is shared through static LauncherConfig
 * fields, the static settingsIni and serverList, and the progressDialog used by the reinstall
 * flow.
 */
package com.welrovan.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import app.api.ApiProvider;
import app.config.HistoryEntry;
import app.config.LauncherConfig;
import app.config.NameHistory;
import app.fragments.DonateFragment;
import app.fragments.HelpFragment;
import app.fragments.NewsPagerFragment;
import app.fragments.ServersFragment;
import app.fragments.SettingsTabsFragment;
import app.prefs.Prefs;
import app.binding.ActivityHomeBinding;
import com.rockstargames.gtasa.GTASA;
import com.rockstargames.sampnew.R;
import app.cache.FileCache;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.ini4j.Ini;
import org.ini4j.Wini;

import pub.devrel.easypermissions.EasyPermissions;

public class HomeActivity extends AppCompatActivity {

    /**
     * Parsed INI shared by all instances. It stays null until loadIniSettings finds the file with
     * storage permission, and while it is null the setIni methods do nothing and getIniString
     * returns null.
     */
    public static Ini settingsIni;
    public ActivityHomeBinding binding;

    /**
     * Holds the indeterminate dialog from showDeleteFilesDialog so the cleanup thread in
     * clearCacheAndStartSplash can dismiss it through the static accessors.
     */
    public MaterialDialog progressDialog = null;
    /**
     * Nickname and server history loaded by initServerList. startGame appends to it and saves it,
     * so it must be initialized before any launch.
     */
    public static NameHistory serverList;
    /**
     * Pairs a path relative to the game data directory with the exact byte length
     * areGameFilesReady expects there.
     */
    public class GameFile {
        public String name;
        public long size;
        public GameFile(String _name, long _size) {
            name = _name;
            size = _size;
        }
        public String getName() {
            return name;
        }
        public long getSize() {
            return size;
        }
    }

    /**
     * Reference sizes for the texture database files. A present file whose length differs from its
     * entry counts as modified data, while an absent one is not checked.
     */
    public final GameFile[] gameFiles = {
            new GameFile("files/texdb/gta3.img", 283523072L),
            new GameFile("files/texdb/gta3/gta3.dxt.dat", 185311596L),
            new GameFile("files/texdb/gta3/gta3.dxt.tmb", 525340L),
            new GameFile("files/texdb/gta3/gta3.dxt.toc", 49784L),
            new GameFile("files/texdb/gta3/gta3.etc.dat", 185725552L),
            new GameFile("files/texdb/gta3/gta3.etc.tmb", 575452L),
            new GameFile("files/texdb/gta3/gta3.etc.toc", 49784L),
            new GameFile("files/texdb/gta3/gta3.pvr.dat", 115205762L),
            new GameFile("files/texdb/gta3/gta3.pvr.tmb", 794396L),
            new GameFile("files/texdb/gta3/gta3.pvr.toc", 49784L)};

    /**
     * On API 23 and above the main screen is not built here; it waits for
     * onRequestPermissionsResult with storageRequestCode. Below 23, permissions are granted at
     * install time, so the screen is set up directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        binding = ActivityHomeBinding.inflate(getLayoutInflater());
        // The binding's root replaces the layout set just before, so the views that
        // setupMainScreen finds come from the binding's hierarchy.
        setContentView(binding.getRoot());
        // Called for its side effect; the returned instance is not kept.
        ApiProvider.getInstance(this);
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    LauncherConfig.storageRequestCode);
        } else {
            // The same flag is set on a storage grant, and onRequestPermissionsResult reads it to
            // skip the no-storage dialog once the screen has been built.
            LauncherConfig.soundEnabled = true;
            setupMainScreen();
        }

    }

    /**
     * Has the shape of a MaterialDialog button callback so it can be passed as a method reference;
     * the dialog and the action are ignored.
     */
    private void startGameFromDialog(MaterialDialog dialog, DialogAction which) {
        startGame(this);
    }

    /**
     * Plays the scale animation on the tapped layout, turns its label white and dims the other
     * label. It then replaces the container with a new settings fragment every time, even if one
     * is already showing.
     */
    private void selectSettingsTab(LinearLayout tab, TextView tabText, TextView otherTabText, View v) {
        tab.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.scale_up));
        tabText.setTextColor(Color.parseColor("#FFFFFF"));
        otherTabText.setTextColor(getResources().getColor(R.color.whiteC));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentContainer, new SettingsTabsFragment());
        transaction.commit();
    }

    /**
     * Same as selectSettingsTab, but puts a new donate fragment in the container.
     */
    private void selectShoppingTab(LinearLayout tab, TextView tabText, TextView otherTabText, View v) {
        tab.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.scale_up));
        tabText.setTextColor(Color.parseColor("#FFFFFF"));
        otherTabText.setTextColor(getResources().getColor(R.color.whiteC));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentContainer, new DonateFragment());
        transaction.commit();
    }

    /**
     * Dims both labels because neither belongs to this tab. It skips the replacement when a
     * visible fragment tagged "OutServersFragment" already exists, so repeated taps don't rebuild
     * the server list.
     */
    private void selectServersTab(RelativeLayout tab, TextView settingsText, TextView shopText, View v) {
        tab.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.scale_up));
        settingsText.setTextColor(getResources().getColor(R.color.whiteC));
        shopText.setTextColor(getResources().getColor(R.color.whiteC));

        // The tag must match the one used in setupMainScreen and below; otherwise the lookup
        // returns null and every tap recreates the fragment.
        ServersFragment serversFragment = (ServersFragment) getSupportFragmentManager().findFragmentByTag("OutServersFragment");

        if (serversFragment != null) {
            if (serversFragment.isVisible())
                return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentContainer, new ServersFragment(), "OutServersFragment");
        transaction.commit();
    }

    /**
     * Opens the news pager at the given page in the help overlay and adds it to the back stack, so
     * Back closes it.
     */
    public void showNewsFragment(int position) {
        showInHelpContainer(NewsPagerFragment.newInstance(position), "ViewPagerNewsFragment");
    }

    /**
     * Missing files count as ready. Only a file that exists with a different length fails. For
     * example, a gta3.img of any size other than 283523072 bytes returns false, which
     * connectToServer turns into hasMods = true.
     */
    public final boolean areGameFilesReady() {
        for (int i = 0; i < gameFiles.length; i++) {
            // Example: if gta3.pvr.toc exists with 49784 bytes it passes; with 49785 bytes the
            // method returns false at once without checking the remaining entries.
            File file = new File(LauncherConfig.getGameDataPath() + "/" + gameFiles[i].getName());
            if (file.exists()) {
                if (file.length() != gameFiles[i].getSize())
                    return false;
            }
        }

        return true;
    }

    /**
     * Button callback for the mod-conflict warning. It opens settings in the main container
     * without a back stack entry.
     */
    private void openSettingsFromWinterDialog(MaterialDialog dialog, DialogAction which) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentContainer, new SettingsTabsFragment());
        transaction.commit();
    }

    /**
     * Button callback for the invalid-nickname dialog. It runs the same transaction, so the user
     * lands on the settings tab the dialog points to.
     */
    private void openSettingsFromNicknameDialog(MaterialDialog dialog, DialogAction which) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentContainer, new SettingsTabsFragment());
        transaction.commit();
    }

    /**
     * Builds the screen once storage is usable, either from onCreate below API 23 or on a storage
     * grant. The order matters: syncNickname may restore the INI from assets and reparse it, and
     * initServerList must run before any startGame call reads serverList.
     */
    public void setupMainScreen() {
        LinearLayout settingsLayout = findViewById(R.id.settingsFragment);
        LinearLayout shoppingLayout = findViewById(R.id.shoppingFragment);
        RelativeLayout outServers = findViewById(R.id.rlPlay);
        TextView shopText = findViewById(R.id.tvShop);
        TextView settingsText = findViewById(R.id.tvSettings);

        // The returned flag is ignored; the microphone request runs asynchronously with request
        // code 2.
        checkRecordAudioPermission(this);
        binding.settingsFragment.setOnClickListener((View l) -> {
            selectSettingsTab(settingsLayout, settingsText,shopText, l);
        });
        binding.shoppingFragment.setOnClickListener((View l) -> {
            selectShoppingTab(shoppingLayout, shopText,settingsText, l);
        });
        binding.playLayout.setOnClickListener((View l) -> {
            selectServersTab(outServers, settingsText,shopText, l);
        });
        syncNickname();

        loadIniSettings();
        initServerList();

        FragmentTransaction transaction;

        // An extra "call_client" equal to 1 opens settings first. Any other value, or no extra
        // (read as 0), opens the server list with the tag that selectServersTab looks for.
        if (getIntent().getIntExtra("call_client", 0) == 1) {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragmentContainer, new SettingsTabsFragment());
        } else {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragmentContainer, new ServersFragment(), "OutServersFragment");
        }
        transaction.commit();
    }

    public void connectToServer(int serverId) {
        // Passed to the game as "hasMods", so any size mismatch in gameFiles
        // is treated as modded data.
        LauncherConfig.hasMods = !areGameFilesReady();
        // activeSkin keeps the 0-based server index. startGame records activeSkin + 1, matching
        // the 1-based serverid that selectServer writes to the INI.
        LauncherConfig.activeSkin = serverId;
        // With news mode on and both arrays non-empty, an item flagged by selectServer as needing
        // install sends the user to InstallActivity with retryCount 3 and closes this screen
        // instead of launching.
        if (LauncherConfig.showNews && LauncherConfig.modeIcons != null && LauncherConfig.modeIcons.length != 0 && LauncherConfig.skinEnabled != null && LauncherConfig.skinEnabled.length != 0) {
            boolean skinEnabledOne = false;
            // Stops at the first true flag; one flagged item is enough to divert.
            for (int i = 0; i < LauncherConfig.modeIcons.length; i++) {
                if (LauncherConfig.skinEnabled[i]) {
                    skinEnabledOne = true;
                    break;
                }
            }
            if (skinEnabledOne) {
                LauncherConfig.retryCount = 3;
                startActivity(new Intent(this, InstallActivity.class));

                finish();
                return;
            }
        }
        // The warning applies only when the global winter flag is on, the INI's winter_mode parses
        // as true and hasMods is set; any other case falls through to startGame. getIniString
        // returns "" when the file is missing, and parseBoolean reads that as false.
        if (LauncherConfig.winterMode && getIniString("game", "winter_mode") != null && Boolean.parseBoolean(getIniString("game", "winter_mode"))) {
            if (LauncherConfig.hasMods) {

                // Seeds the don't-ask key with false on first use, so the getBoolean below has a
                // stored value to read.
                if (!new Prefs().hasKey(this, "dontAskWinter2022")) {
                    new Prefs().putBoolean(this, "dontAskWinter2022", false);
                }

                Boolean dontAsk = new Prefs().getBoolean(this, "dontAskWinter2022");
                // The positive button launches the game and the negative one opens settings. The
                // checkbox writes its state straight to the preference, so ticking it suppresses
                // the dialog on later launches whichever button is pressed.
                if (!dontAsk) {
                    MaterialDialog.Builder dialog = new MaterialDialog.Builder(this);
                    dialog.title("Предупреждение")
                            .content("Ваши моды могут конфликтовать с зимним обновлением!\n\nНажмите «Продолжить», чтобы запустить игру\n\nВы так же можете:\n 1) Перейти в «Настройки» -> «Зима» и отключить зимний мод\n\n2) Перейти в «Настройки» и нажать кнопку «Переустановить игру», тем самым удалить ваши моды")
                            .cancelable(false)
                            .negativeText("Перейти в Настройки")
                            .onPositive(this::startGameFromDialog)
                            .onNegative(this::openSettingsFromWinterDialog)
                            .positiveText("Продолжить")
                            .checkBoxPrompt("Больше не показывать", dontAsk, new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton switchCompat, boolean checked) {
                                    new Prefs().putBoolean(HomeActivity.this, "dontAskWinter2022", checked);
                                }
                            }).show();
                    // Returns here because the launch now happens only from the dialog's positive
                    // button.
                    return;
                }
                startGame(this);
                return;
            }
        }
        startGame(this);
    }

    /**
     * Syncs the nickname first so the length check sees the value reconciled with the INI. Only
     * the length is checked, 3 to 20 inclusive. For example, "Ab" (2 characters) or a 21-character
     * name shows the dialog and stops.
     */
    public void selectServer(int serverId) {
        syncNickname();
        if (new Prefs().getString(this, "nickname").length() < 3 || new Prefs().getString(this, "nickname").length() > 20) {

            MaterialDialog.Builder dialog = new MaterialDialog.Builder(this);
            dialog.title("Неправильно указан ник-нейм!")
                    .content("Ник-нейм должен быть в формате Имя_Фамилия\n\nНапример: Sample_Nick или Max_Walker\n\nПожалуйста, укажите корректный ник-нейм во вкладке «Настройки».")
                    .cancelable(false)
                    .positiveText("Перейти")
                    .onPositive(this::openSettingsFromNicknameDialog)
                    .show();

            return;
        }

        try {
            // Writes the choice as serverid = serverId + 1, so index 0 is stored as 1. Failures
            // are printed and ignored, and the flow continues.
            Wini f = new Wini(new File(getSettingsIniPath()));
            f.put("samp", "serverid", serverId + 1);
            f.store();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A config apkVersionCode above 411 sends the user to UpdateActivity and ends this screen
        // before any file checks or launch.
        if (LauncherConfig.apkVersionCode > 411) {
            startActivity(new Intent(this, UpdateActivity.class));

            finish();
            return;
        }
        if (LauncherConfig.showNews && LauncherConfig.modeIcons != null && LauncherConfig.modeIcons.length != 0 &&
                LauncherConfig.skinSizes != null && LauncherConfig.skinSizes.length != 0 &&
                LauncherConfig.skinPaths != null && LauncherConfig.skinPaths.length != 0 &&
                LauncherConfig.skinNames != null && LauncherConfig.skinNames.length != 0 &&
                LauncherConfig.skinEnabled != null && LauncherConfig.skinEnabled.length != 0) {
            File f;

            // Files with a wrong size are deleted and marked for reinstall
            for (int i = 0; i < LauncherConfig.modeIcons.length; i++) {
                f = new File(LauncherConfig.getGameDataPath() + "/" + LauncherConfig.skinNames[i]);

                // A stored size of 0 accepts any existing file. Example: expected 1000 and file
                // 1000 means no install is needed; file 900 means it is deleted and flagged; a
                // missing file is flagged. The continue statements skip the counter below for
                // accepted items.
                if (f.exists()) {
                    if (LauncherConfig.skinSizes[i] == 0) {
                        LauncherConfig.skinEnabled[i] = false;
                        continue;
                    } else if (f.length() == LauncherConfig.skinSizes[i]) {
                        LauncherConfig.skinEnabled[i] = false;
                        continue;
                    }
                    // deleteRecursive also removes directories, so an entry naming a folder is
                    // cleared entirely before reinstall.
                    deleteRecursive(new File(LauncherConfig.getGameDataPath() + "/" + LauncherConfig.skinNames[i]));
                    LauncherConfig.skinEnabled[i] = true;
                } else {
                    // Nothing exists here, so deleteRecursive returns at once; only the flag
                    // matters.
                    deleteRecursive(new File(LauncherConfig.getGameDataPath() + "/" + LauncherConfig.skinNames[i]));
                    LauncherConfig.skinEnabled[i] = true;
                }
                // Reached only for flagged items. This method never resets the counter, so
                // repeated selections keep adding to it.
                LauncherConfig.selectedMode++;
            }
        }
        connectToServer(serverId);
    }

    /**
     * When preferences hold a nickname, it is written into the INI's samp/nick; otherwise the
     * INI's nick is copied into preferences, or "" when it is empty or missing.
     */
    public final void syncNickname() {
        try {
            if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // With storage permission, a missing INI is first restored from the bundled asset
                // so the reads and writes below have a file.
                if (!new File(getSettingsIniPath()).exists())
                    copySettingsFromAssets();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reparses so settingsIni reflects a freshly copied file.
        loadIniSettings();

        if (new Prefs().hasKey(this, "nickname")) {

            try {
                // Wini opens the file separately from settingsIni, so the static copy does not see
                // this write until loadIniSettings runs again.
                Wini f = new Wini(new File(getSettingsIniPath()));
                f.put("samp", "nick", new Prefs().getString(this, "nickname"));
                f.store();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // getIniString yields "" when the file is missing, and null when nothing is parsed or
            // the key is absent; both map to an empty nickname.
            if (Objects.equals(getIniString("samp", "nick"), "") || getIniString("samp", "nick") == null) {
                new Prefs().putString(this, "nickname", "");
            } else {
                new Prefs().putString(this, "nickname", getIniString("samp", "nick"));
            }
        }
        // Only missing keys are added, so values the user changed survive. Snow defaults to 2, and
        // store rewrites the file after each addition.
        if (LauncherConfig.winterMode) {
            try {
                Wini f = new Wini(new File(getSettingsIniPath()));
                if (f.get("game", "winter_mode") == null) {
                    f.put("game", "winter_mode", "true");
                    f.store();
                }
                if (f.get("game", "winter_mode_snow") == null) {
                    f.put("game", "winter_mode_snow", 2);
                    f.store();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the blocking progress dialog first, so progressDialog is set before the cleanup
     * thread, which starts afterwards, tries to dismiss it.
     */
    private void reinstallGame(MaterialDialog dialog, DialogAction which) {
        showDeleteFilesDialog();
        clearCacheAndStartSplash();
    }

    /**
     * Consuming Back on key release leaves the buttons as the only way out. The negative button
     * only closes the dialog, while the positive one starts the reinstall.
     */
    public void showReinstallDialog() {
        String msg = "Файлы игры будут удалены.";
        if (LauncherConfig.isAltStorage()) {
            msg = "Файлы игры будут удалены.";
        } else {
            msg = msg + "Файлы игры будут установлены в новую локацию: " + LauncherConfig.getOwnStoragePath();
        }
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(this);
        dialog.title("Переустановить игру?")
                .content(msg)
                .negativeText("Отмена")
                .positiveText("Переустановить")
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .keyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            return true;
                        }
                        return false;
                    }
                })
                .onPositive(this::reinstallGame)
                .show();
    }

    /**
     * After a 2.5 second pause on a worker thread, deletes the SAMP data, downloads and
     * own-storage directories and clears FileCache. It then dismisses the progress dialog on the
     * UI thread, opens the splash screen and finishes. An interrupted sleep ends the thread with a
     * RuntimeException before anything is deleted.
     */
    public final void clearCacheAndStartSplash() {
        final Activity thisActivity = this;
        new Thread() {

            // Clearing the field after dismissing means a second call finds null and does nothing.
            private void dismissDialog() {
                if (getProgressDialog(HomeActivity.this) != null) {
                    getProgressDialog(HomeActivity.this).dismiss();
                    setProgressDialog(HomeActivity.this, null);
                }
            }

            @Override
            public void run() {
                try {
                    sleep(2500);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                deleteRecursive(new File(LauncherConfig.getSampDataPath() + "/"));
                deleteRecursive(new File(LauncherConfig.getDownloadsFolder() + "/"));
                deleteRecursive(new File(LauncherConfig.getOwnStoragePath() + "/"));
                FileCache.clearFiles(thisActivity);
                // runOnUiThread only posts the dismissal when called off the main thread, so it
                // may run after startActivity below.
                thisActivity.runOnUiThread(() -> {
                    dismissDialog();
                });
                startActivity(new Intent(thisActivity, SplashActivity.class));
                finish();
            }
        }.start();
    }

    /**
     * Static accessors that let the anonymous worker thread read and clear the field.
     */
    public static MaterialDialog getProgressDialog(HomeActivity activity) {
        return activity.progressDialog;
    }

    /**
     * Returns the dialog it stored, so the call can be chained.
     */
    public static MaterialDialog setProgressDialog(HomeActivity activity, MaterialDialog dialog) {
        activity.progressDialog = dialog;
        return dialog;
    }

    /**
     * Copies the bundled ini/samp_settings.ini into files/SAMP under the game data path. Any
     * failure, such as a missing SAMP directory, is swallowed and leaves no file. Each stream is
     * closed separately in finally, so one close failing doesn't skip the other.
     */
    public final void copySettingsFromAssets() {
        final AssetManager assetManager = getAssets();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open("ini/samp_settings.ini");
            out = new FileOutputStream(new File(LauncherConfig.getGameDataPath() + "/files/SAMP/samp_settings.ini"));
            copyStream(in, out);
        } catch (Exception e) {

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ioe) {
                }
            }
        }
    }

    /**
     * Writes only the bytes each read returned, so the last partial chunk is copied exactly.
     * Neither stream is closed here; the caller owns them.
     */
    public final void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Depth-first: children go before their parent, because a directory must be empty to be
     * deleted. A null listFiles result is skipped, and the delete result is ignored.
     */
    public void deleteRecursive(File fileOrDirectory) {

        if (!fileOrDirectory.exists())
            return;

        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null)
                for (File child : children)
                    deleteRecursive(child);
        }

        fileOrDirectory.delete();
    }

    /**
     * Records the nickname with activeSkin + 1 in the history, saves it, then starts the game
     * activity with four boolean extras and finishes the caller. hasConnectCam is always false. It
     * throws NullPointerException if initServerList has not run.
     */
    public static void startGame(Activity activity) {

        serverList.addName(new Prefs().getString(activity, "nickname"), LauncherConfig.activeSkin + 1);
        serverList.save();
        Intent intent = new Intent(activity, GTASA.class);
        Bundle extras = new Bundle();
        extras.putBoolean("hasMods", LauncherConfig.hasMods);
        extras.putBoolean("newStorage", LauncherConfig.isAltStorage());
        extras.putBoolean("isZTE", isZteDevice());
        extras.putBoolean("hasConnectCam", false);
        intent.putExtras(extras);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Writes only when the file exists and settingsIni is loaded; otherwise it is a silent no-op.
     * store writes the whole parsed INI back. The Intrinsics checks throw on null names.
     */
    public final void setIniInt(String section, String option, int value) throws IOException {
        Intrinsics.checkParameterIsNotNull(section, "sectionName");
        Intrinsics.checkParameterIsNotNull(option, "optionName");
        if (new File(getSettingsIniPath()).exists()) {
            if (settingsIni != null) {
                settingsIni.put(section, option, value);
                settingsIni.store();
            }
        }
    }

    /**
     * Same as setIniInt, with a null check on the value too.
     */
    public final void setIniString(String section, String option, String value) throws IOException {
        Intrinsics.checkParameterIsNotNull(section, "sectionName");
        Intrinsics.checkParameterIsNotNull(option, "optionName");
        Intrinsics.checkParameterIsNotNull(value, "value");
        if (new File(getSettingsIniPath()).exists()) {
            if (settingsIni != null) {
                settingsIni.put(section, option, value);
                settingsIni.store();
            }
        }
    }

    /**
     * Same as setIniInt, for a boolean value.
     */
    public final void setIniBoolean(String section, String option, boolean value) throws IOException {
        Intrinsics.checkParameterIsNotNull(section, "sectionName");
        Intrinsics.checkParameterIsNotNull(option, "optionName");
        if (new File(getSettingsIniPath()).exists()) {
            if (settingsIni != null) {
                settingsIni.put(section, option, value);
                settingsIni.store();
            }
        }
    }
    /**
     * Has three outcomes: "" when the file is missing, null when settingsIni is not loaded, or
     * else ini4j's value, which is null for an absent section or key.
     */
    public final String getIniString(String section, String option) {
        Intrinsics.checkParameterIsNotNull(section, "setionName");
        Intrinsics.checkParameterIsNotNull(option, "optionName");
        if (new File(getSettingsIniPath()).exists()) {
            if (settingsIni != null) {
                return settingsIni.get(section, option);
            }
            return null;
        }
        return "";
    }

    /**
     * Replaces the static history with a fresh one and loads it; this runs every time
     * setupMainScreen does.
     */
    public final void initServerList() {
        serverList = new NameHistory();
        serverList.load();
    }

    /**
     * Returns the history's names in entry order, one per entry, duplicates included.
     */
    public final ArrayList<String> getServerNames() {
        ArrayList<String> names = new ArrayList<String>();
        List<HistoryEntry> entries = serverList.getEntries();
        for (int i = 0; i < entries.size(); i++) {
            names.add(entries.get(i).getName());
        }
        return names;
    }

    /**
     * Makes the overlay visible, then adds rather than replaces, so Back pops the help page.
     * commitAllowingStateLoss lets this run after the state is saved, but the change can be lost
     * on restore.
     */
    public final void showHelpFragment() {
        FrameLayout helpFragmentContainer = binding.helpFragmentContainer;
        helpFragmentContainer.setVisibility(View.VISIBLE);
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        beginTransaction.add(R.id.helpFragmentContainer, new HelpFragment());
        beginTransaction.addToBackStack("HelpFragment");
        beginTransaction.commitAllowingStateLoss();
    }

    /**
     * Replaces the overlay's content under an unnamed back stack entry. The fragment's tag is its
     * simple class name.
     */
    public final void showInHelpContainer(Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.helpFragmentContainer, fragment, fragment.getClass().getSimpleName());
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
        binding.helpFragmentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Indeterminate progress (the true argument) that neither touch nor Back can close. Only the
     * cleanup thread dismisses it, through progressDialog.
     */
    public final void showDeleteFilesDialog() {
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(this);
        dialog.title("Удаление файлов игры")
                .progress(true, 100)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .keyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            return true;
                        }
                        return false;
                    }
                });
        progressDialog = dialog.show();
    }

    /**
     * pendingCount only ever grows and keeps the largest count seen. The badge is always shown,
     * but its text changes only when isTouch is true. Example: pendingCount 5, count 3 leaves 5,
     * and the text reads "X3" when touched.
     */
    public void showShoppingBonus(boolean isTouch, int count) {
        if (count > LauncherConfig.pendingCount) {
            LauncherConfig.pendingCount = count;
        }
        TextView bonusText = findViewById(R.id.tvShoppingBonus);
        bonusText.setVisibility(View.VISIBLE);
        if (isTouch) {
            bonusText.setText("X" + count);
        }
    }

    public File getLogFile() {
        return new File(LauncherConfig.getGameDataPath() + "/files/SAMP/samp_log.txt");
    }

    /**
     * Shares up to two logs through FileProvider under the authority package name + ".provider",
     * which must match a provider declared for the app. If neither file exists, it shows a toast
     * and sends nothing.
     */
    public void sendLogs() {
        boolean found = false;
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Лог-файлы.");
        intent.setType("text/plain");
        ArrayList<Uri> logUris;
        logUris = new ArrayList<Uri>();
        File sampLogFile = getLogFile();
        if (sampLogFile != null && sampLogFile.exists()) {
            logUris.add(FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", sampLogFile));
            found = true;
        }
        File asLogFile = SplashActivity.getLogFile();
        if (asLogFile != null && asLogFile.exists()) {
            logUris.add(FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", asLogFile));
            found = true;
        }

        if (!found) {
            Toast.makeText(this, "Логи не найдены!", Toast.LENGTH_LONG).show();
            return;
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, logUris);
        startActivity(Intent.createChooser(intent, "Поделиться логами"));
    }

    /**
     * Reparses only when permission is granted and the file exists; otherwise the previous
     * settingsIni, possibly null, is kept. Parse errors are printed and ignored.
     */
    public final void loadIniSettings() {
        try {
            if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                File f = new File(getSettingsIniPath());
                if (f.exists())
                    settingsIni = new Ini(f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when access is granted or on devices below API 23. A false result means a
     * request was just issued, not that the user refused.
     */
    public static boolean checkRecordAudioPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 2);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * The single path shared by every INI read and write here; copySettingsFromAssets builds the
     * same path inline.
     */
    public final String getSettingsIniPath() {
        return LauncherConfig.getGameDataPath() + "/files/SAMP/samp_settings.ini";
    }

    /**
     * A storage grant builds the main screen. A denial shows the non-cancelable no_storage dialog
     * unless soundEnabled is already true, meaning the screen has been built. The launch request
     * code starts the game whatever the result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LauncherConfig.storageRequestCode) {
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LauncherConfig.soundEnabled = true;
                setupMainScreen();
            } else {
                if (LauncherConfig.soundEnabled) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(getLayoutInflater().inflate(R.layout.no_storage, null));
                AlertDialog dialog = builder.create();
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(
                        android.R.color.transparent);
                dialog.setCancelable(false);
                dialog.show();
            }
        } else if (requestCode == LauncherConfig.launchRequestCode) {
            startGame(this);
        }
    }

    /**
     * Lowercases the build brand and checks for a fixed substring; any exception gives false.
     */
    public static boolean isZteDevice() {
        try {
            String brand = android.os.Build.BRAND.toLowerCase();
            if (brand.contains("zte")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
