/*
 * Shows a contract's quote head above its intraday chart. setStock, and updateDetail when the
 * contract changes, ask H5DataCenter for the trend; the reply comes back on the main-thread
 * handler as message 6001 and is handed to the chart. setAutoData writes each live quote into the
 * shared stock, then into the chart and the head. The stock field is the state these paths share,
 * and refreshSettings decides whether the head is shown at all.
 */
package com.wellebex.quote.trend;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.DataCenterMessage;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockTrend53;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.quote.R;
import com.wellebex.quote.base.StockDetailQuoteBaseView;
import com.wellebex.quote.view.detail.ColligateHeadView;

/**
 * The intraday tab of the contract detail screen: the quote head and the day's trend (6001),
 * moved on by the live quotes.
 */
public class StockFenshiView extends LinearLayout implements StockDetailQuoteBaseView {
    private final FenshiView fenshiView;
    public final ColligateHeadView headView;
    private Stock stock;

    /**
     * Bound to the main looper, so the chart's setData runs on the UI thread whichever thread the
     * data center answers from; any other message, or one whose obj is not a DataCenterMessage, is
     * ignored.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 6001 && msg.obj instanceof DataCenterMessage) {
                StockTrend53.Data data = ((DataCenterMessage) msg.obj).getData(new StockTrend53.Data());
                fenshiView.setData(data);
            }
        }
    };

    public StockFenshiView(Context context, Stock stock) {
        super(context);
        setOrientation(VERTICAL);
        // The layout has to be inflated into this view before the two finds, or both fields would
        // be null and refreshSettings would throw.
        LayoutInflater.from(context).inflate(R.layout.stock_fenshi_view, this);
        fenshiView = findViewById(R.id.fenshi_view);
        headView = findViewById(R.id.quote_colligate_head_view);
        refreshSettings();
        setStock(stock);
    }

    /** Another contract: its trend is asked for. */
    public void setStock(Stock stock) {
        this.stock = stock;
        headView.setStock(stock);
        fenshiView.setStock(stock);
        requestTrend();
    }

    public void requestTrend() {
        // With no stock there is nothing to ask for, so the chart stays empty until setStock or
        // updateDetail supplies one.
        if (stock != null) {
            H5DataCenter.getInstance().queryTrendData(stock, handler, null);
        }
    }

    public FenshiView getFenShiView() {
        return fenshiView;
    }

    /** The quote head follows the display setting (tubiaobaojia 0 hides it). */
    public void refreshSettings() {
        if (HsConfiguration.getInstance().getRuntimeConfig().getConfigInt("tubiaobaojia") == 0) {
            headView.setVisibility(View.GONE);
        } else {
            headView.setVisibility(View.VISIBLE);
            headView.updateHeadStyle();
        }
        fenshiView.redraw();
    }

    /** Draw-line mode on or off. */
    public void setHx(boolean isHx) {
        fenshiView.setIshx(isHx);
        fenshiView.redraw();
    }

    /** The draw line is being placed on the chart. */
    public boolean isInteracting() {
        return fenshiView.isIshx();
    }

    /** The crosshair is shown. */
    public boolean getIsShiZi() {
        // Any cursor index of 0 or more counts as the crosshair being shown; a negative index
        // means it is hidden.
        return fenshiView.cursorIndex >= 0;
    }

    /** A position line (多/空 N手) at its average price, with its profit. */
    public void showHoldInfo(double price, String label, String profit) {
        fenshiView.setHoldLine(price, label, profit);
    }

    public void zoomIn() {
        fenshiView.zoomIn();
    }

    public void zoomOut() {
        fenshiView.zoomOut();
    }

    public void release() {
        // Drops trend replies still queued, so none reaches the chart after the view is let go.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void refresh() {
        headView.showNoData();
    }

    @Override
    public void updateDetail(Stock stock, Realtime realtime) {
        // True when there was no stock yet or the code differs. With the same code and a chart
        // that already has items, only the stock, the chart and the head are updated and no
        // request is sent.
        boolean other = this.stock == null || !this.stock.getCode().equals(stock.getCode());
        this.stock = stock;
        fenshiView.setStock(stock);
        headView.applyRealtime(stock, realtime);
        if (other || fenshiView.getItems().isEmpty()) {
            requestTrend();
        }
    }

    @Override
    public void setAutoData(Realtime realtime) {
        // The stock must already be set, since it is written to directly. The prices are copied
        // into it first so the chart and the head read the new values.
        stock.setNewPrice(realtime.getNewPrice());
        stock.setPrevClosePrice(realtime.getPrevClosePrice());
        stock.setPrevSettlementPrice(realtime.getPrevSettlementPrice());
        fenshiView.updateRealtime(realtime);
        headView.applyRealtime(stock, realtime);
    }
}
