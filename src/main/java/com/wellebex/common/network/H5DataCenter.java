/*
 * Connects the app's quote screens to a remote quote server through one shared static IH5Session.
 * connect builds the session, and the session event listener logs in after template sync and
 * stores the logged-in session; until then every query method returns early. Each query fills a
 * record of numbered fields, sends it, and parses the reply in an asynchronous callback; most
 * replies reach the caller's Handler through sendResult, with the request function id as
 * Message.what. queryMarketList runs after each login and fills the precision and unit maps that
 * getPriceUnit uses to scale raw integer prices, so earlier replies use the default scale.
 */
package com.wellebex.common.network;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.armo.sdk.common.config.DtkConfig;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.inter.IDataCenter;
import com.wellebex.common.model.DataCenterMessage;
import com.wellebex.common.model.DealDetails53;
import com.wellebex.common.model.FinancialItem;
import com.wellebex.common.model.H5DataLog;
import com.wellebex.common.model.Market;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.model.StockKline;
import com.wellebex.common.model.StockTickItem53;
import com.wellebex.common.model.StockTrend53;
import com.wellebex.common.model.TradeTime;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.common.utils.UserLogUtils;
import com.wellebex.common.utils.autopush.AutoPushUtil;
import com.wellebex.message.HsCommMessage;
import com.wellebex.message.HsCommRecord;
import com.wellebex.message.HsSessionException;
import com.wellebex.message.fields.HsCommSequenceItem;
import com.wellebex.message.fields.HsFieldItem;
import com.wellebex.message.fields.HsNoneItem;
import com.wellebex.message.interfaces.IH5Session;
import com.wellebex.message.interfaces.IH5SessionSettings;
import com.wellebex.message.interfaces.ILogListener;
import com.wellebex.message.interfaces.INetworkResponse;
import com.wellebex.message.interfaces.INetworkServerPush;
import com.wellebex.message.interfaces.IOnSessionEvent;
import com.wellebex.message.interfaces.IUserOperationCallback;
import com.wellebex.message.net.HsSessionManager;
import com.wellebex.message.net.NetworkAddr;
import com.wellebex.message.net.SessionEvents;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Singleton data source. The price maps and throttle records are instance state, while the
 * session, credentials and state listener are static and shared by every caller.
 */
public class H5DataCenter implements IDataCenter {

    /** 国内期货市场 */
    static final String[] DEFAULT_MARKET_TYPES = {"CCFX", "XSGE", "XINE", "XDCE", "XZCE", "XGFE"};
    /** 国内期权市场（参数 is_need_optional 打开时查询） */
    static final String[] OPTIONAL_MARKET_TYPES = {"CCFX-O", "XSGE-O", "XINE-O", "XDCE-O", "XZCE-O", "XGFE-O"};
    /** 外盘期货市场 */
    static final String[] OFF_EXCHANGE_MARKET_TYPES = {"CME", "CBOT", "NYMEX", "COMEX", "LME", "NYBOT", "KCBT"};
    /** 指数与外汇 */
    static final String[] EXTRA_MARKET_TYPES = {"INDEX", "FOREX"};

    /** 应用回到前台时的处理 */
    public interface AppStateListener {
        /**
         * Called with the activity that came to the foreground; the only implementation shown
         * reconnects the quote session when needed.
         */
        void onAppForeground(Activity activity);
    }

    /**
     * Static, so one listener serves the whole process; it is notified from the session event
     * switch on network errors, on connecting and on login success.
     */
    private static QuoteNetStateListener stateListener;
    /**
     * Read only when TEMPLATE_SYNC_SUCCESS arrives; any value other than 0 or 1 means no login
     * call is made and the session stays null.
     */
    private int loginMode;//0代表账号密码,1代表token和authId
    /**
     * Kept by connect so the foreground listener can reconnect without a caller; it stays null
     * until connect has run once, which disables that reconnect.
     */
    private Context appContext;
    /** 连接失败或网络不可用后为 true，登录成功后为 false */
    private volatile boolean connectionLost;
    /**
     * Target of notifyLogin only; the query methods post to the Handler passed with each call
     * instead.
     */
    private Handler handler;

    /**
     * Credentials returned by an account login and reused by loginWithToken in mode 1; in the
     * shown code they are written only by the mode 0 login callback, so they start empty.
     */
    private static String token = "";
    private static String authId = "";
    /**
     * Null until a login callback stores the logged-in session, and set to null again when connect
     * destroys the old one; every query method checks it first.
     */
    private static IH5Session session;

    /**
     * Keyed by the bare type code (field 167) from the market list; getPriceUnit and
     * getPricePrecision match these keys by substring against the code they are given.
     */
    private final HashMap<String, Integer> priceUnits = new HashMap<>();
    private final HashMap<String, Integer> pricePrecisions = new HashMap<>();
    /**
     * Keyed by the upper-cased "MARKET.TYPE" string, so getMarketType must compare whole
     * upper-cased codes rather than substrings.
     */
    private final HashMap<String, Market.TypeItem> marketTypeItems = new HashMap<>();
    /**
     * Per "errorName-type" key: the start time of the current 60-second window and how many
     * failures were logged in it.
     */
    private final Map<String, H5DataLog> logRecords = new HashMap<>();
    /**
     * Server address, guest credentials and app key and secret are read once in the constructor
     * and never change for the life of the singleton.
     */
    private final String host;
    private final int port;
    private final String username;
    private final String password;
    private final String appSecret;
    private final String appKey;

    /**
     * The holder class is loaded on the first call, so the constructor and its configuration reads
     * run once, lazily, under the JVM's class-initialisation lock.
     */
    public static H5DataCenter getInstance() {
        return SingleTonHandler.instance;
    }

    /**
     * Reads configuration in the form host:port. A value without ':' makes adds[1] throw during
     * class initialisation, and a non-numeric port makes parseInt throw NumberFormatException, so
     * getInstance would fail.
     */
    private H5DataCenter() {
        String[] adds = HsConfiguration.getInstance().getParamConfig().getConfig("cloud_quote_sdk_add").split(":");
        host = adds[0];
        port = Integer.parseInt(adds[1]);
        // Fixed account used by the mode 0 login in the session event listener.
        username = "guest";
        password = "guest";
        appSecret = HsConfiguration.getInstance().getParamConfig().getConfig("securities_company_appsecret").trim();
        appKey = HsConfiguration.getInstance().getParamConfig().getConfig("securities_company_appkey").trim();
    }

    /**
     * Initialization-on-demand holder: the static field is created when this nested class is first
     * referenced, which happens only inside getInstance.
     */
    private static class SingleTonHandler {
        private static final H5DataCenter instance = new H5DataCenter();
    }

