/*
 * Runs a startup sequence that loads a remote config, then an update manifest, copies both into
 * static LauncherConfig fields, shows server messages one at a time and then opens the next
 * activity. The config fetch starts only after the storage permission is granted, or directly
 * below API 23. Each network result is saved as JSON in Prefs and replayed when a later fetch
 * fails, and when neither source works, the fetch is retried every 5 s. The config is fetched with
 * a blocking call on a worker thread, while the manifest is fetched through an enqueued Retrofit
 * callback. msgIndex is the shared cursor into the message arrays, and showNextMessage and
 * onOkClicked advance it until openNextScreen runs.
 */
package com.welrovan.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrovan.network.models.ConfigModel;
import com.welrovan.network.models.UpdateModel;
import com.rockstargames.sampnew.R;

import app.api.ApiProvider;
import app.config.LauncherConfig;
import app.prefs.GameFilesChecker;
import app.prefs.Prefs;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    /**
     * Set in onCreate before any fetch can start; fetchConfig's worker thread reads it through
     * getApiClient.
     */
    public ApiProvider apiClient;
    /**
     * Cursor into the parallel message arrays in LauncherConfig. It starts at 0 for each activity
     * instance and only moves forward.
     */
    public Integer msgIndex = 0;
    /**
     * Static, so it outlives this activity instance within the process; startLogcat uses it to
     * launch logcat only once.
     */
    public static boolean logStarted = false;

    public static ApiProvider getApiClient(SplashActivity activity) {
        return activity.apiClient;
    }

    public final void initHooks() {
    }

    /**
     * Handles the positive button of the current message, using that message's button URL from
     * pendingTags. A non-empty value equal to quit in any case ends the process, and break does
     * nothing further, so no later message or screen follows. Any other text is opened as a URI
     * with ACTION_VIEW. msgIndex moves on to the next message only when the URL is null or empty.
     */
    private void onOkClicked(MaterialDialog dialog, DialogAction action) {
        if (LauncherConfig.pendingTags[msgIndex] != null && LauncherConfig.pendingTags[msgIndex].length() > 0) {
            if (LauncherConfig.pendingTags[msgIndex].equalsIgnoreCase("quit")) {
                System.exit(0);
            } else if (!LauncherConfig.pendingTags[msgIndex].equalsIgnoreCase("break")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(LauncherConfig.pendingTags[msgIndex]));
                startActivity(browserIntent);
            }
        } else {
            msgIndex++;
            showNextMessage();
        }
    }

    /**
     * Requests the update manifest from LauncherConfig.patchUrl, so fetchConfig or
     * loadCachedConfig must have set patchUrl first. With a body, it saves the JSON, fills the
     * message, apk, cache and file fields, and starts showNextMessage. A null body, a network
     * failure, or an exception in the cache or file step goes to loadCachedUpdate instead.
     */
    public void fetchUpdate() {
        Call<UpdateModel> updateCall = apiClient.getUpdateApi().getUpdate(LauncherConfig.patchUrl);
        updateCall.enqueue(new Callback<UpdateModel>() {
            @Override public void onResponse(Call<UpdateModel> call, Response<UpdateModel> response) {
                if (response.body() != null) {
                    Context applicationContext = SplashActivity.this.getApplicationContext();
                    if (applicationContext != null) {
                        // Saved before any parsing. A body that throws in the cache or file step
                        // below is therefore replayed as is by loadCachedUpdate, which fails the
                        // same way and then refetches after 5 s.
                        new Prefs().putString(SplashActivity.this.getApplicationContext(), "LOCAL_URL_UPDATE", new Gson().toJson(response.body()));
                    }
                    if (response.body().getMsgs() != null && response.body().getMsgs().size() > 0) {
                        try {
                            // Seven parallel arrays with one slot per message, indexed by
                            // msgIndex: pendingSizes holds the message id, pendingIds and
                            // pendingFlags the minimum and maximum version, pendingNames the
                            // title, pendingUrls the text, pendingHashes the button label and
                            // pendingTags the button URL. If the list is null or empty, the arrays
                            // keep whatever they held before.
                            LauncherConfig.pendingSizes = new Integer[response.body().getMsgs().size()];
                            LauncherConfig.pendingIds = new Integer[response.body().getMsgs().size()];
                            LauncherConfig.pendingFlags = new Integer[response.body().getMsgs().size()];
                            LauncherConfig.pendingNames = new String[response.body().getMsgs().size()];
                            LauncherConfig.pendingUrls = new String[response.body().getMsgs().size()];
                            LauncherConfig.pendingHashes = new String[response.body().getMsgs().size()];
                            LauncherConfig.pendingTags = new String[response.body().getMsgs().size()];
                            for (int i = 0; i < response.body().getMsgs().size(); i++) {
                                LauncherConfig.pendingSizes[i] = response.body().getMsgs().get(i).getId();
                                LauncherConfig.pendingIds[i] = response.body().getMsgs().get(i).getMinVersion();
                                LauncherConfig.pendingFlags[i] = response.body().getMsgs().get(i).getMaxVersion();
                                LauncherConfig.pendingNames[i] = response.body().getMsgs().get(i).getTitle();
                                LauncherConfig.pendingUrls[i] = response.body().getMsgs().get(i).getText();
                                LauncherConfig.pendingHashes[i] = response.body().getMsgs().get(i).getButton();
                                LauncherConfig.pendingTags[i] = response.body().getMsgs().get(i).getButtonUrl();
                            }
                        } catch (Exception e) {
                            // An exception inside the loop is only logged. The arrays stay partly
                            // filled and the code goes on to the apk fields.
                            e.printStackTrace();
                        }
                    }
                    // apkVersionCode receives the server version code. openNextScreen compares it
                    // with 411 to decide whether UpdateActivity is forced.
                    LauncherConfig.apkVersionCode = response.body().getApk().getVersionCode();
                    LauncherConfig.launcherBuild = response.body().getApk().getApkPath();
                    LauncherConfig.launcherVersion = response.body().getApk().getVersion();
                    LauncherConfig.installEnabled = response.body().getApk().getInstallEnabled();
                    LauncherConfig.helpEnabled = response.body().getApk().getHelpEnabled();
                    LauncherConfig.updateHelpUrl = response.body().getApk().getHelpUrl();
                    try {
                        // A null cache section or file list throws here, which skips the messages
                        // and navigation and falls back to the saved manifest.
                        LauncherConfig.installedFiles = response.body().getCache().getFileList();
                        // cachePartCount starts as the number of listed files.
                        LauncherConfig.cachePartCount = LauncherConfig.installedFiles.size();
                        LauncherConfig.cacheSize = response.body().getCache().getSize();
                    } catch (Exception e) {
                        e.printStackTrace();
                        SplashActivity.this.loadCachedUpdate();
                        return;
                    }
                    try {
                        // Also parallel: modeIcons gets each file's name, skinSizes its size and
                        // skinNames its relative path, and skinPaths gets baseUrl with that path
                        // appended. No separator is added, so a baseUrl of "x" and a path of "y"
                        // give "xy".
                        LauncherConfig.modeIcons = new String[response.body().getFiles().size()];
                        LauncherConfig.skinSizes = new Long[response.body().getFiles().size()];
                        LauncherConfig.skinPaths = new String[response.body().getFiles().size()];
                        LauncherConfig.skinNames = new String[response.body().getFiles().size()];
                        // Never written in this loop, so every entry keeps Java's default of
                        // false.
                        LauncherConfig.skinEnabled = new boolean[response.body().getFiles().size()];
                        for (int i = 0; i < response.body().getFiles().size(); i++) {
                            LauncherConfig.modeIcons[i] = response.body().getFiles().get(i).getName();
                            LauncherConfig.skinSizes[i] = response.body().getFiles().get(i).getSize();
                            LauncherConfig.skinNames[i] = response.body().getFiles().get(i).getPath();
                            LauncherConfig.skinPaths[i] = LauncherConfig.baseUrl + LauncherConfig.skinNames[i];
                        }
                        // Reached only when every earlier step succeeded; this is where the
                        // network path hands over to the message and navigation flow.
                        SplashActivity.this.showNextMessage();
                    } catch (Exception e) {
                        e.printStackTrace();
                        SplashActivity.this.loadCachedUpdate();
                    }
                } else {
                    SplashActivity.this.loadCachedUpdate();
                }
            }

            @Override public void onFailure(Call<UpdateModel> call, Throwable t) {
                SplashActivity.this.loadCachedUpdate();
            }
        });
    }

    /**
     * Replays the manifest stored by fetchUpdate. If nothing is stored, or the stored copy fails
     * to parse, it fetches again after 5 s. Network and cache therefore alternate until one of
     * them succeeds. It runs in fetchUpdate's callbacks on the main thread, so the wait is a
     * delayed post rather than a sleep.
     */
    public void loadCachedUpdate() {
        // A missing key means no manifest has been saved yet, so there is nothing to replay.
        if (new Prefs().getString(getApplicationContext(), "LOCAL_URL_UPDATE") == null) {
            new Handler(Looper.getMainLooper()).postDelayed(this::fetchUpdate, 5000);
            return;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<UpdateModel>() {}.getType();
        UpdateModel updateModel = gson.fromJson(new Prefs().getString(getApplicationContext(), "LOCAL_URL_UPDATE"), type);
        // Same mapping into LauncherConfig as in fetchUpdate, but each exception waits and
        // refetches instead of continuing.
        if (updateModel.getMsgs() != null && updateModel.getMsgs().size() > 0) {
            try {
                LauncherConfig.pendingSizes = new Integer[updateModel.getMsgs().size()];
                LauncherConfig.pendingIds = new Integer[updateModel.getMsgs().size()];
                LauncherConfig.pendingFlags = new Integer[updateModel.getMsgs().size()];
                LauncherConfig.pendingNames = new String[updateModel.getMsgs().size()];
                LauncherConfig.pendingUrls = new String[updateModel.getMsgs().size()];
                LauncherConfig.pendingHashes = new String[updateModel.getMsgs().size()];
                LauncherConfig.pendingTags = new String[updateModel.getMsgs().size()];
                for (int i = 0; i < updateModel.getMsgs().size(); i++) {
                    LauncherConfig.pendingSizes[i] = updateModel.getMsgs().get(i).getId();
                    LauncherConfig.pendingIds[i] = updateModel.getMsgs().get(i).getMinVersion();
                    LauncherConfig.pendingFlags[i] = updateModel.getMsgs().get(i).getMaxVersion();
                    LauncherConfig.pendingNames[i] = updateModel.getMsgs().get(i).getTitle();
                    LauncherConfig.pendingUrls[i] = updateModel.getMsgs().get(i).getText();
                    LauncherConfig.pendingHashes[i] = updateModel.getMsgs().get(i).getButton();
                    LauncherConfig.pendingTags[i] = updateModel.getMsgs().get(i).getButtonUrl();
                }
            } catch (Exception e) {
                e.printStackTrace();
                new Handler(Looper.getMainLooper()).postDelayed(this::fetchUpdate, 5000);
                return;
            }
        }
        LauncherConfig.apkVersionCode = updateModel.getApk().getVersionCode();
        LauncherConfig.launcherBuild = updateModel.getApk().getApkPath();
        LauncherConfig.launcherVersion = updateModel.getApk().getVersion();
        LauncherConfig.installEnabled = updateModel.getApk().getInstallEnabled();
        LauncherConfig.helpEnabled = updateModel.getApk().getHelpEnabled();
        LauncherConfig.updateHelpUrl = updateModel.getApk().getHelpUrl();
        try {
            LauncherConfig.installedFiles = updateModel.getCache().getFileList();
            LauncherConfig.cachePartCount = LauncherConfig.installedFiles.size();
            LauncherConfig.cacheSize = updateModel.getCache().getSize();
        } catch (Exception e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).postDelayed(this::fetchUpdate, 5000);
            return;
        }
        try {
            LauncherConfig.modeIcons = new String[updateModel.getFiles().size()];
            LauncherConfig.skinSizes = new Long[updateModel.getFiles().size()];
            LauncherConfig.skinPaths = new String[updateModel.getFiles().size()];
            LauncherConfig.skinNames = new String[updateModel.getFiles().size()];
            LauncherConfig.skinEnabled = new boolean[updateModel.getFiles().size()];
            for (int i = 0; i < updateModel.getFiles().size(); i++) {
                LauncherConfig.modeIcons[i] = updateModel.getFiles().get(i).getName();
                LauncherConfig.skinSizes[i] = updateModel.getFiles().get(i).getSize();
                LauncherConfig.skinNames[i] = updateModel.getFiles().get(i).getPath();
                LauncherConfig.skinPaths[i] = LauncherConfig.baseUrl + LauncherConfig.skinNames[i];
            }
            showNextMessage();
        } catch (Exception e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).postDelayed(this::fetchUpdate, 5000);
        }
    }

    /**
     * Shows at most one dialog per call. A skipped message recurses with msgIndex + 1, and running
     * past the last message calls openNextScreen. For ids other than 0 and -1, last_msg_id keeps
     * the highest id written so far, so a message runs only if its id is above it. Example: ids 7
     * then 5 in one launch show 7 and store 7, then skip 5 because 7 ≥ 5; the next launch skips
     * both.
     */
    public void showNextMessage() {
        // Seeds the key with 0 on first run, so the comparison below starts from 0.
        if (!new Prefs().hasKey(this, "last_msg_id")) {
            new Prefs().putInt(this, "last_msg_id", 0);
        }
        if (LauncherConfig.pendingSizes == null || LauncherConfig.pendingSizes.length <= 0 || msgIndex >= LauncherConfig.pendingSizes.length) {
            openNextScreen();
            return;
        }
        // An id of 0 skips the message without touching last_msg_id or the version check.
        if (LauncherConfig.pendingSizes[msgIndex] != 0) {
            // An id of -1 marks a message that is shown every time
            if (LauncherConfig.pendingSizes[msgIndex] != -1) {
                if (new Prefs().getInt(this, "last_msg_id") >= LauncherConfig.pendingSizes[msgIndex]) {
                    msgIndex++;
                    showNextMessage();
                    return;
                }
                // Stored before the version check and before the user presses anything. A message
                // outside this build's range still raises last_msg_id and is never shown later.
                new Prefs().putInt(this, "last_msg_id", LauncherConfig.pendingSizes[msgIndex]);
            }
            // Only show the message if this build (411) lies within its version range
            if (411 >= LauncherConfig.pendingIds[msgIndex] && 411 <= LauncherConfig.pendingFlags[msgIndex]) {
                MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
                dialogBuilder.title(LauncherConfig.pendingNames[msgIndex]);
                dialogBuilder.content(LauncherConfig.pendingUrls[msgIndex]);
                // Not cancelable, so only the positive button, through onOkClicked, can move on
                // from the dialog.
                dialogBuilder.cancelable(false);
                dialogBuilder.positiveText(LauncherConfig.pendingHashes[msgIndex]);
                dialogBuilder.onPositive((dialog, action) -> onOkClicked(dialog, action));
                dialogBuilder.show();
                return;
            }
        }
        msgIndex++;
        showNextMessage();
    }

    /**
     * Picks the next activity and finishes this one. Game files plus check_state 0 open
     * CheckActivity, game files plus any other check_state open HomeActivity, and without game
     * files openInstallOrMain chooses the screen.
     */
    public final void openNextScreen() {
        if (LauncherConfig.apkVersionCode > 411) {
            startActivity(new Intent(this, UpdateActivity.class));
            finish();
            return;
        }
        if (new GameFilesChecker().hasGameFiles()) {
            if (new Prefs().getInt(this, "check_state") == 0) {
                Intent intent = new Intent(this, CheckActivity.class);
                startActivity(intent);
                finish();
                return;
            }
            openHome();
            return;
        }
        // With check_state set to 1, the game-files branch above opens HomeActivity instead of
        // CheckActivity.
        new Prefs().putInt(this, "check_state", 1);
        openInstallOrMain();
    }

    /**
     * Depth-first: children are removed before their directory, because File.delete fails on a
     * non-empty directory. A null listFiles result skips the children, and delete results are
     * ignored, so failures are silent.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (!fileOrDirectory.exists()) {
            return;
        }
        if (fileOrDirectory.isDirectory()) {
            File[] fileList = fileOrDirectory.listFiles();
            if (fileList != null) {
                for (File child : fileList) {
                    deleteRecursive(child);
                }
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Runs on every onCreate, so the downloads folder is emptied at each launch before any fetch.
     */
    public final void clearCache() {
        File folder = new File(LauncherConfig.getDownloadsFolder());
        deleteRecursive(folder);
    }

    /**
     * Points at the FINLINE folder under the public Documents directory without creating it. File
     * drops the extra slashes in the child name.
     */
    public static File getFinlineDir() {
        File externalDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        File finlineDir = new File(externalDir, "/FINLINE/");
        return finlineDir;
    }

    /**
     * Gives the same path that startLogcat writes to, without checking that it exists.
     */
    public static File getLogFile() {
        File dir = getFinlineDir();
        if (dir != null) {
            return new File(dir, "logcat.txt");
        } else {
            return null;
        }
    }

    /**
     * Starts one logcat process per app process. A log over 50,000,000 bytes (about 50 MB)
     * is recreated empty first. If setup throws, logStarted stays false so a later call retries.
     * If the directory cannot be made, logStarted still becomes true.
     */
    public final void startLogcat() {
        if (logStarted) return;
        try {
            File dir = getFinlineDir();
            if (dir != null && (dir.exists() || dir.mkdirs())) {
                File logFile = new File(dir, "logcat.txt");
                if (logFile.exists() && logFile.length() > 50000000L) {
                    logFile.delete();
                    logFile.createNewFile();
                }
                // The thread only launches a separate logcat process that keeps appending to the
                // file. An IOException from exec is discarded, and logStarted is still set
                // afterwards.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Runtime.getRuntime().exec(new String[]{"logcat", "-f", logFile.getAbsolutePath()});
                        } catch (IOException e) {}
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        logStarted = true;
    }

    /**
     * Starts log capture, then fetches the config with a blocking execute on a new thread, because
     * a network call on Android's main thread throws NetworkOnMainThreadException. On success it
     * saves the JSON under LOCAL_URL_CONFIG, copies every URL into LauncherConfig and calls
     * fetchUpdate. A null body or any exception goes to loadCachedConfig on this same worker
     * thread.
     */
    public void fetchConfig() {
        startLogcat();
        new Thread() {
            @Override public void run() {
                try {
                    ApiProvider configApiClient = SplashActivity.getApiClient(SplashActivity.this);
                    Call<ConfigModel> configCall = configApiClient.getConfigApi().getConfig();
                    Response<ConfigModel> response = configCall.execute();
                    ConfigModel config = response.body();
                    if (config == null) {
                        SplashActivity.this.loadCachedConfig();
                        return;
                    }
                    Context applicationContext = SplashActivity.this.getApplicationContext();
                    if (applicationContext != null) {
                        new Prefs().putString(SplashActivity.this.getApplicationContext(), "LOCAL_URL_CONFIG", new Gson().toJson(config));
                    }
                    // patchUrl must be set before the fetchUpdate call below, which uses it as the
                    // manifest address; baseUrl later prefixes every file path.
                    LauncherConfig.baseUrl = config.getUrlHost();
                    LauncherConfig.patchUrl = config.getUrlUpdate();
                    LauncherConfig.newsApiUrl = config.getUrlNews();
                    LauncherConfig.helpApiUrl = config.getUrlHelp();
                    LauncherConfig.configUrl = config.getUrlConfig();
                    LauncherConfig.onlineApiUrl = config.getUrlOnlineApi();
                    LauncherConfig.donateApiUrl = config.getUrlDonateApi();
                    LauncherConfig.siteUrl = config.getUrlSite();
                    LauncherConfig.vkUrl = config.getUrlVk();
                    LauncherConfig.youtubeUrl = config.getUrlYoutube();
                    LauncherConfig.instagramUrl = config.getUrlInstagram();
                    LauncherConfig.supportUrl = config.getUrlSupport();
                    LauncherConfig.telegramUrl = config.getUrlTelegram();
                    // enqueue returns at once, so this worker thread ends right after and the
                    // manifest is handled in the Retrofit callbacks.
                    SplashActivity.this.fetchUpdate();
                } catch (Exception e) {
                    e.printStackTrace();
                    SplashActivity.this.loadCachedConfig();
                }
            }
        }.start();
    }

    /**
     * Blocks the calling thread. An interrupt ends the wait early and is not rethrown. Its only
     * caller, loadCachedConfig, runs on fetchConfig's worker thread, never on the main thread.
     */
    public void mSleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Fallback for fetchConfig, running on its worker thread. With no saved config, it sleeps 5 s
     * and calls fetchConfig, which starts a fresh thread and lets this one end, so retries do not
     * build up a call stack. Otherwise it restores every URL from the saved JSON and continues to
     * fetchUpdate, as a successful fetch does.
     */
    public void loadCachedConfig() {
        if (new Prefs().getString(getApplicationContext(), "LOCAL_URL_CONFIG") == null) {
            mSleep(5000);
            fetchConfig();
            return;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<ConfigModel>() {}.getType();
        ConfigModel config = gson.fromJson(new Prefs().getString(getApplicationContext(), "LOCAL_URL_CONFIG"), type);
        LauncherConfig.baseUrl = config.getUrlHost();
        LauncherConfig.patchUrl = config.getUrlUpdate();
        LauncherConfig.newsApiUrl = config.getUrlNews();
        LauncherConfig.helpApiUrl = config.getUrlHelp();
        LauncherConfig.configUrl = config.getUrlConfig();
        LauncherConfig.onlineApiUrl = config.getUrlOnlineApi();
        LauncherConfig.donateApiUrl = config.getUrlDonateApi();
        LauncherConfig.siteUrl = config.getUrlSite();
        LauncherConfig.vkUrl = config.getUrlVk();
        LauncherConfig.youtubeUrl = config.getUrlYoutube();
        LauncherConfig.instagramUrl = config.getUrlInstagram();
        LauncherConfig.supportUrl = config.getUrlSupport();
        LauncherConfig.telegramUrl = config.getUrlTelegram();
        fetchUpdate();
    }

    /**
     * From API 29 (Q), lets other apps capture this app's audio playback; older versions are left
     * as they are. Any exception is logged and ignored.
     */
    public void allowAudioCapture() {
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                audioManager.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_ALL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * apiClient must be set before the fetch can run: on API 23 and up the fetch waits for the
     * permission callback, and below that it starts here. The preference block runs after either
     * branch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        allowAudioCapture();
        // Runs before apiClient exists, so it depends only on LauncherConfig.getDownloadsFolder.
        clearCache();
        apiClient = ApiProvider.getInstance(this);
        initHooks();
        if (Build.VERSION.SDK_INT >= 23) {
            // 200 is the code that onRequestPermissionsResult checks. The result arrives later, so
            // onCreate goes on without waiting.
            requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 200);
        } else {
            LauncherConfig.soundEnabled = true;
            fetchConfig();
        }
        // On first run the default is written and autoUpdate keeps its prior value; later runs
        // read the stored value into autoUpdate. bHideAlertBar feeds forceUpdate the same way.
        if (!new Prefs().hasKey(getApplicationContext(), "bFullScreen")) {
            new Prefs().putBoolean(getApplicationContext(), "bFullScreen", true);
        } else {
            LauncherConfig.autoUpdate = new Prefs().getBoolean(getApplicationContext(), "bFullScreen");
        }
        if (!new Prefs().hasKey(getApplicationContext(), "bHideAlertBar")) {
            new Prefs().putBoolean(getApplicationContext(), "bHideAlertBar", false);
        } else {
            LauncherConfig.forceUpdate = new Prefs().getBoolean(getApplicationContext(), "bHideAlertBar");
        }
        if (!new Prefs().hasKey(getApplicationContext(), "bNewStorage")) {
            new Prefs().putBoolean(getApplicationContext(), "bNewStorage", false);
        }
        // Unlike the two flags above, this one is applied on every run, including the first, where
        // it yields the false just written.
        LauncherConfig.setAltStorage(new Prefs().getBoolean(getApplicationContext(), "bNewStorage"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 200 matches the request in onCreate. On the first denial a
        // non-cancelable dialog is shown with no way forward. Once soundEnabled is set by an
        // earlier grant, later denials are ignored.
        if (requestCode != 200 || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            if (!LauncherConfig.soundEnabled) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(getLayoutInflater().inflate(R.layout.no_storage, null));
                AlertDialog permissionErrorDialog = builder.create();
                Objects.requireNonNull(permissionErrorDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
                permissionErrorDialog.setCancelable(false);
                permissionErrorDialog.show();
                return;
            }
            return;
        }
        // soundEnabled is static, so this grant also changes how UpdateActivity handles a later
        // denial in the same process.
        LauncherConfig.soundEnabled = true;
        fetchConfig();
    }

    public void openHome() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    /**
     * A stored load of 1 to 4 opens InstallActivity with retryCount set to that same number. For
     * example, load 3 gives retryCount 3. Any other value opens MainActivity and leaves retryCount
     * unchanged.
     */
    public void openInstallOrMain() {
        Intent intent;
        int load = new Prefs().getInt(SplashActivity.this, "load");
        switch (load) {
            case 1:
                LauncherConfig.retryCount = 1;
                intent = new Intent(SplashActivity.this, InstallActivity.class);
                break;
            case 2:
                LauncherConfig.retryCount = 2;
                intent = new Intent(SplashActivity.this, InstallActivity.class);
                break;
            case 3:
                LauncherConfig.retryCount = 3;
                intent = new Intent(SplashActivity.this, InstallActivity.class);
                break;
            case 4:
                LauncherConfig.retryCount = 4;
                intent = new Intent(SplashActivity.this, InstallActivity.class);
                break;
            default:
                intent = new Intent(SplashActivity.this, MainActivity.class);
                break;
        }
        startActivity(intent);
        finish();
    }
}
