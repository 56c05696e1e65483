/*
 * Builds MACS table packets for system, user-centre and futures or option trade requests, hands
 * each one to MacsNetManager and returns its request number. System requests go through
 * sendSystemRequest and sendBizPacket. All the rest, including the user-centre SMS request, go
 * through sendRequest and sendTablePacket. Most query methods only set a few named params on a
 * packet of the right function. requestSession and requestAfterReconnect return nothing: the first
 * drives H5DataCenter instead of MACS, and the second fires two trade requests.
 */
package com.wellebex.common.network;

import android.content.Context;
import android.os.Handler;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.common.busi.trade.TradePacket;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsAccountBalanceQuery;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsBankAccountQuery;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsContractBailQuery;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsModifyClientPasswdPacket;
import com.wellebex.armo.sdk.common.busi.trade.option.OptionChangeUserPwdPacket;

import java.util.Map;

/**
 * 发往交易柜台（MACS）的请求：组成表格包，经 MacsNetManager 发送，应答以 INetworkEvent 回到 handler。
 * 交易请求带会话号和交易服务器（sendTablePacket），系统请求（参数、站点、文件）直接发往已连接的站点。
 * 返回值为请求号，应答事件的 getEventId 与之相同；请求暂存待连接时为 0。
 */
public class RequestAPI {

    /** MACS 系统功能（参数、站点、文件、时间）所在的子系统 */
    public static final int SYSTEM_MACS = 104;
    /** 期货交易子系统 */
    public static final int SYSTEM_FUTURES = TradePacket.SYSTEM_FUTURES;
    /** 用户中心（短信验证码、账户查询）子系统 */
    public static final int SYSTEM_USER = 27;

    /**
     * Function numbers of the system and SMS requests below; the trade function numbers are
     * written inline in their methods instead.
     */
    public static final int FUNCTION_VERSION_QUERY = 204;
    public static final int FUNCTION_SITE_INFO = 232;
    public static final int FUNCTION_PARAM_UPDATE = 300;
    public static final int FUNCTION_FILE_DOWNLOAD = 303;
    public static final int FUNCTION_SMS_CODE = 710001;

    /** 交易请求 */
    public static int sendRequest(TablePacket packet, Handler handler) {
        // Every trade-side request below funnels through here, always with false as the third
        // argument to sendTablePacket.
        return MacsNetManager.sendTablePacket(packet, handler, false);
    }

    private static int sendSystemRequest(TablePacket packet, Handler handler) {
        return MacsNetManager.sendBizPacket(packet, handler);
    }

    /** 主站点（main 为 true）或备份站点信息，应答 232 */
    public static int requestSiteInfo(Handler handler, boolean main) {
        TablePacket packet = new TablePacket(SYSTEM_MACS, FUNCTION_SITE_INFO);
        // site_type is sent as text: "1" for the main site and "2" for the backup.
        packet.setInfoByParam("site_type", main ? "1" : "2");
        return sendSystemRequest(packet, handler);
    }

    /**
     * 参数更新：带上本地的参数版本，柜台返回较新的参数项，应答 300。
     */
    public static int queryParamVersion(String version, String clientVersion, String serverVersion, String siteId,
                                        Handler handler) {
        TablePacket packet = new TablePacket(SYSTEM_MACS, FUNCTION_PARAM_UPDATE);
        // All four values are passed on as given, with no null or empty check here.
        packet.setInfoByParam("version", version);
        packet.setInfoByParam("client_version", clientVersion);
        packet.setInfoByParam("server_version", serverVersion);
        packet.setInfoByParam("site_id", siteId);
        return sendSystemRequest(packet, handler);
    }

    /** 下载站点上的文件，应答 303 中文件名即所给地址 */
    public static int downloadFile(String url, Handler handler) {
        TablePacket packet = new TablePacket(SYSTEM_MACS, FUNCTION_FILE_DOWNLOAD);
        packet.setInfoByParam("file_name", url);
        return sendSystemRequest(packet, handler);
    }

    /** 短信验证码，params 为 business_type、mobile_tel、channel、channel_name，应答 710001 */
    public static int requestSmsCode(Map<String, String> params, Handler handler) {
        TablePacket packet = new TablePacket(SYSTEM_USER, FUNCTION_SMS_CODE);
        // Every map entry becomes a packet param under its own key; params itself must not be
        // null, since entrySet is called on it.
        for (Map.Entry<String, String> e : params.entrySet()) {
            packet.setInfoByParam(e.getKey(), e.getValue());
        }
        // Sent on the trade path rather than through sendSystemRequest, even though the packet
        // belongs to the user-centre subsystem.
        return sendRequest(packet, handler);
    }

