/*
 * Keeps one modification timestamp per file name in a JSON array stored as a string under the
 * preferences key CLIENT_FILES. Every call reads and parses the whole array with Gson;
 * putModifiedTime writes the whole array back, and clearFiles resets it to an empty array.
 */
package app.cache;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.prefs.Prefs;

import java.lang.reflect.Type;
import java.util.List;

public class FileCache {
    public static long getModifiedTime(Activity activity, String fileName) {
        String json = new Prefs().getString(activity, "CLIENT_FILES");
        // A missing key and an unknown name both give 0.
        if (json == null) {
            return 0;
        }
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds FileEntry
        // objects rather than maps.
        Type type = new TypeToken<List<FileEntry>>() {
        }.getType();
        Gson gson = new Gson();
        List<FileEntry> list = (List) gson.fromJson(json, type);
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                if (fileName.equals(list.get(i).getName())) {
                    return list.get(i).getModifiedTime();
                }
            }
        }
        return 0;
    }

    public static void clearFiles(Activity activity) {
        new Prefs().putString(activity, "CLIENT_FILES", "[]");
    }

    public static void putModifiedTime(Activity activity, String fileName, long modifiedTime) {
        boolean found = false;
        Type type = new TypeToken<List<FileEntry>>() {
        }.getType();
        Gson gson = new Gson();
        String json = new Prefs().getString(activity, "CLIENT_FILES");
        if (json == null) {
            json = "[]";
        }
        List<FileEntry> list = (List) gson.fromJson(json, type);
        if (list != null && list.size() > 0) {
            int i = 0;
            while (true) {
                if (i >= list.size()) {
                    break;
                } else if (fileName.equals(list.get(i).getName())) {
                    list.get(i).setModifiedTime(modifiedTime);
                    found = true;
                    break;
                } else {
                    i++;
                }
            }
        }
        // Only the first entry with a matching name is updated; otherwise a new entry is appended,
        // so this method never creates duplicate names.
        if (!found) {
            list.add(new FileEntry(fileName, modifiedTime));
        }
        new Prefs().putString(activity, "CLIENT_FILES", new Gson().toJson(list));
    }
}
