/*
 * Turns a picker's Uri into a file path the caller can read. A file Uri returns its path as is,
 * and other schemes that are not content give null. Document Uris on the primary external volume
 * map straight to a storage path. Media-document Uris and plain content Uris are looked up through
 * the media store's DATA column. Any path that comes back null or unreadable falls back to
 * copyToCache, which streams the content into the app's cache folder.
 */
package com.beldavia.picture.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the Uri a gallery or file picker returns into a readable file path.
 */
public final class ContentUriUtils {

    private ContentUriUtils() {
    }

    /**
     * A file Uri gives its path; document and media Uris the file the media store names; anything
     * else readable is copied (under its display name) into the cache folder. Null when unreadable.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri's path is returned without the readability check the other branches get.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String path = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids have the form "type:id", for example "image:42" splits into "image" and
            // "42".
            String[] typeAndId = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority()) && typeAndId.length > 1
                    && "primary".equalsIgnoreCase(typeAndId[0])) {
                // Only the "primary" volume is mapped; other volumes leave path null and fall back
                // to the copy.
                path = Environment.getExternalStorageDirectory() + "/" + typeAndId[1];
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority()) && typeAndId.length > 1) {
                // Any media type other than video or audio is looked up in the images table.
                Uri table = "video".equals(typeAndId[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(typeAndId[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                Uri media = ContentUris.withAppendedId(table, Long.parseLong(typeAndId[1]));
                // Document Uris from any other authority leave path null here and end in
                // copyToCache.
                path = queryData(context, media);
            }
        } else {
            path = queryData(context, uri);
        }
        // A DATA path can exist but not be readable by this app, so readability, not just
        // presence, decides whether the copy is needed.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static String queryData(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, null)) {
            // Gives the first row's DATA value; a null cursor, no rows or a RuntimeException from
            // the query (such as a refused permission) give null.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String copyToCache(Context context, Uri uri) {
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // no display name: a made-up one below
        }
        if (name == null || name.isEmpty()) {
            // The made-up name always ends in ".jpg", whatever the content actually is.
            name = "picked_" + System.currentTimeMillis() + ".jpg";
        }
        // getName drops any folder parts of the display name ("a/b.jpg" becomes "b.jpg"), so the
        // copy lands directly in the cache folder; a later copy with the same name overwrites it.
        File copy = new File(context.getCacheDir(), new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
