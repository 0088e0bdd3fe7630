package app.prefs;

import app.config.LauncherConfig;

import java.io.File;

public class GameFilesChecker {
    public boolean hasGameFiles() {
        String str = LauncherConfig.getGameDataPath() + "/";
        // True only when all five folders exist. Their contents are not checked.
        return new File(str + "files/anim/").exists() && new File(str + "files/audio/").exists() && new File(str + "files/data/").exists() && new File(str + "files/models/").exists() && new File(str + "files/texdb/").exists();
    }
}
