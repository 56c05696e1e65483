/*
 * Base row of the orders and deals tabs, holding the fields both share (contract name, direction,
 * side, time and lots), all as strings; EntrustModel and DealModel add their own fields.
 */
package com.wellebex.trade.home.model;

/** A row of the orders (委托) or deals (成交) tab. */
public class TModel {
    private String contractName;
    private String futuresDirection;
    private String entrustBs;
    /**
     * Deal rows put the deal time here, so one time field serves both tabs.
     */
    private String entrustTime;
    private String dealAmount;

    public String getContractName() {
        return contractName;
    }

    public void setContractName(String contractName) {
        this.contractName = contractName;
    }

    public String getFuturesDirection() {
        return futuresDirection;
    }

    public void setFuturesDirection(String futuresDirection) {
        this.futuresDirection = futuresDirection;
    }

    public String getEntrustBs() {
        return entrustBs;
    }

    public void setEntrustBs(String entrustBs) {
        this.entrustBs = entrustBs;
    }

    public String getEntrustTime() {
        return entrustTime;
    }

    public void setEntrustTime(String entrustTime) {
        this.entrustTime = entrustTime;
    }

    public String getDealAmount() {
        return dealAmount;
    }

    public void setDealAmount(String dealAmount) {
        this.dealAmount = dealAmount;
    }
}
