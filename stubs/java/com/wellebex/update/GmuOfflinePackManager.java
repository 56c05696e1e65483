// Stand-in for the GMU offline-package manager (com.wellebex.update, not available): only the
// members the app calls. Offline packages are folders named by their virtual domain under
// files/gmu_offline (e.g. files/gmu_offline/shouye.vhost.light.com/control/icon); a URL whose
// file is there is served locally, any other has to be downloaded. The full update fetches the
// packages from the framework's package server (setting offline_pack_url of the framework's
// store "hybrid_core_config"; none set: nothing is fetched): GET {url}/packs lists
// [{"domain", "files": [path ...]}], GET {url}/file/{domain}/{path} gives a file.
package com.wellebex.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.wellebex.common.provider.MyContentProvider;
import com.wellebex.gmubase.manager.HSThreadPool;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

    /**
     * Brings every package in line with the package server, in the background: listed packages
     * are written anew, packages no longer listed are removed.
     */
    public void fullPackUpdate(Context context) {
        final Context app = context.getApplicationContext();
        SharedPreferences prefs = app.getSharedPreferences("hybrid_core_config", Context.MODE_PRIVATE);
        final String server = prefs.getString("offline_pack_url", null);
        if (server == null || server.isEmpty()) {
            return;
        }
        new HSThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    syncPacks(new File(app.getFilesDir(), ROOT), server);
                } catch (Exception e) {
                    Log.w("GmuOfflinePackManager", "offline package update failed: " + e);
                }
            }
        });
    }

    private void syncPacks(File root, String server) throws Exception {
        JSONArray packs = new JSONArray(new String(fetch(server + "/packs"), "UTF-8"));
        Set<String> listed = new HashSet<>();
        for (int i = 0; i < packs.length(); i++) {
            JSONObject pack = packs.getJSONObject(i);
            String domain = pack.getString("domain");
            JSONArray files = pack.getJSONArray("files");
            File staging = new File(root, "." + domain + ".new");
            delete(staging);
            for (int j = 0; j < files.length(); j++) {
                String path = files.getString(j);
                File target = new File(staging, path);
                if (!target.getCanonicalPath().startsWith(staging.getCanonicalPath() + File.separator)) {
                    continue;
                }
                target.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(target)) {
                    out.write(fetch(server + "/file/" + domain + "/" + path));
                }
            }
            File dir = new File(root, domain);
            delete(dir);
            if (!staging.renameTo(dir)) {
                throw new IOException("cannot install " + domain);
            }
            listed.add(domain);
        }
        File[] dirs = root.listFiles();
        for (int i = 0; dirs != null && i < dirs.length; i++) {
            if (dirs[i].isDirectory() && !listed.contains(dirs[i].getName())) {
                delete(dirs[i]);
            }
        }
    }

    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != 200) {
                throw new IOException(url + ": " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    private File root() {
        Context context = MyContentProvider.getAppContext();
        return context == null ? null : new File(context.getFilesDir(), ROOT);
    }
}
