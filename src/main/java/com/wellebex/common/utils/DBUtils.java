package com.wellebex.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database. Table key_value holds one value per key (settings, saved trade
 * accounts, saved passwords keyed by server + account). Table typed_value holds rows told apart
 * by key, type and code together, such as downloaded files and the version records.
 */
public class DBUtils extends SQLiteOpenHelper {

    private static final String DB_NAME = "winner.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_VALUES = "key_value";
    private static final String TABLE_TYPED = "typed_value";
    private static final String VERSION_KEY = "version";

    private static DBUtils instance;

    private DBUtils(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized DBUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DBUtils(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_VALUES
                + " (key TEXT PRIMARY KEY, value TEXT, ext_read1 TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_TYPED
                + " (key TEXT, type INTEGER, value TEXT, code TEXT, check_value TEXT, content TEXT,"
                + " PRIMARY KEY (key, type, code))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Opens the database, creating the tables on first use. */
    public void init() {
        getWritableDatabase();
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    /** @return the value stored under key, or null when there is no row */
    public String getValue(String key) {
        try (Cursor c = getDatabase().query(TABLE_VALUES, new String[]{"value"}, "key = ?",
                new String[]{key}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public long insertValue(String key, String value, String extRead1) {
        ContentValues cv = new ContentValues();
        cv.put("key", key);
        cv.put("value", value);
        cv.put("ext_read1", extRead1);
        return getDatabase().insert(TABLE_VALUES, null, cv);
    }

    public int updateValue(String key, String value, String extRead1) {
        ContentValues cv = new ContentValues();
        cv.put("value", value);
        cv.put("ext_read1", extRead1);
        return getDatabase().update(TABLE_VALUES, cv, "key = ?", new String[]{key});
    }

    /** Inserts the row, or replaces the value of the existing one. */
    public void saveValue(String key, String value, String extRead1) {
        ContentValues cv = new ContentValues();
        cv.put("key", key);
        cv.put("value", value);
        cv.put("ext_read1", extRead1);
        getDatabase().insertWithOnConflict(TABLE_VALUES, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int delete(String key) {
        return getDatabase().delete(TABLE_VALUES, "key = ?", new String[]{key});
    }

    /** All key/value rows: column 0 is the key, column 1 the value. The caller closes it. */
    public Cursor queryAll() {
        return getDatabase().query(TABLE_VALUES, new String[]{"key", "value"}, null, null, null, null, null);
    }

    /** @return the value of the typed row, or null when there is no such row */
    public String queryTyped(String key, int type, String code) {
        try (Cursor c = getDatabase().query(TABLE_TYPED, new String[]{"value"},
                "key = ? AND type = ? AND code = ?", new String[]{key, String.valueOf(type), nonNull(code)},
                null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public long insertTyped(String key, int type, String value, String code, String checkValue, String content) {
        ContentValues cv = typedValues(value, checkValue, content);
        cv.put("key", key);
        cv.put("type", type);
        cv.put("code", nonNull(code));
        return getDatabase().insert(TABLE_TYPED, null, cv);
    }

    public int updateTyped(String key, int type, String value, String code, String checkValue, String content) {
        return getDatabase().update(TABLE_TYPED, typedValues(value, checkValue, content),
                "key = ? AND type = ? AND code = ?", new String[]{key, String.valueOf(type), nonNull(code)});
    }

    /**
     * The version of the given type (3 client, 4 server): the content of the "version" typed row,
     * "0" when none is stored.
     */
    public String getVersion(int type) {
        try (Cursor c = getDatabase().query(TABLE_TYPED, new String[]{"content"}, "key = ? AND type = ?",
                new String[]{VERSION_KEY, String.valueOf(type)}, null, null, null)) {
            String version = c.moveToFirst() ? c.getString(0) : null;
            return version == null || version.isEmpty() ? "0" : version;
        }
    }

    /** Deletes every row of both tables. */
    public void clearAll() {
        SQLiteDatabase db = getDatabase();
        db.delete(TABLE_VALUES, null, null);
        db.delete(TABLE_TYPED, null, null);
    }

    private static ContentValues typedValues(String value, String checkValue, String content) {
        ContentValues cv = new ContentValues();
        cv.put("value", value);
        cv.put("check_value", checkValue);
        cv.put("content", content);
        return cv;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
