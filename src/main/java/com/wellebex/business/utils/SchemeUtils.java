/*
 * Holds the values that an external scheme link carries into the app, in one eager singleton
 * shared by the whole process. Each setter overwrites one field. Nothing here parses the link or
 * checks its values. schemeUrl, schemeTitle and direction start as empty strings, while the other
 * string fields start as null, so readers have to treat both empty and null as not given.
 */
package com.wellebex.business.utils;

/**
 * 外部 Scheme 链接（?funid,stockCode,contractId,tradeAccount,passWord）带入的启动信息，
 * 处理完后由各页面清除。
 */
public class SchemeUtils {
    /**
     * The instance is created when the class loads, so getInstance returns the same object without
     * any locking.
     */
    private static final SchemeUtils instance = new SchemeUtils();

    private boolean fromScheme;
    private String schemeUrl = "";
    private String schemeTitle = "";
    private String functionId;
    private String stockCode;
    private String stockName;
    private String contractId;
    private String tradeAccount;
    private String password;
    private String direction = "";

    public static SchemeUtils getInstance() {
        return instance;
    }

    public void setFromScheme(boolean fromScheme) {
        this.fromScheme = fromScheme;
    }

    public void setSchemeUrl(String schemeUrl) {
        this.schemeUrl = schemeUrl;
    }

    public String getSchemeTitle() {
        return schemeTitle;
    }

    public void setFunctionId(String functionId) {
        this.functionId = functionId;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public void setTradeAccount(String tradeAccount) {
        this.tradeAccount = tradeAccount;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }
}
