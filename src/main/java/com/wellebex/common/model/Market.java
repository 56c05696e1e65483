/*
 * Holds one market's header values and its list of types. The market and each type keep their own
 * trade date and price precision, set separately and never synced here. Only the market code and,
 * per type, the type code, price unit, precision and trade times can be read back through getters;
 * the other values are write-only in this class.
 */
package com.wellebex.common.model;

import java.util.ArrayList;

/**
 * A market from the market list (function 2002) with its types. Each type carries the price unit
 * that raw integer prices are divided by, its precision and its trading sessions.
 */
public class Market {

    private String marketCode;
    private String marketName;
    /**
     * Dates are plain ints with no format check here.
     */
    private int marketDate;
    private int tradeDate;
    private int summerTimeFlag;
    private int timezone;
    private int pricePrecision;
    private String timeZoneCode;
    /**
     * Starts empty rather than null; setTypeItems replaces the list object itself, so null can be
     * stored.
     */
    private ArrayList<TypeItem> typeItems = new ArrayList<>();

    public String getMarketCode() {
        return marketCode;
    }

    public void setMarketCode(String marketCode) {
        this.marketCode = marketCode;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public void setMarketDate(int marketDate) {
        this.marketDate = marketDate;
    }

    public void setTradeDate(int tradeDate) {
        this.tradeDate = tradeDate;
    }

    public void setSummerTimeFlag(int summerTimeFlag) {
        this.summerTimeFlag = summerTimeFlag;
    }

    public void setTimezone(int timezone) {
        this.timezone = timezone;
    }

    public void setPricePrecision(int pricePrecision) {
        this.pricePrecision = pricePrecision;
    }

    public void setTimeZoneCode(String timeZoneCode) {
        this.timeZoneCode = timeZoneCode;
    }

    public void setTypeItems(ArrayList<TypeItem> typeItems) {
        this.typeItems = typeItems;
    }

    /**
     * One type of a market, keyed "market.type" (e.g. "XSGE.F").
     */
    public static class TypeItem {

        private String marketTypeCode;
        private String marketTypeName;
        /**
         * Divisor for raw integer prices of this type: a raw 45670 with unit 10 gives 4567.0, and
         * with unit 1 stays 45670.
         */
        private int priceUnit;
        /**
         * Digits shown for this type; separate from the market-level pricePrecision.
         */
        private int pricePrecision;
        private int tradeDate;
        /**
         * Starts empty; setTradeTimes stores the given list itself, so the caller's later edits
         * show here.
         */
        private ArrayList<TradeTime> tradeTimes = new ArrayList<>();

        public String getMarketTypeCode() {
            return marketTypeCode;
        }

        public void setMarketTypeCode(String marketTypeCode) {
            this.marketTypeCode = marketTypeCode;
        }

        public void setMarketTypeName(String marketTypeName) {
            this.marketTypeName = marketTypeName;
        }

        public int getPriceUnit() {
            return priceUnit;
        }

        public void setPriceUnit(int priceUnit) {
            this.priceUnit = priceUnit;
        }

        public int getPricePrecision() {
            return pricePrecision;
        }

        public void setPricePrecision(int pricePrecision) {
            this.pricePrecision = pricePrecision;
        }

        public void setTradeDate(int tradeDate) {
            this.tradeDate = tradeDate;
        }

        public ArrayList<TradeTime> getTradeTimes() {
            return tradeTimes;
        }

        public void setTradeTimes(ArrayList<TradeTime> tradeTimes) {
            this.tradeTimes = tradeTimes;
        }
    }
}
