package com.wellebex.trade.home.model;

/** A row of the deals tab (1506); entrustTime holds the deal time. */
public class DealModel extends TModel {
    private String dealPrice;
    private String hedgeType;

    public String getDealPrice() {
        return dealPrice;
    }

    public void setDealPrice(String dealPrice) {
        this.dealPrice = dealPrice;
    }

    public String getHedgeType() {
        return hedgeType;
    }

    public void setHedgeType(String hedgeType) {
        this.hedgeType = hedgeType;
    }
}