    /**
     * 市场列表查询
     */
    @Override
    public void queryMarketList() {
        // Asks for every market in the four code arrays and caches each type's precision, unit and
        // trade times. The outer try covers only building and sending; an exception thrown later
        // inside onResponse is not caught here.
        try {
            // With no session nothing is sent and the maps keep what they held, so getPriceUnit
            // falls back to its defaults for any type not loaded yet.
            if (session == null) {
                return;
            }

            // 2002 is the function id; the same number is passed to logThrottled so failures are
            // counted per request type.
            HsCommMessage request = session.newMessage(3, 2002, 0);

            // One record per market code, in array order: domestic futures, domestic options,
            // foreign futures, then index and foreign exchange.
            HsCommSequenceItem markets = request.getRecord().addSequence(30065);

            for (String code : DEFAULT_MARKET_TYPES) {
                markets.addRecord().setBytes(20018, code.getBytes());//市场代码
            }
            for (String code : OPTIONAL_MARKET_TYPES) {
                markets.addRecord().setBytes(20018, code.getBytes());//市场代码
            }
            for (String code : OFF_EXCHANGE_MARKET_TYPES) {
                markets.addRecord().setBytes(20018, code.getBytes());//市场代码
            }
            for (String code : EXTRA_MARKET_TYPES) {
                markets.addRecord().setBytes(20018, code.getBytes());//市场代码
            }

            // The callback runs later on the session's thread; the shared maps are written there
            // and read by the parsing code of other replies.
            session.send(request, new INetworkResponse() {
                @Override
                public void onResponse(IH5Session.MessageErrors e, final HsCommMessage response) {
                    // Called before the body is inspected, so a failed reply is counted by the
                    // throttle and then parsed like any other reply.
                    logThrottled(e.name(), 2002, response.getErrorInfo(), response.getErrorNo());

                    HsFieldItem item = response.getRecord().getField(30065);
                    // A reply without the market sequence leaves the cached maps as they were.
                    if (HsNoneItem.INSTANCE == item) {
                        return;
                    }

                    HsCommSequenceItem seq = (HsCommSequenceItem) item;

                    // Each market record carries its own sequence of type records (field 20022),
                    // and each type record carries its trading sessions (field 20025).
                    int count = seq.getCount();
                    for (int i = 0; i < count; i++) {
                        HsCommRecord record = seq.getRecord(i);
                        Market market = new Market();
                        market.setMarketCode(record.getString(20018));//市场代码
                        market.setMarketName(record.getString(20019));//市场名称
                        market.setMarketDate(record.getInt(230));//市场日期
                        market.setTradeDate(record.getInt(75));//交易日期
                        market.setSummerTimeFlag(record.getInt(20021));//夏令时标志
                        market.setTimezone(record.getInt(20020));//时区
                        market.setPricePrecision(record.getInt(71));//价格精度
                        market.setTimeZoneCode(record.getString(128));//时区代码

                        //市场下的分类

                        HsFieldItem typeItem = record.getField(20022);
                        // A market with no type sequence adds nothing to the caches and the loop
                        // moves on.
                        if (HsNoneItem.INSTANCE == typeItem) {
                            continue;
                        }

                        HsCommSequenceItem mkts = (HsCommSequenceItem) typeItem;

                        int c = mkts.getCount();
                        // The list is attached to the market before it is filled, so the market
                        // ends up with every parsed type.
                        ArrayList<Market.TypeItem> marketTypeItemList = new ArrayList<>();
                        market.setTypeItems(marketTypeItemList);
                        for (int j = 0; j < c; j++) {
                            HsCommRecord r = mkts.getRecord(j);
                            // Joins the market code and type code with a dot, e.g. market "XSGE"
                            // and type "au" give "XSGE.au", later upper-cased to "XSGE.AU".
                            String fullMarket = market.getMarketCode() + "." + r.getString(167);//市场品种代码
                            Market.TypeItem mtItem = new Market.TypeItem();
                            mtItem.setMarketTypeCode(fullMarket);
                            mtItem.setMarketTypeName(r.getString(20023));//市场品种名称
                            mtItem.setPriceUnit(r.getInt(20024));//品种报价单位
                            mtItem.setPricePrecision(r.getInt(71));//品种价格精度
                            mtItem.setTradeDate(r.getInt(75));//品种交易日期

                            // Units and precisions are keyed by the type code that quotes carry
                            // (167), which getPriceUnit looks for; marketTypeItems below uses the
                            // upper-cased "market.type".
                            pricePrecisions.put(r.getString(167), mtItem.getPricePrecision());
                            priceUnits.put(r.getString(167), mtItem.getPriceUnit());

                            //交易时间
                            HsCommSequenceItem times = (HsCommSequenceItem) r.getField(20025);
                            // Each session is a pair of integers from fields 20026 and 20027, kept
                            // in server order.
                            ArrayList<TradeTime> tradeTimes = new ArrayList<>();
                            for (int x = 0; x < times.getCount(); x++) {
                                HsCommRecord rc = times.getRecord(x);
                                TradeTime t = new TradeTime(
                                        rc.getInt(20026),
                                        rc.getInt(20027)
                                );
                                tradeTimes.add(t);
                            }

                            // Upper-casing uses the default locale; getMarketType also upper-cases
                            // both sides before comparing, so lookups ignore case.
                            fullMarket = fullMarket.toUpperCase(Locale.getDefault()); //转大写
                            mtItem.setTradeTimes(tradeTimes);
                            marketTypeItemList.add(mtItem);
                            // A repeated type key, from a second login or a duplicate in the
                            // reply, overwrites the earlier entry instead of adding one.
                            marketTypeItems.put(fullMarket, mtItem);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Only failures while building or sending land here; no result is posted to any
            // Handler.
            HsLog.error(e);
        }
    }

    /**
     * 实时快照
     *
     * @param stocks  股票数组
     * @param handler Handler
     * @param what    消息 what
     */
    @Override
    public void queryStockSnapshot(final ArrayList<Stock> stocks, final Handler handler, final Object what) {
        // Requests only code, update time and expiry date for a batch of stocks. An empty list, a
        // null list or a missing session posts a null result with code 2008 at once, so callers
        // always get an answer in that case.
        try {
            if (stocks == null || stocks.isEmpty() || session == null) {
                sendResult(null, handler, 2008, what);
                return;
            }

            // The joined code list is logged before the request is built.
            UserLogUtils.getInstance().logRequest(2008, joinStockCodes(stocks));

            HsCommMessage request = session.newMessage(3, 2008, 0);
            HsCommSequenceItem codes = request.getRecord().addSequence(20030);
            // A record is added for every element, even a null or incomplete stock, so the request
            // keeps one entry per list position; skipped entries stay empty.
            for (int i = 0, n = stocks.size(); i < n; i++) {
                Stock st = stocks.get(i);
                HsCommRecord cc = codes.addRecord();
                // The check reads the type code through getmCodeInfoNew, but the bytes written
                // come from getStockTypeCode.
                if (st != null && !Tool.isEmpty(st.getCode()) && !Tool.isEmpty(st.getmCodeInfoNew().getStockTypeCode())) {
                    cc.setBytes(48, st.getCode().getBytes());//证券代码
                    cc.setBytes(167, st.getStockTypeCode().getBytes());//证券品种
                }
            }

            //返回的字段
            HsCommSequenceItem returnFields = request.getRecord().addSequence(20057);
            // Only three return fields are asked for, so the Realtime objects built below carry
            // nothing else.
            returnFields.addRecord().setInt(20069, 48); //证券代码
            returnFields.addRecord().setInt(20069, 20110); //更新时间点
            returnFields.addRecord().setInt(20069, 20130); //到期日

            // The reply is answered exactly once: a list when field 20030 is present, otherwise
            // null.
            session.send(request, new INetworkResponse() {
                @Override
                public void onResponse(IH5Session.MessageErrors e, HsCommMessage response) {
                    logThrottled(e.name(), 2008, response.getErrorInfo(), response.getErrorNo());
                    // The list matches the order in which the server returns records, not
                    // necessarily the order of the request.
                    HsFieldItem raw = response.getRecord().getField(20030);
                    if (raw != HsNoneItem.INSTANCE) {
                        HsCommSequenceItem list = (HsCommSequenceItem) raw;
                        int count = list.getCount();
                        ArrayList<Realtime> result = new ArrayList<>();
                        for (int i = 0; i < count; i++) {
                            HsCommRecord r = list.getRecord(i);
                            Realtime realtime = new Realtime();
                            String code = r.getString(48);
                            // The timestamp arrives as text and is parsed with Long.parseLong; a
                            // non-numeric value throws inside the callback and no result is
                            // posted.
                            realtime.setTimestamp(Long.parseLong(r.getString(20110)));
                            // The type is left empty because only code, timestamp and expire
                            // date are requested.
                            realtime.setCodeAndType(code, "");
                            realtime.setExpireDate(r.getString(20130));
                            result.add(realtime);
                        }
                        // Posted with code 2008 and the caller's tag, so one Handler can tell
                        // several snapshot requests apart.
                        sendResult(result, handler, 2008, what);
                    } else {
                        sendResult(null, handler, 2008, what);
                    }
                }
            });
        } catch (Exception e) {
            HsLog.error(e);
        }
    }

    /**
     * 实时行情（首次单品查询）
     *
     * @param stock   单个股票
     * @param handler Handler
     * @param what    消息 what
     */
    @Override
    public void queryStockQuote(final Stock stock, final Handler handler, final Object what) {
        // Full quote for one stock, asking for every field in defaultFieldIds. A null stock or
        // missing session returns without posting anything.
        try {
            if (stock == null || session == null) {
                return;
            }

            UserLogUtils.getInstance().logRequest(3001, stock.getCode());
            HsCommMessage request = session.newMessage(3, 3001, 0);
            HsCommRecord header = request.getRecord();//H5公共字段
            // Field 61 is set to 2 here and in the other full-quote requests.
            header.setInt(61, 2);

            // A one-element parameter sequence; the reply is read the same way, so only its first
            // record is used.
            HsCommRecord params = header.addSequence(20030).addRecord();//参数字段
            params.setBytes(48, stock.getCode().getBytes());//证券代码
            params.setBytes(167, stock.getmCodeInfoNew().getStockTypeCode().getBytes());//证券品种

            HsCommSequenceItem returnFields = header.addSequence(20057);//自定义返回字段
            // Asks for the shared default field list; fillRealtimeFull reads its values back from
            // the reply.
            int[] fields = defaultFieldIds();
            for (final int field : fields) {
                returnFields.addRecord().setInt(20069, field);//返回字段Id
            }

            session.send(request, new INetworkResponse() {
                @Override
                public void onResponse(IH5Session.MessageErrors e, final HsCommMessage response) {
                    logThrottled(e.name(), 3001, response.getErrorInfo(), response.getErrorNo());

                    HsFieldItem item = response.getRecord().getField(20030);
                    if (item == HsNoneItem.INSTANCE) {
                        return;
                    }
                    HsCommSequenceItem p = (HsCommSequenceItem) item;
                    // Takes only the first record; an empty sequence makes getRecord(0) behave as
                    // the library does for a missing index.
                    HsCommRecord r = p.getRecord(0);
                    Realtime realtime = new Realtime();
                    fillRealtimeFull(r, realtime, stock);
                    // fillRealtimeFull also stores the previous close on the stock, and this line
                    // writes it again from the filled quote.
                    stock.setPrevClosePrice(realtime.getPrevClosePrice());

                    // Posted with a null tag rather than the caller's what, so the Handler tells
                    // this reply apart only by code 3001.
                    sendResult(realtime, handler, 3001, null);
                }
            });
        } catch (Exception e) {
            HsLog.error(e);
        }
    }

    /**
     * 实时行情（二次批量查询）
     *
     * @param stocks  股票数组
     * @param handler Handler
     * @param what    消息 what
     */
    @Override
    public void queryStockQuotes(ArrayList<Stock> stocks, final Handler handler, final Object what) {
        // Unlike the snapshot query, the empty case posts an empty list instead of null, so
        // callers can iterate the result without a null check.
        if (stocks == null || stocks.size() == 0 || session == null) {
            sendResult(new ArrayList<Realtime>(), handler, 3001, what);
            return;
        }

        try {
            UserLogUtils.getInstance().logRequest(3001, joinStockCodes(stocks));

            HsCommMessage request = session.newMessage(3, 3001, 0);
            HsCommRecord header = request.getRecord();//H5公共字段
            header.setInt(61, 2);

            HsCommSequenceItem codes = header.addSequence(20030);
            for (int i = 0, n = stocks.size(); i < n; i++) {
                Stock st = stocks.get(i);
                HsCommRecord cc = codes.addRecord();
                // Entries that fail the check are still added as empty records, keeping one entry
                // per list position.
                if (st != null && !Tool.isEmpty(st.getCode()) && !Tool.isEmpty(st.getStockTypeCode())) {
                    cc.setBytes(48, st.getCode().getBytes());//证券代码
                    cc.setBytes(167, st.getStockTypeCode().getBytes());//证券品种
                }
            }
            HsCommSequenceItem returnFields = header.addSequence(20057);
            int[] fields = defaultFieldIds();
            for (final int field : fields) {
                returnFields.addRecord().setInt(20069, field);//返回字段Id
            }

            // Both branches post a list with code 3001 and the caller's tag; a reply without field
            // 20030 gives an empty list.
            session.send(request, new INetworkResponse() {
                @Override
                public void onResponse(IH5Session.MessageErrors e, final HsCommMessage response) {
                    logThrottled(e.name(), 3001, response.getErrorInfo(), response.getErrorNo());
                    HsFieldItem item = response.getRecord().getField(20030);
                    if (item != HsNoneItem.INSTANCE) {
                        HsCommSequenceItem list = (HsCommSequenceItem) item;
                        int count = list.getCount();
                        ArrayList<Realtime> result = new ArrayList<>();
                        for (int i = 0; i < count; i++) {
                            HsCommRecord r = list.getRecord(i);
                            Realtime realtime = new Realtime();
                            // A fresh Stock per record gives fillRealtimeFull a holder for code,
                            // type and name; the caller's Stock objects are not updated.
                            Stock st = new Stock();
                            st.setStockName(!Tool.isEmpty(r.getString(55)) ? r.getString(55) : r.getString(55));
                            st.setCodeAndType(r.getString(48), r.getString(167));
                            fillRealtimeFull(r, realtime, st);
                            result.add(realtime);
                        }
                        sendResult(result, handler, 3001, what);
                    } else {
                        // Empty list rather than null, matching the early return above.
                        ArrayList<Realtime> result = new ArrayList<>();
                        sendResult(result, handler, 3001, what);
                    }
                }
            });
        } catch (Exception e) {
            HsLog.error(e);
        }
    }

    /**
     * 按关键字查询对应的证券
     *
     * @param marketCode 查询关键字
     * @param count      为 0 时限定查询的市场品种
     * @param handler    Handler
     * @param what       消息 what
     */
    @Override
    public void queryStockList(String marketCode, int count, Handler handler, Object what) {
        // Includes foreign futures by default; use queryStockListFiltered to leave them out.
        queryStockListFiltered(marketCode, true, count, handler, what);
    }

    /**
     * 按关键字查询对应的证券
     *
     * @param marketCode 查询关键字
     * @param count      为 0 时限定查询的市场品种
     * @param handler    Handler
     * @param what       消息 what
     */
    @Override
    public void queryStockListFiltered(final String marketCode, final boolean queryOffExchangeStock, int count, final Handler handler, final Object what) {
        try {
            // An empty keyword or missing session posts null with code 3002 at once.
            if (TextUtils.isEmpty(marketCode) || session == null) {
                sendResult(null, handler, 3002, what);
                return;
            }

            UserLogUtils.getInstance().logRequest(3002, marketCode);

            HsCommMessage request = session.newMessage(3, 3002, 0);
            // The keyword goes into the code field, so the server matches it against security
            // codes.
            request.getRecord().setBytes(48, marketCode.getBytes());//证券代码
            // Caps the reply at 100 matches.
            request.getRecord().setInt(20062, 100);//查询条数

            HsCommSequenceItem marketTypes = request.getRecord().addSequence(20022);//市场品种
            // Only count 0 adds type filters; any other count leaves the type sequence empty and
            // the request carries no type filter.
            if (count == 0) {
                for (String type : DEFAULT_MARKET_TYPES) {
                    marketTypes.addRecord().setBytes(167, type.getBytes());//市场品种
                }
                // Foreign futures are added only when queryOffExchangeStock is true, so
                // queryStockList always includes them.
                if (queryOffExchangeStock) {
                    for (String type : OFF_EXCHANGE_MARKET_TYPES) {
                        marketTypes.addRecord().setBytes(167, type.getBytes());//市场品种
                    }
                }
                // Option types are added only when the "is_need_optional" configuration flag is
                // true, and that flag is read on every call.
                if (HsConfiguration.getInstance().getParamConfig().getBoolean("is_need_optional")) {
                    for (String type : OPTIONAL_MARKET_TYPES) {
                        marketTypes.addRecord().setBytes(167, type.getBytes());//市场品种
                    }
                }
                for (String type : EXTRA_MARKET_TYPES) {
                    marketTypes.addRecord().setBytes(167, type.getBytes());//市场品种
                }
            }

            // Each match becomes a Stock holding only name, code and type; no prices are filled.
            session.send(request, new INetworkResponse() {
                @Override
                public void onResponse(IH5Session.MessageErrors e, final HsCommMessage response) {
                    logThrottled(e.name(), 3002, response.getErrorInfo(), response.getErrorNo());
                    // A reply without the result sequence posts null, not an empty list, so
                    // callers must handle null here.
                    HsFieldItem item = response.getRecord().getField(20030);
                    if (item != HsNoneItem.INSTANCE) {
                        HsCommSequenceItem list = (HsCommSequenceItem) item;
                        int count = list.getCount();
                        ArrayList<Stock> result = new ArrayList<>();
                        for (int i1 = 0; i1 < count; i1++) {
                            Stock stock = new Stock();
                            HsCommRecord r = list.getRecord(i1);
                            stock.setStockName(!Tool.isEmpty(r.getString(55)) ? r.getString(55) : r.getString(55));
                            stock.setCodeAndType(r.getString(48), r.getString(167));
                            result.add(stock);
                        }
                        sendResult(result, handler, 3002, what);
                    } else {
                        sendResult(null, handler, 3002, what);
                    }
                }
            });
        } catch (Exception e) {
            HsLog.error(e);
        }
    }

    /**
     * 实时行情（推送）
     */
    @Override
    public void requestRealtimePush(StockInfoNew[] stocks, final Handler handler, final Object what, final AutoPushUtil.onAutoNetWorkListener listener) {
        // Registers a server push callback for the given stocks and sends the subscription with
        // function id 4001. Pushed quotes go to listener rather than the Handler, whose arguments
        // are not read here. An empty array or missing session returns at once.
        if (stocks == null || stocks.length == 0 || session == null) {
            return;
        }

        try {
            HsCommMessage request = session.newMessage(3, 4001, 0);
            HsCommRecord header = request.getRecord();//H5公共字段
            // Field 61 is written with setLong and then with setInt below; field 13 is 0 here and
            // 2 in the Handler overload.
            header.setLong(61, 1L);
            header.setLong(13, 0L);
            header.setInt(61, 2);
            HsCommSequenceItem codes = header.addSequence(20030);
            for (StockInfoNew stock : stocks) {
                HsCommRecord rc = codes.addRecord();
                rc.setBytes(48, stock.getCode().getBytes());//证券代码
                rc.setBytes(167, stock.getStockTypeCode().getBytes());//证券品种
            }
            HsCommSequenceItem returnFields = header.addSequence(20057);
            int[] fields = defaultFieldIds();
            for (final int field : fields) {
                returnFields.addRecord().setInt(20069, field);//返回字段Id
            }
            //注册回调
            session.registerServerPush(new INetworkServerPush() {
                @Override
                public void onPush(IH5Session.MessageErrors e, HsCommMessage response, IH5Session session) {
                    // Runs for each push delivered through this registration; a push without the
                    // quote sequence is dropped.
                    HsFieldItem item = response.getRecord().getField(20030);
                    if (HsNoneItem.INSTANCE == item) {
                        return;
                    }
                    HsCommSequenceItem list = (HsCommSequenceItem) item;
                    int count = list.getCount();
                    ArrayList<Realtime> result = new ArrayList<>();
                    for (int i1 = 0; i1 < count; i1++) {
                        HsCommRecord r = list.getRecord(i1);
                        Realtime realtime = new Realtime();
                        // The Realtime is added before it is filled; since the list holds a
                        // reference, the added object ends up filled.
                        result.add(realtime);
                        Stock stock = new Stock();
                        stock.setStockName(!Tool.isEmpty(r.getString(55)) ? r.getString(55) : r.getString(55));
                        stock.setCodeAndType(r.getString(48), r.getString(167));
                        fillRealtimeFull(r, realtime, stock);
                    }

                    // A null listener means pushes are parsed and then discarded.
                    if (listener != null) {
                        listener.onRealtimeReceived(result);
                    }
                }
            });

            //发送注册的推送请求
            session.send(request, new INetworkResponse() {
                // The direct reply to the subscription is ignored; data arrives only through the
                // push callback, and no failure is passed to logThrottled.
                @Override
                public void onResponse(IH5Session.MessageErrors e, HsCommMessage requestMessage) {
                }
            });

        } catch (Exception e) {
            HsLog.error(e);
        }
    }

    /**
     * 实时行情（推送）
     */
    @Override
    public void requestRealtimePush(StockInfoNew[] stocks, final Handler handler, final Object what) {
        // Same subscription as the listener overload, except that field 13 is 2 and pushed quotes
        // are posted to the Handler with code 4001 and the caller's tag.
        if (stocks == null || stocks.length == 0 || session == null) {
            return;
        }

        try {
            HsCommMessage request = session.newMessage(3, 4001, 0);
            HsCommRecord header = request.getRecord();//H5公共字段
            header.setLong(61, 1L);
            // The only request value that differs from the listener overload.
            header.setLong(13, 2L);
            header.setInt(61, 2);
            HsCommSequenceItem codes = header.addSequence(20030);
            for (StockInfoNew stock : stocks) {
                HsCommRecord rc = codes.addRecord();
                rc.setBytes(48, stock.getCode().getBytes());//证券代码
                rc.setBytes(167, stock.getStockTypeCode().getBytes());//证券品种
            }
            HsCommSequenceItem returnFields = header.addSequence(20057);
            int[] fields = defaultFieldIds();
            for (final int field : fields) {
                returnFields.addRecord().setInt(20069, field);//返回字段Id
            }
            //注册回调
            session.registerServerPush(new INetworkServerPush() {
                @Override
                public void onPush(IH5Session.MessageErrors e, HsCommMessage response, IH5Session session) {
                    HsFieldItem item = response.getRecord().getField(20030);
                    if (HsNoneItem.INSTANCE == item) {
                        return;
                    }

                    HsCommSequenceItem list = (HsCommSequenceItem) item;
                    int count = list.getCount();
                    ArrayList<Realtime> result = new ArrayList<>();
                    for (int i1 = 0; i1 < count; i1++) {
                        HsCommRecord r = list.getRecord(i1);
                        Realtime realtime = new Realtime();
                        result.add(realtime);
                        Stock stock = new Stock();
                        stock.setStockName(!Tool.isEmpty(r.getString(55)) ? r.getString(55) : r.getString(55));
                        stock.setCodeAndType(r.getString(48), r.getString(167));
                        fillRealtimeFull(r, realtime, stock);
                    }

                    // Posted on every push, so the Handler gets one message per server update, not
                    // one per subscription.
                    sendResult(result, handler, 4001, what);
                }
            });

            //发送注册的推送请求
            session.send(request, new INetworkResponse() {
                @Override
                public void onResponse(IH5Session.MessageErrors e, HsCommMessage requestMessage) {
                }
            });

        } catch (Exception e) {
            HsLog.error(e);
        }
    }

    /**
     * 市场排行
     *
     * @param marketCodes 市场代码组
     * @param marketType  市场类型
     * @param count       条目数
     * @param handler     Handler
     * @param what        消息 what
     */
    @Override
    public void queryStockRanking(String[] marketCodes, String marketType, int sortType, int order, Tool.SORT sort,
                                  int count, final Handler handler, final Object what) {
        // Server-sorted ranking over the given type codes. Null or empty codes, or a missing
        // session, return without posting. A null marketType makes the String switch throw
        // NullPointerException, which the catch below logs, and nothing is posted.
        try {
            if (marketCodes == null || marketCodes.length == 0 || session == null) {
                return;
            }

            UserLogUtils.getInstance().logRequest(5001, joinCodes(marketCodes));

            HsCommMessage request = session.newMessage(3, 5001, 0);
            /* H5公共字段 */
            HsCommRecord m = request.getRecord();
            // sortFieldId maps the enum to a field id; null becomes percentage change and unmapped
            // values become 0.
            m.setInt(20068, sortFieldId(sort));//排序字段
            m.setInt(50002, sortType);
            m.setInt(20047, order);
            m.setInt(102, count);
            // Three fixed category strings set field 20100; any other string leaves the field
            // unset.
            switch (marketType) {
                case "2-4-2-1":
                    // The three values are 1, 2 and 3 shifted into the upper 32 bits, e.g.
                    // 0x200000000 equals 2 × 2^32, so setInt64 is needed.
                    m.setInt64(20100, 0x100000000L);
                    break;
                case "2-4-2-2":
                    m.setInt64(20100, 0x200000000L);
                    break;
                case "2-4-2-3":
                    m.setInt64(20100, 0x300000000L);
                    break;
                default:
            }
            /* 请求参数 */
            HsCommSequenceItem codes = m.addSequence(20071);//证券组
            // Each entry carries only a type code, no security code, so the ranking covers whole
            // types.
            for (String code : marketCodes) {
                HsCommRecord rc = codes.addRecord();
                rc.setBytes(167, code.getBytes());//证券品种
            }

            int[] fields = defaultFieldIds();

            HsCommSequenceItem returnFields = m.addSequence(20057);
            for (final int field : fields) {
                returnFields.addRecord().setInt(20069, field);//返回字段Id
            }

            session.send(request, new INetworkResponse() {
                @Override
                public void onResponse(IH5Session.MessageErrors e, HsCommMessage response) {
                    logThrottled(e.name(), 5001, response.getErrorInfo(), response.getErrorNo());
                    // Results come back in field 20070 in the server's sort order, and the list
                    // keeps that order.
                    HsFieldItem item = response.getRecord().getField(20070);//服务器控制排序列表
                    ArrayList<Realtime> result = new ArrayList<>();
                    // An empty list, not null, is posted when no ranking is returned.
                    if (HsNoneItem.INSTANCE == item) {
                        sendResult(result, handler, 5001, what);
                        return;
                    }

                    HsCommSequenceItem seq = (HsCommSequenceItem) response.getRecord().getField(20070);

                    int size = seq.getCount();

                    for (int i = 0; i < size; i++) {
                        Realtime r = new Realtime();

                        HsCommRecord rc = seq.getRecord(i);

                        Stock st = new Stock();
                        st.setStockName(!Tool.isEmpty(rc.getString(55)) ? rc.getString(55) : rc.getString(55));
                        String code = rc.getString(48);
                        String type = rc.getString(167);

                        // Tool.getMarketTypeText must return decimal digits; the parsed long is
                        // cut to a short for CodeInfo, so values above 32767 wrap.
                        short sType = (short) Long.parseLong(Tool.getMarketTypeText(type));
                        st.setCodeInfo(new CodeInfo(code, sType));
                        // Uses the lighter fillRealtime, which leaves out the financial block and
                        // turnover ratio that fillRealtimeFull adds.
                        fillRealtime(rc, r, st);//根据快照数据，更新行情相关字段
                        result.add(r);
                    }

                    sendResult(result, handler, 5001, what);
                }
            });
        } catch (Exception e) {
            HsLog.error(e);
        }
    }

    /**
     * 当前分时数据（一天）
     *
     * @param stock   证券
     * @param handler Handler
     * @param what    消息 what
     */
    @Override
    public void queryTrendData(final Stock stock, final Handler handler, final Object what) {
        // One day's intraday points for one stock. Prices are scaled by the type's unit, volumes
        // are turned from running totals into per-point volumes, and a volume-weighted average
        // price is kept as the points are read.
        try {
            if (stock == null || session == null) {
                return;
            }

            UserLogUtils.getInstance().logRequest(6001, stock.getCode());
            HsCommMessage request = session.newMessage(3, 6001, 0);
            HsCommRecord r = request.getRecord();//H5公共字段
            r.setInt(61, 2);

            r.setBytes(48, stock.getCode().getBytes());//证券代码
            // Only the request upper-cases the type code; the unit lookup in the reply uses the
            // stock's code unchanged, and that lookup matches by substring.
            r.setBytes(167, stock.getmCodeInfoNew().getStockTypeCode().toUpperCase().getBytes());//证券品种

            session.send(request, new INetworkResponse() {
                @Override
                public void onResponse(IH5Session.MessageErrors e, HsCommMessage response) {
                    logThrottled(e.name(), 6001, response.getErrorInfo(), response.getErrorNo());
                    HsCommRecord re = response.getRecord();

                    // Looked up when the reply arrives, so it uses whatever the market list has
                    // cached by then.
                    double unit = getPriceUnit(stock.getmCodeInfoNew().getStockTypeCode());

                    HsFieldItem item = re.getField(20043);//当前分时数据
                    // Without field 20043 nothing is posted and the caller's Handler never hears
                    // back.
                    if (item != HsNoneItem.INSTANCE) {
                        HsCommSequenceItem list = (HsCommSequenceItem) item;

                        StockTrend53.Data data = new StockTrend53.Data();
                        // Scales the previous close and stores it on the caller's stock, where it
                        // serves as the fallback average price below.
                        stock.setPrevClosePrice(re.getLong(140) / unit);
                        data.setDate(re.getInt(20041));//日期
                        ArrayList<StockTrend53.Item> items = new ArrayList<>();
                        int count = list.getCount();
                        // Running state across points: the last cumulative volume, and the sums of
                        // volume and price × volume used for the average.
                        long preTotalVolume = 0;
                        long currentTotalVolume = 0;
                        double currentAvgPrice = 0;

                        for (int i = 0; i < count; i++) {

                            StockTrend53.Item trend = new StockTrend53.Item();
                            HsCommRecord r = list.getRecord(i);

                            // A null record yields a zero point and leaves preTotalVolume
                            // unchanged, so the next point's volume is measured from the last real
                            // one.
                            if (r != null) {
                                trend.setPrice(r.getLong(44) / unit);//最新价

                                trend.setSellPrice(r.getLong(50) / unit);

                                long volume;
                                long totalVolume = r.getLong(387);//累积成交量
                                // The first point's cumulative volume is its own volume; later
                                // points subtract the previous total, e.g. totals 100 then 300
                                // give volumes 100 then 200.
                                if (i == 0) {
                                    volume = totalVolume;
                                } else {
                                    volume = totalVolume - preTotalVolume;
                                }

                                // A zero raw price does not add to the running sums, so it cannot
                                // pull the average down.
                                if (r.getLong(44) == 0) {
                                    trend.setAveragePrice(stock.getPrevClosePrice());//均价
                                } else {
                                    currentTotalVolume += volume;
                                    currentAvgPrice += r.getLong(44) / unit * volume;
                                }

                                // Worked average: prices 10.0 at volume 100 and 10.5 at volume 200
                                // give (1000 + 2100) / 300 ≈ 10.33 at the second point.
                                if (currentTotalVolume == 0 || r.getLong(44) == 0) {
                                    trend.setAveragePrice(stock.getPrevClosePrice());//均价
                                } else {
                                    trend.setAveragePrice(currentAvgPrice / currentTotalVolume);
                                }

                                trend.setVolume(volume);//单位时间成交量

                                trend.setMoney((double) r.getLong(8504));//成交金额

                                trend.setTime(r.getLong(10014));//时间

                                trend.setStatus(r.getLong(95));//状态

                                // Updated even for zero-price points, so their volume is still
                                // taken out of the next delta.
                                preTotalVolume = totalVolume;
                            } else {
                                // Time and status are not set here, so they keep the defaults of a
                                // new Item.
                                trend.setPrice(0.0);
                                trend.setAveragePrice(0.0);
                                trend.setSellPrice(0.0);
                                trend.setVolume(0L);
                                trend.setMoney(0.0);
                            }

                            items.add(trend);
                        }

                        data.setItems(items);

                        // Posted with code 6001 and the caller's tag, only when the trend sequence
                        // was present.
                        sendResult(data, handler, 6001, what);
                    }
                }
            });
        } catch (Exception e) {
            HsLog.error(e);
        }
    }

    /**
     * K线
     *
     * @param stock 证券
     * @param date  日期
     * @param time  时间
     * @param type  K线类型
     * @param count 请求多少条数据
     */
    @Override
    public void queryKline(final Stock stock, long date, long time, int type, int count, final Handler handler, final Object what) {
        // Always passes 1 for field 20046.
        queryKlineWithType(stock, date, time, type, count, handler, what, 1);
    }

    /**
     * K线
     *
     * @param stock          证券
     * @param date           日期
     * @param time           时间
     * @param type           K线类型
     * @param count          请求多少条数据
     * @param recoveryRights 写入字段 20046 的值
     */
    @Override
    public void queryKlineWithType(final Stock stock, long date, long time, int type, int count, final Handler handler, final Object what, final int recoveryRights) {
        // K-line bars for one stock. A null stock or missing session returns without posting, and
        // a reply without field 20050 posts nothing either.
        try {
            if (stock == null || session == null) {
                return;
            }

            UserLogUtils.getInstance().logRequest(6002, stock.getCode());
            HsCommMessage request = session.newMessage(3, 6002, 0);
            HsCommRecord r = request.getRecord();//H5公共字段

            r.setInt(20044, type);//Kline周期
            r.setInt(20061, 0);
            // Passed through unchanged from the caller; queryKline always sends 1.
            r.setInt(20046, recoveryRights);
            r.setInt(20047, count);
            r.setBytes(48, stock.getCode().getBytes());//证券代码
            r.setBytes(167, stock.getmCodeInfoNew().getStockTypeCode().getBytes());//证券品种
            r.setInt(55084, 2);

            // A date of 0 omits both date and time, so the server chooses the starting point;
            // otherwise both are sent as 64-bit values.
            if (0L != date) {
                r.setInt64(20041, date);//日期
                r.setInt64(10014, time);//时间

            }

            session.send(request, new INetworkResponse() {
                @Override
                public void onResponse(IH5Session.MessageErrors e, HsCommMessage response) {
                    logThrottled(e.name(), 6002, response.getErrorInfo(), response.getErrorNo());
                    HsCommRecord re = response.getRecord();
                    // Each record in field 20050 becomes one bar in server order, scaled by
                    // fillKlineItem.
                    if (re.getField(20050) != HsNoneItem.INSTANCE) {

                        ArrayList<StockKline.Item> kLines = new ArrayList<>();
                        HsCommSequenceItem array = (HsCommSequenceItem) re.getField(20050);
                        int size = array.getCount();
                        for (int i = 0; i < size; i++) {
                            HsCommRecord one = array.getRecord(i);
                            StockKline.Item kLine = new StockKline.Item();
                            fillKlineItem(one, kLine, stock);
                            kLines.add(kLine);
                        }

                        // Posted with code 6002 and the caller's tag.
                        sendResult(kLines, handler, 6002, what);
                    }
                }
            });

        } catch (Exception e) {
            HsLog.error(e);
        }
    }

    /**
     * 逐笔成交数据
     *
     * @param stock   证券
     * @param source  写入字段 50002 的值
     * @param count   要请求的数据量
     * @param handler Handler
     * @param what    消息 what
     */
    @Override
    public void queryDealDetails(final Stock stock, int source, int count, final Handler handler, final Object what) {
        // Tick-by-tick trades for one stock. A null stock or missing session returns without
        // posting; otherwise a DealDetails53 is always posted, empty when no ticks come back.
        try {
            if (stock == null || session == null) {
                return;
            }

            UserLogUtils.getInstance().logRequest(6005, stock.getCode());
            HsCommMessage request = session.newMessage(3, 6005, 0);
            HsCommRecord r = request.getRecord();//H5公共字段

            r.setBytes(48, stock.getCode().getBytes());//证券代码
            r.setBytes(167, stock.getStockTypeCode().getBytes());//证券品种

            // Date 0 is sent with the fixed values below; only source and count come from the
            // caller.
            r.setInt(20041, 0);
            r.setInt(50002, source);
            r.setInt(20046, 1);
            r.setInt(20047, count);//DATA_COUNT

            session.send(request, new INetworkResponse() {
                @Override
                public void onResponse(IH5Session.MessageErrors e, HsCommMessage response) {
                    logThrottled(e.name(), 6005, response.getErrorInfo(), response.getErrorNo());
                    // Ticks are read from field 106 in the reply.
                    HsFieldItem raw = response.getRecord().getField(106);
                    // No tick sequence gives an empty item list rather than null, so consumers can
                    // iterate directly.
                    if (HsNoneItem.INSTANCE == raw) {
                        DealDetails53 deal = new DealDetails53();
                        deal.setItems(new ArrayList<StockTickItem53>());
                        sendResult(deal, handler, 6005, null);
                        return;
                    }

                    DealDetails53 deal = new DealDetails53();
                    HsCommSequenceItem seq = (HsCommSequenceItem) response.getRecord().getField(106);

                    ArrayList<StockTickItem53> items = new ArrayList<>();
                    int size = seq.getCount();
                    // Looked up once per reply and applied to every tick's price, e.g. a raw 35500
                    // with unit 1000 gives 35.5.
                    double unit = getPriceUnit(stock.getStockTypeCode());
                    for (int i = 0; i < size; i++) {
                        HsCommRecord c = seq.getRecord(i);

                        StockTickItem53 item = new StockTickItem53();

                        // Only price is scaled; volume, time, direction and status are copied as
                        // raw integers.
                        item.setPrice(c.getLong(44) / unit);
                        item.setVolume(c.getLong(387));
                        item.setTime(c.getInt(20014));
                        item.setDirection(c.getInt(109));
                        item.setStatus(c.getInt(95));

                        items.add(item);
                    }

                    deal.setItems(items);

                    sendResult(deal, handler, 6005, null);
                }
            });
        } catch (Exception e) {
            HsLog.error(e);
        }
    }

    /**
     * H5计算接口（px_change_rate）
     *
     * @param marketCode 证券代码.证券品种
     * @param sortType   未使用
     * @param order      排序方向
     * @param handler    Handler
     * @param what       消息 what
     */
    @Override
    public void queryPriceChangeRank(String marketCode, int sortType, int order, final Handler handler, final Object what) {
        // Runs the server-side "px_change_rate" calculation for one security given as "code.type".
        // An empty code or missing session returns without posting.
        if (TextUtils.isEmpty(marketCode) || session == null) {
            return;
        }

        try {
            UserLogUtils.getInstance().logRequest(8001, marketCode);

            HsCommMessage request = session.newMessage(3, 8001, 0);
            HsCommRecord rc = request.getRecord();

            // A code without a dot leaves splits with one element, so splits[1] throws, the catch
            // below logs it and nothing is posted.
            String[] splits = marketCode.split("\\.");

            rc.setBytes(20066, "px_change_rate".getBytes());//计算方法ID
            rc.setInt(50002, 0);// 方式
            rc.setInt(20047, order);// asc,desc
            // Field 102 asks for one returned item.
            rc.setInt(102, 1);//returnNumber,
            rc.setBytes(48, splits[0].getBytes());//证券代码
            rc.setBytes(167, splits[1].getBytes());//证券品种

            int[] fields = defaultFieldIds();
            HsCommSequenceItem returnFields = rc.addSequence(20057);
            for (final int field : fields) {
                returnFields.addRecord().setInt(20069, field);//返回字段Id
            }

            session.send(request, new INetworkResponse() {
                @Override
                public void onResponse(IH5Session.MessageErrors e, HsCommMessage response) {
                    logThrottled(e.name(), 8001, response.getErrorInfo(), response.getErrorNo());
                    // Same result layout as queryStockRanking, but each record is filled with
                    // fillRealtimeFull, so financial data and turnover ratio are included.
                    HsFieldItem item = response.getRecord().getField(20070);//服务器控制排序列表
                    ArrayList<Realtime> result = new ArrayList<>();
                    if (HsNoneItem.INSTANCE == item) {
                        sendResult(result, handler, 8001, what);
                        return;
                    }

                    HsCommSequenceItem seq = (HsCommSequenceItem) response.getRecord().getField(20070);

                    int size = seq.getCount();

                    for (int i = 0; i < size; i++) {
                        Realtime r = new Realtime();

                        HsCommRecord rc = seq.getRecord(i);

                        Stock st = new Stock();
                        st.setStockName(!Tool.isEmpty(rc.getString(55)) ? rc.getString(55) : rc.getString(55));
                        String code = rc.getString(48);
                        String type = rc.getString(167);

                        // Same conversion as in the ranking reply: the text must be a decimal
                        // number, and it is cut to a short.
                        short sType = (short) Long.parseLong(Tool.getMarketTypeText(type));
                        st.setCodeInfo(new CodeInfo(code, sType));

                        // The code info set just above lets fillRealtimeExtended decide whether
                        // volumes are counted in lots.
                        fillRealtimeFull(rc, r, st);

                        result.add(r);
                    }

                    sendResult(result, handler, 8001, what);

                }
            });

        } catch (Exception e) {
            HsLog.error(e);
        }
    }

    /**
     * 所有数据接口返回 DataCenterMessage
     *
     * @param result  返回的结果
     * @param handler Handler
     * @param code    消息code
     */
    private void sendResult(Object result, Handler handler, int code, Object what) {

        // With no Handler the result is dropped, so a caller can pass null to fire a request
        // without wanting its answer.
        if (handler == null) {
            return;
        }

        DataCenterMessage message = new DataCenterMessage();
        message.setRequestTag(what);
        message.setData(result);

        Message msg = handler.obtainMessage();
        msg.what = code;
        msg.obj = message;

        // Direct dispatch runs handleMessage at once on the thread that delivered the reply;
        // otherwise the message is queued on the Handler's own Looper thread.
        if (DtkConfig.getInstance().isDirectDispatch()) {
            handler.handleMessage(msg);
        } else {
            handler.sendMessage(msg);
        }
    }

    /**
     * 获取默认返回字段Id
     */
    private int[] defaultFieldIds() {
        // Builds a new array on each call, so callers may change it freely. The same list is
        // requested by every full-quote, push and ranking query.
        return new int[]{
                /* H5公共字段 */
                48, //ZQDM，证券代码
                55, //ZQMC, 证券名称
                55, //证券名称
                167, //ZQPZ,证券品种
                20031, //SZSC,市场代码
                20032, //PINYIN,证券名称拼音
                10178, //STATUS_CODE,证券交易状态代码
                20059, //TRADE_DATE,当前日期
                10135, //EVENT_ID,当前事件
                /* 扩展字段 */
                140, //ZRSP,昨日收盘价
                10018, //JRKP,今日开盘价
                31, //ZJCJ,最新价
                332, //JRZG,今日最高
                333, //JRZD,今日最低
                10204, //PJJG, 平均价格
                /* 买入价格 - 卖出价格 - 数量 */
                49, //均价
                50, //SALE_PRICE1
                10068, //买一～五的价和量
                10069, //卖一～五的价和量
                387, //CJSL, 成交数量
                8504, //CJJE, 成交金额
                /* 其他字段 */
                30, //CURRENT
                20033, //内盘
                20034, //外盘
                20037, //涨跌
                20038, //涨跌幅
                20063, //SSJE，市值
                110, //MGSY, 每股收益
                20064, //市盈率
                112, //MGJZC，每股净资产
                97, //HSL, 换手率
                91, //净资产
                111, //SYV, 总股本
                72, //每手数量
                99, //委比
                101, //委差
                /* 间接获取字段 */
                20028, //涨停价
                20029, //跌停价
                28, //CZSP, 当日持仓
                95, //状态
                122, //52周最低价
                123, //52周最高价
                34, //CJBS, 成交笔数
                27, //建仓量
                20101, // 更新时间
                20102, // 更新日期
                20103, // 市盈率
                20104, // 市盈率（动态）
                20105, // 总市值
                20106, //流通市值
                20107, //主力净流入
                20110, //时间戳
                /* 期货、期权字段 */
                20120, 20121, 20122, 20123, 20124, 20126, 20127, 20128, 20129, 20130,
        };
    }

    /**
     * 交易状态码转换
     *
     * @param source 交易状态码
     * @return 交易状态码相应的值
     */
    private int parseTradeStatus(String source) {
        // Maps the event text (field 10135) to an int status; null, empty and unknown values give
        // 0.
        int tradeStatus = 0;
        if (!TextUtils.isEmpty(source)) {
            // Upper-casing makes the match case-insensitive, e.g. "trade" gives 19 and "Halt"
            // gives 7.
            switch (source.toUpperCase()) {
                case "BREAK":
                    tradeStatus = 2;
                    break;
                case "HALT":
                    tradeStatus = 7;
                    break;
                case "ENDTR":
                    tradeStatus = 5;
                    break;
                case "OCALL":
                    tradeStatus = 12;
                    break;
                case "POSTR":
                    tradeStatus = 16;
                    break;
                case "PRETR":
                    tradeStatus = 17;
                    break;
                case "START":
                    tradeStatus = 18;
                    break;
                case "TRADE":
                    tradeStatus = 19;
                    break;
                default:
            }
        }
        return tradeStatus;
    }

    /**
     * 快照数据、行情数据和排行数据填充
     */
    private void fillRealtime(HsCommRecord r, Realtime quote, Stock stock) {

        // 无数据时填充空行情
        if (r == null) {
            // A null record fills placeholders instead of throwing; the stock is then not updated.
            fillEmptyRealtime(quote);
            return;
        }

        // Both branches read field 55, so the name is the server's value, possibly empty.
        String name = !Tool.isEmpty(r.getString(55)) ? r.getString(55) : r.getString(55);

        String code = r.getString(48);//证券代码
        String stockTypeCode = r.getString(167);

        // Code and type are written before the unit lookup, so getPriceUnit sees the type returned
        // by the server rather than whatever stock held before.
        quote.setCodeAndType(code, stockTypeCode);
        stock.setCodeAndType(code, stockTypeCode);
        if (!TextUtils.isEmpty(name)) {
            quote.setStockName(name);
            stock.setStockName(name);//证券名称
        } else {
            quote.setStockName(stock.getStockName());//证券名称
        }

        // Per-type divisor for raw integer prices, e.g. raw 12345 with unit 100 gives 123.45.
        double unit = getPriceUnit(stock.getStockTypeCode());//计算基准

        fillRealtimeFields(r, quote, unit);

        // Buy depth levels in server order; each price comes from field 20067 scaled by unit and
        // each volume from field 39 unscaled. Without the field, the quote's buy list is left as
        // it was.
        HsFieldItem buyField = r.getField(10068);
        if (buyField != HsNoneItem.INSTANCE) {
            HsCommSequenceItem list = (HsCommSequenceItem) buyField;
            if (list != null) {
                ArrayList<Realtime.PriceVolumeItem> buyItems = new ArrayList<>();
                int size = list.getCount();
                for (int i = 0; i < size; i++) {
                    HsCommRecord record = list.getRecord(i);
                    Realtime.PriceVolumeItem buyItem = new Realtime.PriceVolumeItem();
                    // Raw long divided by the double unit, e.g. 3550 / 1000.0 = 3.55.
                    buyItem.price = record.getLong(20067) / unit;
                    buyItem.volume = record.getInt(39);
                    buyItems.add(buyItem);
                }
                quote.setBuyItems(buyItems);
            }
        }

        // Sell depth, parsed the same way as the buy side.
        HsFieldItem sellField = r.getField(10069);
        if (sellField != HsNoneItem.INSTANCE) {
            HsCommSequenceItem list = (HsCommSequenceItem) sellField;
            if (list != null) {
                ArrayList<Realtime.PriceVolumeItem> sellItems = new ArrayList<>();
                int size = list.getCount();
                for (int i = 0; i < size; i++) {
                    HsCommRecord record = list.getRecord(i);
                    Realtime.PriceVolumeItem sellItem = new Realtime.PriceVolumeItem();

                    sellItem.price = record.getLong(20067) / unit;
                    sellItem.volume = record.getInt(39);
                    sellItems.add(sellItem);
                }
                quote.setSellItems(sellItems);
            }
        }

        /*填充mStock对象对应的昨收价数据*/
        stock.setPrevClosePrice(quote.getPrevClosePrice());
    }

    /**
     * 填充不涉及 pe，市值等其他模块的字段
     */
    private void fillRealtimeFields(HsCommRecord rc, Realtime rt, double unit) {

        // Core prices, volume, open interest and futures fields shared by the ranking path. Prices
        // are divided by unit; money, 52-week values and the P/E field are copied unscaled.
        rt.setPrevClosePrice(rc.getLong(140) / unit);//昨收

        rt.setOpenPrice(rc.getLong(10018) / unit);//今开

        rt.setNewPrice(rc.getLong(31) / unit);//现价

        rt.setHighPrice(rc.getLong(332) / unit);//最高价

        rt.setLowPrice(rc.getLong(333) / unit);//最低价

        rt.setUpLimitPrice(rc.getLong(20028) / unit);//涨停价

        rt.setDownLimitPrice(rc.getLong(20029) / unit);//跌停价

        rt.setAveragePrice(rc.getLong(49) / unit);//均价

        rt.setSellPrice(rc.getLong(50) / unit);

        rt.setMeanPrice(rc.getLong(10204) / unit);//平均价

        // Markets counted in lots divide the raw volume by lot size, e.g. 12000 with lot size 100
        // gives 120; a lot size of 0 keeps the raw value to avoid dividing by zero.
        if (rt.getCodeInfo() != null && Tool.isLotVolumeMarket(rt.getCodeInfo())) {//按每手数量换算成交量
            long f72 = rc.getLong(72);
            if (f72 != 0) {
                rt.setTotalVolume(rc.getLong(387) / f72); //成交量
            } else {
                rt.setTotalVolume(rc.getLong(387)); //成交量
            }
        } else {
            rt.setTotalVolume(rc.getLong(387)); //成交量
        }
        // Open interest is divided by the price unit like a price.
        rt.setChiCang(rc.getLong(28) / unit);//持仓量

        rt.setTotalMoney((double) rc.getLong(8504));//成交金额

        rt.setStatus(rc.getLong(95));//状态
        rt.setYearLow(rc.getLong(122));// 52周最低
        rt.setYearHigh(rc.getLong(123));// 52周最高


        rt.setUpdateTime(rc.getString(20101));//更新时间
        rt.setPeRatio((double) rc.getLong(20103));//市盈率
        rt.setTimestamp(rc.getLong(20110));//时间戳

        rt.setMainNetInflow(rc.getString(20107)); //主力净流入
        rt.setTimestamp(rc.getLong(20110));//# 时间戳

        rt.setTotalMarketValue(rc.getString(20105));//直接返回总市值
        // Futures and option fields are filled here before the price-change check.
        fillFuturesFields(rc, rt, unit);
        // Reads whatever reference price the quote already holds, since this method does not set
        // it.
        if (0 == rt.getReferencePrice()) {
            rt.setPriceChange("--");//涨跌
            rt.setPriceChangePercent("--");
        } else {
            // The change is built through BigDecimal so small values print plainly, e.g. 1 /
            // 10000.0 prints "1.0E-4" as a double but "0.00010" here.
            rt.setPriceChange(new BigDecimal(String.valueOf(rc.getInt(20037) / unit)).toPlainString());//涨跌额
            // The raw percentage is in units of 1/10000, e.g. 235 gives "0.0235".
            rt.setPriceChangePercent((rc.getInt(20038) / 10000f) + "");//涨跌幅
        }
    }

    /**
     * 行情数据填充
     */
    private void fillRealtimeFull(HsCommRecord r, Realtime quote, Stock stock) {
        // 无数据时填充空行情
        if (r == null) {
            // Same placeholder handling as fillRealtime.
            fillEmptyRealtime(quote);
            return;
        }

        String name = !Tool.isEmpty(r.getString(55)) ? r.getString(55) : r.getString(55);

        String code = r.getString(48);//证券代码
        String stockTypeCode = r.getString(167);

        quote.setCodeAndType(code, stockTypeCode);
        stock.setCodeAndType(code, stockTypeCode);

        if (!TextUtils.isEmpty(name)) {
            quote.setStockName(name);
            stock.setStockName(name);//证券名称
        } else {
            quote.setStockName(stock.getStockName());//证券名称
        }

        // Computed after the stock's code and type are replaced by the server's values, so the
        // unit follows the returned type.
        double unit = getPriceUnit(stock.getStockTypeCode());//计算基准

        // Sets the reference price from field 20039 before the price-change check below reads it.
        fillRealtimeExtended(r, quote, unit);

        /*财务数据*/
        FinancialItem fd = new FinancialItem();
        // Amounts are formatted by Tool.formatAmount from raw longs; the P/E ratio is divided by
        // unit and formatted to 2 decimals.
        fd.setMarketValue(Tool.formatAmount((double) r.getLong(20063)));//市值
        fd.setEarningsPerShare(Tool.formatAmount((double) r.getLong(110)));//每股收益
        fd.setPeRatio(Tool.formatDecimal(2, r.getInt(20064) / unit + ""));//市盈率
        fd.setNetAssetPerShare(r.getInt(112) / unit + "");//每股净资产
        fd.setNetAssets(Tool.formatAmount((double) r.getLong(91)));//净资产
        fd.setTotalShares(Tool.formatAmount((double) r.getLong(111)));//总股本

        quote.setFinancialItem(fd);

        // Turnover is in units of 1/10000, e.g. 150 gives 0.015.
        quote.setChangeHandRatio(r.getInt(97) / 10000d);// 换手率

        // A zero reference price gives "--" for both change values, so a missing reference never
        // shows as a zero change.
        if (0 == quote.getReferencePrice()) {
            quote.setPriceChange("--");//涨跌
            quote.setPriceChangePercent("--");
        } else {
            quote.setPriceChange(new BigDecimal(String.valueOf(r.getInt(20037) / unit)).toPlainString());//涨跌额
            quote.setPriceChangePercent((r.getInt(20038) / 10000f) + "");//涨跌幅
        }

        // Writes the reference price again, from the int read of the same field, after the change
        // check has used it.
        quote.setReferencePrice(r.getInt(20039) / unit);

        // Depth parsing matches fillRealtime: field 20067 scaled by unit, field 39 raw, and lists
        // left untouched when the field is absent.
        HsFieldItem buyField = r.getField(10068);
        if (buyField != HsNoneItem.INSTANCE) {
            HsCommSequenceItem list = (HsCommSequenceItem) buyField;
            if (list != null) {
                ArrayList<Realtime.PriceVolumeItem> buyItems = new ArrayList<>();
                int size = list.getCount();
                for (int i = 0; i < size; i++) {
                    HsCommRecord record = list.getRecord(i);
                    Realtime.PriceVolumeItem buyItem = new Realtime.PriceVolumeItem();

                    buyItem.price = record.getLong(20067) / unit;
                    buyItem.volume = record.getInt(39);

                    buyItems.add(buyItem);
                }

                quote.setBuyItems(buyItems);
            }
        }

        HsFieldItem sellField = r.getField(10069);
        if (sellField != HsNoneItem.INSTANCE) {
            HsCommSequenceItem list = (HsCommSequenceItem) sellField;
            if (list != null) {
                ArrayList<Realtime.PriceVolumeItem> sellItems = new ArrayList<>();
                int size = list.getCount();
                for (int i = 0; i < size; i++) {
                    HsCommRecord record = list.getRecord(i);
                    Realtime.PriceVolumeItem sellItem = new Realtime.PriceVolumeItem();

                    sellItem.price = record.getLong(20067) / unit;
                    sellItem.volume = record.getInt(39);

                    sellItems.add(sellItem);
                }

                quote.setSellItems(sellItems);
            }
        }

        /*填充mStock对象对应的昨收价数据*/
        stock.setPrevClosePrice(quote.getPrevClosePrice());
    }

    /**
     * 行情数据填充
     */
    private void fillRealtimeExtended(HsCommRecord r, Realtime rt, double unit) {
        // Fills every Realtime field that comes straight from the record, and is used only by
        // fillRealtimeFull. Prices are divided by unit, while counts, flags and text fields are
        // copied raw.
        rt.setMarketCode(r.getString(20031));//市场代码

        rt.setPinyin(r.getString(20032));//拼音缩写

        // Field 10178 is stored both as status code here and as stock flag below.
        rt.setStatusCode((long) r.getInt(10178));//状态码

        rt.setTradeDate(r.getInt(20059));//交易日期

        // Text event code is turned into the int status by parseTradeStatus.
        rt.setTradeStatus(parseTradeStatus(r.getString(10135)));//交易状态
        rt.setPrevClosePrice(r.getLong(140) / unit);//昨收

        rt.setOpenPrice(r.getLong(10018) / unit);//今开

        rt.setNewPrice(r.getLong(31) / unit);//现价

        rt.setHighPrice(r.getLong(332) / unit);//最高价

        rt.setLowPrice(r.getLong(333) / unit);//最低价

        rt.setUpLimitPrice(r.getLong(20028) / unit);//涨停价

        rt.setDownLimitPrice(r.getLong(20029) / unit);//跌停价

        rt.setAveragePrice(r.getLong(49) / unit);//均价

        rt.setSellPrice(r.getLong(50) / unit);

        rt.setMeanPrice(r.getLong(10204) / unit);//平均价

        rt.setReferencePrice(r.getLong(20039) / unit);

        rt.setRiseSpeed(r.getLong(20036) / unit);//涨速

        rt.setRiseRate(r.getLong(20035) / unit);

        rt.setOuterVolume(r.getLong(20034));//外盘

        rt.setInnerVolume(r.getLong(20033));//内盘

        rt.setVolumeRatio((float) r.getLong(34));

        rt.setStockFlag(r.getLong(10178));//证券标志

        rt.setOpenInterest(r.getLong(27) / unit);

        rt.setRelativeIndustry(r.getInt(8503));//相对行业

        // Same lot-based volume rule as fillRealtimeFields, relying on the code info set by
        // setCodeAndType before this call.
        if (rt.getCodeInfo() != null && Tool.isLotVolumeMarket(rt.getCodeInfo())) {//按每手数量换算成交量
            long f72 = r.getLong(72);
            if (f72 != 0) {
                rt.setTotalVolume(r.getLong(387) / f72); //成交量
            } else {
                rt.setTotalVolume(r.getLong(387)); //成交量
            }
        } else {
            rt.setTotalVolume(r.getLong(387)); //成交量
        }

        rt.setChiCang(r.getLong(28) / unit);//持仓量

        rt.setTotalMoney((double) r.getLong(8504));//成交金额

        rt.setTodayAmount((long) r.getInt(30));

        rt.setInnerVolume(r.getLong(20033));//内盘
        rt.setOuterVolume(r.getLong(20034));//外盘

        rt.setEntrustRatio((float) r.getLong(99));//委比

        rt.setEntrustDiff((float) r.getLong(101));//委比差值

        rt.setStatus(r.getLong(95));//状态

        rt.setYearLow(r.getLong(122));// 52周最低
        rt.setYearHigh(r.getLong(123));// 52周最高

        rt.setUpdateTime(r.getString(20101));//更新时间

        rt.setUpdateDate(r.getLong(20102));//更新日期

        rt.setPeRatio((double) r.getLong(20103));//市盈率

        rt.setTimestamp(r.getLong(20110));//时间戳

        rt.setMainNetInflow(r.getString(20107)); //主力净流入

        rt.setTimestamp(r.getLong(20110));//# 时间戳

        rt.setTotalMarketValue(r.getString(20105));//直接返回总市值
        // Futures and option fields come last and use the same unit.
        fillFuturesFields(r, rt, unit);
    }

    /**
     * 期货、期权字段
     */
    private void fillFuturesFields(HsCommRecord r, Realtime rt, double unit) {
        // Prices (settlements and strike) are divided by unit; the position counts and text fields
        // are copied raw.
        rt.setPrevSettlementPrice(r.getLong(20120) / unit);//昨结算
        rt.setSettlementPrice(r.getLong(20121) / unit);//结算价
        rt.setFutureSettlementPrice(r.getLong(20122) / unit);//期货结算价
        rt.setZuoChiCangLiang(r.getLong(20123));//昨持仓
        rt.setRiZeng(r.getLong(20124));//日增仓
        rt.setCallOrPut(r.getString(20126));//认购/认沽
        rt.setExercisePrice(r.getLong(20127) / unit);//行权价
        rt.setUnderlying(r.getString(20128));//标的
        rt.setContractCode(r.getString(20129));//合约代码
        rt.setExpireDate(r.getString(20130));//到期日
    }

    /**
     * 填充空行情
     */
    private void fillEmptyRealtime(Realtime quote) {
        // Fills only the fields shown as placeholders; depth lists, futures fields and name are
        // left as they were.
        quote.setMarketCode("--"); //市场代码
        quote.setPinyin("--"); //拼音缩写
        quote.setStatusCode(0L); //状态码
        quote.setTradeDate(0); //交易日期
        quote.setTradeStatus(0); //交易状态
        quote.setPrevClosePrice(0.0); //昨收
        quote.setOpenPrice(0.0);
        quote.setNewPrice(0.0);
        quote.setHighPrice(0.0);
        quote.setLowPrice(0.0);
        quote.setUpLimitPrice(0.0);
        quote.setDownLimitPrice(0.0);
        quote.setAveragePrice(0.0);
        quote.setSellPrice(0.0);
        quote.setMeanPrice(0.0);
        quote.setReferencePrice(0.0);
        quote.setRiseSpeed(0.0); //涨速
        quote.setRiseRate(0.0);
        quote.setRelativeIndustry(0); //相对行业
        quote.setTotalVolume(0L); //成交量
        quote.setTotalMoney(0.0); //成交金额
        quote.setTodayAmount(0L);
        quote.setInnerVolume(0L); //内盘
        quote.setOuterVolume(0L); //外盘

        // Total shares and earnings per share are not set on the placeholder block.
        FinancialItem fd = new FinancialItem();//财务数据
        fd.setMarketValue("--");
        fd.setPeRatio("--");
        fd.setNetAssetPerShare("--");
        fd.setNetAssets("--");
        quote.setFinancialItem(fd);
        quote.setFlag(0);
        quote.setPriceChange("--");//涨跌
        quote.setPriceChangePercent("--");
    }

    private void fillKlineItem(HsCommRecord r, StockKline.Item kLine, Stock st) {
        // The unit is looked up before the null check, so a null record still reads the stock's
        // code info.
        double unit = getPriceUnit(st.getmCodeInfoNew().getStockTypeCode());//计算基准

        // A null record gives an all-zero bar, and the date ends up 0.
        if (r == null) {
            kLine.setClosePrice(0.0);
            kLine.setOpenPrice(0.0); //今开
            kLine.setLowPrice(0.0); //最低
            kLine.setHighPrice(0.0); //最高
            kLine.setMoney(0L); //成交额
            kLine.setVolume(0L); //成交量
            kLine.setDate(116);
            kLine.setDate(0);
        } else {
            // The close is taken from field 10204 and scaled like the other prices; money and
            // volume are raw.
            kLine.setClosePrice(r.getLong(10204) / unit);
            kLine.setOpenPrice(r.getLong(10018) / unit); //今开
            kLine.setLowPrice(r.getLong(333) / unit); //最低
            kLine.setHighPrice(r.getLong(332) / unit); //最高
            kLine.setMoney(r.getLong(8504)); //成交额
            kLine.setVolume(r.getLong(387)); //成交量
            kLine.setDate(r.getInt(20041)); //日期
            kLine.setTime(r.getInt(10014)); //时间
            kLine.setStatus(r.getInt(95)); //状态
            kLine.setOpenInterest(r.getInt(27) / unit);
        }
    }

    /**
     * 字段转换
     *
     * @param field SORT
     * @return fieldId
     */
    static int sortFieldId(Tool.SORT field) {
        // A null sort falls back to percentage change (field 20038).
        if (field == null) {
            field = Tool.SORT.PRICE_CHANGE_PERCENT;
        }
        // Several names can map to one field, e.g. STOCK_NAME and STOCK_NAME_EXT both give 55.
        switch (field) {
            case STOCK_CODE:
                return 48;
            case STOCK_NAME:
            case STOCK_NAME_EXT:
                return 55;
            case NEW_PRICE:
                return 31;
            case OPEN_PRICE:
                return 10018;
            case PRE_CLOSE_PRICE:
                return 140;
            case AVERAGE_PRICE:
                return 49;
            case HIGH_PRICE:
                return 332;
            case LOW_PRICE:
                return 333;
            case AMPLITUDE:
                return 46;
            case ENTRUST_RADIO:
                return 99;
            case ENTRUST_DIFF:
                return 101;
            case VOLUME_RADIO:
                return 34;
            case CHANGE_HAND_RADIO:
                return 97;
            case PRICE_CHANGE_PERCENT:
                return 20038;
            case PRICE_CHANGE:
                return 20037;
            case TOTAL_MONEY:
                return 8504;
            case TOTAL_VOLUME:
                return 387;
            case CURRENT:
                return 30;
            case PE_RADIO:
                return 20064;
            case INSIDE:
                return 20033;
            case OUTSIDE:
                return 20034;
            // Any constant not listed sends field id 0.
            default:
                return 0;
        }
    }

    /**
     * 连接服务器
     */

    public void connect(Context context, int loginMode) {
        // Rebuilds the shared session from scratch. The old session is destroyed and the static
        // field cleared first, so queries return early until the login callback stores the new
        // one. The application context is kept so the singleton never holds an Activity.
        this.loginMode = loginMode;
        // Falls back to the given context when it has no application context.
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            // Destroying first means a second connect call never leaves two live sessions behind.
            if (session != null) {
                session.destroy();
                session = null;
            }

            // The session is looked up by a "host_port" key, so the same address reuses the same
            // managed session entry.
            LogcatH5DataCenter networkCenter = new LogcatH5DataCenter(HsSessionManager.getSession(host + "_" + port));
            networkCenter.setLogListener(new ILogListener() {
                @Override
                public void log(String msg, int level) {
                    Log.d("QuoteSource", msg);
                }
            });
            // All settings must be applied before initiate, which starts the connection and begins
            // sending events to sessionEventListener.
            IH5SessionSettings settings = networkCenter.getSettings();
            NetworkAddr netAddr = new NetworkAddr();
            netAddr.setHost(host);
            netAddr.setPort(port);
            settings.setServerAddr(netAddr);// 设置服务器地址

            // The session cache lives in an "hq53Session" folder under the app's private files
            // directory, created on first use.
            File file = new File(context.getFilesDir().getPath() + File.separator + "hq53Session");
            if (!file.exists()) {
                file.mkdirs();
            }
            settings.setCacheDir(context.getFilesDir().getPath() + File.separator + "hq53Session" + File.separator);

            // The value 100 is passed to the library unchanged; its unit is defined by
            // IH5SessionSettings.
            settings.setTimeout(100);
            settings.setClientType("mobile");

            settings.setHeaderMode(40);
            settings.setOsVersion("Android 5.1.0");

            settings.setAppKey(appKey);
            settings.setAppSecret(appSecret);
            // The listener drives login, so nothing else is needed after this call; the outcome
            // arrives as SessionEvents.
            networkCenter.initiate(sessionEventListener);
        } catch (HsSessionException e) {
            HsLog.error(e);
        }
    }

    /**
     * Static: replacing it affects every later session event, and null turns notifications off.
     */
    public static void setStateListener(QuoteNetStateListener stateListener) {
        H5DataCenter.stateListener = stateListener;
    }

    /**
     * Notified from the session event switch; onConnecting is always passed 0 in the shown code.
     */
    public interface QuoteNetStateListener {
        void onNetworkError();

        void onConnecting(int state);

        void onLoginSuccess();
    }

    /**
     * 会话事件监听
     */
    IOnSessionEvent sessionEventListener = new IOnSessionEvent() {
        @Override
        public void onSessionEvent(SessionEvents e, String message, final IH5Session session) {
            // Events not listed in this switch are ignored.
            switch (e) {
                // Marks the connection lost so the next foreground event reconnects, and tells the
                // state listener.
                case CONNECTED_FAIL:
                    connectionLost = true;
                    UserLogUtils.getInstance().logError("CONNECTED_FAIL", message);
                    if (stateListener != null) {
                        stateListener.onNetworkError();
                    }
                    break;
                case NETWORK_UNAVAILABLE:
                    connectionLost = true;
                    UserLogUtils.getInstance().logError("NETWORK_UNAVAILABLE", message);
                    if (stateListener != null) {
                        stateListener.onNetworkError();
                    }
                    break;
                case TEMPLATE_SYNC_SUCCESS:
                    // Login starts only after templates are synced; the mode chosen in connect
                    // picks guest login or token login.
                    if (loginMode == 0) {
                        // The guest login callback stores the session, posts an EventBus action,
                        // saves the returned auth id and token for later token logins, tells the
                        // Handler and loads the market list.
                        session.login(username, password, new IUserOperationCallback() {

                            @Override
                            public void onResult(HashMap<String, String> result, IH5Session loggedInSession) {
                                // Setting the static session here is what lets the query methods
                                // start sending.
                                H5DataCenter.session = loggedInSession;
                                EventAction action = new EventAction();
                                action.setAction("h5_quote_login_statue");
                                EventBus.getDefault().post(action);
                                authId = result.get("auth_id");
                                token = result.get("token");
                                // Sends message 126 to the Handler from setHandler, carrying the
                                // auth id and token just saved.
                                notifyLogin();
                                // Reloads per-type precisions and units for the new session; price
                                // scaling depends on it.
                                queryMarketList();
                            }
                        });
                    } else if (loginMode == 1) {
                        // Uses the auth id and token saved by an earlier guest login; unlike the
                        // guest path it does not notify the Handler or post the EventBus action.
                        session.loginWithToken(authId, token, new IUserOperationCallback() {

                            @Override
                            public void onResult(HashMap<String, String> result, IH5Session loggedInSession) {
                                H5DataCenter.session = loggedInSession;
                                queryMarketList();
                            }
                        });
                    }
                    break;
                // Clears the lost flag, posts a connection EventBus action and forces push
                // registration again so subscriptions are renewed on the new session.
                case LOGIN_SUCCESS:
                    connectionLost = false;
                    UserLogUtils.getInstance().logEvent("LOGIN_SUCCESS");
                    EventAction action = new EventAction();
                    action.setAction("h5_quote_connect_statue");
                    EventBus.getDefault().post(action);
                    // AutoPushUtil re-registers its pushes, which reach requestRealtimePush on the
                    // new session.
                    AutoPushUtil.forceRegisterPush();
                    if (stateListener != null) {
                        stateListener.onLoginSuccess();
                    }
                    break;
                case TEMPLATE_SYNC_FAILED:
                    UserLogUtils.getInstance().logError("TEMPLATE_SYNC_FAILED", message);
                    break;
                case LOGIN_FAILED:
                    // Template sync and login failures are only logged; the lost flag and the
                    // state listener are not touched.
                    UserLogUtils.getInstance().logError("LOGIN_FAILED", message);
                    break;
                // The enum constant is spelled CONNECETING and is logged under that same text.
                case CONNECETING:
                    UserLogUtils.getInstance().logEvent("CONNECETING");
                    if (stateListener != null) {
                        stateListener.onConnecting(0);
                    }
                    break;
            }
        }
    };

    /**
     * Does nothing until setHandler has supplied a Handler, so a login before that is not reported
     * this way.
     */
    public void notifyLogin() {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        // Fixed what value 126; the data Bundle uses the keys "authid" and "token".
        msg.what = 126;
        Bundle extra = new Bundle();
        extra.putString("authid", authId);
        extra.putString("token", token);
        msg.setData(extra);
        handler.sendMessage(msg);
    }

    /**
     * Returns the shared static session, which is null before the first login or after connect has
     * begun a rebuild.
     */
    public IH5Session getSession() {
        return session;
    }

    /** 回到前台时，连接过的行情会话没有登录或已断开就重新连接 */
    private final AppStateListener appStateListener = new AppStateListener() {
        @Override
        public void onAppForeground(Activity activity) {
            // Reconnects only if connect has run before (appContext set) and the session is
            // missing or marked lost, reusing the last login mode.
            if ((session == null || connectionLost) && appContext != null) {
                connect(appContext, loginMode);
            }
        }
    };

    /**
     * Returns the same listener object every time, so registering it twice adds the same callback
     * twice.
     */
    public AppStateListener getAppStateListener() {
        return appStateListener;
    }

    /**
     * Used only by notifyLogin.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /* 市场价格精度 */
    public int getPricePrecision(String marketCode) {

        // Precision from the market list for the first cached type key found inside marketCode, or
        // 2 when none matches. A null code gives 2.
        int defaultPrecision = 2;

        if (marketCode == null) {
            return defaultPrecision;
        }

        // Decided once from the whole code and applied to every key tried.
        boolean futures = Tool.isFuturesType(marketCode);
        for (Map.Entry<String, Integer> entry : pricePrecisions.entrySet()) {
            String key = entry.getKey();
            int value = entry.getValue();

            if (marketCode == null) {
                continue;
            }

            // Keys are tried in HashMap iteration order, so when several keys occur in the code,
            // which one is picked does not follow insertion order.
            if (futures) {
                // For futures codes the keys XDCE, XZCE and XSGE are never matched, so codes that
                // contain only those fall back to 2.
                if (marketCode.contains(key) && !"XDCE".equalsIgnoreCase(key) && !"XZCE".equalsIgnoreCase(key) && !"XSGE".equalsIgnoreCase(key)) {
                    defaultPrecision = value;
                    break;
                }
            } else {
                if (marketCode.contains(key)) {
                    defaultPrecision = value;
                    break;
                }
            }
        }

        return defaultPrecision;
    }

    /* 市场计算价格单位 */
    public double getPriceUnit(String marketCode) {

        // Divisor for raw integer prices. A null code gives 1.0, no matching key gives 1000, and a
        // match whose precision is 0 to 6 gives that type's unit. Example: unit 100, precision 2 →
        // raw 12345 becomes 123.45.
        if (marketCode == null) {
            return 1.0d;
        }

        int precision = getPricePrecision(marketCode);
        // Default scale when the market list has not loaded or no key matches, e.g. raw 3550
        // becomes 3.55.
        double unit = 1000d;

        // Substring matching, with futures codes skipping the same three keys as
        // getPricePrecision; a stored unit of 0 would make every divided price infinite or NaN.
        for (Map.Entry<String, Integer> entry : priceUnits.entrySet()) {
            String key = entry.getKey();
            int value = entry.getValue();

            if (Tool.isFuturesType(marketCode)) {
                if (marketCode.contains(key) && !"XDCE".equalsIgnoreCase(key) && !"XZCE".equalsIgnoreCase(key) && !"XSGE".equalsIgnoreCase(key)) {

                    // Any precision from 0 to 6 makes the type's unit the divisor; a precision
                    // outside that range keeps 1000.
                    switch (precision) {
                        case 0:
                            unit = value;
                            break;

                        case 1:
                            unit = value * 1.0D;
                            break;

                        case 2:
                            unit = value * 1.0D;
                            break;

                        case 3:
                            unit = value * 1.0D;
                            break;

                        case 4:
                            unit = value * 1.0D;
                            break;

                        case 5:
                            unit = value * 1.0D;
                            break;

                        case 6:
                            unit = value * 1.0D;
                            break;

                        default:
                    }
                    break;
                }
            } else {
                if (marketCode.contains(key)) {

                    switch (precision) {
                        case 0:
                            unit = value;
                            break;

                        case 1:
                            unit = value * 1.0D;
                            break;

                        case 2:
                            unit = value * 1.0D;
                            break;

                        case 3:
                            unit = value * 1.0D;
                            break;

                        case 4:
                            unit = value * 1.0D;
                            break;

                        case 5:
                            unit = value * 1.0D;
                            break;

                        case 6:
                            unit = value * 1.0D;
                            break;

                        default:
                    }
                    break;
                }
            }
        }

        // Each caller divides raw longs by this value, so all prices in one reply share the same
        // scale.
        return unit;
    }

    /* 市场类型 */
    public Market.TypeItem getMarketType(String marketCode) {

        // Case-insensitive exact match against the "MARKET.TYPE" keys filled by queryMarketList;
        // null input, or no match because the list has not loaded, returns null.
        if (marketCode == null) {
            return null;
        }

        Market.TypeItem item = null;
        for (Map.Entry<String, Market.TypeItem> entry : marketTypeItems.entrySet()) {

            String key = entry.getKey();
            Market.TypeItem value = entry.getValue();

            // Keys are already upper-cased when stored, so this compares two upper-cased strings,
            // e.g. "xsge.au" finds "XSGE.AU".
            if (key.toUpperCase().equals(marketCode.toUpperCase())) {
                item = value;
                break;
            }
        }

        return item;
    }

    /**
     * Comma-joined codes for the request log, with a trailing comma, e.g. codes A and B give
     * "A,B,". A null element throws NullPointerException.
     */
    private String joinStockCodes(ArrayList<Stock> stocks) {
        StringBuilder result = new StringBuilder();
        for (Stock s : stocks) {
            result.append(s.getCode()).append(",");
        }

        return result.toString();
    }

    /**
     * Same format as joinStockCodes, for plain code arrays.
     */
    private String joinCodes(String[] codes) {
        StringBuffer s = new StringBuffer();
        for (String code : codes) {
            s.append(code).append(",");
        }

        return s.toString();
    }

    /**
     * 限流规则：60秒内最多打印3次日志
     * 超出规则，不打印
     */
    private void logThrottled(String errorName, int type, String message, long errorNo) {

        // Successes are always logged, except push requests of type 4001; only failures are
        // throttled.
        if (TextUtils.equals(errorName, "MSG_SUCCESS")) {
            // 4001不埋点
            if (type != 4001) {
                UserLogUtils.getInstance().logSuccess(type);
            }
            return;
        }

        //有记录
        String key = errorName + "-" + type;
        // The key joins error name and request type, so each error kind is throttled separately
        // per request type.
        if (logRecords.containsKey(key)) {
            H5DataLog record = logRecords.get(key);

            // A stored null means this key is never logged again.
            if (record == null) {
                return;
            }

            //已经记录了
            long date2log = record.getTime();
            int count2log = record.getCount();

            //时间超过周期，重置，并记录
            long now = System.currentTimeMillis();

            long diff = now - date2log;
            long period = 1000 * 60;
            // After more than 60 s the window restarts at now with count 1 and the failure is
            // logged. Example: failures at 0 s, 10 s and 20 s are logged, one at 30 s is skipped,
            // and one at 61 s starts a new window.
            if (diff > period) {
                logRecords.put(key, new H5DataLog(now, 1));
                UserLogUtils.getInstance().logFailure(type, String.valueOf(errorNo), message);
                return;
            }

            //计数未到，记录
            if (diff < period) {
                // Within the window, failures are logged while fewer than 3 have been logged,
                // keeping the window's start time. At exactly 60000 ms neither branch runs and the
                // failure is not logged.
                if (count2log < 3) {
                    logRecords.put(key, new H5DataLog(date2log, count2log + 1));
                    UserLogUtils.getInstance().logFailure(type, String.valueOf(errorNo), message);
                }
            }
            return;
        }

        //未记录，记录
        logRecords.put(key, new H5DataLog(System.currentTimeMillis(), 1));
        // The first failure for a key opens its window with count 1.
        UserLogUtils.getInstance().logFailure(type, String.valueOf(errorNo), message);
    }
}
