package com.beldavia.picture.util;

import android.content.Context;

import java.io.File;

/**
 * Where the picture module keeps its files, and small path helpers.
 */
public final class FileUtils2 {

    private FileUtils2() {
    }

    /** The app's external files folder, or its internal one when no external storage is mounted. */
    public static String getAppDataPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /** Makes sure the folder of the file at path exists. */
    public static boolean prepareDir(String path) {
        File parent = new File(path).getParentFile();
        return parent == null || parent.isDirectory() || parent.mkdirs();
    }

    /** The file's name without its folder and extension: ".../img/a.jpg" gives "a". */
    public static String getFileName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
