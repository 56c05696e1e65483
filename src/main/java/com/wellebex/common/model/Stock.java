package com.wellebex.common.model;

import com.wellebex.armo.quote.CodeInfo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Locale;

/**
 * A contract as the screens show it: its identity ({@link StockInfoNew}, which is the CodeInfo of
 * the trading SDK unless another one is set) with the latest quote values copied from a
 * {@link Realtime}.
 * The change and change percent are worked out from the latest price against the previous
 * settlement price, or the previous close where there is no settlement.
 */
public class Stock implements Serializable {

    private StockInfoNew mCodeInfoNew = new StockInfoNew();
    private CodeInfo codeInfo;
    private String stockName;
    private double newPrice;
    private double prevClosePrice;
    private double prevSettlementPrice;
    private double highPrice;
    private double lowPrice;
    private double totalMoney;
    private float chiCang;
    private String riZeng;
    private String amount;
    private int zuoChiCangLiang;
    private double m_highLimmitPirce;
    private double m_LowLimmitPirce;
    private String m_Zhangdie;
    private String zhangdieFu;
    private String anyPersent;
    private String buyPrice;
    private String buyAmount;
    private String sellPrice;
    private String sellAmount;
    private String callOrPut;
    private String exercisePirce;
    private String underlying;
    private String contractCode;
    private String expireDate;
    private double m_futureSetmentPrice;
    private OtherForienStock otherForienStock;

    public Stock() {
    }

    public Stock(StockInfoNew info) {
        setmCodeInfoNew(info);
        if (info != null) {
            stockName = info.getStockName();
        }
    }

    public StockInfoNew getmCodeInfoNew() {
        return mCodeInfoNew;
    }

    public void setmCodeInfoNew(StockInfoNew info) {
        mCodeInfoNew = info == null ? new StockInfoNew() : info;
        codeInfo = null;
    }

    /** The SDK code info set for the stock, else its identity (itself a code info). */
    public CodeInfo getCodeInfo() {
        return codeInfo != null ? codeInfo : mCodeInfoNew;
    }

    public void setCodeInfo(CodeInfo codeInfo) {
        this.codeInfo = codeInfo;
        if (codeInfo != null) {
            mCodeInfoNew.setCode(codeInfo.getCode());
            mCodeInfoNew.setCodeType(codeInfo.getCodeType());
        }
    }

    /** Sets code and type code, as the quote server returns them; the numeric code type stays. */
    public void setCodeAndType(String code, String stockTypeCode) {
        mCodeInfoNew.setCode(code);
        mCodeInfoNew.setStockTypeCode(stockTypeCode);
        codeInfo = null;
    }

    public String getCode() {
        return mCodeInfoNew.getCode();
    }

    public short getCodeType() {
        return mCodeInfoNew.getCodeType();
    }

    public String getStockTypeCode() {
        return mCodeInfoNew.getStockTypeCode();
    }

    public void setStockTypeCode(String stockTypeCode) {
        mCodeInfoNew.setStockTypeCode(stockTypeCode);
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    /**
     * The product of the contract: the letters its code starts with ("m2405-C-3000" gives "m").
     */
    public String getStockKind() {
        String code = getCode();
        if (code == null) {
            return "";
        }
        int end = 0;
        while (end < code.length() && Character.isLetter(code.charAt(end))) {
            end++;
        }
        return code.substring(0, end);
    }

    public double getNewPrice() {
        return newPrice;
    }

    public void setNewPrice(double newPrice) {
        this.newPrice = newPrice;
    }

    /** The latest price as text, "--" while there is none. */
    public String getNewPriceStr() {
        if (newPrice == 0) {
            return "--";
        }
        return BigDecimal.valueOf(newPrice).stripTrailingZeros().toPlainString();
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

    private double basePrice() {
        return prevSettlementPrice != 0 ? prevSettlementPrice : prevClosePrice;
    }

    /** Latest price minus the base price, "--" without a latest or a base price. */
    public String getUpDownNum() {
        double base = basePrice();
        if (newPrice == 0 || base == 0) {
            return "--";
        }
        return BigDecimal.valueOf(newPrice).subtract(BigDecimal.valueOf(base))
                .stripTrailingZeros().toPlainString();
    }

    /**
     * The change in percent with two decimals ("1.25", "-0.40"), "--" without a latest or a base
     * price. A value set explicitly is returned as set; null goes back to working it out.
     */
    public String getAnyPersent() {
        if (anyPersent != null) {
            return anyPersent;
        }
        double base = basePrice();
        if (newPrice == 0 || base == 0) {
            return "--";
        }
        return String.format(Locale.ROOT, "%.2f", (newPrice - base) / base * 100);
    }

    public void setAnyPersent(String anyPersent) {
        this.anyPersent = anyPersent;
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

    public double getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(double totalMoney) {
        this.totalMoney = totalMoney;
    }

    /** 持仓量 */
    public float getChiCang() {
        return chiCang;
    }

    public void setChiCang(float chiCang) {
        this.chiCang = chiCang;
    }

    /** 日增仓 */
    public String getRiZeng() {
        return riZeng;
    }

    public void setRiZeng(String riZeng) {
        this.riZeng = riZeng;
    }

    /** 成交量 */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /** 昨持仓量 */
    public int getZuoChiCangLiang() {
        return zuoChiCangLiang;
    }

    public void setZuoChiCangLiang(int zuoChiCangLiang) {
        this.zuoChiCangLiang = zuoChiCangLiang;
    }

    public void setM_highLimmitPirce(double m_highLimmitPirce) {
        this.m_highLimmitPirce = m_highLimmitPirce;
    }

    public void setM_LowLimmitPirce(double m_LowLimmitPirce) {
        this.m_LowLimmitPirce = m_LowLimmitPirce;
    }

    /** The change as the quote server gave it. */
    public String getM_Zhangdie() {
        return m_Zhangdie;
    }

    public void setM_Zhangdie(String m_Zhangdie) {
        this.m_Zhangdie = m_Zhangdie;
    }

    public void setZhangdieFu(String zhangdieFu) {
        this.zhangdieFu = zhangdieFu;
    }

    public String getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(String buyPrice) {
        this.buyPrice = buyPrice;
    }

    public String getBuyAmount() {
        return buyAmount;
    }

    public void setBuyAmount(String buyAmount) {
        this.buyAmount = buyAmount;
    }

    public String getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(String sellPrice) {
        this.sellPrice = sellPrice;
    }

    public String getSellAmount() {
        return sellAmount;
    }

    public void setSellAmount(String sellAmount) {
        this.sellAmount = sellAmount;
    }

    /** "C" call or "P" put for an option. */
    public String getCallOrPut() {
        return callOrPut;
    }

    public void setCallOrPut(String callOrPut) {
        this.callOrPut = callOrPut;
    }

    /** The strike price of an option. */
    public String getExercisePirce() {
        return exercisePirce;
    }

    public void setExercisePirce(String exercisePirce) {
        this.exercisePirce = exercisePirce;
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
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    /** The settlement price of the day. */
    public double getM_futureSetmentPrice() {
        return m_futureSetmentPrice;
    }

    public void setM_futureSetmentPrice(double m_futureSetmentPrice) {
        this.m_futureSetmentPrice = m_futureSetmentPrice;
    }

    public OtherForienStock getOtherForienStock() {
        return otherForienStock;
    }

    public void setOtherForienStock(OtherForienStock otherForienStock) {
        this.otherForienStock = otherForienStock;
    }
}
