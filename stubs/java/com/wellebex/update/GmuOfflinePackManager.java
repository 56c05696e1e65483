// Stand-in for the GMU offline-package manager (com.wellebex.update, not available): only the
// members the app calls. Offline packages are folders named by their virtual domain under
// files/gmu_offline (e.g. files/gmu_offline/shouye.vhost.light.com/control/icon); a URL whose
// file is there is served locally, any other has to be downloaded.
package com.wellebex.update;

import android.content.Context;

import com.wellebex.common.provider.MyContentProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GmuOfflinePackManager {

    private static final String ROOT = "gmu_offline";
    private static final GmuOfflinePackManager INSTANCE = new GmuOfflinePackManager();

    public static GmuOfflinePackManager getInstance() {
        return INSTANCE;
    }

    /** The host part of a URL with or without a scheme. */
    public String getDomain(String url) {
        String rest = url;
        int scheme = rest.indexOf("://");
        if (scheme >= 0) {
            rest = rest.substring(scheme + 3);
        }
        int slash = rest.indexOf('/');
        return slash >= 0 ? rest.substring(0, slash) : rest;
    }

    /** Installed packages: domain to package folder. */
    public Map<String, String> getCurrentOfflineWidgetMap() {
        Map<String, String> map = new HashMap<>();
        File root = root();
        File[] dirs = root == null ? null : root.listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir.isDirectory()) {
                    map.put(dir.getName(), dir.getAbsolutePath());
                }
            }
        }
        return map;
    }

    /**
     * @return ["useLocal", "file://" + local path] when the package holds the file, otherwise
     * ["download", url]
     */
    public List<Object> getMatchedUrlFromLocalFiles(String url) {
        List<Object> result = new ArrayList<>();
        File root = root();
        String path = url;
        int scheme = path.indexOf("://");
        if (scheme >= 0) {
            path = path.substring(scheme + 3);
        }
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        File local = root == null ? null : new File(root, path);
        if (local != null && local.isFile()) {
            result.add("useLocal");
            result.add("file://" + local.getAbsolutePath());
        } else {
            result.add("download");
            result.add(url);
        }
        return result;
    }

    private File root() {
        Context context = MyContentProvider.getAppContext();
        return context == null ? null : new File(context.getFilesDir(), ROOT);
    }
}
