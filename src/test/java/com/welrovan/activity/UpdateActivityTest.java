/*
 * Robolectric tests of the update screen, which start-up opens when the served manifest has a
 * newer version. Each case serves a manifest, walks start-up through its messages and opens the
 * screen with the shared helpers from SplashActivityTest. The first case checks the version text,
 * the help link and the client update: the old downloaded APK is deleted and InstallActivity
 * starts with retryCount 2. The second case checks that the manifest can hide install and help.
 * The @After hook stops the per-test backend.
 */
package com.welrovan.activity;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.rockstargames.sampnew.R;

import org.junit.After;
import org.junit.Test;

import java.io.File;

import app.config.LauncherConfig;
import support.AppTest;

import static com.welrovan.activity.SplashActivityTest.nextScreenAfterMessages;
import static com.welrovan.activity.SplashActivityTest.open;
import static com.welrovan.activity.SplashActivityTest.serveManifest;
import static com.welrovan.activity.SplashActivityTest.startSplash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateActivityTest extends AppTest {

    @After
    public void stopCase() {
        SplashActivityTest.stopCaseBackend();
    }

    @Test
    public void newerVersionOffersHelpAndAClientUpdate() throws Exception {
        serveManifest("update_412.json");
        UpdateActivity update = open(UpdateActivity.class, nextScreenAfterMessages(startSplash()));
        screenshot(update, "update");
        // The title shows the version taken from update_412.json.
        assertEquals("Версия: 4.1.2", ((TextView) update.findViewById(R.id.tvGameTitle)).getText().toString());
        update.findViewById(R.id.tvGameButton2).performClick();
        // The help button opens the manifest's download page in a browser.
        Intent help = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://example.org/download", help.getDataString());
        File oldApk = new File(update.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "game.apk");
        // This creates a leftover APK in the app's Downloads folder, so the next tap can be shown
        // to delete it.
        assertTrue(oldApk.createNewFile());
        update.findViewById(R.id.tvGameButton).performClick();
        // A client update removes the old game.apk before anything new is downloaded.
        assertFalse(oldApk.exists());
        assertEquals(InstallActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
        // The update starts InstallActivity in mode 2, unlike the 1 of a full install.
        assertEquals(2, LauncherConfig.retryCount);
    }

    @Test
    public void manifestCanHideInstallAndHelp() throws Exception {
        serveManifest("update_412_off.json");
        UpdateActivity update = open(UpdateActivity.class, nextScreenAfterMessages(startSplash()));
        screenshot(update, "update-off");
        // update_412_off.json hides both buttons and the help title with View.GONE, so they take
        // up no space.
        assertEquals(View.GONE, update.findViewById(R.id.tvGameButton).getVisibility());
        assertEquals(View.GONE, update.findViewById(R.id.tvGameButton2).getVisibility());
        assertEquals(View.GONE, update.findViewById(R.id.tvHelpTitle).getVisibility());
    }
}
