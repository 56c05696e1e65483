/*
 * Shared constants for the trade module: two packet type ids, the string "1" used as a true flag,
 * lookup keys for branch, account, account type, trade type and the four query packets, and a
 * comma-separated list of stop-loss time choices. Every member is public static final, so callers
 * read them straight from the class.
 */
package com.wellebex.trade.constant;

public class TradeKeys {

    public static final int packetTypeId = 111;
    
    public static final int packetTypeIdLarge = 28060;

    /**
     * Flags are compared as strings, so a stored value counts as true only when it equals "1"
     * exactly.
     */
    public static final String trueValue = "1";
            
    //key
    public static final String branchNoKey = "branchno";//分支机构号
    
    public static final String rememberKey = "remember";
    
    //账户
    public static final String accountKey = "account";
    
    //账户类型
    public static final String accountTypeKey = "acctype";
    
    public static final String tradeTypeKey = "tradetype";

    public static final String winnerTradeAccountKey = "winner_trade_account";

    /*资金详情查询packet*/
    public static final String fundQueryPacketKey = "fund_query_packet";

    /*持仓查询packet*/
    public static final String holdQueryPacketKey = "hold_query_packet";

    /*委托查询packet*/
    public static final String entrustQueryPacketKey = "entrust_query_packet";

    /*当日成交查询packet*/
    public static final String dealQueryPacketKey = "deal_query_packet";

    //止损设置time列表
    public static final String optionList = "1分钟,5分钟,15分钟,30分钟,60分钟,120分钟,";

    /**
     * The time list above ends with a comma; String.split drops the trailing empty entry and
     * yields six options.
     */
    public static final String currentDayKey = "key_current_day";
}
