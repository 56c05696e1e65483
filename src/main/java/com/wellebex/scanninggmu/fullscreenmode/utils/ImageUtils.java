package com.wellebex.scanninggmu.fullscreenmode.utils;

import android.content.Context;
import android.net.Uri;

import com.beldavia.picture.util.ContentUriUtils;

/**
 * Turns the Uri an album returns into a file path that can be decoded.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * The picture module's Uri resolution: the file's path, else a copy of its bytes in the cache
     * folder. Null when the image cannot be read.
     */
    public static String getImagePath(Context context, Uri uri) {
        return ContentUriUtils.getPath(context, uri);
    }
}
