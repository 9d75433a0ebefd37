/*
 * Builds 7-Zip command strings. Each method only formats its arguments into a fixed template and
 * runs nothing itself.
 */
package com.dradaria.winzip.easyrarfileextractor.utils;

/**
 * 7-Zip command lines for P7ZipApi.executeCommand. Paths are quoted so that spaces survive.
 */
public class Command {

    /** Extracts the archive into the folder, keeping its paths and overwriting what is there. */
    public static String getExtractCmd(String archivePath, String outPath) {
        // x keeps folder paths, -o takes the output folder with no space before it, and -aoa
        // answers every overwrite question with yes.
        return String.format("7z x \"%s\" \"-o%s\" -aoa", archivePath, outPath);
    }

    /** Adds the folder's contents, so each item in it sits at the archive's top level. */
    public static String getCompressCmd(String filePath, String outPath, String type) {
        // type goes straight after -t, so the caller must pass a 7-Zip format name such as zip.
        return String.format("7z a -t%s \"%s\" \"%s/*\"", type, outPath, filePath);
    }
}
