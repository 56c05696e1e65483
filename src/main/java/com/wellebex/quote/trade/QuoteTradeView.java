package com.wellebex.quote.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wellebex.business.base.BaseView;
import com.wellebex.business.home.manager.ViewMapping;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Stock;
import com.wellebex.common.utils.HsLog;
import com.wellebex.quote.base.StockDetailQuoteBaseView;

/**
 * The order tab of the contract detail screen: the trade module's trade page (view key "trade"),
 * opened in quote mode on the contract shown.
 */
public class QuoteTradeView extends LinearLayout implements StockDetailQuoteBaseView {
    private BaseView tradeView;
    private Stock stock;

    public QuoteTradeView(Context context, Stock stock) {
        super(context);
        setOrientation(VERTICAL);
        this.stock = stock;
        ViewMapping.ViewItem item = ViewMapping.getMapping().get("trade");
        if (item == null) {
            return;
        }
        try {
            tradeView = item.getViewClass().getConstructor(Context.class, String.class, Bundle.class)
                    .newInstance(context, item.getKey(), arguments(stock));
        } catch (ReflectiveOperationException e) {
            HsLog.error(e.toString());
            return;
        }
        View root = tradeView.getRootView();
        if (root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private static Bundle arguments(Stock stock) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("stock_key", stock);
        bundle.putBoolean("is_quote", true);
        return bundle;
    }

    /** The trade page inside, null when no trade module registered one. */
    public BaseView getTradeView() {
        return tradeView;
    }

    /** Another contract: the trade page takes it when it is shown next. */
    public void setStock(Stock stock) {
        this.stock = stock;
        if (tradeView != null) {
            tradeView.setArguments(arguments(stock));
        }
    }

    /** Shows the trade page again (its data is reloaded). */
    public void refreshData() {
        if (tradeView != null) {
            tradeView.onPageShow();
        }
    }

    /** Clears what was typed into the order form. */
    public void resetView() {
        if (tradeView != null) {
            tradeView.onRefresh();
        }
    }

    public void handleEvent(String action) {
        if (tradeView != null) {
            tradeView.onMessage(action);
        }
    }

    public void pause() {
        if (tradeView != null) {
            tradeView.onPageHide();
        }
    }

    public void release() {
        if (tradeView != null) {
            tradeView.logPageDestroy();
        }
    }

    /** A deal report for the reverse-position (反手) messages of the trade page. */
    public void saveFanShouInfo(Intent intent) {
        if (tradeView != null) {
            tradeView.handleIntent(intent);
        }
    }

    @Override
    public void refresh() {
    }

    @Override
    public void updateDetail(Stock stock, Realtime realtime) {
        if (this.stock == null || stock == null || !stock.getCode().equals(this.stock.getCode())) {
            setStock(stock);
        }
    }

    @Override
    public void setAutoData(Realtime result) {
    }
}
