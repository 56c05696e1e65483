package com.wellebex.common.model;

/**
 * A contract of the futures code table: its quote code and quote type code (e.g. "cu2405",
 * "XSGE"), name, trade contract code and exchange type (F1-F6) used in orders, minimum price
 * step, contract multiplier (units per lot) and, once queried, its margin ratio.
 */
public class CodeMessage {

    private String code;
    private String codeType;
    private String name;
    private String contractCode;
    private String exchangeType;
    private float minPriceStep;
    private int contractMultiplier;
    private String marginRatio;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCodeType() {
        return codeType;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContractCode() {
        return contractCode;
    }

    public void setContractCode(String contractCode) {
        this.contractCode = contractCode;
    }

    public String getExchangeType() {
        return exchangeType;
    }

    public void setExchangeType(String exchangeType) {
        this.exchangeType = exchangeType;
    }

    public float getMinPriceStep() {
        return minPriceStep;
    }

    public void setMinPriceStep(float minPriceStep) {
        this.minPriceStep = minPriceStep;
    }

    public int getContractMultiplier() {
        return contractMultiplier;
    }

    public void setContractMultiplier(int contractMultiplier) {
        this.contractMultiplier = contractMultiplier;
    }

    public void setMarginRatio(String marginRatio) {
        this.marginRatio = marginRatio;
    }
}
