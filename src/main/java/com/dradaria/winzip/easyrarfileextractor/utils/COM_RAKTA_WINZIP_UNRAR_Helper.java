/*
 * Gathers the file work the screens share. getFiles, getPhotoFiles and getMusicFiles all go
 * through list with a different extension filter and produce Item rows for the adapters and tasks.
 * addDirToZipArchive writes into a stream the caller opens and closes, recursing through folders.
 * getOutputFolderFile places results in a FileExtractor folder on external storage and creates
 * that folder on demand. The same extension tables drive both the listing filter and setImage's
 * icon choice, so changing one table affects both.
 */
package com.dradaria.winzip.easyrarfileextractor.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradaria.winzip.easyrarfileextractor.R;
import com.dradaria.winzip.easyrarfileextractor.model.COM_RAKTA_WINZIP_UNRAR_Item;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Listings, the output folder, fonts, icons and the small dialogs the screens share.
 */
public class COM_RAKTA_WINZIP_UNRAR_Helper {
    /**
     * Extensions are lower case with the dot. Names are lowered before matching, so IMG.JPG
     * matches .jpg.
     */
    private static final String[] PHOTOS = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};
    private static final String[] MUSIC = {".mp3", ".wav", ".m4a", ".aac", ".ogg", ".flac", ".amr", ".wma"};
    private static final String[] ARCHIVES = {".zip", ".7z", ".tar", ".rar", ".gz"};
    private final Context mContext;

    public COM_RAKTA_WINZIP_UNRAR_Helper(Context context) {
        this.mContext = context;
    }

    /**
     * Loads the font from assets/fonts on every call; a missing file makes createFromAsset throw
     * at runtime.
     */
    public void setTypeface(TextView view, String fontFile) {
        view.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/" + fontFile));
    }

    public List<COM_RAKTA_WINZIP_UNRAR_Item> getFiles(File folder) {
        return list(folder, null);
    }

    public List<COM_RAKTA_WINZIP_UNRAR_Item> getPhotoFiles(File folder) {
        return list(folder, PHOTOS);
    }

    public List<COM_RAKTA_WINZIP_UNRAR_Item> getMusicFiles(File folder) {
        return list(folder, MUSIC);
    }

    /**
     * Folders first, then the files that end in one of the extensions (all files for null), each
     * sorted by name. Hidden names such as the ".temp" staging folder are left out.
     */
    private List<COM_RAKTA_WINZIP_UNRAR_Item> list(File folder, String[] extensions) {
        List<COM_RAKTA_WINZIP_UNRAR_Item> dirs = new ArrayList<>();
        List<COM_RAKTA_WINZIP_UNRAR_Item> files = new ArrayList<>();
        File[] all = folder.listFiles();
        // listFiles gives null for a missing path, a plain file or an unreadable folder, and the
        // result is then an empty list.
        if (all == null) {
            return dirs;
        }
        // Sorting once before the split keeps both groups in name order, ignoring case, because
        // each group keeps the order it was filled in.
        Arrays.sort(all, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        for (File f : all) {
            if (f.getName().startsWith(".")) {
                continue;
            }
            String date = format.format(new Date(f.lastModified()));
            if (f.isDirectory()) {
                String[] inside = f.list();
                // A folder's data is the count of all entries inside, hidden ones included, such
                // as 3 items; an unreadable folder shows 0 items.
                String count = (inside == null ? 0 : inside.length) + " items";
                dirs.add(new COM_RAKTA_WINZIP_UNRAR_Item(f.getName(), count, date, f.getAbsolutePath(), "directory_icon"));
            } else if (extensions == null || endsWith(f.getName(), extensions)) {
                // A file's data is its byte length as decimal text, such as 1572864, which
                // convertBytes turns into 1.5 MB.
                files.add(new COM_RAKTA_WINZIP_UNRAR_Item(f.getName(), String.valueOf(f.length()), date, f.getAbsolutePath(), "file_icon"));
            }
        }
        dirs.addAll(files);
        return dirs;
    }

    private static boolean endsWith(String name, String[] extensions) {
        for (String extension : extensions) {
            if (name.toLowerCase(Locale.US).endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    public String getOutputPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "FileExtractor");
        // The result of mkdirs is ignored; the path is returned even when the folder could not be
        // made.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public File getOutputFolderFile(String name) {
        return new File(getOutputPath(), name);
    }

    /**
     * Adds a file, or a folder with everything below it, under base (null: at the archive's top).
     */
    public void addDirToZipArchive(ZipOutputStream out, File file, String base) throws IOException {
        // Entry names use forward slashes. For example, folder A holding b.mp3, added with a null
        // base, gives the entries A/ and A/b.mp3.
        String entry = base == null ? file.getName() : base + "/" + file.getName();
        if (file.isDirectory()) {
            // A folder gets its own entry ending in a slash, so empty folders are kept in the
            // archive.
            out.putNextEntry(new ZipEntry(entry + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addDirToZipArchive(out, child, entry);
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(entry));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8192-byte chunks and closes the entry only after the whole file is
            // written. A read error propagates to the caller with the entry still open.
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
        }
        out.closeEntry();
    }

    public void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public ProgressDialog progressDialog(String msg) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setMessage(msg);
        // The dialog cannot be cancelled by back or outside taps, so the caller must dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }

    public void deleteFile(String path) {
        // The boolean result of delete is dropped, so the caller learns nothing about the outcome.
        new File(path).delete();
    }

    /** For example 512 gives "512 B", 2048 "2 KB" and 1572864 "1.5 MB". */
    public static String convertBytes(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or TB is reached, so 1536 becomes 1.5 KB.
        // A size of zero or below stays in B. The #.# pattern keeps at most one decimal and drops
        // a trailing .0.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("#.#").format(value) + " " + units[unit];
    }

    /** Archives and music get their icons, a picture shows itself, anything else a file icon. */
    public void setImage(ImageView icon, String fileName, String path) {
        if (endsWith(fileName, ARCHIVES)) {
            icon.setImageResource(R.drawable.icon_archive);
        } else if (endsWith(fileName, MUSIC)) {
            icon.setImageResource(R.drawable.icon_music);
        } else if (endsWith(fileName, PHOTOS)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize 4 decodes a quarter of the width and height, about a sixteenth of the
            // pixels. A file that cannot be decoded gives a null bitmap, which leaves the icon
            // empty.
            options.inSampleSize = 4;
            icon.setImageBitmap(BitmapFactory.decodeFile(path, options));
        } else {
            icon.setImageResource(R.drawable.icon_file);
        }
    }
}
