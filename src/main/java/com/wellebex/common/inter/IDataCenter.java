package com.wellebex.common.inter;

import android.os.Handler;

import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.utils.Tool;
import com.wellebex.common.utils.autopush.AutoPushUtil;

import java.util.ArrayList;

/**
 * The quote data centre's requests. Each answer reaches the handler as a message whose what is
 * the function number and whose obj is a DataCenterMessage carrying the result and the given tag
 * (what).
 */
public interface IDataCenter {

    /** 2002: markets and types, with the price units later answers are scaled by. */
    void queryMarketList();

    /** 2008: snapshot time stamps. */
    void queryStockSnapshot(ArrayList<Stock> stocks, Handler handler, Object what);

    /** 3001: the full quote of one contract. */
    void queryStockQuote(Stock stock, Handler handler, Object what);

    /** 3001: quotes of several contracts. */
    void queryStockQuotes(ArrayList<Stock> stocks, Handler handler, Object what);

    /** 3002: contracts matching a code. */
    void queryStockList(String marketCode, int count, Handler handler, Object what);

    void queryStockListFiltered(String marketCode, boolean queryOffExchangeStock, int count, Handler handler, Object what);

    /** 4001: subscribes to pushed quotes, also reported to the listener. */
    void requestRealtimePush(StockInfoNew[] stocks, Handler handler, Object what, AutoPushUtil.onAutoNetWorkListener listener);

    /** 4001: subscribes to pushed quotes. */
    void requestRealtimePush(StockInfoNew[] stocks, Handler handler, Object what);

    /** 5001: a market's contracts sorted by a field. */
    void queryStockRanking(String[] marketCodes, String marketType, int sortType, int order, Tool.SORT sort,
                           int count, Handler handler, Object what);

    /** 6001: the intraday trend. */
    void queryTrendData(Stock stock, Handler handler, Object what);

    /** 6002: K-lines of a period. */
    void queryKline(Stock stock, long date, long time, int type, int count, Handler handler, Object what);

    void queryKlineWithType(Stock stock, long date, long time, int type, int count, Handler handler, Object what, int recoveryRights);

    /** 6005: ticks. */
    void queryDealDetails(Stock stock, int source, int count, Handler handler, Object what);

    /** 8001: a ranking by price change. */
    void queryPriceChangeRank(String marketCode, int sortType, int order, Handler handler, Object what);
}
