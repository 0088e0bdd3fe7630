/*
 * Wraps the "configlauncher" SharedPreferences file with typed get and put methods that each take
 * a Context. Every method first calls openPrefs, which reassigns the static prefs and editor, so
 * each call works on a fresh editor.
 */
package app.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
    /**
     * Static, so every Prefs object shares these and sees whichever Context opened them last.
     */
    public static SharedPreferences.Editor editor;
    public static SharedPreferences prefs;

    @SuppressLint({"CommitPrefEdits"})
    public static void openPrefs(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("configlauncher", Context.MODE_PRIVATE);
        prefs = sharedPreferences;
        editor = sharedPreferences.edit();
    }

    public boolean hasKey(Context context, String key) {
        openPrefs(context);
        return prefs.contains(key);
    }

    public boolean getBoolean(Context context, String key) {
        openPrefs(context);
        // A missing key gives false here and 0 from getInt, the same values a stored false or 0
        // would give.
        if (prefs.contains(key)) {
            return prefs.getBoolean(key, false);
        }
        return false;
    }

    public int getInt(Context context, String key) {
        openPrefs(context);
        if (prefs.contains(key)) {
            return prefs.getInt(key, 0);
        }
        return 0;
    }

    /**
     * Returns null, not the "" default, when the key is absent, so callers can tell a missing key
     * from a stored empty string.
     */
    public String getString(Context context, String key) {
        openPrefs(context);
        if (prefs.contains(key)) {
            return prefs.getString(key, "");
        }
        return null;
    }

    public void putBoolean(Context context, String key, boolean value) {
        openPrefs(context);
        editor.putBoolean(key, value);
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        editor.apply();
    }

    public void putInt(Context context, String key, int value) {
        openPrefs(context);
        editor.putInt(key, value);
        editor.apply();
    }

    public void putString(Context context, String key, String value) {
        openPrefs(context);
        editor.putString(key, value);
        editor.apply();
    }
}
