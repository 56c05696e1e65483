package com.wellebex.common.model;

import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsLoginPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One logged-in trade account. The login info map holds what the login reply (28017) and the
 * login screen gave (fund_account, client_id, client_name, branch_no, SessionNo, UserCode,
 * account_content, password, trade_server, subsystem_no, entrust_safety ...) and what is learned
 * later (risk info, monitoring-centre keys). The session also keeps the query datasets of the
 * account, its futures accounts and seats per exchange, and the reverse-order bookkeeping.
 * Datasets are stored under the account key: fund account followed by account type.
 */
public class Session {

    /** Session types, as configured for the trade types. */
    public static final String SESSION_TYPE_FUTURES = "1";
    public static final String SESSION_TYPE_OPTION = "2";
    public static final String SESSION_TYPE_MORE_TRADE = "3";

    private Map<String, String> loginInfo = new HashMap<>();
    private String sessionType = "";
    private TradeType tradeType;
    private String accountType;
    private String accountTypeName;
    private String accountLabel;
    private String counterType = "";
    private String serverFlagEnabled;
    private String loginMode;
    private String loginTime;
    private String loginState;
    private String alertType;
    private String rapidTradeFlag;
    private boolean locked;
    private FutsLoginPacket futsLoginPacket;
    private Session bankSession;
    private BankBody[] bankInfos;
    private final HashMap<String, PingCangModel> pingCangMap = new HashMap<>();
    private Map<String, FutureFanShouMessage> fanShouMessageMap = new HashMap<>();
    private final List<String[]> futuresAccounts = new ArrayList<>();
    private final Map<String, TradeQuery> assetQueries = new HashMap<>();
    private final Map<String, TradeQuery> holdQueries = new HashMap<>();
    private final Map<String, TradeQuery> entrustQueries = new HashMap<>();
    private final Map<String, TradeQuery> withdrawQueries = new HashMap<>();
    private final Map<String, TradeQuery> dealQueries = new HashMap<>();

    public Map<String, String> getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(Map<String, String> loginInfo) {
        this.loginInfo = loginInfo == null ? new HashMap<String, String>() : loginInfo;
    }

    public void putInfo(String key, String value) {
        loginInfo.put(key, value);
    }

    private String info(String key) {
        return loginInfo.get(key);
    }

    public String getFundAccount() {
        return info("fund_account");
    }

    public String getClientId() {
        return info("client_id");
    }

    public String getUserName() {
        return info("client_name");
    }

    public String getBranchNo() {
        return info("branch_no");
    }

    public String getSessionNo() {
        return info("SessionNo");
    }

    public String getUserCode() {
        return info("UserCode");
    }

    public String getAccountContent() {
        return info("account_content");
    }

    public String getTradeServer() {
        return info("trade_server");
    }

    /** The account flag the counter gave ("0" a main account), "" when it gave none. */
    public String getAccountFlag() {
        String flag = info("account_flag");
        return flag == null ? "" : flag;
    }

    /** The MAC address recorded with the login, null when none was. */
    public String getMacAddress() {
        return info("mac_addr");
    }

    public String getPassword() {
        return info("password");
    }

    public void setPassword(String password) {
        loginInfo.put("password", password);
    }

