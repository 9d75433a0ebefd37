/*
 * Wraps zip4j to extract and to build AES-256 encrypted zip archives. Both methods catch every
 * exception and report it only as a false result, so the caller sees success or failure without a
 * reason.
 */
package com.dradaria.winzip.easyrarfileextractor.utils;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;

/**
 * Password-protected zip archives, through zip4j.
 */
public class ZipArchive {

    /** True when the archive was extracted into destPath; false on a wrong password or any failure. */
    public boolean unzip(String zipPath, String destPath, String password) {
        // The resource is created inside the try, so a null password throws there and is caught,
        // giving false.
        try (ZipFile zip = new ZipFile(zipPath, password.toCharArray())) {
            zip.extractAll(destPath);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Writes the contents of the folder into an archive encrypted with the password. */
    public static boolean zip(String folderPath, String zipPath, String password) {
        // One parameter set is reused for every item, so every file and folder added is encrypted
        // with AES at 256-bit strength.
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.AES);
        parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
        try (ZipFile zip = new ZipFile(zipPath, password.toCharArray())) {
            File[] items = new File(folderPath).listFiles();
            // listFiles returns null when folderPath is not a readable directory. An empty folder
            // instead gives an empty array, adds nothing and still returns true.
            if (items == null) {
                return false;
            }
            for (File item : items) {
                if (item.isDirectory()) {
                    // addFolder keeps the folder's own name as a prefix on its entries, while
                    // addFile puts the file at the archive's top level.
                    zip.addFolder(item, parameters);
                } else {
                    zip.addFile(item, parameters);
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
