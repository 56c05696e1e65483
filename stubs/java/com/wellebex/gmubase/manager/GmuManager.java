// Stand-in for the hybrid framework's GmuManager (com.wellebex.gmubase, not available). A GMU is
// opened as the app activity whose manifest intent-filter (action VIEW, category DEFAULT) takes
// the data "gmu://<name>"; the parameters travel as a GmuConfig under bundle_key_gmu_config.
package com.wellebex.gmubase.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.wellebex.update.GmuOfflinePackManager;

import java.io.File;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GmuManager {

    public static final String BUNDLE_KEY_GMU_CONFIG = "bundle_key_gmu_config";
    private static final String TAG = "GmuManager";
    private static final String SCHEME = "gmu://";
    private static final GmuManager INSTANCE = new GmuManager();

    public interface InitFinishback {
        void initResult(boolean success);
    }

    public static GmuManager getInstance() {
        return INSTANCE;
    }

    /** Prepares the GMU folder off the main thread, then reports on the main thread. */
    public void init(final InitFinishback callback) {
        new HSThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                boolean ready = HybridCore.getInstance() != null && AppConfig.QII__LOCAL_FILEPATH_TRANSFER != null;
                if (ready) {
                    File root = new File(AppConfig.QII__LOCAL_FILEPATH_TRANSFER);
                    ready = root.isDirectory() || root.mkdirs();
                }
                final boolean success = ready;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.initResult(success);
                        }
                    }
                });
            }
        });
    }

    public GmuOfflinePackManager getOfflineUpdateManager() {
        return GmuOfflinePackManager.getInstance();
    }

    /**
     * Splits "gmu://name/page?a=1" into {"gmuName": "name", "pageName": "page", "args": {"a": "1"}};
     * null for any other URL.
     */
    public JSONObject parseGmuUrl(String url) {
        if (url == null || !url.startsWith(SCHEME)) {
            return null;
        }
        try {
            Uri uri = Uri.parse(url);
            JSONObject root = new JSONObject();
            root.put("gmuName", uri.getHost());
            String path = uri.getPath();
            root.put("pageName", TextUtils.isEmpty(path) || "/".equals(path) ? "" : path.substring(1));
            JSONObject args = new JSONObject();
            for (String name : uri.getQueryParameterNames()) {
                args.put(name, uri.getQueryParameter(name));
            }
            root.put("args", args);
            return root;
        } catch (JSONException | UnsupportedOperationException e) {
            return null;
        }
    }

    /** Opens "gmu://name[/page][?args]" (or a bare GMU name); 0 when a page was started, -1 otherwise. */
    public int openGmu(Context context, String url, JSONObject params, Bundle bundle) {
        if (context == null || TextUtils.isEmpty(url)) {
            return -1;
        }
        JSONObject parsed = parseGmuUrl(url.startsWith(SCHEME) ? url : SCHEME + url);
        if (parsed == null || TextUtils.isEmpty(parsed.optString("gmuName"))) {
            return -1;
        }
        JSONObject input = params == null ? new JSONObject() : params;
        JSONObject args = parsed.optJSONObject("args");
        try {
            for (Iterator<String> it = args.keys(); it.hasNext(); ) {
                String key = it.next();
                if (!input.has(key)) {
                    input.put(key, args.get(key));
                }
            }
        } catch (JSONException e) {
            return -1;
        }
        return start(context, parsed.optString("gmuName"), parsed.optString("pageName"), input, bundle);
    }

    /** Opens page pageName of the GMU gmuName. */
    public int openGmu(Context context, String gmuName, String pageName, JSONObject params, Bundle bundle) {
        if (context == null || TextUtils.isEmpty(gmuName)) {
            return -1;
        }
        return start(context, gmuName, pageName, params == null ? new JSONObject() : params, bundle);
    }

    private int start(Context context, String gmuName, String pageName, JSONObject input, Bundle bundle) {
        Uri data = Uri.parse(SCHEME + gmuName + (TextUtils.isEmpty(pageName) ? "" : "/" + pageName));
        Intent intent = new Intent(Intent.ACTION_VIEW, data).setPackage(context.getPackageName());
        if (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
            Log.w(TAG, "no page for " + data);
            return -1;
        }
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        try {
            JSONObject root = new JSONObject();
            root.put("config", new JSONObject());
            root.put("inputParams", input);
            intent.putExtra(BUNDLE_KEY_GMU_CONFIG, new GmuConfig(root));
        } catch (JSONException e) {
            return -1;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return 0;
    }
}
