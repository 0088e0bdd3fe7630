// Stand-in for libp7zip (com.hzy.libp7zip), the native p7zip wrapper, which no Maven registry here
// serves. executeCommand runs the extract command SevenZipCommand builds
// (7z x '<archive>' '-o<outdir>' -aoa) with commons-compress's 7z reader. An archive named
// <name>.001 is read together with its following volumes .002, .003, ... as one archive.
package com.hzy.libp7zip;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.utils.MultiReadOnlySeekableByteChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class P7ZipApi {

    // 7z's exit codes: 0 no error, 2 fatal error, 7 command line error.
    private static final int EXIT_OK = 0;
    private static final int EXIT_FATAL = 2;
    private static final int EXIT_COMMAND_LINE = 7;

    private static final Pattern ARG = Pattern.compile("'([^']*)'|(\\S+)");
    private static final Pattern FIRST_VOLUME = Pattern.compile("(.*)\\.001$");

    public static int executeCommand(String command) {
        List<String> args = new ArrayList<>();
        Matcher m = ARG.matcher(command);
        while (m.find()) {
            args.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        String archive = null;
        String outDir = null;
        boolean overwrite = false;
        // Switches other than -o and -aoa are skipped, and words after the archive are ignored. So
        // 7z's -p password and its file filters have no effect in this stub.
        for (int i = 2; i < args.size(); i++) {
            String arg = args.get(i);
            if (arg.startsWith("-o")) {
                outDir = arg.substring(2);
            } else if (arg.equals("-aoa")) {
                overwrite = true;
            } else if (!arg.startsWith("-") && archive == null) {
                archive = arg;
            }
        }
        // Any command but x gives 7 here, while p7zip itself also runs a, l, t and the other 7z
        // commands.
        if (args.size() < 3 || !args.get(0).equals("7z") || !args.get(1).equals("x")
                || archive == null || outDir == null) {
            return EXIT_COMMAND_LINE;
        }
        try {
            extract(volumes(new File(archive)), new File(outDir), overwrite);
            return EXIT_OK;
        } catch (IOException e) {
            e.printStackTrace();
            return EXIT_FATAL;
        }
    }

    private static File[] volumes(File archive) throws IOException {
        if (!archive.isFile()) {
            throw new IOException("archive not found: " + archive);
        }
        Matcher m = FIRST_VOLUME.matcher(archive.getPath());
        if (!m.matches()) {
            return new File[]{archive};
        }
        List<File> files = new ArrayList<>();
        for (int n = 1; ; n++) {
            File volume = new File(String.format("%s.%03d", m.group(1), n));
            if (!volume.isFile()) {
                break;
            }
            files.add(volume);
        }
        return files.toArray(new File[0]);
    }

    private static void extract(File[] volumes, File outDir, boolean overwrite) throws IOException {
        String root = outDir.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[8192];
        try (SevenZFile sevenZ = SevenZFile.builder()
                .setSeekableByteChannel(MultiReadOnlySeekableByteChannel.forFiles(volumes)).get()) {
            SevenZArchiveEntry entry;
            while ((entry = sevenZ.getNextEntry()) != null) {
                File target = new File(outDir, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("entry outside the output folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                if (target.exists() && !overwrite) {
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int n;
                    while ((n = sevenZ.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                if (entry.getHasLastModifiedDate()) {
                    target.setLastModified(entry.getLastModifiedDate().getTime());
                }
            }
        }
    }
}
