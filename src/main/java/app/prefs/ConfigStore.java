/*
 * Reads single values from the game's samp_settings.ini through the ini4j parser held in
 * iniParser.
 */
package app.prefs;

import app.config.LauncherConfig;

import kotlin.jvm.internal.Intrinsics;

import org.ini4j.Ini;

import java.io.File;

public final class ConfigStore {
    public Ini iniParser;

    /**
     * Rebuilt from LauncherConfig.getGameDataPath on each call, so it follows any change to that
     * path.
     */
    public final String getSettingsPath() {
        return LauncherConfig.getGameDataPath() + "/files/SAMP/samp_settings.ini";
    }

    // Empty string when the settings file is missing, null when no parser is set.
    public final String readSetting(String sectionName, String optionName) {
        Intrinsics.checkParameterIsNotNull(sectionName, "sectionName");
        Intrinsics.checkParameterIsNotNull(optionName, "optionName");
        // The file's existence is checked on every read, but values come from iniParser as already
        // loaded, not from a fresh read of the file.
        if (new File(getSettingsPath()).exists()) {
            Ini parser = this.iniParser;
            if (parser != null) {
                return parser.get(sectionName, optionName);
            }
            return null;
        }
        return "";
    }
}
