/*
 * Exercises DBUtils' key/value table and its typed-row table inside a Robolectric application.
 * Before each test, setUp takes the instance, initializes it and empties both tables, so every
 * test starts with no rows. The tests drive TradeAccountUtils' account list, per-server password
 * rows, version rows read through getVersion, and the queryAll and clearAll pair. Results are read
 * back through getValue, queryTyped and getVersion, and through a raw cursor only for queryAll.
 */
package com.wellebex.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBUtilsTest {

    private DBUtils db;

    @Before
    public void setUp() {
        db = DBUtils.getInstance(RuntimeEnvironment.getApplication());
        // init runs before clearAll and before any test call, and clearAll removes whatever
        // earlier tests stored.
        db.init();
        db.clearAll();
    }

    @Test
    public void tradeAccountsAreSavedNewestFirstAndCompacted() {
        // Each save puts its record in front of the '|'-joined list even when it is a repeat, so
        // after four saves the older copy of 100 on srv1 is still at the end.
        TradeAccountUtils.saveAccount(db, "100,2,,srv1,true", true);
        TradeAccountUtils.saveAccount(db, "200,2,,srv1,true", true);
        TradeAccountUtils.saveAccount(db, "100,2,,srv1,true", true);
        TradeAccountUtils.saveAccount(db, "100,2,,srv2,true", true);
        assertEquals("100,2,,srv2,true|100,2,,srv1,true|200,2,,srv1,true|100,2,,srv1,true",
                db.getValue(TradeAccountUtils.ACCOUNT_LIST_KEY));

        // refreshAccounts keeps only the first, newest copy of each record, which drops the
        // trailing 100,2,,srv1,true.
        TradeAccountUtils.refreshAccounts(db);
        assertEquals("100,2,,srv2,true|100,2,,srv1,true|200,2,,srv1,true",
                db.getValue(TradeAccountUtils.ACCOUNT_LIST_KEY));

        // Not remembering an account forgets its records on that server only.
        TradeAccountUtils.saveAccount(db, "100,2,,srv1,false", false);
        // The record saved with false is not added itself.
        assertEquals("100,2,,srv2,true|200,2,,srv1,true", db.getValue(TradeAccountUtils.ACCOUNT_LIST_KEY));
    }

    @Test
    public void savedPasswordsAreKeptPerServerAndAccount() {
        // A key is the server name followed by the account, so one account on two servers gets two
        // separate rows.
        String key1 = "srv1" + "100";
        String key2 = "srv2" + "100";
        assertNull(db.getValue(key1));
        db.insertValue(key1, "pw1", "");
        db.saveValue(key2, "pw2", null);
        assertEquals("pw1", db.getValue(key1));
        assertEquals("pw2", db.getValue(key2));

        // updateValue returns the number of rows it changed, here 1, and an empty value reads back
        // as "" rather than null.
        assertEquals(1, db.updateValue(key1, "", ""));
        db.saveValue(key2, "pw3", null);
        assertEquals("", db.getValue(key1));
        assertEquals("pw3", db.getValue(key2));

        // A second insert of a stored key leaves the row as it is.
        assertEquals(-1, db.insertValue(key2, "other", ""));
        assertEquals("pw3", db.getValue(key2));
        db.delete(key2);
        assertNull(db.getValue(key2));
    }

    @Test
    public void versionsComeFromTypedRows() {
        // getVersion falls back to "0" when no version row exists for the type, while queryTyped
        // gives null.
        assertEquals("0", db.getVersion(3));
        assertNull(db.queryTyped("version", 3, ""));
        db.insertTyped("version", 3, "", "", "", "0");
        // queryTyped matches key, type and the fourth insertTyped argument and returns the third
        // one, here "", while getVersion reads the last one.
        assertEquals("", db.queryTyped("version", 3, ""));
        db.updateTyped("version", 3, "v", "", "", "20240105");
        // The update replaced the last field, and type 4 still has no row.
        assertEquals("20240105", db.getVersion(3));
        assertEquals("0", db.getVersion(4));

        // The code tells rows of one key and type apart.
        db.insertTyped("trade_file", 3, "a", "f1", "c1", "x");
        db.insertTyped("trade_file", 3, "b", "f2", "c2", "y");
        // Rows with the same key and type are found by their fourth argument: f1 gives a and f2
        // gives b.
        assertEquals("a", db.queryTyped("trade_file", 3, "f1"));
        assertEquals("b", db.queryTyped("trade_file", 3, "f2"));
    }

    @Test
    public void queryAllListsKeyAndValueAndClearAllEmptiesBothTables() {
        db.saveValue("site_cm", "127.0.0.1:9001", "");
        db.insertTyped("version", 3, "", "", "", "7");
        // Only the key/value row is listed, with the key in column 0 and the value in column 1;
        // the typed version row does not appear.
        try (Cursor c = db.queryAll()) {
            assertTrue(c.moveToFirst());
            assertEquals("site_cm", c.getString(0));
            assertEquals("127.0.0.1:9001", c.getString(1));
            assertFalse(c.moveToNext());
        }
        db.clearAll();
        try (Cursor c = db.queryAll()) {
            assertEquals(0, c.getCount());
        }
        // getVersion is back to "0", so clearAll emptied the typed table as well.
        assertEquals("0", db.getVersion(3));
    }
}
