package com.wellebex.trade.home.inter;

import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.common.model.FutureFanShouMessage;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Stock;
import com.wellebex.trade.home.view.FutureTradeMiddleView;
import com.wellebex.trade.home.view.TraditionFutureTradeMiddleView;

import java.util.HashMap;
import java.util.HashSet;

/**
 * What the parts of the trade home (order panels, position/order tabs, header) ask of the trade
 * home that holds them.
 */
public interface FutureTradeMiddleListener {

    /** The contract in an order panel changed: the selected position row no longer applies. */
    void onStockChanged();

    boolean isNeedShowNameAdapter();

    void setNeedShowNameAdapter(boolean show);

    /** The positions shown in the positions tab. */
    TradeQuery getHoldQuery();

    /** A quote of the order panel's contract arrived. */
    void updateRealtime(Realtime realtime);

    /** The order panel settled on a contract. */
    void setStock(Stock stock);

    /** The buy and sell prices of the order panel's contract (used to price a reverse order). */
    void updateChicangContract(String buyPrice, String sellPrice);

    /** Queries funds, positions, orders and deals again. */
    void onRefresh();

    FutureTradeMiddleView getMiddleView();

    /** The traditional order panel. */
    TraditionFutureTradeMiddleView getOrderView();

    Stock getCurrentStock();

    /** The page is about to open another page. */
    void beforeForward();

    /**
     * A position row was picked: fills the order panels with its contract, side and lots.
     *
     * @return false when the row may not be traded from the panel shown
     */
    boolean onHoldSelected(String code, String stockName, String direction, String count, String hedgeType);

    /** Whether an order of this hedge type may be entered on the panel shown. */
    boolean isOrderAllowed(String hedgeType);

    /** Reverse (反手) closing orders waiting for their fills, by entrust number. */
    HashMap<String, FutureFanShouMessage> getBackHandMessages();

    /** The live floating profit of the positions. */
    void updateMoneyChange(double profit);

    /** The day's profit of the positions against the previous close. */
    void updateDingShiFuYing(String profit);

    /** The sides held per contract code. */
    void updateChicangBsList(HashMap<String, HashSet<String>> sides);

    /** An order, cancel or reverse went through (a key of common.constant.Keys). */
    void onTradeEvent(String key);

    /** Clears the selection in the pending-orders tab. */
    void refreshWithdraw();

    /** Shows the order panel the trade_style setting asks for. */
    void switchTradeStyle();

    /** The traditional order panel became visible. */
    void onViewVisible();
}
