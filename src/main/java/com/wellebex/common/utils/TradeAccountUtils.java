package com.wellebex.common.utils;

import android.text.TextUtils;

import com.wellebex.common.config.HsConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The trade accounts the user logged in with, kept newest first in the database row
 * "account_his_list": records joined by "|", each "account,trade type,remark,trade server,enabled".
 */
public final class TradeAccountUtils {

    public static final String ACCOUNT_LIST_KEY = "account_his_list";

    private TradeAccountUtils() {
    }

    public static boolean isTradeLogin() {
        return HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn();
    }

    /**
     * Puts the record first in the list when the account is to be remembered; otherwise removes
     * that account's records (same account, trade type and trade server).
     */
    public static void saveAccount(DBUtils db, String record, boolean remember) {
        List<String> records = split(db.getValue(ACCOUNT_LIST_KEY));
        if (remember) {
            records.add(0, record);
        } else {
            String key = accountKey(record);
            for (Iterator<String> it = records.iterator(); it.hasNext(); ) {
                if (accountKey(it.next()).equals(key)) {
                    it.remove();
                }
            }
        }
        db.saveValue(ACCOUNT_LIST_KEY, TextUtils.join("|", records), null);
    }

    /**
     * Compacts the list: of the records for one account, trade type and trade server only the
     * newest (first) stays.
     */
    public static void refreshAccounts(DBUtils db) {
        if (db == null) {
            db = DBUtils.getInstance(HsConfiguration.getInstance().getContext());
        }
        String stored = db.getValue(ACCOUNT_LIST_KEY);
        if (stored == null) {
            return;
        }
        Map<String, String> newest = new LinkedHashMap<>();
        for (String r : split(stored)) {
            if (!newest.containsKey(accountKey(r))) {
                newest.put(accountKey(r), r);
            }
        }
        db.saveValue(ACCOUNT_LIST_KEY, TextUtils.join("|", newest.values()), null);
    }

    private static List<String> split(String stored) {
        List<String> records = new ArrayList<>();
        if (stored != null) {
            for (String r : stored.split("\\|")) {
                if (!r.isEmpty()) {
                    records.add(r);
                }
            }
        }
        return records;
    }

    private static String accountKey(String record) {
        String[] f = record.split(",", -1);
        return f[0] + "," + (f.length > 1 ? f[1] : "") + "," + (f.length > 3 ? f[3] : "");
    }
}
