package com.wellebex.common.model;

/**
 * The stop-loss orders placed for a contract: stopDirections holds "1" for the long side and
 * "0" for the short side; the held flags mark which sides the latest position list still holds.
 */
public class PingCangModel {

    private final String contractCode;
    private String stopDirections;
    private boolean longHeld;
    private boolean shortHeld;

    public PingCangModel(String contractCode, String stopDirections) {
        this.contractCode = contractCode;
        this.stopDirections = stopDirections == null ? "" : stopDirections;
    }

    public String getContractCode() {
        return contractCode;
    }

    public String getStopDirections() {
        return stopDirections;
    }

    public void setStopDirections(String stopDirections) {
        this.stopDirections = stopDirections == null ? "" : stopDirections;
    }

    public boolean isLongHeld() {
        return longHeld;
    }

    public void setLongHeld(boolean longHeld) {
        this.longHeld = longHeld;
    }

    public boolean isShortHeld() {
        return shortHeld;
    }

    public void setShortHeld(boolean shortHeld) {
        this.shortHeld = shortHeld;
    }
}
