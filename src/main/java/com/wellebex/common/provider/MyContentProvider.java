/*
 * Captures the application Context when the system creates the provider and exposes it through a
 * static getter; every data operation is a stub returning null, zero or an empty string.
 */
package com.wellebex.common.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

public class MyContentProvider extends ContentProvider {
    private static Context appContext;

    /**
     * Returns null until the system has called onCreate.
     */
    public static Context getAppContext() {
        return appContext;
    }


    @Override
    public boolean onCreate() {
        appContext = getContext();
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return "";
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
