/*
 * Carries one bound trade account as ten string fields, each with a getter and setter and no other
 * logic; the getter and setter pairs are what a bean-based JSON mapper such as fastjson reads and
 * writes. Every value stays text as received: identity fields, account types and the default flag
 * are never parsed or checked here.
 */
package com.wellebex.common.model;

/**
 * A trade account bound to the app user (user centre, /clienttrans/queryYALC). Built from the
 * JSON rows by hand or by fastjson, and stored as JSON.
 */
public class BindAccountModel {

    /**
     * Each field is null until its setter runs; no setter trims, validates or rejects null.
     */
    private String appClientId;
    private String fundAccount;
    private String appType;
    private String clientName;
    private String idKind;
    private String idNo;
    /**
     * countType and accountType are separate fields, and nothing here links one to the other.
     */
    private String countType;
    private String accountType;
    private String tradingDesks;
    /**
     * Kept as a string, so a check for the default account compares text with "1" rather than a
     * number; a row without the flag leaves it null.
     */
    private String defaultFlag;

    public String getAppClientId() {
        return appClientId;
    }

    public void setAppClientId(String appClientId) {
        this.appClientId = appClientId;
    }

    public String getFundAccount() {
        return fundAccount;
    }

    public void setFundAccount(String fundAccount) {
        this.fundAccount = fundAccount;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getIdKind() {
        return idKind;
    }

    public void setIdKind(String idKind) {
        this.idKind = idKind;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getCountType() {
        return countType;
    }

    public void setCountType(String countType) {
        this.countType = countType;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getTradingDesks() {
        return tradingDesks;
    }

    public void setTradingDesks(String tradingDesks) {
        this.tradingDesks = tradingDesks;
    }

    /** "1" marks the user's default account. */
    public String getDefaultFlag() {
        return defaultFlag;
    }

    public void setDefaultFlag(String defaultFlag) {
        this.defaultFlag = defaultFlag;
    }
}
