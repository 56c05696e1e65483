/*
 * One order row of the orders tab, adding to the shared TModel fields the order's status, price,
 * ordered and cancelled lots, and hedge type, all kept as strings.
 */
package com.wellebex.trade.home.model;

/** A row of the orders tab (1504). */
public class EntrustModel extends TModel {
    private String status;
    private String entrustPrice;
    private String entrustAmount;
    /**
     * Cancelled lots, kept apart from entrustAmount, the lots ordered.
     */
    private String withdrawAmount;
    private String hedge_type;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEntrustPrice() {
        return entrustPrice;
    }

    public void setEntrustPrice(String entrustPrice) {
        this.entrustPrice = entrustPrice;
    }

    public String getEntrustAmount() {
        return entrustAmount;
    }

    public void setEntrustAmount(String entrustAmount) {
        this.entrustAmount = entrustAmount;
    }

    public String getWithdrawAmount() {
        return withdrawAmount;
    }

    public void setWithdrawAmount(String withdrawAmount) {
        this.withdrawAmount = withdrawAmount;
    }

    public String getHedge_type() {
        return hedge_type;
    }

    public void setHedge_type(String hedge_type) {
        this.hedge_type = hedge_type;
    }
}