    /** The account type set for the session, else the login input type it logged in with. */
    public String getAccountType() {
        if (accountType != null) {
            return accountType;
        }
        String input = info("input_content");
        return input == null ? "" : input;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setAccountTypeName(String accountTypeName) {
        this.accountTypeName = accountTypeName;
    }

    public void setAccountLabel(String accountLabel) {
        this.accountLabel = accountLabel;
    }

    public String getSessionType() {
        return sessionType;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType == null ? "" : sessionType;
    }

    public boolean isFuturesSession() {
        return SESSION_TYPE_FUTURES.equals(sessionType);
    }

    public boolean isOptionSession() {
        return SESSION_TYPE_OPTION.equals(sessionType);
    }

    public boolean isMoreTradeSession() {
        return SESSION_TYPE_MORE_TRADE.equals(sessionType);
    }

    /** An ordinary (not option) trade account. */
    public boolean isGeneralAccount() {
        return !isOptionSession();
    }

    public TradeType getTradeType() {
        return tradeType;
    }

    public void setTradeType(TradeType tradeType) {
        this.tradeType = tradeType;
    }

    /** The trade type code of the account ("" before a trade type is set). */
    public String getTradeTypeCode() {
        String code = tradeType == null ? null : tradeType.getTypeCode();
        return code == null ? "" : code;
    }

    /**
     * The counter (trading system) the account is on, the server flag of its trade server:
     * "1" Kingstar (JSD), "2" and "4" UFX, "3" CTP.
     */
    public String getCounterType() {
        return counterType;
    }

    public void setCounterType(String counterType) {
        this.counterType = counterType == null ? "" : counterType;
    }

    public void setServerFlagEnabled(String serverFlagEnabled) {
        this.serverFlagEnabled = serverFlagEnabled;
    }

    public void setLoginMode(String loginMode) {
        this.loginMode = loginMode;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public void setLoginState(String loginState) {
        this.loginState = loginState;
    }

    public void setAlertType(String alertType) {
        this.alertType = alertType;
    }

    public void setRapidTradeFlag(String rapidTradeFlag) {
        this.rapidTradeFlag = rapidTradeFlag;
    }

    /** Set while the idle lock holds the session; touches then do not restart the idle timer. */
    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** The login request, kept to log in again after a kick-out. */
    public FutsLoginPacket getFutsLoginPacket() {
        return futsLoginPacket;
    }

    public void setFutsLoginPacket(FutsLoginPacket futsLoginPacket) {
        this.futsLoginPacket = futsLoginPacket;
    }

    /** The separate futures session used for bank transfers of a non-futures account. */
    public Session getBankSession() {
        return bankSession;
    }

    public void setBankSession(Session bankSession) {
        this.bankSession = bankSession;
    }

    public void setBankInfos(BankBody[] bankInfos) {
        this.bankInfos = bankInfos;
    }

    /**
     * @return the banks of the given account type, or null while no bank list is cached
     */
    public BankBody[] getBankInfos(int accountType) {
        if (bankInfos == null) {
            return null;
        }
        List<BankBody> banks = new ArrayList<>();
        for (BankBody bank : bankInfos) {
            if (bank != null && bank.getAccountType() == accountType) {
                banks.add(bank);
            }
        }
        return banks.toArray(new BankBody[0]);
    }

    /** Stop-loss directions per contract code. */
    public HashMap<String, PingCangModel> getPingCangMap() {
        return pingCangMap;
    }

    /** Closing orders of a reverse (反手) order, by entrust number. */
    public Map<String, FutureFanShouMessage> getFanShouMessageMap() {
        return fanShouMessageMap;
    }

    public void setFanShouMessageMap(Map<String, FutureFanShouMessage> fanShouMessageMap) {
        this.fanShouMessageMap = fanShouMessageMap;
    }

    /**
     * Loads the account's futures accounts (trading codes) from a dataset with the columns
     * futu_exch_type, hedge_type, futures_account, seat_no and register_seat_no.
     */
    public void setFuturesAccounts(TradeQuery accounts) {
        futuresAccounts.clear();
        if (accounts == null) {
            return;
        }
        for (int i = 0; i < accounts.getRowCount(); i++) {
            accounts.setIndex(i);
            futuresAccounts.add(new String[]{
                    accounts.getInfoByParam("futu_exch_type"),
                    accounts.getInfoByParam("hedge_type"),
                    accounts.getInfoByParam("futures_account"),
                    accounts.getInfoByParam("seat_no"),
                    accounts.getInfoByParam("register_seat_no")});
        }
    }

    /**
     * The row of an exchange type and hedge type. A blank hedge type matches speculation ("0")
     * first, then any hedge type.
     */
    private String[] findFuturesAccount(String exchangeType, String hedgeType) {
        String[] any = null;
        for (String[] row : futuresAccounts) {
            if (!same(row[0], exchangeType)) {
                continue;
            }
            if (hedgeType == null || hedgeType.trim().isEmpty()) {
                if ("0".equals(row[1])) {
                    return row;
                }
                if (any == null) {
                    any = row;
                }
            } else if (same(row[1], hedgeType)) {
                return row;
            }
        }
        return any;
    }

    private static boolean same(String a, String b) {
        return a != null && b != null && a.trim().equalsIgnoreCase(b.trim());
    }

    public String getFuturesAccount(String exchangeType, String hedgeType) {
        String[] row = findFuturesAccount(exchangeType, hedgeType);
        return row == null ? null : row[2];
    }

    /** The first futures account of the account. */
    public String getFuturesAccount() {
        return futuresAccounts.isEmpty() ? null : futuresAccounts.get(0)[2];
    }

    /** Whether the futures account (trading code) is one of the account's, on any exchange. */
    public boolean hasFuturesAccount(String futuresAccount) {
        for (String[] row : futuresAccounts) {
            if (row[2] != null && row[2].equals(futuresAccount)) {
                return true;
            }
        }
        return false;
    }

    public String getRegisterSeatNo(String exchangeType, String hedgeType) {
        String[] row = findFuturesAccount(exchangeType, hedgeType);
        return row == null ? null : row[4];
    }

    /** The distinct seats of an exchange type. */
    public List<SeatModel> getSeatList(String exchangeType) {
        List<SeatModel> seats = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (String[] row : futuresAccounts) {
            if (same(row[0], exchangeType) && row[3] != null && !row[3].trim().isEmpty() && seen.add(row[3])) {
                seats.add(new SeatModel(row[3]));
            }
        }
        return seats;
    }

    /** "1" when the account's futures accounts carry seat numbers, else "0". */
    public String getSeatSupportFlag() {
        for (String[] row : futuresAccounts) {
            if (row[3] != null && !row[3].trim().isEmpty()) {
                return "1";
            }
        }
        return "0";
    }

    /** The key this account's datasets are stored under. */
    private String accountKey() {
        return getFundAccount() + getAccountType();
    }

    public TradeQuery getAssetQuery(String accountKey) {
        return assetQueries.get(accountKey);
    }

    public void setAssetQuery(TradeQuery query) {
        assetQueries.put(accountKey(), query);
    }

    public TradeQuery getHoldQuery(String accountKey) {
        return holdQueries.get(accountKey);
    }

    public void setHoldQuery(TradeQuery query) {
        holdQueries.put(accountKey(), query);
    }

    /** Adds hold datasets stored under keys of the caller's choice. */
    public void setHoldQueryMap(Map<String, Object> queries) {
        for (Map.Entry<String, Object> entry : queries.entrySet()) {
            if (entry.getValue() instanceof TradeQuery) {
                holdQueries.put(entry.getKey(), (TradeQuery) entry.getValue());
            }
        }
    }

    public TradeQuery getEntrustQuery(String accountKey) {
        return entrustQueries.get(accountKey);
    }

    public void setEntrustQuery(TradeQuery query) {
        entrustQueries.put(accountKey(), query);
    }

    /** Orders that can still be cancelled (挂单). */
    public TradeQuery getWithdrawQuery(String accountKey) {
        return withdrawQueries.get(accountKey);
    }

    public void setWithdrawQuery(TradeQuery query) {
        withdrawQueries.put(accountKey(), query);
    }

    public TradeQuery getDealQuery(String accountKey) {
        return dealQueries.get(accountKey);
    }

    public void setDealQuery(TradeQuery query) {
        dealQueries.put(accountKey(), query);
    }

    /**
     * The directions held per contract code, from the account's hold dataset: entrust_bs values
     * (买入/卖出 or 1/2) by upper-case contract_code.
     */
    public Map<String, Set<String>> getHoldDirections() {
        Map<String, Set<String>> directions = new HashMap<>();
        TradeQuery hold = holdQueries.get(accountKey());
        if (hold == null) {
            return directions;
        }
        for (int i = 0; i < hold.getRowCount(); i++) {
            hold.setIndex(i);
            String code = hold.getInfoByParam("contract_code");
            if (code == null) {
                continue;
            }
            Set<String> set = directions.get(code.toUpperCase());
            if (set == null) {
                set = new HashSet<>();
                directions.put(code.toUpperCase(), set);
            }
            set.add(hold.getInfoByParam("entrust_bs"));
        }
        return directions;
    }

    /** A seat of an exchange. */
    public static class SeatModel {

        private final String seatNo;

        public SeatModel(String seatNo) {
            this.seatNo = seatNo;
        }

        public String getSeatNo() {
            return seatNo;
        }
    }
}
