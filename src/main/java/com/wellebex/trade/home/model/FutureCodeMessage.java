/*
 * Plain holder of one position row, keyed by contract code, side and hedge type. Price and lot
 * figures are kept as strings, and one lot count is kept as an int. Nothing is computed here;
 * callers parse the strings they need.
 */
package com.wellebex.trade.home.model;

/**
 * One position row (1503) as the profit calculations read it: prices and lots by contract, side and
 * hedge type.
 */
public class FutureCodeMessage {
    /**
     * Together with entrust_bs and hedge_type, these are the values a position row is told apart
     * by, so two rows of one contract differ in side or hedge type.
     */
    private String contract_code;
    private String entrust_bs;
    private String hedge_type;
    private String futuProductType;
    /**
     * Two separate average prices are held side by side; which one a calculation reads is left to
     * the caller.
     */
    private String av_position_price;
    private String futu_average_price;
    private String enable_amount;
    private String amount_per_hand;
    private String real_amount;
    private String real_current_amount;
    private String old_current_amount;
    /**
     * The only numeric field; unlike the string amounts, it reads 0 rather than null when never
     * set.
     */
    private int tas_current_amount;

    public String getContract_code() {
        return contract_code;
    }

    public void setContract_code(String contract_code) {
        this.contract_code = contract_code;
    }

    public String getEntrust_bs() {
        return entrust_bs;
    }

    public void setEntrust_bs(String entrust_bs) {
        this.entrust_bs = entrust_bs;
    }

    public String getHedge_type() {
        return hedge_type;
    }

    public void setHedge_type(String hedge_type) {
        this.hedge_type = hedge_type;
    }

    public String getFutuProductType() {
        return futuProductType;
    }

    public void setFutuProductType(String futuProductType) {
        this.futuProductType = futuProductType;
    }

    public String getAv_position_price() {
        return av_position_price;
    }

    public void setAv_position_price(String av_position_price) {
        this.av_position_price = av_position_price;
    }

    public String getFutu_average_price() {
        return futu_average_price;
    }

    public void setFutu_average_price(String futu_average_price) {
        this.futu_average_price = futu_average_price;
    }

    public void setEnable_amount(String enable_amount) {
        this.enable_amount = enable_amount;
    }

    public String getAmount_per_hand() {
        return amount_per_hand;
    }

    public void setAmount_per_hand(String amount_per_hand) {
        this.amount_per_hand = amount_per_hand;
    }

    public String getReal_amount() {
        return real_amount;
    }

    public void setReal_amount(String real_amount) {
        this.real_amount = real_amount;
    }

    public void setReal_current_amount(String real_current_amount) {
        this.real_current_amount = real_current_amount;
    }

    public String getOld_current_amount() {
        return old_current_amount;
    }

    public void setOld_current_amount(String old_current_amount) {
        this.old_current_amount = old_current_amount;
    }

    public int getTas_current_amount() {
        return tas_current_amount;
    }

    public void setTas_current_amount(int tas_current_amount) {
        this.tas_current_amount = tas_current_amount;
    }
}
