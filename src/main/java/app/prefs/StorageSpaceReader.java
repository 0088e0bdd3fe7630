/*
 * Returns free space on external storage in megabytes: available blocks times block size, divided
 * by 1048576 (1024 × 1024). For example, 262144 free blocks of 4096 bytes give 1024.0.
 */
package app.prefs;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageSpaceReader {
    public float getFreeSpaceMb() {
        StatFs statFs = new StatFs(new File(Environment.getExternalStorageDirectory().getPath()).getPath());
        return ((float) (statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong())) / 1048576.0f;
    }
}
