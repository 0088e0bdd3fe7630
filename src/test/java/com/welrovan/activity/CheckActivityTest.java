/*
 * Covers the screen shown after start-up when game data already exists. One button deletes the
 * data and moves to MainActivity; the other keeps the data and moves to HomeActivity. Both tests
 * reach CheckActivity by running the start-up screen and passing its messages.
 */
package com.welrovan.activity;

import com.rockstargames.sampnew.R;

import org.junit.Test;

import java.io.File;

import support.AppTest;

import static com.welrovan.activity.SplashActivityTest.makeGameFiles;
import static com.welrovan.activity.SplashActivityTest.nextScreenAfterMessages;
import static com.welrovan.activity.SplashActivityTest.open;
import static com.welrovan.activity.SplashActivityTest.startSplash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CheckActivityTest extends AppTest {

    @Test
    public void reinstallDeletesGameDataAndOpensMain() {
        File data = makeGameFiles();
        CheckActivity check = open(CheckActivity.class, nextScreenAfterMessages(startSplash()));
        screenshot(check, "check");
        check.findViewById(R.id.buttonInstall).performClick();
        // The whole folder that makeGameFiles returned is gone, not only its contents.
        assertFalse(data.exists());
        assertEquals(MainActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
        // The check screen finishes, so it is not left on the back stack behind MainActivity.
        assertTrue(check.isFinishing());
    }

    @Test
    public void continueOpensHomeAndLaterStartsGoStraightHome() {
        File data = makeGameFiles();
        CheckActivity check = open(CheckActivity.class, nextScreenAfterMessages(startSplash()));
        check.findViewById(R.id.buttonContinue).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new File(data, "files/texdb").exists());
        // A later start skips CheckActivity, which shows that the choice to continue is
        // remembered.
        assertEquals(HomeActivity.class.getName(), nextScreenAfterMessages(startSplash()).getComponent().getClassName());
    }
}
