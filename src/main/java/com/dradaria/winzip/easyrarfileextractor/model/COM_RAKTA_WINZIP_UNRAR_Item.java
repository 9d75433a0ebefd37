/*
 * Immutable value held by the list adapters, with every field set once by the constructor.
 * isDirectory decides folder handling from the image tag alone, ignoring case. An item built with
 * any other tag, such as file_icon, counts as a file.
 */
package com.dradaria.winzip.easyrarfileextractor.model;

/**
 * One row of a listing. For a file, data is its byte count as decimal text; for a folder it is
 * the folder's own text. The image name tells folders ("directory_icon", "directory_up") from files.
 */
public class COM_RAKTA_WINZIP_UNRAR_Item {
    private final String name;
    private final String data;
    private final String date;
    private final String path;
    private final String image;

    public COM_RAKTA_WINZIP_UNRAR_Item(String name, String data, String date, String path, String image) {
        this.name = name;
        this.data = data;
        this.date = date;
        this.path = path;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    public String getDate() {
        return date;
    }

    public String getPath() {
        return path;
    }

    public String getImage() {
        return image;
    }

    public boolean isDirectory() {
        // image must be non-null here, or this call throws.
        return image.equalsIgnoreCase("directory_icon") || image.equalsIgnoreCase("directory_up");
    }
}
