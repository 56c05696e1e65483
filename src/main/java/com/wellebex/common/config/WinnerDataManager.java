/*
 * Keeps an in-memory key/value cache, shared through getCache, and stores it in one file in the
 * app's private files directory. init merges the saved map into the cache, so restored values can
 * be read only after init. save writes the entries whose values are Serializable and drops the
 * rest. Both methods log failures and do not throw: a failed restore leaves the cache as it was,
 * and a failed save removes the file.
 */
package com.wellebex.common.config;

import android.content.Context;

import com.wellebex.common.utils.HsLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 应用数据缓存（屏幕尺寸、首页图标配置……）。可序列化的值在 save 时写入文件，下次 init 时读回。
 */
public class WinnerDataManager {

    private static final String CACHE_FILE = "winner_data_cache";

    private final Context context;
    /**
     * ConcurrentHashMap lets callers change entries from several threads while save iterates; it
     * rejects null keys and values.
     */
    private final Map<String, Object> cache = new ConcurrentHashMap<String, Object>();

    public WinnerDataManager(Context context) {
        this.context = context;
    }

    public Map<String, Object> getCache() {
        return cache;
    }

    @SuppressWarnings("unchecked")
    public void init() {
        File file = new File(context.getFilesDir(), CACHE_FILE);
        if (!file.exists()) {
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // The unchecked cast is not checked here, so a wrong element type fails only when an
            // entry is used; restored entries overwrite same-key entries added before init.
            cache.putAll((Map<String, Object>) in.readObject());
        } catch (Exception e) {
            HsLog.error("WinnerDataManager", "cache not restored: " + e);
        }
    }

    public void save() {
        HashMap<String, Object> kept = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : cache.entrySet()) {
            // A value that is itself Serializable can still hold non-serializable parts, which
            // makes writeObject fail below.
            if (entry.getValue() instanceof Serializable) {
                kept.put(entry.getKey(), entry.getValue());
            }
        }
        File file = new File(context.getFilesDir(), CACHE_FILE);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(kept);
        } catch (Exception e) {
            HsLog.error("WinnerDataManager", "cache not saved: " + e);
            // Deleting the partly written file makes the next init find no file rather than an
            // unreadable one.
            file.delete();
        }
    }
}
