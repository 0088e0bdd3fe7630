/*
 * A single cached file record that Gson reads and writes as a JSON object with keys name and
 * modified_time; only the timestamp can change after construction.
 */
package app.cache;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FileEntry {
    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("modified_time")
    @Expose
    private Long modifiedTime;

    public FileEntry(String name, Long modifiedTime) {
        this.name = name;
        this.modifiedTime = modifiedTime;
    }

    public Long getModifiedTime() {
        return this.modifiedTime;
    }

    public String getName() {
        return this.name;
    }

    public void setModifiedTime(Long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }
}
