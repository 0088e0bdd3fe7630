/*
 * Keeps a most-recent-first list of names with their server values, capped at maxSize, and stores
 * it as JSON in a GAMEDATA folder under the public Documents directory. load must run before
 * addName, because entries starts null and load is what replaces it with a list. addName moves a
 * name to the front, and save overwrites the file with the whole list.
 */
package app.config;

import android.os.Environment;

import com.google.gson.Gson;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NameHistory {

    public static int maxSize = 10;

    public List<HistoryEntry> entries = null;

    /**
     * Earlier entries with an equal name are dropped before the new one goes to index 0, so the
     * added name then appears once. For example, [A, B, C] with B added becomes [B, A, C]; with
     * ten entries, a new name drops the last one. An empty name is ignored and a null name throws.
     */
    public void addName(String name, Integer server) {
        if(name.length() == 0) return;
        // Убираем все прежние записи с этим именем
        for (int i = 0; i < this.entries.size(); i++) {
            if(this.entries.get(i).getName().equals(name)) {
                this.entries.remove(i);
                // Steps the index back because remove shifts later elements left; without this,
                // the element after a removed one would be skipped.
                i--;
            }
        }
        // Добавляем
        this.entries.add(0, new HistoryEntry(name, server));
        while (this.entries.size() > NameHistory.maxSize) {
            this.entries.remove(this.entries.size() - 1);
        }
    }

    public List<HistoryEntry> getEntries() {
        return entries;
    }
    public void load() {
        Gson gson = new Gson();
        Type type = new com.google.gson.reflect.TypeToken<List<HistoryEntry>>(){}.getType();
        // Set before reading, so a missing file, a parse error or a failed createNewFile still
        // leaves an empty, usable list.
        this.entries = new ArrayList<>();

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "/GAMEDATA/");
        dir.mkdirs();
        File sampLogPath = new File(dir, "namesHistory.txt");
        try {
            if(sampLogPath.exists()) {
                try (FileReader reader = new FileReader(sampLogPath)) {
                    this.entries = gson.fromJson(reader, type);
                }
                // Gson returns null for an empty file, and that null is replaced with an empty
                // list.
                if(this.entries == null)
                    this.entries = new ArrayList<>();
            }
            else {
                sampLogPath.createNewFile();
            }
        } catch (JsonSyntaxException | JsonIOException | IOException e) {
            e.printStackTrace();
        }
    }
    public void save() {
        Gson gson = new Gson();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "/GAMEDATA/");
        dir.mkdirs();
        File sampLogPath = new File(dir, "namesHistory.txt");
        try {
            FileWriter writer = new FileWriter(sampLogPath, false);
            writer.write(gson.toJson(this.entries));
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
