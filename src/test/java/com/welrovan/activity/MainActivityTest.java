package com.welrovan.activity;

import android.content.Intent;
import android.os.Environment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.rockstargames.sampnew.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import app.config.LauncherConfig;
import support.AppTest;

import static com.welrovan.activity.SplashActivityTest.nextScreenAfterMessages;
import static com.welrovan.activity.SplashActivityTest.open;
import static com.welrovan.activity.SplashActivityTest.serveManifest;
import static com.welrovan.activity.SplashActivityTest.startSplash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @After
    public void stopCase() {
        SplashActivityTest.stopCaseBackend();
    }

    /** Starts up on a manifest whose cache unpacks to 2048 MB, with FREE_BLOCKS of 4 KB free; taps install. */
    MainActivity tapInstall(int freeBlocks) throws Exception {
        serveManifest("update_2gb.json");
        // ShadowStatFs uses 4096-byte blocks, so the free size is freeBlocks × 4096. For example,
        // 256000 blocks give 1,048,576,000 bytes, which is 1000 MB, and 524288 blocks give 2^31
        // bytes, which is 2048 MB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4000000, freeBlocks, freeBlocks);
        MainActivity main = open(MainActivity.class, nextScreenAfterMessages(startSplash()));
        screenshot(main, "main");
        main.findViewById(R.id.buttonStartInstall).performClick();
        return main;
    }

    @Test
    public void tooLittleSpaceShowsBothNumbers() throws Exception {
        MainActivity main = tapInstall(256000);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The screenshot is taken only after the dialog window has been laid out, so the image has
        // a real size.
        waitFor("the dialog's layout", () -> dialog.getWindow().getDecorView().getWidth() > 0);
        screenshot(dialog.getWindow().getDecorView(), "main-space-dialog");
        String text = dialog.getContentView().getText().toString();
        // 256000 blocks give 1000 MB, below the 2048 MB the manifest needs, so the message must
        // quote both the needed size and the free size.
        assertTrue(text, text.contains("2048 МБ") && text.contains("1000 МБ"));
        // When the check fails, nothing may be launched.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void enoughSpaceStartsAFullInstall() throws Exception {
        // 524288 blocks give exactly 2048 MB, so free space equal to the need counts as enough.
        MainActivity main = tapInstall(524288);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(InstallActivity.class.getName(), next.getComponent().getClassName());
        // A full install leaves retryCount at 1. UpdateActivityTest expects 2 after a client
        // update, and a resumed download keeps the stored value.
        assertEquals(1, LauncherConfig.retryCount);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
