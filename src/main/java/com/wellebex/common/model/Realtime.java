/*
 * Gathers every field of one quote as plain values, with a Stock object that mirrors four of them:
 * code, type code, name and new price. The setters for those four write the field and, when a
 * stock already exists, the stock too; getStock builds and keeps a stock from the current four the
 * first time it is asked for, and setStock copies three back (code, type code, name). The
 * code-info getters go through getStock, so they create that stock as a side effect. Apart from
 * rounding in setChiCang, nothing here computes one field from another.
 */
package com.wellebex.common.model;

import com.wellebex.armo.quote.CodeInfo;

import java.util.ArrayList;

/**
 * A real-time quote of one contract, as the quote data centre fills it from the H5 quote server
 * (3001, 4001, 5001 ...) or the detail screen from the unified HTTP quote. Prices are already
 * divided by the type's price unit.
 */
public class Realtime {

    /**
     * When null, getStockInfo and getCodeInfo return null without touching the stock.
     */
    private String code;
    private String stockTypeCode;
    private String stockName;
    /**
     * Null until getStock or setStock runs; once present, the code, name and new price setters
     * write through to it, while limits, volumes and depth are never passed on.
     */
    private Stock stock;
    private String marketCode;
    private String pinyin;
    private long statusCode;
    private int tradeDate;
    private int tradeStatus;
    private double newPrice;
    private double openPrice;
    private double highPrice;
    private double lowPrice;
    private double closePrice;
    private double prevClosePrice;
    private double prevSettlementPrice;
    private double settlementPrice;
    private double futureSettlementPrice;
    private double upLimitPrice;
    private double downLimitPrice;
    private double averagePrice;
    /**
     * Write-only here, like many setters below; no getter reads them back in this class.
     */
    private double sellPrice;
    private double meanPrice;
    private double referencePrice;
    private double riseSpeed;
    private double riseRate;
    private long totalVolume;
    private long todayAmount;
    private double totalMoney;
    private long chiCang;
    private long zuoChiCangLiang;
    private long riZeng;
    private double openInterest;
    private long innerVolume;
    private long outerVolume;
    /**
     * Ratios are floats set only through setters, with no getters in this class.
     */
    private float volumeRatio;
    private float entrustRatio;
    private float entrustDiff;
    private long stockFlag;
    private int relativeIndustry;
    private long status;
    /**
     * Unlike the price fields these are longs, so fractional values cannot be held.
     */
    private long yearLow;
    private long yearHigh;
    /**
     * Time is text and date a long; nothing here checks or combines them.
     */
    private String updateTime;
    private long updateDate;
    private double peRatio;
    private long timestamp;
    private String mainNetInflow;
    private String totalMarketValue;
    private double changeHandRatio;
    private int flag;
    private String priceChange;
    private String priceChangePercent;
    private FinancialItem financialItem;
    private ArrayList<PriceVolumeItem> buyItems;
    private ArrayList<PriceVolumeItem> sellItems;
    private String callOrPut;
    private double exercisePrice;
    private String underlying;
    /**
     * Trade contract code kept apart from code; neither is derived from the other here.
     */
    private String contractCode;
    private String expireDate;

    /** Sets code and type code; the contract's stock and code info follow them. */
    public void setCodeAndType(String code, String stockTypeCode) {
        // The fields are written first; when no stock exists yet nothing is created, and getStock
        // copies these values in later.
        this.code = code;
        this.stockTypeCode = stockTypeCode;
        if (stock != null) {
            stock.setCodeAndType(code, stockTypeCode);
        }
    }

    public String getCode() {
        return code;
    }

    public String getStockTypeCode() {
        return stockTypeCode;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
        // Keeps an existing stock's name in step; without a stock only the field changes.
        if (stock != null) {
            stock.setStockName(stockName);
        }
    }

    /**
     * The contract the quote is for. Unless one was set, it is made from the quote's code, type
     * code, name and new price, and kept.
     */
    public Stock getStock() {
        // Runs on the first call only: the stock takes code, type code, name and the new price as
        // they are at that moment.
        if (stock == null) {
            stock = new Stock();
            stock.setCodeAndType(code, stockTypeCode);
            stock.setStockName(stockName);
            stock.setNewPrice(newPrice);
        }
        // The same instance on every call until setStock replaces it, so edits to it are shared by
        // everyone holding it.
        return stock;
    }

    public void setStock(Stock stock) {
        this.stock = stock;
        // A null stock only clears the reference and leaves code, type code and name as they were.
        // A non-null one overwrites those three but not newPrice, so the two prices can differ
        // until setNewPrice runs.
        if (stock != null) {
            code = stock.getCode();
            stockTypeCode = stock.getStockTypeCode();
            stockName = stock.getStockName();
        }
    }

