package com.wellebex.common.utils;

import android.text.TextUtils;

import com.wellebex.armo.sdk.common.config.NetworkAddr;
import com.wellebex.common.config.HsConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Addresses for connecting through the load-balance protocol: those of the current site list
 * (runtime setting site_current, else the first offered site list), preferred address first.
 */
public class BalanceAddrUtil {

    private static final BalanceAddrUtil INSTANCE = new BalanceAddrUtil();

    public static BalanceAddrUtil getInstance() {
        return INSTANCE;
    }

    /**
     * @param from position in the site list of the first address to give (0 for all)
     */
    public List<NetworkAddr> getAddrList(int from) {
        String sites = HsConfiguration.getInstance().getRuntimeConfig().getConfig("site_current");
        if (TextUtils.isEmpty(sites)) {
            sites = SiteOffer.getInstance().getSite(0);
        }
        List<NetworkAddr> list = new ArrayList<>();
        String[] hosts = sites.split(",");
        for (int i = Math.max(from, 0); i < hosts.length; i++) {
            if (!hosts[i].trim().isEmpty()) {
                list.add(new NetworkAddr(hosts[i].trim()));
            }
        }
        return list;
    }
}