    /** 建立 H5 行情会话，登录结果（authid、token）以消息 126 交给 handler */
    public static void requestSession(Context context, Handler handler) {
        // The handler is set before connect is called; no request number comes back, so the result
        // is recognised by its message, not by an event id.
        H5DataCenter.getInstance().setHandler(handler);
        H5DataCenter.getInstance().connect(context, 0);
    }

    /** 持仓，应答 1503 */
    public static int queryFuturesHold(Handler handler) {
        // These queries set no params of their own beyond what sendTablePacket attaches.
        return sendRequest(new TablePacket(SYSTEM_FUTURES, 1503), handler);
    }

    /** 当日委托，应答 1504 */
    public static int queryFuturesEntrusts(Handler handler) {
        return sendRequest(new TablePacket(SYSTEM_FUTURES, 1504), handler);
    }

    /** 期权行权申请流水，应答 1602 */
    public static int queryFutsApplyFlow(Handler handler) {
        return sendRequest(new TablePacket(SYSTEM_FUTURES, 1602), handler);
    }

    /** 合约信息（保证金率、乘数、到期日），应答 1510 */
    public static int queryContractInfo(String contractCode, Handler handler) {
        FutsContractBailQuery packet = new FutsContractBailQuery();
        // The contract code is the only param; the packet class itself fixes the function number.
        packet.setContractCode(contractCode);
        return sendRequest(packet, handler);
    }

    /** 期货资金（可取资金 fetch_balance 等），应答 1508 */
    public static int queryFuturesFetchBalance(Handler handler, String moneyType) {
        TablePacket packet = new TablePacket(SYSTEM_FUTURES, 1508);
        // money_type is passed through as given; requestAfterReconnect uses "0".
        packet.setInfoByParam("money_type", moneyType);
        return sendRequest(packet, handler);
    }

    /** 期权账户可转金额，应答 28979 */
    public static int queryOptionFetchBalance(Handler handler, String moneyType) {
        TradePacket packet = new TradePacket(28979);
        packet.setInfoByParam("money_type", moneyType);
        return sendRequest(packet, handler);
    }

    /** 银行账户，应答 452 */
    public static int queryBankAccounts(Handler handler) {
        return sendRequest(new FutsBankAccountQuery(), handler);
    }

    /** 重连后重新取银行账户和资金 */
    public static void requestAfterReconnect(Handler handler) {
        // Both request numbers are dropped, so the two replies can only be told apart by their
        // function numbers, 452 and 1508.
        queryBankAccounts(handler);
        queryFuturesFetchBalance(handler, "0");
    }

    /** 银期转账委托的结果，应答 1013 */
    public static int queryTransferReceipt(String entrustNo, int queryType, Handler handler) {
        FutsAccountBalanceQuery packet = new FutsAccountBalanceQuery();
        packet.setInfoByParam("entrust_no", entrustNo);
        // queryType goes out as its decimal text, so 2 becomes "2"; this method and
        // queryBankBalance use the same packet class and share reply 1013.
        packet.setInfoByParam("query_type", String.valueOf(queryType));
        return sendRequest(packet, handler);
    }

    /** 银行余额，应答 1013 */
    public static int queryBankBalance(String bankNo, String bankPassword, String fundPassword, String moneyType,
                                       int queryType, Handler handler, int accountType, String bankAccount,
                                       String stockAccount) {
        // Every argument is passed on as given, and the two int arguments are sent as decimal
        // text.
        FutsAccountBalanceQuery packet = new FutsAccountBalanceQuery();
        packet.setInfoByParam("bank_no", bankNo);
        packet.setInfoByParam("bank_password", bankPassword);
        packet.setInfoByParam("fund_password", fundPassword);
        packet.setInfoByParam("money_type", moneyType);
        packet.setInfoByParam("query_type", String.valueOf(queryType));
        packet.setInfoByParam("account_type", String.valueOf(accountType));
        packet.setInfoByParam("bank_account", bankAccount);
        packet.setInfoByParam("stock_account", stockAccount);
        return sendRequest(packet, handler);
    }

    /**
     * 修改密码：期权账户（bizType 4）用 201，其余用 28018。passwordType 1 资金、2 交易、3 通讯。
     */
    public static int modifyPassword(String confirmPassword, String oldPassword, String newPassword, int bizType,
                                     String passwordType, Handler handler) {
        // Only bizType 4 picks the option packet; any other value, for example 1, takes the
        // futures packet.
        TablePacket packet = bizType == 4 ? new OptionChangeUserPwdPacket() : new FutsModifyClientPasswdPacket();
        // The same three param names are set whichever packet type was chosen.
        packet.setInfoByParam("password_type", passwordType);
        packet.setInfoByParam("password", oldPassword);
        packet.setInfoByParam("new_password", newPassword);
        return sendRequest(packet, handler);
    }
}
