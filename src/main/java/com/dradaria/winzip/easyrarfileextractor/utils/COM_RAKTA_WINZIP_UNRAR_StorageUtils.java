/*
 * Builds the list of storage roots the app can browse. Entries are in a fixed order: the external
 * storage directory is always first, labelled Internal Storage. After it come the readable
 * directories found directly under /storage, in listing order, except the ones named emulated and
 * self.
 */
package com.dradaria.winzip.easyrarfileextractor.utils;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage volumes to browse: the primary external storage first, then any other mounted,
 * readable volume under /storage.
 */
public class COM_RAKTA_WINZIP_UNRAR_StorageUtils {

    public static class StorageInfo {
        public final String path;
        private final String displayName;

        StorageInfo(String path, String displayName) {
            this.path = path;
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    public static List<StorageInfo> getStorageList() {
        ArrayList<StorageInfo> list = new ArrayList<>();
        list.add(new StorageInfo(Environment.getExternalStorageDirectory().getAbsolutePath(), "Internal Storage"));
        // listFiles returns null when /storage cannot be listed, so the list then holds only the
        // first entry.
        File[] volumes = new File("/storage").listFiles();
        if (volumes != null) {
            for (File volume : volumes) {
                String name = volume.getName();
                if (!name.equals("emulated") && !name.equals("self") && volume.isDirectory() && volume.canRead()) {
                    // The number comes from the list size before the add, so the first extra
                    // volume is SD Card 1 and the second is SD Card 2.
                    list.add(new StorageInfo(volume.getAbsolutePath(), "SD Card " + list.size()));
                }
            }
        }
        return list;
    }
}
