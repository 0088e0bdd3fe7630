/*
 * Checks that SevenZipCommand.buildExtractCommand builds a command line that P7ZipApi can run on a
 * three-part split archive. The test copies the parts from stubs/backend/cache into a temp folder
 * whose path has spaces, checks the exact command text, runs it, and compares an extracted file
 * with the stub copy. Running the command a second time over a changed file checks that -aoa
 * overwrites it.
 */
package app.archive;

import com.hzy.libp7zip.P7ZipApi;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SevenZipCommandTest {

    @Test
    public void extractCommandUnpacksTheSplitArchiveAndOverwrites() throws Exception {
        // Folders with spaces, as a storage path may have
        Path dir = Files.createTempDirectory("seven zip");
        Path volumes = Files.createDirectories(dir.resolve("Download/GAME DATA"));
        for (int i = 1; i <= 3; i++) {
            // %03d pads the part number to three digits, so the loop copies cache.7z.001, .002 and
            // .003.
            String name = String.format("cache.7z.%03d", i);
            Files.copy(new File("stubs/backend/cache", name).toPath(), volumes.resolve(name));
        }
        File out = dir.resolve("game data").toFile();
        String command = SevenZipCommand.buildExtractCommand(volumes.resolve("cache.7z.001").toString(), out + "/");
        // Both paths are wrapped in single quotes, which keeps "GAME DATA" and "seven zip" as one
        // argument each. The output path keeps the trailing slash it was given.
        assertEquals("7z x '" + volumes.resolve("cache.7z.001") + "' '-o" + out + "/' -aoa", command);

        // The test expects exit code 0 from the run.
        assertEquals(0, P7ZipApi.executeCommand(command));
        for (String folder : new String[]{"anim", "audio", "data", "models", "texdb"}) {
            assertTrue(folder, new File(out, "files/" + folder).isDirectory());
        }
        byte[] gtaDat = Files.readAllBytes(new File("stubs/backend/files/data/gta.dat").toPath());
        assertArrayEquals(gtaDat, Files.readAllBytes(new File(out, "files/data/gta.dat").toPath()));

        // -aoa: a reinstall replaces a changed file
        Files.write(new File(out, "files/data/gta.dat").toPath(), "modded".getBytes());
        assertEquals(0, P7ZipApi.executeCommand(command));
        assertArrayEquals(gtaDat, Files.readAllBytes(new File(out, "files/data/gta.dat").toPath()));
    }
}
