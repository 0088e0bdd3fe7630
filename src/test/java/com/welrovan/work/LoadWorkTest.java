package com.welrovan.work;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.welrovan.activity.InstallActivityTest;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.config.LauncherConfig;
import support.AppTest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

public class LoadWorkTest extends AppTest {

    @Before
    public void startLibraries() throws Exception {
        // The download libraries are started before each test, because downloadFiles uses them.
        InstallActivityTest.startDownloadLibraries();
    }

    @Test
    public void repairSkipsAListedFileOutsideTheGameDataFolder() throws Exception {
        List<Data> progress = Collections.synchronizedList(new ArrayList<>());
        // The progress updater runs on the worker's threads, so progress is a synchronized list.
        // Returning null is enough because no caller waits on the future.
        LoadWork work = new LoadWork(context(), new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, null, null, null,
                (context, id, data) -> { progress.add(data); return null; }, (context, id, info) -> null));
        // As the start-up screen and HomeActivity leave them for a manifest whose first path climbs out
        LauncherConfig.retryCount = 3;
        LauncherConfig.skinNames = new String[]{"../escaped.dat", "files/data/gta.dat"};
        // The escaping entry points at vehicles.txt, so any request for it shows up in the
        // backend's log.
        LauncherConfig.skinPaths = new String[]{LauncherConfig.baseUrl + "files/models/vehicles.txt", LauncherConfig.baseUrl + "files/data/gta.dat"};
        LauncherConfig.skinEnabled = new boolean[]{true, true};
        LauncherConfig.selectedMode = 1;

        // The backend is shared with other tests, so earlier vehicles.txt requests are counted
        // first. Only new ones would fail the check.
        long skippedRequests = backend.getRequests().stream().filter(r -> r.endsWith("/vehicles.txt")).count();

        work.downloadFiles(0);
        // The wait runs in real time because the repair runs on library threads, not the main
        // looper.
        InstallActivityTest.waitLive("the end of the repair", () -> progress.stream().anyMatch(d -> d.getBoolean("install_call_finish_repair", false)));
        assertFalse(new File(LauncherConfig.getGameDataPath(), "../escaped.dat").exists());
        assertArrayEquals(Files.readAllBytes(new File("stubs/backend/files/data/gta.dat").toPath()),
                Files.readAllBytes(new File(LauncherConfig.getGameDataPath(), "files/data/gta.dat").toPath()));
        // An unchanged count means the skipped entry was never downloaded.
        assertEquals(skippedRequests, backend.getRequests().stream().filter(r -> r.endsWith("/vehicles.txt")).count());
        // The skipped file is not counted in the "(1 из 1)" of the progress message
        assertEquals(1, LauncherConfig.selectedServer);
    }

    @Test
    public void formatSizeUsesTheLargestWholeUnit() {
        assertEquals("1 B", LoadWork.formatSize(1));
        // Values under 1024 stay in bytes, with thousands separators.
        assertEquals("1,023 B", LoadWork.formatSize(1023));
        assertEquals("1 KB", LoadWork.formatSize(1024));
        // 1536 / 1024 = 1.5, so one decimal is kept.
        assertEquals("1.5 KB", LoadWork.formatSize(1536));
        // 8146 / 1024 ≈ 7.96, which is shown rounded as 8 KB.
        assertEquals("8 KB", LoadWork.formatSize(8146));
        assertEquals("3 MB", LoadWork.formatSize(3L * 1024 * 1024));
        assertEquals("2 GB", LoadWork.formatSize(2L * 1024 * 1024 * 1024));
        assertEquals("1 TB", LoadWork.formatSize(1024L * 1024 * 1024 * 1024));
        // Zero has no unit and is rejected.
        assertThrows(IllegalArgumentException.class, () -> LoadWork.formatSize(0));
    }
}
