package com.wellebex.common.model;

import com.wellebex.armo.quote.CodeInfo;

import java.util.Locale;

/**
 * The identity of a contract: the SDK code info (code and numeric code type, which gives market
 * and kind) with the type code string of the H5 quote server (e.g. "XSGE") and the name. Two
 * infos are the same contract when code and type code match (the type code ignoring case); the
 * push registry keys its listeners by this.
 */
public class StockInfoNew extends CodeInfo {

    private String code;
    private short codeType;
    public String stockTypeCode;
    private String stockName;

    public StockInfoNew() {
    }

    public StockInfoNew(String code, short codeType) {
        this.code = code;
        this.codeType = codeType;
    }

    @Override
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public short getCodeType() {
        return codeType;
    }

    @Override
    public int getMarket() {
        return new CodeInfo(code, codeType).getMarket();
    }

    @Override
    public int getKind() {
        return new CodeInfo(code, codeType).getKind();
    }

    public void setCodeType(short codeType) {
        this.codeType = codeType;
    }

    public String getStockTypeCode() {
        return stockTypeCode;
    }

    public void setStockTypeCode(String stockTypeCode) {
        this.stockTypeCode = stockTypeCode;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StockInfoNew)) {
            return false;
        }
        StockInfoNew other = (StockInfoNew) o;
        return (code == null ? other.code == null : code.equals(other.code))
                && (stockTypeCode == null ? other.stockTypeCode == null
                : stockTypeCode.equalsIgnoreCase(other.stockTypeCode));
    }

    @Override
    public int hashCode() {
        int h = code == null ? 0 : code.hashCode();
        return 31 * h + (stockTypeCode == null ? 0 : stockTypeCode.toUpperCase(Locale.ROOT).hashCode());
    }
}
