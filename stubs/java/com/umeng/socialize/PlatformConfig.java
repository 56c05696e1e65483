// Stand-in for the Umeng share SDK's PlatformConfig (com.umeng.socialize, not available): keeps
// each platform's app keys and the FileProvider authority it shares files through.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public final class PlatformConfig {

    private static final Map<String, String[]> KEYS = new HashMap<>();
    private static final Map<String, String> FILE_PROVIDERS = new HashMap<>();

    private PlatformConfig() {
    }

    public static synchronized void setWeixin(String appId, String appSecret) {
        KEYS.put("weixin", new String[]{appId, appSecret});
    }

    public static synchronized void setWXFileProvider(String authority) {
        FILE_PROVIDERS.put("weixin", authority);
    }

    public static synchronized void setQQZone(String appId, String appKey) {
        KEYS.put("qq", new String[]{appId, appKey});
    }

    public static synchronized void setQQFileProvider(String authority) {
        FILE_PROVIDERS.put("qq", authority);
    }
}
