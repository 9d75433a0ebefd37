/*
 * Holds stateless static helpers shared across screens. The file helpers work on java.io.File and
 * walk folders depth-first. openFile hands a file to another app through the FileProvider
 * authority named after the package plus .provider. w scales a pixel size from the 1080-wide
 * design to the current screen width.
 */
package com.dradaria.winzip.easyrarfileextractor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

/**
 * Static helpers for files, toasts and sizes on the 1080-pixel-wide design.
 */
public class Help {

    /** Opens the file in the app that handles its type, through the app's FileProvider. */
    public static void openFile(Context context, String path) {
        File file = new File(path);
        String extension = file.getName().substring(file.getName().lastIndexOf('.') + 1);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        // The authority must match a provider declared for this package, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        // Without this flag the receiving app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /** False for null, empty or blank text. */
    public static boolean hasChar(String s) {
        return s != null && !s.trim().isEmpty();
    }

    public static void Toast(Context context, String text) {
        android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
    }

    public static String getStr(Context context, int id) {
        return context.getString(id);
    }

    /** A size on the 1080-pixel-wide design, scaled to this screen's width. */
    public static int w(int x) {
        // The multiplication happens before the division, so integer rounding happens only once.
        // For example, 540 on a 720-pixel-wide screen gives 540*720/1080 = 360.
        return x * Resources.getSystem().getDisplayMetrics().widthPixels / 1080;
    }

    public static void deleteRecursive(File fileOrDirectory) {
        // Children are removed first because a directory that still has entries cannot be deleted.
        // listFiles is null for a plain file, so the loop is skipped for it.
        File[] children = fileOrDirectory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        // The boolean result is not checked, so a failed delete passes silently.
        fileOrDirectory.delete();
    }

    /**
     * Copies a file, or a folder with everything below it, into folder. The source is never
     * changed. Without overwrite an existing target fails; preserveDate keeps the modified times.
     */
    public static void copyEverything(File source, File folder, boolean overwrite, boolean preserveDate) throws IOException {
        File target = new File(folder, source.getName());
        if (source.isDirectory()) {
            // An existing target folder is reused, so copying into it merges with what is already
            // there, whatever overwrite is set to.
            if (!target.isDirectory() && !target.mkdirs()) {
                throw new IOException("Cannot make " + target);
            }
            File[] children = source.listFiles();
            // listFiles returns null when the folder cannot be read. This is reported as an error
            // rather than treated as empty.
            if (children == null) {
                throw new IOException("Cannot read " + source);
            }
            for (File child : children) {
                copyEverything(child, target, overwrite, preserveDate);
            }
        } else {
            CopyOption[] options = overwrite
                    ? new CopyOption[]{StandardCopyOption.REPLACE_EXISTING}
                    : new CopyOption[0];
            // With no options, Files.copy throws FileAlreadyExistsException when the target
            // exists. REPLACE_EXISTING replaces the target instead.
            Files.copy(source.toPath(), target.toPath(), options);
        }
        // This runs after the children are copied. For a folder that matters, because writing the
        // children would otherwise change the folder's modified time again.
        if (preserveDate) {
            target.setLastModified(source.lastModified());
        }
    }
}
