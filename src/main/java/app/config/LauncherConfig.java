/*
 * Holds launcher-wide settings as mutable static fields that any code in the process can read or
 * overwrite, plus a few helpers that build storage paths. Most fields start unset (null, zero or
 * false) and keep that value until some code assigns them; a few start with fixed defaults. The
 * path helpers read external storage locations through Environment, and getGameDataPath picks one
 * of two roots from the altStorage flag.
 */
package app.config;

import android.os.Environment;

import java.util.List;

public class LauncherConfig {
    public static Integer[] fontSizes;
    public static int storageRequestCode = 200;
    public static String[] categoryTitles;
    public static String[] categoryIcons;
    public static String[] serverNames;
    public static String[] serverIps;
    public static String[] modeNames;
    public static String[] modeIcons;

    public static String[] skinNames;
    public static String[] skinPaths;
    public static Long[] skinSizes;
    public static boolean[] skinEnabled;

    public static int selectedServer;
        public static int selectedMode;
    public static Boolean installEnabled = Boolean.TRUE;
    public static Boolean helpEnabled = Boolean.FALSE;
    public static int launchRequestCode = 144;
    public static int cachePartCount;
    public static String apiUrl = "http://launcher.game.example/api_launcher/launcher.php";
    public static String donateApiUrl;


    public static Long cacheSize;
    public static String launcherVersion;
    public static String launcherBuild;
    public static int apkVersionCode;
    /**
     * Marked volatile, so a write from one thread is seen by reads on other threads without
     * locking; the other static fields have no such guarantee.
     */
    public static volatile boolean updateAvailable;
    public static boolean debugMode;
    public static int retryCount;
    public static boolean soundEnabled;
    public static String baseUrl = "http://launcher.game.example";
    public static String newsUrl;
    public static String siteUrl;
    public static String vkUrl;
    public static String youtubeUrl;
    public static String patchUrl;
    public static String newsApiUrl;

    public static String getDownloadsFolder() {
        // Concatenating with an empty string turns the File into its path string. The result is
        // the public Downloads path followed by /GAMEDATA, and nothing is created on disk.
        String homeDir = "" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return homeDir + "/GAMEDATA";
    }
public static String helpApiUrl;
public static String instagramUrl;
public static String resourceUrl;
public static String donateUrl = "https://game.example/donate";

public static String configUrl;

    public static String onlineApiUrl;
    public static List<String> installedFiles;
    public static String supportUrl;
    public static String telegramUrl;

    public static Integer[] serverIcons;
    public static Integer[] serverFlags;
    public static String[] serverTitles;
    public static Integer[] serverPorts;

    public static String updateHelpUrl;
    public static Integer[] pendingSizes, pendingIds, pendingFlags;
    public static String[] pendingNames;
    public static String[] pendingUrls;
    public static String[] pendingHashes;
    public static String[] pendingTags;
    public static int pendingCount;

    public static boolean autoUpdate = true;
    public static boolean forceUpdate = false;
    public static boolean showNews = true;
    public static boolean winterMode = false;
    public static boolean hasMods = false;
    /**
     * Starts at -1, which is not a valid index into any of the skin arrays.
     */
    public static int activeSkin = -1;

    /**
     * getGameDataPath reads this on every call, so a change through setAltStorage affects later
     * lookups but not paths already computed.
     */
    public static boolean altStorage = false;
    public static String getGameDataPath() {
        if (!altStorage) {
            return getSampDataPath();
        } else {
            return getOwnStoragePath();
        }
    }
    
    /**
     * Builds a fixed directory path under Android/data on the primary external storage; the
     * directory is neither checked nor created.
     */
    public static String getSampDataPath() {
        return  Environment.getExternalStorageDirectory().toString()
            + "/Android/data/com.rockstargames.samp";
    }

    public static String getOwnStoragePath() {
        return Environment.getExternalStorageDirectory().toString()
        + "/GAMEDATA";
    }

    public static boolean isAltStorage() {
        return altStorage;
    }

    public static void setAltStorage(boolean isAltStorage) {
        altStorage = isAltStorage;
    }
}
