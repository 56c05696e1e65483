/*
 * Turns a web URL into the address the app should actually load, using the offline package
 * manager. Domains that have an offline widget are remembered in a shared set. Once a domain is in
 * that set, its URLs go through OffLineRollBackManager; otherwise the package manager's local-file
 * match decides. getControlFilePath builds a path under a light_debug folder in app storage.
 */
package com.wellebex.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.wellebex.common.manager.OffLineRollBackManager;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.update.GmuOfflinePackManager;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public class LightUtils {
    /**
     * Default for getRealUrl(String): true allows domains to be added to the offline set.
     */
    private static final boolean CACHE_ENABLED = true;
    /**
     * Domains are only added and never removed here, so once a domain matches it stays on the
     * rollback path for the life of the process. CopyOnWriteArraySet lets concurrent calls read
     * and add without locking.
     */
    private static final CopyOnWriteArraySet<String> offlineDomains = new CopyOnWriteArraySet<>();

    public static String getRealUrl(String url) {
        return getRealUrl(url, CACHE_ENABLED);
    }

    public static String getRealUrl(String url, boolean isAddDomains) {
        // Null or empty input returns null without calling either manager.
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String realUrl = null;
        String domain = GmuOfflinePackManager.getInstance().getDomain(url);

        Map currentOfflineWidgetMap = GmuOfflinePackManager.getInstance().getCurrentOfflineWidgetMap();

        // With isAddDomains false an unseen domain is not recorded, but a domain already in the
        // set still takes the rollback path below.
        if(currentOfflineWidgetMap != null && currentOfflineWidgetMap.containsKey(domain) &&isAddDomains){
            offlineDomains.add(domain);
        }

        if(offlineDomains.contains(domain)){
            realUrl = OffLineRollBackManager.getInstance().getRollBackUrl(url, domain);
        }else{
            // The response is read as [type, url]. With fewer than two entries both stay null, and
            // the method returns null.
            List<Object> response = GmuOfflinePackManager.getInstance().getMatchedUrlFromLocalFiles(url);
            String type = null;
            if(response != null && response.size() >=2){
                type = String.valueOf(response.get(0));
                realUrl = String.valueOf(response.get(1));
            }
            if ("useLocal".equals(type)) {
                if (realUrl.startsWith("file://")) {
                    realUrl = realUrl.substring(7);
                }
            }else if("download".equals(type)){
                LogUtils.i("getRealUrl4Offline",realUrl);
            }
        }

        return realUrl;
    }

    public static String getControlFilePath(Context context,String name){
        // getFileStreamPath resolves "light_debug" inside the app's private files directory. Only
        // that entry is checked, not the control folder or the named file.
        File ligthFile = context.getFileStreamPath("light_debug");
        String filePath = "";
        if (ligthFile.exists()) {
            String ligthPath = ligthFile.getPath();
            String controlPath = ligthPath + File.separator + "control";
            // For name "a.json" the result is <files>/light_debug/control/a.json. When light_debug
            // is absent the result is an empty string, not null.
            filePath =  controlPath + File.separator + name;
        }
        return filePath;
    }
}
