/*
 * Holds one name-history record: a name and an Integer server value. Gson reads and writes them
 * under the JSON keys name and server.
 */
package app.config;

public class HistoryEntry {
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("name")
    private String name;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("server")
    private Integer server;

    public HistoryEntry(String name, Integer server) {
        this.name = name;
        this.server = server;
    }

    public String getName() {
        return name;
    }
}
