/*
 * Carries everything needed to cancel a pending order and, when needResend is set, to place it
 * again. It holds the contract, direction, lots, side, price, time condition, order property,
 * exchange, seat, hedge type and account. Every value but the flag is a string.
 */
package com.wellebex.trade.home.model;

/**
 * A pending order being cancelled; with needResend it is placed again (at price) once the cancel
 * goes through, which is how a price change is done.
 */
public class WithDrawModel {
    private String contractCode;
    private String futuresDirection;
    private String entrustAmount;
    private String entrustBs;
    /**
     * The price the order is placed again at once the cancel goes through.
     */
    private String price;
    /**
     * These order terms are kept with the cancel so that a resent order can be built from this
     * model alone.
     */
    private String timeCondition;
    private String entrustProp;
    private String exchType;
    private String seatNo;
    private String hedgeType;
    private String futuresAccount;
    /**
     * Defaults to false, so a model that never sets it only cancels; setting it to true turns the
     * cancel into a price change.
     */
    private boolean needResend;

    public String getContractCode() {
        return contractCode;
    }

    public void setContractCode(String contractCode) {
        this.contractCode = contractCode;
    }

    public String getFuturesDirection() {
        return futuresDirection;
    }

    public void setFuturesDirection(String futuresDirection) {
        this.futuresDirection = futuresDirection;
    }

    public String getEntrustAmount() {
        return entrustAmount;
    }

    public void setEntrustAmount(String entrustAmount) {
        this.entrustAmount = entrustAmount;
    }

    public String getEntrustBs() {
        return entrustBs;
    }

    public void setEntrustBs(String entrustBs) {
        this.entrustBs = entrustBs;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTimeCondition() {
        return timeCondition;
    }

    public void setTimeCondition(String timeCondition) {
        this.timeCondition = timeCondition;
    }

    public String getEntrustProp() {
        return entrustProp;
    }

    public void setEntrustProp(String entrustProp) {
        this.entrustProp = entrustProp;
    }

    public String getExchType() {
        return exchType;
    }

    public void setExchType(String exchType) {
        this.exchType = exchType;
    }

    public String getSeatNo() {
        return seatNo;
    }

    public void setSeatNo(String seatNo) {
        this.seatNo = seatNo;
    }

    public String getHedgeType() {
        return hedgeType;
    }

    public void setHedgeType(String hedgeType) {
        this.hedgeType = hedgeType;
    }

    public String getFuturesAccount() {
        return futuresAccount;
    }

    public void setFuturesAccount(String futuresAccount) {
        this.futuresAccount = futuresAccount;
    }

    public boolean isNeedResend() {
        return needResend;
    }

    public void setNeedResend(boolean needResend) {
        this.needResend = needResend;
    }
}
