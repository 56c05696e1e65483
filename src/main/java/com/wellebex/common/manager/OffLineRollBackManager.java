package com.wellebex.common.manager;

import com.wellebex.update.GmuOfflinePackManager;

import java.io.File;
import java.util.Map;

/**
 * Light pages of a domain that has an offline package are served from that package. When the
 * package no longer holds the page (removed or not fully unpacked), the request rolls back to
 * the online address.
 */
public class OffLineRollBackManager {

    private static final OffLineRollBackManager INSTANCE = new OffLineRollBackManager();

    public static OffLineRollBackManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return the local file path of url inside the domain's package, or url itself
     */
    public String getRollBackUrl(String url, String domain) {
        if (url == null || domain == null) {
            return url;
        }
        Map<String, String> packages = GmuOfflinePackManager.getInstance().getCurrentOfflineWidgetMap();
        String packageDir = packages == null ? null : packages.get(domain);
        if (packageDir == null) {
            return url;
        }
        int start = url.indexOf(domain);
        if (start < 0) {
            return url;
        }
        String path = url.substring(start + domain.length());
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        File local = new File(packageDir, path);
        return local.isFile() ? local.getAbsolutePath() : url;
    }
}
