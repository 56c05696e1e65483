package com.wellebex.common.model;

/**
 * A reverse order (反手) in progress: the closing order that was sent (entrust number, amount,
 * contract, side, hedge type, exchange, seat, price type) and the opening order to send once it is
 * filled: the opposite side at kaicang_price. sussess_amount counts the lots filled so far and
 * system_time is when the closing order was accepted.
 */
public class FutureFanShouMessage {

    private String contract_code;
    private String entrust_bs;
    private String entrust_no;
    private String entrust_prop;
    private String hedge_type;
    private String kaicang_price;
    private String ping_price;
    private String seat_no;
    private String time_condition;
    private String curFExchType;
    private int amount;
    private int sussess_amount;
    private long system_time;

    /** A copy for the second part of a split close, which gets its own amount. */
    public FutureFanShouMessage copy() {
        FutureFanShouMessage m = new FutureFanShouMessage();
        m.contract_code = contract_code;
        m.entrust_bs = entrust_bs;
        m.entrust_no = entrust_no;
        m.entrust_prop = entrust_prop;
        m.hedge_type = hedge_type;
        m.kaicang_price = kaicang_price;
        m.ping_price = ping_price;
        m.seat_no = seat_no;
        m.time_condition = time_condition;
        m.curFExchType = curFExchType;
        m.amount = amount;
        m.sussess_amount = sussess_amount;
        m.system_time = system_time;
        return m;
    }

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

    public String getEntrust_no() {
        return entrust_no;
    }

    public void setEntrust_no(String entrust_no) {
        this.entrust_no = entrust_no;
    }

    public String getEntrust_prop() {
        return entrust_prop;
    }

    public void setEntrust_prop(String entrust_prop) {
        this.entrust_prop = entrust_prop;
    }

    public String getHedge_type() {
        return hedge_type;
    }

    public void setHedge_type(String hedge_type) {
        this.hedge_type = hedge_type;
    }

    public String getKaicang_price() {
        return kaicang_price;
    }

    public void setKaicang_price(String kaicang_price) {
        this.kaicang_price = kaicang_price;
    }

    public void setPing_price(String ping_price) {
        this.ping_price = ping_price;
    }

    public String getSeat_no() {
        return seat_no;
    }

    public void setSeat_no(String seat_no) {
        this.seat_no = seat_no;
    }

    public String getTime_condition() {
        return time_condition;
    }

    public void setTime_condition(String time_condition) {
        this.time_condition = time_condition;
    }

    public String getCurFExchType() {
        return curFExchType;
    }

    public void setCurFExchType(String curFExchType) {
        this.curFExchType = curFExchType;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getSussess_amount() {
        return sussess_amount;
    }

    public void setSussess_amount(int sussess_amount) {
        this.sussess_amount = sussess_amount;
    }

    public long getSystem_time() {
        return system_time;
    }

    public void setSystem_time(long system_time) {
        this.system_time = system_time;
    }
}
