/*
 * Robolectric tests of the launcher's start-up screen, plus static helpers that the other activity
 * tests share. startSplash and open build activities and answer their storage requests as granted.
 * messagesUntilNextScreen clicks OK through start-up messages until an activity is started.
 * serveManifest starts a per-test backend from files under stubs/backend and points
 * LauncherConfig.baseUrl at it. That backend is held in caseBackend until stopCaseBackend, which
 * every test class calls in @After. The cases cover a normal start-up, an unreachable backend,
 * retries after 404s, message filtering, message button actions, and resuming an interrupted
 * download.
 */
package com.welrovan.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.config.LauncherConfig;
import app.prefs.Prefs;
import stub.backend.LauncherBackend;
import support.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTest {
    /**
     * This field holds the backend from the latest serveManifest call, or null. It is shared
     * across test classes through the static helpers, and stopCaseBackend must clear it after each
     * case.
     */
    static LauncherBackend caseBackend;

    /** Starts the launcher activity, grants storage as a user would and returns it. */
    static SplashActivity startSplash() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // getNextStartedActivity removes each intent it returns, so this loop empties the queue.
        // Later checks then see only what start-up launches after permission is granted.
        while (shadowOf(splash).getNextStartedActivity() != null) {
            // drops the permission request and what earlier launches started
        }
        shadowOf(splash.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED, so the activity goes on as if
        // the user had allowed storage.
        splash.onRequestPermissionsResult(200, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        return splash;
    }

    /** Builds the activity an intent names, as started, and grants storage to it as a user would. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // A wrong next screen fails here, before Robolectric builds an activity from an intent
        // that names a different class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // This pops the intent that setup queued, so a caller's next getNextStartedActivity sees
        // only what the activity starts later.
        shadowOf(activity).getNextStartedActivity(); // the permission request
        activity.onRequestPermissionsResult(LauncherConfig.storageRequestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        return activity;
    }

    /** Clicks OK on every message start-up shows until it opens the next screen; returns their titles. */
    static List<String> messagesUntilNextScreen(SplashActivity splash) {
        List<String> titles = new ArrayList<>();
        while (true) {
            // peekNextStartedActivity leaves the intent queued, so nextScreen can still take it
            // after the loop returns.
            waitFor("a message or the next screen", () -> showingDialog() != null
                    || shadowOf(splash).peekNextStartedActivity() != null);
            MaterialDialog dialog = (MaterialDialog) showingDialog();
            // If no dialog is showing, the wait ended because an activity was started, which means
            // start-up is over.
            if (dialog == null) {
                return titles;
            }
            titles.add(dialog.getTitleView().getText().toString());
            // OK dismisses the dialog. On the next pass showingDialog is null unless start-up has
            // shown another message.
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
        }
    }

    static Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ShadowDialog still returns a dialog after it is dismissed, so only one that is still
        // showing counts.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Serves a second stand-in backend (the usual config) whose update manifest is api_launcher/NAME,
     * each {{KEY}} in it replaced as given in KEY, VALUE pairs, points LauncherConfig.baseUrl at it and
     * returns its api_launcher folder.
     */
    static Path serveManifest(String name, String... keyValues) throws IOException {
        // The temp folder's parent is served as the root, so the files are fetched as
        // /api_launcher/finlinefor.json and /api_launcher/update.json.
        Path dir = Files.createTempDirectory("backend").resolve("api_launcher");
        Files.createDirectories(dir);
        Files.copy(Paths.get("stubs/backend/api_launcher/finlinefor.json"), dir.resolve("finlinefor.json"));
        String manifest = new String(Files.readAllBytes(Paths.get("stubs/backend/api_launcher", name)), StandardCharsets.UTF_8);
        // The arguments are read in pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key. For example, ("BUTTON_URL", "quit") turns every {{BUTTON_URL}} into quit.
        for (int i = 0; i < keyValues.length; i += 2) {
            manifest = manifest.replace("{{" + keyValues[i] + "}}", keyValues[i + 1]);
        }
        // Whatever NAME is given, the manifest is always served as update.json.
        Files.write(dir.resolve("update.json"), manifest.getBytes(StandardCharsets.UTF_8));
        // Each call replaces caseBackend. A test that serves more than once calls stopCaseBackend
        // first, as showButtonMessage does.
        caseBackend = new LauncherBackend();
        // The address that start returns gets a trailing slash appended.
        LauncherConfig.baseUrl = caseBackend.start(dir.getParent().toFile()) + "/";
        return dir;
    }

    static void stopCaseBackend() {
        if (caseBackend != null) {
            caseBackend.stop();
            // Clearing the field makes repeated calls, and calls where nothing was served, do
            // nothing.
            caseBackend = null;
        }
    }

    @After
    public void stopCase() {
        stopCaseBackend();
    }

    /** A loopback address where nothing listens: the backend is down. */
    static String downBackend() throws IOException {
        // Port 0 lets the system pick a free port. The socket closes when the method returns, so
        // requests to that port then find nothing listening.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    @Test
    public void startUpReachesMainScreenWithoutGameFiles() {
        SplashActivity splash = startSplash();
        waitFor("the welcome message", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        screenshot(dialog.getWindow().getDecorView(), "splash-message");
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
        // A successful start-up stores the config and update URLs in Prefs; the next test relies
        // on these values when the backend is down.
        assertTrue(new Prefs().getString(splash, "LOCAL_URL_CONFIG").contains(base + "/"));
        assertTrue(new Prefs().getString(splash, "LOCAL_URL_UPDATE").contains("cache/cache.7z.001"));
    }

    @Test
    public void backendDownUsesTheKeptConfigAndManifest() throws Exception {
        // The first run, against the default backend, shows the welcome message and stores the
        // config and manifest.
        assertEquals(Arrays.asList("Добро пожаловать!"), messagesUntilNextScreen(startSplash()));
        resetLauncher();
        // After resetLauncher, every request goes to a port where nothing listens.
        LauncherConfig.baseUrl = downBackend();
        SplashActivity splash = startSplash();
        // On kept data no message is shown; start-up goes straight to the next screen.
        assertEquals(Arrays.asList(), messagesUntilNextScreen(splash));
        screenshot(open(MainActivity.class, nextScreen(splash)), "backend-down-main");
        // baseUrl, launcherVersion and cacheSize come back from the kept config and manifest
        // rather than from the dead address.
        assertEquals(base + "/", LauncherConfig.baseUrl);
        assertEquals("4.1.1", LauncherConfig.launcherVersion);
        assertEquals(Long.valueOf(8146), LauncherConfig.cacheSize);
    }

    @Test
    public void withNothingKeptStartUpAsksAgainUntilTheBackendAnswers() throws Exception {
        Path config = serveManifest("update.json").resolve("finlinefor.json");
        Path manifest = config.resolveSibling("update.json");
        // Moving both files out of the served folder makes the backend answer 404 for each.
        Path away = Files.move(config, config.resolveSibling("finlinefor.away"));
        Path manifestAway = Files.move(manifest, manifest.resolveSibling("update.away"));
        SplashActivity splash = startSplash();
        // Exactly one request has arrived at this point; it is the config request, which gets a
        // 404.
        waitFor("the first config request", () -> caseBackend.getRequests().size() == 1);
        Files.move(away, config); // it got 404
        // The manifest's 404 is handled on the main thread, which stays free while the next request waits 5 s.
        waitFor("the manifest request set for 5 s later", () ->
                shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 4000);
        // The manifest is put back before the 5 s retry fires, so that retry succeeds.
        Files.move(manifestAway, manifest);
        // Advancing the main looper's clock by 5 s runs the scheduled manifest retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList("Добро пожаловать!"), messagesUntilNextScreen(splash));
        // Each file is fetched twice: once when it was missing and once after it came back.
        assertEquals(2, Collections.frequency(caseBackend.getRequests(), "GET /api_launcher/finlinefor.json"));
        assertEquals(2, Collections.frequency(caseBackend.getRequests(), "GET /api_launcher/update.json"));
    }

    @Test
    public void messagesShowByIdAndVersionRange() throws Exception {
        serveManifest("update_messages.json");
        SplashActivity first = startSplash();
        waitFor("a message", () -> ShadowDialog.getLatestDialog() != null);
        screenshot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "splash-message-always");
        // The first start-up shows both messages. A second start-up skips "once", because the
        // message's id is remembered between start-ups.
        assertEquals(Arrays.asList("always", "once"), messagesUntilNextScreen(first));
        assertEquals(Arrays.asList("always"), messagesUntilNextScreen(startSplash()));
    }

    /** Starts up on a manifest whose first message has the button URL URL; returns the splash showing it. */
    SplashActivity showButtonMessage(String url) throws Exception {
        // This is called three times in one test, so the previous backend and launcher state are
        // dropped before the next manifest is served.
        stopCaseBackend();
        resetLauncher();
        serveManifest("update_buttons.json", "BUTTON_URL", url);
        SplashActivity splash = startSplash();
        waitFor("the message", () -> showingDialog() != null);
        return splash;
    }

    static void clickOk() {
        ((MaterialDialog) showingDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void buttonUrlsLinkBreakAndQuitStopTheWalk() throws Exception {
        // A web URL on the button opens it with an ACTION_VIEW intent when OK is clicked.
        SplashActivity linked = showButtonMessage("https://example.org/news");
        clickOk();
        Intent browser = shadowOf(linked).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/news", browser.getDataString());
        // Only the one message was ever shown; the link stops the walk before any further message.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        SplashActivity broken = showButtonMessage("break");
        clickOk();
        // "break" starts no activity. The shown count of 2 on the next line means no message
        // followed it.
        assertNull(shadowOf(broken).getNextStartedActivity());
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        showButtonMessage("quit");
        // checkExit throws instead of letting System.exit end the test JVM. checkPermission allows
        // everything else, including removing this manager later.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {
            }

            @Override public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            clickOk();
            fail("quit did not exit");
        } catch (SecurityException e) {
            // The message must carry exit status 0, from quitting.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The manager is removed even if the assertion fails, so later tests can exit
            // normally.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void interruptedDownloadResumesInInstallActivity() {
        // A stored "load" value of 4 sends start-up to InstallActivity and is carried into
        // retryCount.
        new Prefs().putInt(context(), "load", 4);
        Intent next = nextScreenAfterMessages(startSplash());
        assertEquals(InstallActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, LauncherConfig.retryCount);
    }

    static Intent nextScreenAfterMessages(SplashActivity splash) {
        messagesUntilNextScreen(splash);
        return nextScreen(splash);
    }

    /** Makes the five folders GameFilesChecker looks for; returns the game data folder. */
    public static File makeGameFiles() {
        // Each folder is made under the game data path as files/NAME. mkdirs returns false if the
        // folder already exists, so these folders must not exist before the call.
        File data = new File(LauncherConfig.getGameDataPath());
        for (String dir : new String[]{"anim", "audio", "data", "models", "texdb"}) {
            assertTrue(new File(data, "files/" + dir).mkdirs());
        }
        return data;
    }
}
