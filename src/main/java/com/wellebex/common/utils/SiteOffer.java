package com.wellebex.common.utils;

import android.text.TextUtils;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.ParamConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The trading sites offered to connect to: the comma-separated addresses of the parameters
 * site_cm, site_ct and site_un, in that order and without repeats. A site string handed out is
 * the whole list joined by commas, the preferred address first and the others as fallbacks.
 */
public class SiteOffer {

    private static final String[] SITE_KEYS = {ParamConfig.siteCm, ParamConfig.siteCt, ParamConfig.siteUn};
    private static final SiteOffer INSTANCE = new SiteOffer();

    private final Random random = new Random();
    private List<String> sites;
    /** The lists last read before release(), kept to tell whether a later update changed them. */
    private List<String> releasedSites;
    /** Set when a parameter update changed the site lists after they were first read. */
    private boolean siteUpdated;

    public static SiteOffer getInstance() {
        return INSTANCE;
    }

    /**
     * @param randomCount 0 keeps the configured order; n > 0 puts one of the first n sites,
     *                    chosen at random, first
     * @return the site list, or "" when no site is configured
     */
    public synchronized String getSite(int randomCount) {
        List<String> list = new ArrayList<>(loadedSites());
        if (randomCount > 0 && !list.isEmpty()) {
            list.add(0, list.remove(random.nextInt(Math.min(randomCount, list.size()))));
        }
        return TextUtils.join(",", list);
    }

    /**
     * @return the index-th address of the comma-separated sites when it is an offered site,
     * otherwise ""
     */
    public synchronized String findSite(String sites, int index) {
        if (TextUtils.isEmpty(sites)) {
            return "";
        }
        String[] entries = sites.split(",");
        if (index < 0 || index >= entries.length) {
            return "";
        }
        String site = entries[index].trim();
        return loadedSites().contains(site) ? site : "";
    }

    /** Reads the site parameters again after an update of them. */
    public synchronized void reloadSites() {
        List<String> fresh = readSites();
        List<String> previous = sites != null ? sites : releasedSites;
        if (previous != null && !previous.equals(fresh)) {
            siteUpdated = true;
        }
        sites = fresh;
    }

    /** @return whether the site lists changed since they were first read in this run */
    public synchronized boolean isSiteUpdated() {
        return siteUpdated;
    }

    /** Forgets the lists read so far; they are read again when next needed. */
    public synchronized void release() {
        if (sites != null) {
            releasedSites = sites;
        }
        sites = null;
    }

    /** Back to the state at start: lists read again when needed, no update noted. */
    public synchronized void reset() {
        sites = null;
        releasedSites = null;
        siteUpdated = false;
    }

    private List<String> loadedSites() {
        if (sites == null) {
            sites = readSites();
        }
        return sites;
    }

    private static List<String> readSites() {
        List<String> list = new ArrayList<>();
        ParamConfig config = HsConfiguration.getInstance().getParamConfig();
        for (String key : SITE_KEYS) {
            String value = config.getConfig(key);
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            for (String site : value.split(",")) {
                site = site.trim();
                if (!site.isEmpty() && !list.contains(site)) {
                    list.add(site);
                }
            }
        }
        return list;
    }
}
