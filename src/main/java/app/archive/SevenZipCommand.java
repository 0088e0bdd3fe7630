package app.archive;

/**
 * Builds 7z command lines.
 */
public class SevenZipCommand {

    /**
     * Command that extracts an archive into the given directory.
     */
    public static String buildExtractCommand(String archivePath,
                                              String outputDir) {
        // 7z takes the output directory glued to -o with no space, so both sit inside one quoted
        // argument.
        return String.format(
            "7z x '%s' '-o%s' -aoa", 
            archivePath,
            outputDir
        );
        // -aoa = overwrite all existing
    }
}
