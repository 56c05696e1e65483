package com.wellebex.common.model;

/**
 * One trading session of a market type, as HHmm values (e.g. 930 to 1130).
 */
public class TradeTime {

    private final int openTime;
    private final int closeTime;

    public TradeTime(int openTime, int closeTime) {
        this.openTime = openTime;
        this.closeTime = closeTime;
    }

    public int getOpenTime() {
        return openTime;
    }

    public int getCloseTime() {
        return closeTime;
    }
}
