/*
 * Reports whether game data is present by checking that five folders exist under the data path:
 * anim, audio, data, models and texdb.
 */
package app.prefs;

import app.config.LauncherConfig;

import java.io.File;

public class GameFilesChecker {
    public boolean hasGameFiles() {
        String dataDir = LauncherConfig.getGameDataPath() + "/";
        // Stops at the first missing folder. Only existence is tested, so empty folders pass.
        return new File(dataDir + "files/anim/").exists() && new File(dataDir + "files/audio/").exists() && new File(dataDir + "files/data/").exists() && new File(dataDir + "files/models/").exists() && new File(dataDir + "files/texdb/").exists();
    }
}
