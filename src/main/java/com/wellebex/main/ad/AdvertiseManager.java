package com.wellebex.main.ad;

import com.wellebex.business.center.CenterControlData;

/**
 * Holds the link the launch screen was asked to open (a tapped advertisement or a push message)
 * until the first screen after it opens it once.
 */
public final class AdvertiseManager {
    private static final AdvertiseManager INSTANCE = new AdvertiseManager();

    private volatile CenterControlData forwardData;

    private AdvertiseManager() {
    }

    public static AdvertiseManager getInstance() {
        return INSTANCE;
    }

    public void setForwardData(CenterControlData data) {
        forwardData = data;
    }

    /** A link is waiting and names a target. */
    public boolean hasAdvertise() {
        CenterControlData data = forwardData;
        return data != null && data.getEvt() != null && data.getEvt().trim().length() > 0;
    }

    public CenterControlData getAdvertise() {
        return forwardData;
    }

    public void clearAdvertise() {
        forwardData = null;
    }
}
