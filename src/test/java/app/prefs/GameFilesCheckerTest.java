/*
 * Checks that GameFilesChecker accepts the layout makeGameFiles creates, and rejects it once the
 * files/texdb folder is deleted.
 */
package app.prefs;

import org.junit.Test;

import java.io.File;

import support.AppTest;

import static com.welrovan.activity.SplashActivityTest.makeGameFiles;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GameFilesCheckerTest extends AppTest {

    @Test
    public void gameFilesNeedAllFiveFolders() {
        File data = makeGameFiles();
        assertTrue(new GameFilesChecker().hasGameFiles());
        // delete returns false on failure, so this assertion also guards the setup.
        assertTrue(new File(data, "files/texdb").delete());
        assertFalse(new GameFilesChecker().hasGameFiles());
    }
}
