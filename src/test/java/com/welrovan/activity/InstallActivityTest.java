/*
 * Runs the launcher's four download jobs end to end against the backend: full install, client
 * update, file repair and a resumed settings download. Each test reaches the progress screen from
 * the screen a user would use it from. install then waits for download progress, runs the looper
 * until the screen finishes, screenshots the final state, and waits for WorkManager to record
 * exactly one succeeded job. The helpers keep the main looper's clock in step with real time,
 * because FileDownloader posts its callbacks delayed.
 */
package com.welrovan.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.impl.WorkManagerImpl;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.rockstargames.gtasa.GTASA;
import com.rockstargames.sampnew.R;
import com.welrovan.work.LoadWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import app.config.LauncherConfig;
import app.prefs.GameFilesChecker;
import app.prefs.Prefs;
import support.AppTest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The four download jobs, each started from the screen a user starts it from. */
public class InstallActivityTest extends AppTest {

    @Before
    public void startLibraries() throws Exception {
        startDownloadLibraries();
    }

    /**
     * Robolectric keeps library singletons from test to test and starts no manifest provider before the app
     * runs: the last test's WorkManager is forgotten and the providers start as Android starts them with the
     * process (WorkManager through androidx.startup).
     */
    public static void startDownloadLibraries() throws Exception {
        // Both WorkManagerImpl instances and the androidx.startup AppInitializer are cleared, so
        // the provider below builds a fresh WorkManager for this test.
        setStaticNull(WorkManagerImpl.class, "sDefaultInstance");
        setStaticNull(WorkManagerImpl.class, "sDelegatedInstance");
        setStaticNull(AppInitializer.class, "sInstance");
        // The authority is the package name plus ".androidx-startup", the one androidx.startup's
        // provider is registered under.
        Robolectric.setupContentProvider(InitializationProvider.class, context().getPackageName() + ".androidx-startup");
        // FileDownloader binds its download service (of the :filedownloader process): Robolectric hands it this
        // test's service. In one process both ends share FileDownloader's message flow, so it is given back to
        // the app's side, which then receives the service's messages as it does across processes.
        if (FileDownloadHelper.getAppContext() != null) {
            // Runs only when an earlier test set FileDownloader up, and drops its binding to that
            // test's service first.
            FileDownloader.getImpl().unBindService();
        }
        Intent intent = new Intent(context(), FileDownloadService.SeparateProcessService.class);
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent).create().get();
        // Binding the SeparateProcessService component now returns this service's binder, so
        // downloads run inside the test process.
        shadowOf((Application) context()).setComponentNameAndServiceForBindService(
                new ComponentName(context(), FileDownloadService.SeparateProcessService.class), service.onBind(intent));
        // A new MessageSnapshotGate receives the flow's messages on the app's side.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        // 200 MB free on every volume (Robolectric reports none)
        ShadowStatFs.registerStats("/", 100000, 50000, 50000);
    }

    @After
    public void fastBackend() {
        // backend is shared by all tests; install raises its delay to 700 ms, and this restores
        // full speed for whatever runs next.
        backend.partDelayMs = 0;
    }

    private static void setStaticNull(Class<?> type, String name) throws Exception {
        // getDeclaredField throws NoSuchFieldException when the class has no field of that name,
        // which fails the test in its @Before.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        // A null target is accepted because the field is static.
        f.set(null, null);
    }

    /** waitFor, with the main looper's clock following real time: FileDownloader posts its callbacks delayed. */
    public static void waitLive(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            // Each poll moves the looper clock on by 20 ms and runs what became due, so delayed
            // posts are reached; waitFor supplies the polling and the time-out.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    /**
     * Runs the main looper one task at a time, its clock following real time, until the activity is finishing:
     * the screen is then as the job's last report left it. The worker returns only after that report, and
     * WorkManager then clears the progress, so a later task shows the ended work's empty progress ("0%").
     */
    static void untilFinishing(Activity activity) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Allows 20 seconds of real time, checked on every pass.
        long end = System.currentTimeMillis() + 20000;
        while (!activity.isFinishing()) {
            assertTrue("timed out waiting for the end of the job", System.currentTimeMillis() < end);
            if (!main.isIdle()) {
                // Runs one task at a time, so the loop stops right after the task that finished
                // the activity, before later tasks change the screen.
                main.runOneTask();
                continue;
            }
            // When the looper is idle, the clock and real time move on 20 ms together, giving the
            // worker thread time to post its next report.
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** nextScreen, with the main looper's clock following real time (see waitLive). */
    static Intent nextScreenLive(Activity activity) {
        // A one-element array carries the intent out of the lambda, which may only capture
        // effectively final locals.
        Intent[] next = new Intent[1];
        waitLive("the next screen", () -> (next[0] = started(activity)) != null);
        return next[0];
    }

    /** Opens a screen as the app starts it and grants storage as the user does. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // The grant is recorded and then delivered with 0, PERMISSION_GRANTED, as the answer to
        // the storage request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(LauncherConfig.storageRequestCode, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        return activity;
    }

    /** Runs the start-up screen against the backend, closes its welcome message and returns the next screen. */
    static Intent passSplash() {
        SplashActivity splash = SplashActivityTest.startSplash();
        // Waits for the first dialog that start-up shows, the welcome message, and confirms it.
        waitFor("the welcome message", () -> ShadowDialog.getLatestDialog() != null);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        return nextScreenLive(splash);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Opens the progress screen over a slow network, saves it while it downloads and when the job ends (then
     * showing doneText, if given), and returns it once its worker has returned.
     */
    static InstallActivity install(Intent intent, String name, String doneText) {
        assertEquals(InstallActivity.class.getName(), intent.getComponent().getClassName());
        // 700 ms between parts keeps the download running long enough to catch it midway on
        // screen; fastBackend resets the delay.
        backend.partDelayMs = 700;
        return install(open(InstallActivity.class, intent), name, doneText);
    }

    /**
     * Also used directly by the resume test, which opens and re-creates the screen itself.
     */
    static InstallActivity install(InstallActivity install, String name, String doneText) {
        // Waits until the progress line shows its counter, which contains " из ".
        waitLive("download progress", () -> text(install, R.id.textViewProgress).contains(" из "));
        screenshot(install, name + "-progress");
        untilFinishing(install);
        // Laid out and drawn at once: running the looper first could let the worker's end reach the screen
        View screen = install.getWindow().getDecorView();
        // EXACTLY specs at the window's current size let the layout happen without a looper pass.
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        screenshot(screen, name + "-done");
        if (doneText != null) {
            assertEquals(doneText, text(install, R.id.textViewProcents));
        }
        // Counts succeeded work of any kind, so the count reaches 1 only when this test's single
        // job ended well; WorkManager was made anew in @Before.
        waitLive("the worker to return", () -> succeededWork() == 1);
        return install;
    }

    static int succeededWork() {
        try {
            // get blocks until WorkManager has answered the query.
            return WorkManager.getInstance(context()).getWorkInfos(WorkQuery.Builder
                    .fromStates(Collections.singletonList(WorkInfo.State.SUCCEEDED)).build()).get().size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static byte[] served(String path) throws IOException {
        // Reads the backend's own copy of a served file, relative to the working directory, for a
        // byte-for-byte comparison.
        return Files.readAllBytes(new File("stubs/backend", path).toPath());
    }

    static byte[] written(String path) throws IOException {
        // The path includes "files/" for files in the game's files directory, for example
        // "files/data/gta.dat".
        return Files.readAllBytes(new File(LauncherConfig.getGameDataPath(), path).toPath());
    }

    /** Prints the files in the game data, downloads and app folders. */
    static void listFiles() throws IOException {
        for (File root : new File[]{new File(LauncherConfig.getGameDataPath()), new File(LauncherConfig.getDownloadsFolder()), context().getExternalFilesDir(null)}) {
            if (root.exists()) {
                try (Stream<Path> files = Files.walk(root.toPath())) {
                    // Only prints, to help diagnose a failed run; nothing here is asserted.
                    files.filter(Files::isRegularFile).forEach(p -> System.out.println("written " + p + " " + p.toFile().length()));
                }
            }
        }
    }

    @Test
    public void fullInstallDownloadsAndExtractsTheCacheThenOpensHome() throws Exception {
        MainActivity main = open(MainActivity.class, passSplash());
        main.findViewById(R.id.buttonStartInstall).performClick();
        // Main's install button leads to InstallActivity, which in turn leads to HomeActivity, and
        // the done text is the last message shown before it finishes.
        Intent home = nextScreenLive(install(nextScreenLive(main), "install-1", "Ожидайте..."));
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        assertTrue(new GameFilesChecker().hasGameFiles());
        assertArrayEquals(served("files/data/gta.dat"), written("files/data/gta.dat"));
        for (int i = 1; i <= 3; i++) {
            // %03d pads the volume number, so 1 gives cache.7z.001.
            String volume = String.format("cache.7z.%03d", i);
            assertArrayEquals(served("cache/" + volume), Files.readAllBytes(new File(LauncherConfig.getDownloadsFolder(), volume).toPath()));
        }
        listFiles();
        screenshot(open(HomeActivity.class, home), "install-1-home");
        // The job ran as a foreground service showing its progress notification.
        assertTrue(shadowOf((Application) context()).getAllStartedServices().stream().anyMatch(service ->
                "ACTION_START_FOREGROUND".equals(service.getAction()) && service.getIntExtra("KEY_NOTIFICATION_ID", 0) == 1002));

        // A damaged archive (the downloaded volumes are used again) is not reported as installed.
        Files.write(new File(LauncherConfig.getDownloadsFolder(), "cache.7z.001").toPath(), "damaged".getBytes());
        InstallActivity again = open(InstallActivity.class, new Intent(context(), InstallActivity.class));
        waitLive("the extraction error", () -> text(again, R.id.textViewDownload).equals("Ошибка распаковки кэша"));
        screenshot(again, "install-1-damaged");
        // There is no next screen: the activity stays open on the error instead of moving to
        // HomeActivity.
        assertNull(started(again));
        // Cancels the failed job and waits for the cancellation, so no work carries on past the
        // test.
        WorkManager.getInstance(context()).cancelAllWork().getResult().get();
    }

    @Test
    public void clientUpdateDownloadsTheApkAndSendsItToTheInstaller() throws Exception {
        passSplash();
        // The start-up screen opens UpdateActivity when the manifest's version is newer than the app's.
        UpdateActivity update = open(UpdateActivity.class, new Intent(context(), UpdateActivity.class));
        // The button on UpdateActivity starts the update job on InstallActivity.
        update.findViewById(R.id.tvGameButton).performClick();
        // This job leads to InstallApkActivity rather than home, so no done text is checked.
        Intent next = nextScreenLive(install(nextScreenLive(update), "install-2", null));
        // The apk lands in the app's external Downloads directory, not in the game data folder.
        File apkFile = new File(context().getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "game.apk");
        assertArrayEquals(served("client/game.apk"), Files.readAllBytes(apkFile.toPath()));
        listFiles();

        InstallApkActivity apk = open(InstallApkActivity.class, next);
        screenshot(apk, "install-2-apk");
        apk.findViewById(R.id.buttonStart).performClick();
        Intent installer = nextScreenLive(apk);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, installer.getAction());
        // Querying the provider with no projection still returns the display name and size
        // columns, which must match the saved apk.
        try (Cursor c = context().getContentResolver().query(installer.getData(), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("game.apk", c.getString(c.getColumnIndexOrThrow("_display_name")));
            assertEquals(apkFile.length(), c.getLong(c.getColumnIndexOrThrow("_size")));
        }
        // HomeActivity.sendLogs shares the game log through the same provider
        assertEquals(installer.getData().getAuthority(), FileProvider.getUriForFile(context(), context().getPackageName() + ".provider",
                new File(LauncherConfig.getGameDataPath(), "files/SAMP/samp_log.txt")).getAuthority());
    }

    @Test
    public void fileRepairDownloadsFlaggedFilesThenStartsTheGame() throws Exception {
        // An installed game whose gta.dat has the wrong size and whose other listed files are missing
        File data = new File(LauncherConfig.getSampDataPath());
        // The folders satisfy the files check, while the three listed files are of the wrong size
        // or absent.
        for (String dir : new String[]{"anim", "audio", "data", "models", "texdb", "SAMP"}) {
            new File(data, "files/" + dir).mkdirs();
        }
        Files.write(new File(data, "files/data/gta.dat").toPath(), "old".getBytes());
        // check_state 1 skips the check screen, and the stored nickname passes play's 3 to 20
        // character rule.
        new Prefs().putInt(context(), "check_state", 1);
        new Prefs().putString(context(), "nickname", "Sample_Nick");

        HomeActivity home = open(HomeActivity.class, passSplash());
        // The server list loads asynchronously, so the wait ends only when its first row has a
        // holder.
        waitFor("the server list", () -> home.findViewById(R.id.rvServers) != null
                && ((RecyclerView) home.findViewById(R.id.rvServers)).findViewHolderForAdapterPosition(0) != null);
        RecyclerView servers = home.findViewById(R.id.rvServers);
        servers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnPlay).performClick();
        // The repair job ends by starting the game instead of returning home.
        Intent game = nextScreenLive(install(nextScreenLive(home), "install-3", null));
        assertEquals(GTASA.class.getName(), game.getComponent().getClassName());

        for (String path : new String[]{"files/data/gta.dat", "files/data/handling.cfg", "files/models/vehicles.txt"}) {
            // The wrong-size gta.dat and both missing files now match the backend's copies
            // exactly.
            assertArrayEquals(path, served(path), written(path));
        }
        listFiles();
        screenshot(Robolectric.buildActivity(GTASA.class, game).setup().get(), "install-3-game");
    }

    @Test
    public void interruptedSettingsDownloadResumesAndOpensTheSettingsTab() throws Exception {
        // A stored load of 4 sends start-up to the progress screen, where the unfinished settings
        // download resumes.
        new Prefs().putInt(context(), "load", 4);
        Intent intent = passSplash();
        backend.partDelayMs = 700;
        // A rotation re-creates the screen while the job runs: the new screen follows that job.
        InstallActivity install = recreate(open(InstallActivity.class, intent));
        // The re-created screen gets its own permission result, because the grant in open went to
        // the instance that recreate replaced.
        install.onRequestPermissionsResult(LauncherConfig.storageRequestCode, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        Intent home = nextScreenLive(install(install, "install-4", null));
        // One job under LoadWork's tag shows that the re-created screen followed the running job
        // instead of queueing another.
        assertEquals(1, WorkManager.getInstance(context()).getWorkInfosByTag(LoadWork.class.getName()).get().size());
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // call_client 1 makes HomeActivity open on its settings tab.
        assertEquals(1, home.getIntExtra("call_client", 0));
        assertArrayEquals(served("settings/samp_settings.ini"), written("files/SAMP/samp_settings.ini"));
        // Done: the next start does not download the settings again
        assertEquals(0, new Prefs().getInt(context(), "load"));
        listFiles();
        screenshot(open(HomeActivity.class, home), "install-4-home");
    }
}
