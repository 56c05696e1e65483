package com.wellebex.winner.narcissus;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.wellebex.common.application.ApplicationInterface;
import com.wellebex.common.utils.HsLog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the module start-up hooks listed in the manifest: each application meta-data whose value is
 * "ApplicationInterface" names a class implementing {@link ApplicationInterface}.
 */
public final class ManifestParser {
    private static final String VALUE = "ApplicationInterface";

    private final Context context;

    public ManifestParser(Context context) {
        this.context = context;
    }

    /** Class name to a new instance of it; classes that cannot be made are logged and skipped. */
    public Map<String, ApplicationInterface> parse() {
        Map<String, ApplicationInterface> result = new LinkedHashMap<>();
        Bundle metaData;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            HsLog.error(e);
            return result;
        }
        if (metaData == null) {
            return result;
        }
        for (String key : metaData.keySet()) {
            if (!VALUE.equals(String.valueOf(metaData.get(key)))) {
                continue;
            }
            try {
                Object instance = Class.forName(key).newInstance();
                if (instance instanceof ApplicationInterface) {
                    result.put(key, (ApplicationInterface) instance);
                } else {
                    HsLog.error("ManifestParser", key + " is not an ApplicationInterface");
                }
            } catch (Exception e) {
                HsLog.error("ManifestParser", "cannot create " + key + ": " + e);
            }
        }
        return result;
    }
}
