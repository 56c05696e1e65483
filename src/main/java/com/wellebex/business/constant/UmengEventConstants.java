/*
 * String constants naming the umeng analytics events the business code records, grouped as login,
 * trade actions, bank transfers, main pages and a few others. Each value is the event name that is
 * reported. Some values do not match their constant names letter for letter: INFO_PAGE is
 * "inforPage" and TRADE_SETTING_DEFAULT_ORDER is "tradeSettingDefaulForder". Refer to these
 * constants rather than retyping the strings, and keep the values as they are.
 */
package com.wellebex.business.constant;

/**
 * 业务中涉及到的umeng分析埋点常量
 */
public class UmengEventConstants {

    public static final String TRADE_LOGIN_ENTER = "tradeLoginEnter";  //交易登录页进入
    public static final String TRADE_LOGIN = "tradeLogin";             //交易登录
    public static final String USER_LOGIN_ENTER = "userLoginEnter";    //用户登录页进入
    public static final String USER_LOGIN = "userLogin";               //用户登录

    public static final String TRADE_CONFIRM = "tradeConfirm";         //委托确认按钮
    public static final String TRADE_DEAL = "tradeDeal";
    public static final String TRADE_PROFIT_LOSS = "tradeProfitLoss";  //止盈止损按钮
    public static final String TRADE_BACK_HAND = "tradeBackHand";
    public static final String TRADE_CHANGE_PRICE = "tradeChangePrice";//改单
    public static final String TRADE_CANCEL = "tradeCancel";           //撤单
    public static final String TRADE_SETTING_BACK = "tradeSettingBack";
    public static final String TRADE_SETTING_BACK_HAND_PRICE = "tradeSettingBackHandPrice";
    public static final String TRADE_SETTING_DEFAULT_ORDER = "tradeSettingDefaulForder";

    public static final String BANK_TRANSFER_ROLL_IN = "bankTransferRollIn";   //银证转入
    public static final String BANK_TRANSFER_ROLL_OUT = "bankTransferRollOut"; //银证转出
    public static final String PIPELINE_QUERY = "pipelineQuery";

    public static final String HOME_PAGE = "homePage";        //主页
    public static final String MARKET_PAGE = "marketPage";    //行情页
    public static final String TRADE_PAGE = "tradePage";      //交易页
    public static final String INFO_PAGE = "inforPage";       //消息页
    public static final String MY_PAGE = "myPage";            //我的页

    public static final String SUDOKU = "sudoku";

    /**
     * Unlike the camelCase event names above, this value is written in snake_case.
     */
    public static final String TRADE_CONFIRM_BTN_TYPE = "trade_confirm_btn_type";
}
