// Stand-in for the hybrid framework's GmuUtils (com.wellebex.gmubase, not available): dp to px,
// folder removal and the files behind "LightResource://" addresses.
package com.wellebex.gmubase.utils;

import android.content.Context;

import java.io.File;

public final class GmuUtils {

    private static final String TEMP_DIR = "commonTempFile";

    private GmuUtils() {
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Deletes a folder and everything in it. */
    public static boolean deleteFolder(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /** The temporary file ("LightResource://tmp_...") behind an address. */
    public static String getCommonTempFilePath(String lightResourcePath) {
        return LightResourcePathUtils.lightResourceToGmuCustomPath(lightResourcePath, TEMP_DIR);
    }

    /** The saved file behind an address; a plain file path is returned as it is. */
    public static String getCommonFilePath(String path) {
        return LightResourcePathUtils.isLightResourcePath(path) ? LightResourcePathUtils.lightResourceToGmuCommonPath(path) : path;
    }
}