    public StockInfoNew getStockInfo() {
        // Calls getStock, so a quote with a code but no stock gets one built and kept here.
        return code == null ? null : getStock().getmCodeInfoNew();
    }

    public CodeInfo getCodeInfo() {
        // Same path as getStockInfo: null without a code, otherwise read from the stock, creating
        // it if needed.
        return code == null ? null : getStock().getCodeInfo();
    }

    public void setMarketCode(String marketCode) {
        this.marketCode = marketCode;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setStatusCode(long statusCode) {
        this.statusCode = statusCode;
    }

    public void setTradeDate(int tradeDate) {
        this.tradeDate = tradeDate;
    }

    public void setTradeStatus(int tradeStatus) {
        this.tradeStatus = tradeStatus;
    }

    public double getNewPrice() {
        return newPrice;
    }

    public void setNewPrice(double newPrice) {
        this.newPrice = newPrice;
        // Written through to an existing stock so its price matches the quote's.
        if (stock != null) {
            stock.setNewPrice(newPrice);
        }
    }

    public double getOpenPrice() {
        return openPrice;
    }

    public void setOpenPrice(double openPrice) {
        this.openPrice = openPrice;
    }

    public double getHighPrice() {
        return highPrice;
    }

    public void setHighPrice(double highPrice) {
        this.highPrice = highPrice;
    }

    public double getLowPrice() {
        return lowPrice;
    }

    public void setLowPrice(double lowPrice) {
        this.lowPrice = lowPrice;
    }

    public void setClosePrice(double closePrice) {
        this.closePrice = closePrice;
    }

    public double getPrevClosePrice() {
        return prevClosePrice;
    }

    public void setPrevClosePrice(double prevClosePrice) {
        this.prevClosePrice = prevClosePrice;
    }

    public double getPrevSettlementPrice() {
        return prevSettlementPrice;
    }

    public void setPrevSettlementPrice(double prevSettlementPrice) {
        this.prevSettlementPrice = prevSettlementPrice;
    }

    public double getSettlementPrice() {
        return settlementPrice;
    }

    public void setSettlementPrice(double settlementPrice) {
        this.settlementPrice = settlementPrice;
    }

    /** For an option: the settlement price of its underlying future. */
    public double getFutureSettlementPrice() {
        return futureSettlementPrice;
    }

    public void setFutureSettlementPrice(double futureSettlementPrice) {
        this.futureSettlementPrice = futureSettlementPrice;
    }

    public double getUpLimitPrice() {
        return upLimitPrice;
    }

    public void setUpLimitPrice(double upLimitPrice) {
        this.upLimitPrice = upLimitPrice;
    }

    public double getDownLimitPrice() {
        return downLimitPrice;
    }

    public void setDownLimitPrice(double downLimitPrice) {
        this.downLimitPrice = downLimitPrice;
    }

    public double getAveragePrice() {
        return averagePrice;
    }

    public void setAveragePrice(double averagePrice) {
        this.averagePrice = averagePrice;
    }

    public void setSellPrice(double sellPrice) {
        this.sellPrice = sellPrice;
    }

    public void setMeanPrice(double meanPrice) {
        this.meanPrice = meanPrice;
    }

    public double getReferencePrice() {
        return referencePrice;
    }

    public void setReferencePrice(double referencePrice) {
        this.referencePrice = referencePrice;
    }

    public void setRiseSpeed(double riseSpeed) {
        this.riseSpeed = riseSpeed;
    }

    public void setRiseRate(double riseRate) {
        this.riseRate = riseRate;
    }

    /** 成交量 */
    public long getTotalVolume() {
        return totalVolume;
    }

    public void setTotalVolume(long totalVolume) {
        this.totalVolume = totalVolume;
    }

    /** 现手: the volume of the latest trade. */
    public long getTodayAmount() {
        return todayAmount;
    }

    public void setTodayAmount(long todayAmount) {
        this.todayAmount = todayAmount;
    }

    /** 成交金额 */
    public double getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(double totalMoney) {
        this.totalMoney = totalMoney;
    }

    /** 持仓量 */
    public long getChiCang() {
        return chiCang;
    }

    /**
     * Takes a double and rounds half up to a whole count: 1234.5 becomes 1235, 1234.4 becomes
     * 1234.
     */
    public void setChiCang(double chiCang) {
        this.chiCang = Math.round(chiCang);
    }

    /** 昨持仓量 */
    public long getZuoChiCangLiang() {
        return zuoChiCangLiang;
    }

    public void setZuoChiCangLiang(long zuoChiCangLiang) {
        this.zuoChiCangLiang = zuoChiCangLiang;
    }

    /** 日增仓 */
    public long getRiZeng() {
        return riZeng;
    }

    /**
     * Stored as given; nothing here derives it from chiCang and zuoChiCangLiang.
     */
    public void setRiZeng(long riZeng) {
        this.riZeng = riZeng;
    }

    /** 总持仓 */
    public double getOpenInterest() {
        return openInterest;
    }

    /**
     * A double set on its own, not rounded and not tied to chiCang.
     */
    public void setOpenInterest(double openInterest) {
        this.openInterest = openInterest;
    }

    /** 内盘 */
    public long getInnerVolume() {
        return innerVolume;
    }

    public void setInnerVolume(long innerVolume) {
        this.innerVolume = innerVolume;
    }

    /** 外盘 */
    public long getOuterVolume() {
        return outerVolume;
    }

    public void setOuterVolume(long outerVolume) {
        this.outerVolume = outerVolume;
    }

    public void setVolumeRatio(float volumeRatio) {
        this.volumeRatio = volumeRatio;
    }

    public void setEntrustRatio(float entrustRatio) {
        this.entrustRatio = entrustRatio;
    }

    public void setEntrustDiff(float entrustDiff) {
        this.entrustDiff = entrustDiff;
    }

    public void setStockFlag(long stockFlag) {
        this.stockFlag = stockFlag;
    }

    public void setRelativeIndustry(int relativeIndustry) {
        this.relativeIndustry = relativeIndustry;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public void setYearLow(long yearLow) {
        this.yearLow = yearLow;
    }

    public void setYearHigh(long yearHigh) {
        this.yearHigh = yearHigh;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public void setPeRatio(double peRatio) {
        this.peRatio = peRatio;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setMainNetInflow(String mainNetInflow) {
        this.mainNetInflow = mainNetInflow;
    }

    public void setTotalMarketValue(String totalMarketValue) {
        this.totalMarketValue = totalMarketValue;
    }

    public void setChangeHandRatio(double changeHandRatio) {
        this.changeHandRatio = changeHandRatio;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /** 涨跌, "--" without a reference price. */
    public String getPriceChange() {
        return priceChange;
    }

    /**
     * Text so that "--" can stand for a missing value; arithmetic needs parsing and a check for
     * "--" first.
     */
    public void setPriceChange(String priceChange) {
        this.priceChange = priceChange;
    }

    /** 涨跌幅 as a fraction ("0.0235"), "--" without a reference price. */
    public String getPriceChangePercent() {
        return priceChangePercent;
    }

    /**
     * A fraction, not a percent: "0.0235" means 2.35% once multiplied by 100.
     */
    public void setPriceChangePercent(String priceChangePercent) {
        this.priceChangePercent = priceChangePercent;
    }

    /**
     * Only a setter exists; the item cannot be read back through this class.
     */
    public void setFinancialItem(FinancialItem financialItem) {
        this.financialItem = financialItem;
    }

    /** Bid levels, best first. */
    public ArrayList<PriceVolumeItem> getBuyItems() {
        // Null until setBuyItems runs, unlike the list fields of Market, which start empty.
        return buyItems;
    }

    /**
     * Stores the list object itself, so later edits by the caller change this quote.
     */
    public void setBuyItems(ArrayList<PriceVolumeItem> buyItems) {
        this.buyItems = buyItems;
    }

    /** Ask levels, best first. */
    public ArrayList<PriceVolumeItem> getSellItems() {
        return sellItems;
    }

    public void setSellItems(ArrayList<PriceVolumeItem> sellItems) {
        this.sellItems = sellItems;
    }

    /** "C" or "P" for an option. */
    public String getCallOrPut() {
        return callOrPut;
    }

    public void setCallOrPut(String callOrPut) {
        this.callOrPut = callOrPut;
    }

    public double getExercisePrice() {
        return exercisePrice;
    }

    public void setExercisePrice(double exercisePrice) {
        this.exercisePrice = exercisePrice;
    }

    public String getUnderlying() {
        return underlying;
    }

    public void setUnderlying(String underlying) {
        this.underlying = underlying;
    }

    public String getContractCode() {
        return contractCode;
    }

    public void setContractCode(String contractCode) {
        this.contractCode = contractCode;
    }

    /** yyyyMMdd */
    public String getExpireDate() {
        // Text in yyyyMMdd, so two such dates compare in time order as plain strings.
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    /** One price level of the order book. */
    public static class PriceVolumeItem {
        /**
         * Public fields with no checks; a level that is never filled reads price 0.0 and volume 0.
         */
        public double price;
        public long volume;
    }
}
