package com.wellebex.trade.home.presenter;

import android.os.Message;
import android.text.TextUtils;

import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.Session;
import com.wellebex.common.network.HsHandler;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.Tool;
import com.wellebex.trade.constant.TradeKeys;
import com.wellebex.trade.constant.TradeRunTimeValue;
import com.wellebex.trade.home.inter.RequestQueueListener;
import com.wellebex.trade.network.TradeRequestAPI;

import java.util.ArrayDeque;

/**
 * Queries the trade home's data for the current session, one query at a time: funds (1508),
 * positions (1503), orders (1504, whose still-open rows are also the pending orders) and deals
 * (1506). Each reply is stored in the session and the listener hears of it; the end of a refresh
 * round (refreshData) is reported too.
 */
public class FutureTradeNetPresenter {
    private static final String[] ALL = {TradeKeys.fundQueryPacketKey, TradeKeys.holdQueryPacketKey,
            TradeKeys.entrustQueryPacketKey, TradeKeys.dealQueryPacketKey};
    private final RequestQueueListener listener;
    private final ArrayDeque<String> queue = new ArrayDeque<>();
    private String inFlight;
    /** The session number the query in flight went out with. */
    private String inFlightSessionNo;
    /** A refresh round (refreshData) is running: its end is reported. */
    private boolean refreshing;
    private boolean destroyed;

    public FutureTradeNetPresenter(RequestQueueListener listener) {
        this.listener = listener;
    }

    private HsHandler handler = newHandler();

    /** A handler whose replies count only while it is the current one. */
    private HsHandler newHandler() {
        return new HsHandler() {
            @Override
            public void handleResponse(Message message) {
                if (this == handler) {
                    onReply((INetworkEvent) message.obj);
                }
            }

            @Override
            public void onFinish() {
                // a query failed (the error was shown): go on with the next one
                if (this == handler && inFlight != null) {
                    inFlight = null;
                    sendNext();
                }
            }
        };
    }

    /** Queues one query by its key (TradeKeys ..._query_packet). */
    public void requestPacket(String key) {
        requestData(new String[]{key});
    }

    /** Queues the queries of the given keys, all four when null. */
    public void requestData(String[] keys) {
        if (destroyed) {
            return;
        }
        if (inFlight != null && !TextUtils.equals(inFlightSessionNo, sessionNo())) {
            // a new login replaced its session (after a kick-out): its reply will not come
            inFlight = null;
        }
        for (String key : keys == null ? ALL : keys) {
            if (functionOf(key) != 0 && !queue.contains(key) && !key.equals(inFlight)) {
                queue.add(key);
            }
        }
        if (inFlight == null) {
            sendNext();
        }
    }

    /** Queries everything again. */
    public void refreshData() {
        TradeRunTimeValue.isRefreshing = true;
        refreshing = true;
        requestData(null);
    }

    /** The timed query round, not asked for by the user. */
    public void pollData() {
        TradeRunTimeValue.isAutoRefresh = true;
        refreshData();
    }

    /** Another account became current: drops what is queued and queries everything for it. */
    public void reset() {
        queue.clear();
        handler.removeCallbacksAndMessages(null);
        handler = newHandler();
        inFlight = null;
        requestData(null);
    }

    public void destroy() {
        destroyed = true;
        queue.clear();
        inFlight = null;
        handler.removeCallbacksAndMessages(null);
    }

    private void sendNext() {
        if (destroyed) {
            return;
        }
        if (queue.isEmpty()) {
            if (refreshing) {
                refreshing = false;
                listener.onRefreshComplete();
            }
            return;
        }
        inFlight = queue.poll();
        inFlightSessionNo = sessionNo();
        switch (inFlight) {
            case TradeKeys.fundQueryPacketKey:
                RequestAPI.queryFuturesFetchBalance(handler, "0");
                break;
            case TradeKeys.holdQueryPacketKey:
                RequestAPI.queryFuturesHold(handler);
                break;
            case TradeKeys.entrustQueryPacketKey:
                RequestAPI.queryFuturesEntrusts(handler);
                break;
            default:
                TradeRequestAPI.queryFuturesDeals(handler);
                break;
        }
    }

    private void onReply(INetworkEvent event) {
        String key = keyOf(event.getFunctionId());
        Session session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
        if (key == null || destroyed || session == null || event.getMessageBody() == null) {
            return;
        }
        TradeQuery query = new TradeQuery(event.getMessageBody());
        switch (event.getFunctionId()) {
            case 1508:
                session.setAssetQuery(query);
                break;
            case 1503:
                session.setHoldQuery(query);
                break;
            case 1504:
                session.setEntrustQuery(query);
                session.setWithdrawQuery(openOrders(new TradeQuery(event.getMessageBody())));
                break;
            default:
                session.setDealQuery(query);
                break;
        }
        boolean stop = listener.onPacketReceived(key);
        if (key.equals(inFlight)) {
            inFlight = null;
            if (stop) {
                queue.clear();
            }
            sendNext();
        }
    }

    private static String sessionNo() {
        Session session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
        return session == null ? null : session.getSessionNo();
    }

    /** The orders with lots still open and neither cancelled nor refused. */
    private static TradeQuery openOrders(TradeQuery orders) {
        for (int row = orders.getRowCount() - 1; row >= 0; row--) {
            orders.setIndex(row);
            String status = Tool.nullToEmpty(orders.getInfoByParam("entrust_status"));
            double open = Tool.parseDouble(orders.getInfoByParam("entrust_amount"), 0d)
                    - Tool.parseDouble(orders.getInfoByParam("business_amount"), 0d)
                    - Tool.parseDouble(orders.getInfoByParam("cancel_amount"), 0d);
            if (open <= 0 || status.contains("撤") || status.contains("废")) {
                orders.deleteRow(row);
            }
        }
        return orders;
    }

    private static int functionOf(String key) {
        if (key == null) {
            return 0;
        }
        switch (key) {
            case TradeKeys.fundQueryPacketKey:
                return 1508;
            case TradeKeys.holdQueryPacketKey:
                return 1503;
            case TradeKeys.entrustQueryPacketKey:
                return 1504;
            case TradeKeys.dealQueryPacketKey:
                return 1506;
            default:
                return 0;
        }
    }

    private static String keyOf(int functionId) {
        for (String key : ALL) {
            if (functionOf(key) == functionId) {
                return key;
            }
        }
        return null;
    }
}
