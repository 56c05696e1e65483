/*
 * Shows the recently browsed instruments as a quote list. It reuses the market page's list,
 * dataHandler and fillQuoteList, and hides that page's bottom button bar. onStart turns the stored
 * search history into Stock objects and sends one quote query, whose reply reaches the inherited
 * dataHandler. A history-update event schedules a delayed re-run of onStart, so several updates in
 * a row cause a single reload.
 */
package com.wellebex.quote.page;

import android.content.Context;
import android.view.View;

import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.model.MoreItem;
import com.wellebex.common.model.OtherForienStock;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.utils.Tool;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 最近浏览页面
 */

public class LiuLanPage extends Native53MarktetPage {

    /**
     * Field initializers here run only after the superclass constructor has already called
     * initView and onStart. So this null replaces the list built by that first onStart call, and
     * refreshTask is still null during construction.
     */
    private ArrayList<Stock> stockList = null;
    Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            onStart();
        }
    };

    public LiuLanPage(Context context, MoreItem moreItem) {
        super(context, moreItem);
    }

    @Override
    public void initView() {
        super.initView();
        quoteListView.setFrom("liulan_page");
        bottomLayout.setVisibility(View.GONE);
        // Subscribes this page so onEventAction receives the history-update event.
        EventBus.getDefault().register(this);
    }

    /**
     * 查询最近浏览股票的行情
     */
    @Override
    public void onStart() {

        // 用股票唯一表示查询股票的行情
        ArrayList<String> codes = HsConfiguration.getInstance().getRuntimeConfig().getSearchHistory();
        stockList = new ArrayList<Stock>();
        if (codes != null && codes.size() > 0) {
            // Walks the history from the last stored entry back to the first, so the query and the
            // shown list follow reverse storage order. Entries that Tool.parseStockInfo cannot
            // turn into a StockInfoNew are dropped.
            for (int i = codes.size() - 1; i >= 0; i--) {
                String code = codes.get(i);
                StockInfoNew siNew = Tool.parseStockInfo(code);
                if (siNew != null) {
                    Stock stock = new Stock(siNew);
                    CodeInfo codeinfo = new CodeInfo(siNew.getCode(), siNew.getCodeType());
                    stock.setCodeInfo(codeinfo);
                    stock.setStockName(stock.getmCodeInfoNew().getStockName());
                    stock.setmCodeInfoNew(siNew);

                    // Instruments of other foreign markets also get an empty OtherForienStock
                    // attached before being queried.
                    if (Tool.isOtherForeignMarket(siNew.getStockTypeCode())) {
                        OtherForienStock otherForienStock = new OtherForienStock();
                        stock.setOtherForienStock(otherForienStock);
                    }
                    stockList.add(stock);
                }
            }
            H5DataCenter.getInstance().queryStockQuotes(
                    stockList, dataHandler, "");

        } else {
            // With no history, no query is sent; the list is emptied and the refresh indicator is
            // stopped.
            if (quoteListView != null) {
                fillQuoteList(new ArrayList<Realtime>());
                quoteListView.stopRefresh();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAction(EventAction eventAction) {
        if ("update_liu_lan_history".equals(eventAction.getAction())) {
            // Cancelling any queued refreshTask before posting a new one means a burst of history
            // updates yields one onStart, run 3 seconds after the last event.
            dataHandler.removeCallbacks(refreshTask);
            dataHandler.postDelayed(refreshTask, 3000);
        }
    }

}
