/*
 * Writes and reads one stored login record of seven colon-separated fields. format joins all seven
 * in order, while parse keeps only trade type, login input, account, counter type and the
 * remembered flag, dropping branch and counter index. Parsed objects cannot be changed afterwards.
 */
package com.wellebex.trade.login;

/**
 * 登录过的交易账号，存于 winner_trade_account（多条以“,”分隔），每条为
 * “交易类型:登录类型:营业部:账号:柜台序号:柜台代码:是否记住”。
 */
public class TradeAccount {

    private final int tradeType;
    private final String inputContent;
    private final String account;
    private final String counterType;
    private final boolean remembered;

    /**
     * Private, so objects come only from parse.
     */
    private TradeAccount(int tradeType, String inputContent, String account, String counterType,
                         boolean remembered) {
        this.tradeType = tradeType;
        this.inputContent = inputContent;
        this.account = account;
        this.counterType = counterType;
        this.remembered = remembered;
    }

    public static String format(int tradeType, String inputContent, String branchNo, String account,
                                int counterIndex, String counterType, boolean remembered) {
        // Example: format(1, "a", "b", "c", 2, "d", true) gives "1:a:b:c:2:d:true".
        return tradeType + ":" + inputContent + ":" + branchNo + ":" + account + ":" + counterIndex + ":"
                + counterType + ":" + remembered;
    }

    /** 一条记录；不成形的记录为 null */
    public static TradeAccount parse(String text) {
        if (text == null) {
            return null;
        }
        // Limit -1 keeps trailing empty fields, so "1:a:::0::" still splits into seven parts; trim
        // removes whitespace around a list entry.
        String[] f = text.trim().split(":", -1);
        // Fewer than seven fields gives null; extra fields are accepted and ignored.
        if (f.length < 7) {
            return null;
        }
        try {
            // Only a non-numeric trade type fails here; any flag other than "true" (ignoring case)
            // reads as false.
            return new TradeAccount(Integer.parseInt(f[0]), f[1], f[3], f[5], Boolean.parseBoolean(f[6]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public int getTradeType() {
        return tradeType;
    }

    public String getInputContent() {
        return inputContent;
    }

    public String getAccount() {
        return account;
    }

    public String getCounterType() {
        return counterType;
    }

    public boolean isRemembered() {
        return remembered;
    }
}
