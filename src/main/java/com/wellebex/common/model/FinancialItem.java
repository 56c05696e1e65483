/*
 * Holds six figures as ready-formatted strings with setters only; nothing here parses, rounds or
 * computes them, so units and decimals are whatever the caller wrote.
 */
package com.wellebex.common.model;

/**
 * 财务数据: the formatted financial figures that the quote data centre attaches to a quote.
 */
public class FinancialItem {

    /**
     * Each figure stays null until set, and this class offers no getter for any of them.
     */
    private String marketValue;
    private String earningsPerShare;
    private String peRatio;
    private String netAssetPerShare;
    private String netAssets;
    private String totalShares;

    public void setMarketValue(String marketValue) {
        this.marketValue = marketValue;
    }

    public void setEarningsPerShare(String earningsPerShare) {
        this.earningsPerShare = earningsPerShare;
    }

    public void setPeRatio(String peRatio) {
        this.peRatio = peRatio;
    }

    public void setNetAssetPerShare(String netAssetPerShare) {
        this.netAssetPerShare = netAssetPerShare;
    }

    public void setNetAssets(String netAssets) {
        this.netAssets = netAssets;
    }

    public void setTotalShares(String totalShares) {
        this.totalShares = totalShares;
    }
}
