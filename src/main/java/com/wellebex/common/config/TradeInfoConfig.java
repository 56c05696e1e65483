/*
 * Tracks trade login state in one object: the logged-in sessions, which of them is current, a
 * logged-in flag, and the token and user info from login. saveSession, setCurrentSession and
 * logoutTrade keep the current session a member of the list or null. isTradeLoggedIn needs both
 * the flag and a current session. Trade types are copied in from TradeSysConfig by loadTradeTypes,
 * and the login user info is pushed into RuntimeConfig.
 */
package com.wellebex.common.config;

import com.wellebex.common.model.Session;
import com.wellebex.common.model.TradeType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 交易信息：可登录的交易类型，已登录的交易会话及当前会话，交易登录状态。
 */
public class TradeInfoConfig {

    /** 交易模块对行情K线买卖点的绑定，由交易模块注册 */
    public interface TradeModule {
        void bindKlineBSModel(Object klineBSModel);
    }

    private final ParamConfig paramConfig;
    private final List<Session> sessions = new ArrayList<Session>();
    private final ArrayList<TradeType> tradeTypes = new ArrayList<TradeType>();
    private Session currentSession;
    private boolean loggedIn;
    private boolean sessionExpired;
    private boolean needRefresh;
    private boolean accountChanged;
    private String userToken;
    private Object userInfo;
    private TradeModule tradeModule;

    public TradeInfoConfig(ParamConfig paramConfig) {
        this.paramConfig = paramConfig;
    }

    public synchronized Session getCurrentSession() {
        return currentSession;
    }

    /** 设为当前会话，不在列表中的加入列表 */
    public synchronized void setCurrentSession(Session session) {
        currentSession = session;
        if (session != null && !sessions.contains(session)) {
            sessions.add(session);
        }
    }

    public synchronized List<Session> getSessions() {
        return new ArrayList<Session>(sessions);
    }

    /**
     * 交易登录成功后保存会话：同一交易服务器上同一资金账号的旧会话被替换。
     */
    public synchronized void saveSession(Session session, boolean setCurrent) {
        // Walks backwards so that removing an element does not skip the next one. The identity
        // check keeps a resaved object from removing itself.
        for (int i = sessions.size() - 1; i >= 0; i--) {
            Session s = sessions.get(i);
            if (s != session && equalsText(s.getFundAccount(), session.getFundAccount())
                    && equalsText(s.getTradeServer(), session.getTradeServer())) {
                sessions.remove(i);
                if (currentSession == s) {
                    currentSession = null;
                }
            }
        }
        if (!sessions.contains(session)) {
            sessions.add(session);
        }
        // Example: with [A, B] and A current, saving a new C on A's account and server removes A,
        // which leaves current null. C is appended and becomes current even with setCurrent false,
        // giving [B, C].
        if (setCurrent || currentSession == null) {
            currentSession = session;
        }
    }

    private static boolean equalsText(String a, String b) {
        // Null-safe: two sessions with null accounts count as the same account.
        return a == null ? b == null : a.equals(b);
    }

    public synchronized boolean isTradeLoggedIn() {
        return loggedIn && currentSession != null;
    }

    public synchronized void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
        if (loggedIn) {
            // Logging in again clears the idle-expiry mark set by setSessionExpired.
            sessionExpired = false;
        }
    }

    /** 空闲超时：会话需解锁后才能再用 */
    public synchronized void setSessionExpired() {
        sessionExpired = true;
    }

    /**
     * 退出当前交易会话；还有其他已登录会话时换到第一个，否则为未登录。
     */
    public synchronized void logoutTrade() {
        if (currentSession != null) {
            sessions.remove(currentSession);
        }
        // Falls back to the earliest remaining session; the logged-in flag is cleared only when
        // none is left.
        currentSession = sessions.isEmpty() ? null : sessions.get(0);
        if (currentSession == null) {
            loggedIn = false;
        }
    }

    /** 清除全部交易会话 */
    public synchronized void clearSessionList() {
        sessions.clear();
        currentSession = null;
        loggedIn = false;
        // Also drops the token and user info, but leaves sessionExpired and the loaded trade types
        // as they are.
        userToken = null;
        userInfo = null;
    }

    public synchronized ArrayList<TradeType> getTradeTypes() {
        // Returns the internal list, so a list obtained earlier shows the new contents after
        // loadTradeTypes.
        return tradeTypes;
    }

    /** 交易类型来自交易功能配置 */
    public synchronized void loadTradeTypes() {
        tradeTypes.clear();
        tradeTypes.addAll(HsConfiguration.getInstance().getTradeSysConfig().getTradeTypes());
    }

    /**
     * 交易日：当前会话登录时返回的 init_date，未登录时为今天（yyyyMMdd）。
     */
    public synchronized String getTradeDate() {
        if (currentSession != null && currentSession.getLoginInfo() != null) {
            Object date = currentSession.getLoginInfo().get("init_date");
            // A blank or missing init_date falls back to the device's current date, formatted as
            // eight digits: year, month, day.
            if (date != null && date.toString().trim().length() > 0) {
                return date.toString().trim();
            }
        }
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public void setAccountChanged(boolean accountChanged) {
        this.accountChanged = accountChanged;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    /**
     * 交易登录应答的字段；其中的风险测评信息（测评到期日 corp_end_date，已过期时为空，及 valid_flag）
     * 存入运行配置，供风险测评检查读取
     */
    public void setUserInfo(Object userInfo) {
        this.userInfo = userInfo;
        if (userInfo instanceof Map) {
            RuntimeConfig runtimeConfig = HsConfiguration.getInstance().getRuntimeConfig();
            // A key missing from the map gives null, which deletes the stored value, so risk data
            // from an earlier login does not linger.
            runtimeConfig.setConfig("corp_end_date", (String) ((Map<?, ?>) userInfo).get("corp_end_date"));
            runtimeConfig.setConfig("valid_flag", (String) ((Map<?, ?>) userInfo).get("valid_flag"));
        }
    }

    public boolean isTradeModuleEnabled() {
        return tradeModule != null;
    }

    public TradeModule getTradeModule() {
        return tradeModule;
    }

    public void setTradeModule(TradeModule tradeModule) {
        this.tradeModule = tradeModule;
    }
}
