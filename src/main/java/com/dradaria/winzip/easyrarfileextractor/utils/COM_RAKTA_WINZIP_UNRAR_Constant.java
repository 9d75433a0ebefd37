/*
 * Plain static fields with no synchronization, shared by all screens in the process. The selection
 * lists start empty and are filled and cleared by the adapters and fragments. They last until a
 * screen clears them or the process ends.
 */
package com.dradaria.winzip.easyrarfileextractor.utils;

import android.net.Uri;

import java.util.ArrayList;

/**
 * State shared by the screens: the tab titles, the selections gathered for sharing or zipping,
 * the folders being browsed and the font files in assets/fonts.
 */
public class COM_RAKTA_WINZIP_UNRAR_Constant {
    public static String[] mTitles = {"My Files", "Storage", "Photos", "Music"};
    public static ArrayList<Uri> zip_list = new ArrayList<>();
    public static ArrayList<String> listForZip = new ArrayList<>();
    public static ArrayList<String> imagesForZip = new ArrayList<>();
    public static ArrayList<String> musicForZip = new ArrayList<>();
    public static String path;
    public static String imagePath;
    public static String musicPath;
    public static String font_regular = "MRegular.otf";
    public static String font_medium = "MMedium.otf";
}
