// Stand-in for the armo network SDK: real-time quotes, one contract per row.
package com.wellebex.armo.sdk.common.busi.quote;

import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.armo.sdk.common.busi.TablePacket;

/**
 * Columns: code, code_type, new_price, buy_price1..5, sell_price1..5, high_price, low_price,
 * up_limit_price, down_limit_price, total_volume, total_money.
 */
public class QuoteRealTimePacket extends TablePacket {
    @SuppressWarnings("unused")
    private float totalCapital;

    public QuoteRealTimePacket(byte[] body) {
        super(body);
    }

    /** Moves to the row of a contract; false when the packet has none. */
    public boolean locateCode(CodeInfo codeInfo) {
        for (int row = 0; codeInfo != null && row < getRowCount(); row++) {
            setIndex(row);
            if (codeInfo.equals(getCodeInfo())) {
                return true;
            }
        }
        return false;
    }

    public CodeInfo getCodeInfo() {
        String code = getInfoByParam("code");
        return code == null ? null : new CodeInfo(code, (int) number("code_type"));
    }

    public float getNewPrice() {
        return (float) number("new_price");
    }

    public String getNewPriceStr() {
        return text("new_price");
    }

    public float getBuyPrice() {
        return getBuyLevelPrice(0);
    }

    public String getBuyPriceStr() {
        return text("buy_price1");
    }

    public float getSellPrice() {
        return getSellLevelPrice(0);
    }

    public String getSellPriceStr() {
        return text("sell_price1");
    }

    /** Bid price of a level, 0 for the best. */
    public float getBuyLevelPrice(int level) {
        return (float) number("buy_price" + (level + 1));
    }

    public float getSellLevelPrice(int level) {
        return (float) number("sell_price" + (level + 1));
    }

    public float getHighPrice() {
        return (float) number("high_price");
    }

    public float getLowPrice() {
        return (float) number("low_price");
    }

    public float getUpLimitPrice() {
        return (float) number("up_limit_price");
    }

    public float getDownLimitPrice() {
        return (float) number("down_limit_price");
    }

    public long getTotalVolume() {
        return (long) number("total_volume");
    }

    public String getVolumeText() {
        String v = getInfoByParam("total_volume");
        return v == null || v.isEmpty() ? "--" : String.valueOf(getTotalVolume());
    }

    public double getTotalMoney() {
        return number("total_money");
    }

    /** The share capital the turnover rate is computed against. */
    public void setTotalCapital(float totalCapital) {
        this.totalCapital = totalCapital;
    }

    /** A price in the market's decimals, or "--" when there is none. */
    private String text(String column) {
        double v = number(column);
        return v == 0 ? "--" : QuoteSimpleInitPacket.getDecimalFormat(getCodeInfo()).format(v);
    }

    private double number(String column) {
        String v = getInfoByParam(column);
        try {
            return v == null || v.isEmpty() ? 0 : Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
