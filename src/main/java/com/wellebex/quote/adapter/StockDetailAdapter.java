/*
 * Builds the tab pages of the detail screen on demand through LazyViewPagerAdapter's createItem,
 * choosing each page type by the id of the model at that position. Pages built so far are found
 * again in the base class's cachedViews. setStock and setUnderlyingStock store the contract and
 * push it into any page already built, while pages built later read the stored fields, so the
 * contract should be set before pages are shown. The order page is held in its own field and
 * reused.
 */
package com.wellebex.quote.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.wellebex.common.model.Stock;
import com.wellebex.quote.kline.StockKlineView;
import com.wellebex.quote.model.DetailQuoteModel;
import com.wellebex.quote.trade.QuoteTradeView;
import com.wellebex.quote.trend.StockFenshiView;
import com.wellebex.quote.view.detail.F10View;
import com.wellebex.quote.view.detail.PanKouMingxi;
import com.wellebex.widget.ViewPager.LazyViewPagerAdapter;
import com.wellebex.winner.skin_module.SkinManager;

import java.util.List;

/**
 * The tab pages of the contract detail screen, built when first shown. The first and the last
 * position are the wrap-around pages the screen jumps off at once: they stay empty.
 */
public class StockDetailAdapter extends LazyViewPagerAdapter {
    private final Context context;
    private final List<DetailQuoteModel> models;
    /**
     * Read when pages are built and pushed to built pages by setStock; until it is set, pages are
     * built with null.
     */
    private Stock stock;
    /**
     * Only the order-book page uses it; while it is null, that page is built without one.
     */
    private Stock underlyingStock;
    /**
     * Built once, either by initTradeView directly or from createItem, and kept so setStock
     * reaches it whether or not a pager position holds it.
     */
    private QuoteTradeView tradeView;

    public StockDetailAdapter(Context context, List<DetailQuoteModel> models) {
        this.context = context;
        this.models = models;
    }

    @Override
    protected Object createItem(ViewGroup container, int position) {
        View page;
        // With 6 models, positions 0 and 5 get a bare View, and positions 1 to 4 are built from
        // their model ids.
        if (position == 0 || position == models.size() - 1) {
            page = new View(context);
        } else {
            // id 1 builds an F10View, 2 a PanKouMingxi, 3 a StockFenshiView and 4 a
            // StockKlineView; any other id falls to the shared order page.
            switch (models.get(position).id) {
                case 1:
                    page = new F10View(context, stock);
                    break;
                case 2:
                    PanKouMingxi panKou = new PanKouMingxi(context);
                    panKou.setStock(stock);
                    // The underlying is passed only when it has already been set;
                    // setUnderlyingStock covers a page built earlier.
                    if (underlyingStock != null) {
                        panKou.setBDSTOCK(underlyingStock);
                    }
                    page = panKou;
                    break;
                case 3:
                    page = new StockFenshiView(context, stock);
                    break;
                case 4:
                    page = new StockKlineView(context, stock);
                    break;
                default:
                    // Reuses the one QuoteTradeView, so two positions with other ids would be
                    // given the same view object.
                    page = initTradeView();
                    break;
            }
        }
        // The skin is applied to every page built, the empty edge pages included.
        SkinManager.getInstance().applySkin(page);
        return page;
    }

    @Override
    public int getPageCount() {
        // The count includes the two empty edge positions.
        return models.size();
    }

    /** The page built for the position, or null. */
    public View getViewAt(int position) {
        // cachedViews is keyed by position, so this returns null for a position not built yet.
        return cachedViews.get(position);
    }

    /** The order page, built now when it was not (it needs a trade login). */
    public QuoteTradeView initTradeView() {
        if (tradeView == null) {
            tradeView = new QuoteTradeView(context, stock);
        }
        return tradeView;
    }

    public QuoteTradeView getTradeView() {
        return tradeView;
    }

    public F10View getF10View() {
        return find(F10View.class);
    }

    public PanKouMingxi getPanKouView() {
        return find(PanKouMingxi.class);
    }

    public StockFenshiView getFenshiView() {
        return find(StockFenshiView.class);
    }

    public StockKlineView getKlineView() {
        return find(StockKlineView.class);
    }

    /**
     * Scans the built pages in cachedViews order and returns the first one of the type, or null
     * when no page of that type is built; each getter call scans again.
     */
    private <T> T find(Class<T> type) {
        for (int i = 0; i < cachedViews.size(); i++) {
            if (type.isInstance(cachedViews.valueAt(i))) {
                return type.cast(cachedViews.valueAt(i));
            }
        }
        return null;
    }

    /** The contract every page shows from now on. */
    public void setStock(Stock stock) {
        this.stock = stock;
        // Each getter runs twice here, and a page not built yet is skipped; it reads the new stock
        // from the field when it is built.
        if (getF10View() != null) {
            getF10View().setStock(stock);
        }
        if (getPanKouView() != null) {
            getPanKouView().setStock(stock);
        }
        if (getFenshiView() != null) {
            getFenshiView().setStock(stock);
        }
        if (getKlineView() != null) {
            getKlineView().setStock(stock);
        }
        if (tradeView != null) {
            tradeView.setStock(stock);
        }
    }

    /** The underlying of the option shown: its book goes to the order-book page. */
    public void setUnderlyingStock(Stock underlyingStock) {
        this.underlyingStock = underlyingStock;
        if (getPanKouView() != null) {
            getPanKouView().setBDSTOCK(underlyingStock);
        }
    }

    public void refreshLayout() {
        // getCurrentView comes from the base class; nothing happens when no page is current.
        View current = getCurrentView();
        if (current != null) {
            current.requestLayout();
        }
    }
}
