/*
 * Shows one security's detail screen: it loads the stock passed in the intent, tracks whether an
 * option and its underlying future were opened one after the other, and lets the user step through
 * the shared stock list with vertical swipes. dispatchTouchEvent sends pinches to a scale helper
 * that zooms the intraday chart, and turns single-finger vertical drags longer than the threshold
 * into onPreviousButtonClicked or onNextButtonClicked. Those methods wrap around the shared list,
 * step over entries Tool says to skip (through advanceSkip and skipCount), and hand the chosen
 * stock to the subclass's abstract overload. Quote lookups sent by requestQuoteToken come back
 * through dataHandler, which updates mStock or BDstock.
 */
package com.wellebex.quote.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.DataCenterMessage;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.base.StockDetailQuoteBaseView;
import com.wellebex.quote.kline.StockKlineView;
import com.wellebex.quote.trade.QuoteTradeView;
import com.wellebex.quote.trend.ScaleGestureDetectorHelper;
import com.wellebex.quote.trend.StockFenshiView;
import com.wellebex.quote.view.detail.F10View;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractStockActivity extends AbstractBaseActivity {

    public final String tag = "AbstractStockActivity";
    /**
     * True only while the current stock and the previously opened stock form an option/future
     * pair; once true, onWellebexInitPage leaves lastOptionStock and lastFutureStock as they are.
     */
    public boolean isPaired = false;
    protected TextView stockName;
    protected ImageButton hxbutton;
    protected Button yunbutton;
    protected ImageButton fastbuy;//快速下买
    protected Stock mStock;
    /**
     * Companion stock whose quote may arrive in dataHandler; when it does, it becomes
     * lastFutureStock and getBDRealtiem is called.
     */
    protected Stock BDstock;
    protected Stock lastOptionStock;//最后的期权的一项
    protected Stock lastFutureStock;//期货的一项
    protected StockDetailQuoteBaseView currentQuoteBaseView;
    protected ImageButton kTimeButton;//分时k线的快捷按钮
    /**
     * Filled by refreshTabKeys with three fixed keys, or left empty when the stock has no code
     * info.
     */
    private List<String> tabKeys = new ArrayList<String>();
    private boolean fromMyStock = false;
    private boolean fromSearch = false;
    private boolean pageInited;
    protected ImageButton moreBtn;
    protected ImageButton refreshBtn;
    private ScaleGestureDetectorHelper scaleHelper;
    /**
     * Replaced in onWellebexInitPage with the list from the shared activity data; swipes are acted
     * on only when it holds more than one stock.
     */
    private List<Stock> stockList = new ArrayList<Stock>();
    /**
     * Minimum vertical travel, in pixels, between ACTION_DOWN and ACTION_UP for a drag to count as
     * a swipe to another stock.
     */
    private float swipeThreshold = 300f; // Threshold for swipe gestures
    PopupWindow popupWindow;
    protected ImageButton transferBtn;//划转
    public float downY = 0f;
    public float upY = 0f;
    /**
     * Swipes switch stocks only while this is exactly 0.
     */
    protected float mPositionOffset = 0f;
    /**
     * After any touch with two or more pointers, single-finger events are passed straight through
     * for this long, so the finger left down after a pinch is not read as a swipe.
     */
    private static final long touchDelayMs = 500L; // 500毫秒
    private long lastMultiTouchTime = 0L;
    /**
     * Number of list entries passed over in the current previous/next search; 0 means no search is
     * in progress.
     */
    private int skipCount = 0;
    /**
     * The stock that was current when the skip search began, restored if every entry in the list
     * gets skipped.
     */
    private Stock skipOrigin;

    @Override
    protected void onWellebexInitPage() {
        // The intent must carry a Stock under "stock_key"; every later step here dereferences
        // mStock.
        Intent intent = getIntent();
        mStock = (Stock) intent.getSerializableExtra("stock_key");
        HsConfiguration.getInstance().getRuntimeConfig().setCurrentStock(mStock);
        // Builds the newer code-info object from the stock's own fields when the caller did not
        // supply one.
        if (mStock.getmCodeInfoNew() == null) {
            StockInfoNew sin = new StockInfoNew();
            sin.setCode(mStock.getCode());
            sin.setStockTypeCode(Tool.getStockTypeCode(mStock));
            sin.setCodeType(mStock.getCodeType());
            sin.setStockName(mStock.getStockName());
            mStock.setmCodeInfoNew(sin);
        }
        if (intent.getBooleanExtra("isFromMyStock", false)) {
            fromMyStock = true;
        }

        fromSearch = intent.getBooleanExtra("isSearch", false);
        setStockView(mStock);
        // With no earlier option or future remembered there is nothing to pair with, so pairing
        // starts cleared.
        if (lastFutureStock == null && lastOptionStock == null) {
            isPaired = false;
        }

        if (!isPaired) {
            if (Tool.isOptionCodeType(mStock.getCodeType())) {//如果是期权
                // An option pairs with the earlier future when its code, ignoring case, contains
                // the future's code: an option coded "AB12-C-100" pairs with a future coded
                // "AB12".
                if (lastFutureStock != null) {//如果上一次跳转的是期货
                    //判断这个合约与之前跳转过来的期货是否对应
                    if (mStock.getCode().toUpperCase().contains(lastFutureStock.getCode().toUpperCase())) {
                        lastOptionStock = mStock;
                        isPaired = true;
                    } else {
                        lastOptionStock = null;
                        isPaired = false;
                    }
                } else {//之前从自选股或别的地方进入,调整的参数情况
                    lastOptionStock = mStock;
                    isPaired = false;
                }
            } else {
                if (lastOptionStock != null) {//如果上一次跳转的是期权
                    //判断这个合约与之前跳转过来的期权是否对应
                    if (lastOptionStock.getCode().toUpperCase().contains(mStock.getCode().toUpperCase())) {
                        lastFutureStock = mStock;
                        isPaired = true;
                    } else {
                        lastFutureStock = null;
                        isPaired = false;
                    }
                } else {//之前从自选股或别的地方进入
                    lastFutureStock = mStock;
                    isPaired = false;
                }
            }
        }
        // The fresh list is overwritten on the next line, so the field ends up referencing the
        // shared list itself.
        stockList = new ArrayList<>();
        stockList = HsConfiguration.getInstance().getActivityShareData().getStockList();
        pageInited = true;
        // Pinch gestures zoom only the intraday chart view; on any other current view they do
        // nothing.
        scaleHelper = new ScaleGestureDetectorHelper(this, new ScaleGestureDetectorHelper.ScaleCallback() {
            @Override
            public void onZoomIn() {
                if (currentQuoteBaseView instanceof StockFenshiView) {
                    ((StockFenshiView) currentQuoteBaseView).zoomIn();
                }
            }

            @Override
            public void onZoomOut() {
                if (currentQuoteBaseView instanceof StockFenshiView) {
                    ((StockFenshiView) currentQuoteBaseView).zoomOut();
                }
            }
        });
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev == null) {
            return super.dispatchTouchEvent(null);
        }
        // 多指直接记录时间并传递
        if (ev.getPointerCount() >= 2) {
            lastMultiTouchTime = System.currentTimeMillis();
            if (scaleHelper != null) {
                scaleHelper.onTouchEvent(ev);
            }
            return super.dispatchTouchEvent(ev);
        }

        // 多指之后的短时间内单指也直接传递
        if (System.currentTimeMillis() - lastMultiTouchTime < touchDelayMs) {
            return super.dispatchTouchEvent(ev);
        }

        // 单指滑动逻辑
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            // A cancelled gesture is measured the same way as a lifted finger, so it can also
            // switch stocks.
            case MotionEvent.ACTION_CANCEL:
                upY = ev.getY();
                // No stock switching when the screen was opened from search, while the F10 view is
                // shown, or without a shared list.
                if (fromSearch) {
                    return super.dispatchTouchEvent(ev);
                }
                if (currentQuoteBaseView instanceof F10View) {
                    return super.dispatchTouchEvent(ev);
                }
                if (stockList == null) {
                    return super.dispatchTouchEvent(ev);
                }
                if (stockList.size() > 1 && ev.getPointerCount() == 1) {
                    if (isInterceptTouch) {
                        return super.dispatchTouchEvent(ev);
                    }
                    if (mPositionOffset == 0) {
                        // Swipe down, switch to the previous stock
                        if ((upY - downY) > swipeThreshold) {
                            if (currentQuoteBaseView instanceof StockFenshiView) {
                                StockFenshiView stockFenshiView = (StockFenshiView) currentQuoteBaseView;
                                // While the chart is being interacted with or getIsShiZi is true,
                                // the event is consumed by returning true and never reaches the
                                // views, so the drag does not change stocks.
                                if (stockFenshiView.isInteracting() || stockFenshiView.getIsShiZi()) {
                                    return true; // Intercept event
                                }
                                // Any cursor position other than 0 is reset to -1 before
                                // switching, so the next stock's chart does not start with the old
                                // cursor.
                                if (stockFenshiView.getFenShiView().cursorIndex != 0) {
                                    stockFenshiView.getFenShiView().cursorIndex = -1;
                                }
                            } else if (currentQuoteBaseView instanceof StockKlineView) {
                                StockKlineView stockKlineView = (StockKlineView) currentQuoteBaseView;
                                if (stockKlineView.getIsShiZi()) {
                                    return true; // Intercept event
                                }
                            }
                            // The recorded positions are zeroed before switching so the same drag
                            // cannot be measured again.
                            clearSwipeY();
                            onPreviousButtonClicked();
                        } else if ((upY - downY) < -swipeThreshold) { // Swipe up, switch to the next stock
                            if (currentQuoteBaseView instanceof StockFenshiView) {
                                StockFenshiView stockFenshiView = (StockFenshiView) currentQuoteBaseView;
                                if (stockFenshiView.isInteracting() || stockFenshiView.getIsShiZi()) {
                                    return true; // Intercept event
                                }
                                if (stockFenshiView.getFenShiView().cursorIndex != 0) {
                                    stockFenshiView.getFenShiView().cursorIndex = -1;
                                }
                            } else if (currentQuoteBaseView instanceof StockKlineView) {
                                StockKlineView stockKlineView = (StockKlineView) currentQuoteBaseView;
                                if (stockKlineView.getIsShiZi()) {
                                    return true; // Intercept event
                                }
                            }
                            clearSwipeY();
                            onNextButtonClicked();
                        }
                    }
                }
                // After a switch the event still goes through normal dispatch.
                return super.dispatchTouchEvent(ev);
            default:
                return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * A null stock is ignored and the current one kept.
     */
    protected void setStockView(Stock stock) {
        if (stock != null) {
            this.mStock = stock;
            refreshTabKeys();
        }
    }

    private void refreshTabKeys() {
        tabKeys.clear();
        if (mStock != null && mStock.getCodeInfo() != null) {
            tabKeys.add("1-6-1");
            tabKeys.add("1-6-2");
            tabKeys.add("1-6-3");
        }
    }

    /**
     * Empty hook run from dataHandler when BDstock's quote arrives; a subclass can override it.
     */
    protected void getBDRealtiem() {

    }

    /**
     * 处理行情查询结果
     */
    private Handler dataHandler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 3002 carries the quote list asked for through requestQuoteToken.
                case 3002:
                    if (msg.obj != null) {
                        DataCenterMessage dataCenterMessage = (DataCenterMessage) msg.obj;
                        ArrayList<Stock> list = dataCenterMessage.getData(new ArrayList<Stock>());
                        if (list == null) {
                            return;
                        }
                        for (int i = 0; i < list.size(); i++) {
                            Stock cStock = list.get(i);
                            // A match on the current stock replaces it and ends the scan at once,
                            // so later entries in the list, including BDstock, are not looked at.
                            if (mStock.getCode() != null && mStock.getCode().equalsIgnoreCase(cStock.getCode())) {
                                mStock = cStock;
                                return;
                            } else {
                                if (BDstock != null && BDstock.getCode().equalsIgnoreCase(cStock.getCode())) {
                                    BDstock = cStock;
                                    // Once BDstock's quote arrives, BDstock and the current stock
                                    // are recorded as the future/option pair.
                                    lastFutureStock = BDstock;
                                    lastOptionStock = mStock;
                                    getBDRealtiem();
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 查询行情
     */
    public void requestQuoteToken(String stockCode) {
        // The reply is delivered to dataHandler; the last argument is passed as null.
        H5DataCenter.getInstance().queryStockList(stockCode, 0, dataHandler, null);
    }

    public ImageButton getRefreshBtn() {
        return refreshBtn;
    }

    public void clearSwipeY() {
        downY = 0f;
        upY = 0f;
    }

    /**
     * Returns true when the caller should search again from the skipped stock, now made current.
     * The first skip saves the starting stock; when the count reaches the list size every entry
     * has been tried, so the start is restored and false ends the search. With four stocks all
     * skipped, starting at A: B, C and D each return true, and the fourth call restores A and
     * returns false.
     */
    private boolean advanceSkip(Stock stock, int size) {
        if (skipCount == 0) {
            skipOrigin = mStock;
        }
        if (++skipCount >= size) {
            mStock = skipOrigin;
            skipCount = 0;
            return false;
        }
        mStock = stock;
        return true;
    }

    protected void onPreviousButtonClicked() {
        // Reads the shared list afresh rather than the field, so a changed shared list is used at
        // once.
        List<Stock> stockList = HsConfiguration.getInstance().getActivityShareData().getStockList();
        // If the current stock is not found by code, index stays 0 and the search starts from the
        // first entry.
        int index = 0;
        if (stockList != null) {
            if (mStock != null) {
                for (int i = 0; i < stockList.size(); i++) {
                    if (stockList.get(i).getCode().equals(mStock.getCode())) {
                        index = i;
                        break;
                    }
                }
            }
            if (stockList.size() > 0) {
                Stock stock;
                if (index == 0) {
                    stock = stockList.get(stockList.size() - 1);
                } else {
                    // Steps back one place with wrap-around: size 5, index 3 gives (3 + 5 - 1) % 5
                    // = 2.
                    stock = stockList.get((index + stockList.size() - 1) % stockList.size());
                }


                // Skipped entries become the current stock, and the search repeats from there. The
                // walk continues until a stock that is not skipped is reached, or until the whole
                // list has been tried, when the starting stock is restored.
                if (Tool.shouldSkipInDetail(stock.getStockTypeCode())) {
                    if (advanceSkip(stock, stockList.size())) {
                        onPreviousButtonClicked();
                    }
                    return;
                }
                // On the trade view, a stock restricted for trading is skipped too, unless its
                // type code is allowed for trading.
                if (this.currentQuoteBaseView instanceof QuoteTradeView) {
                    if (Tool.isRestrictedForTrade(stock.getCodeInfo())) {
                        if (!Tool.isTradeAllowedType(stock.getStockTypeCode())) {
                            if (advanceSkip(stock, stockList.size())) {
                                onPreviousButtonClicked();
                            }
                            return;
                        }
                    }
                }


                // The title shows mStock, which is the last skipped stock if any were passed over,
                // formatted as name(code).
                stockName.setText(Tool.formatText(mStock.getStockName())
                        + "(" + mStock.getCode() + ")");
                // The search ended on a usable stock, so the skip counter is reset before the
                // subclass switches to it.
                skipCount = 0;
                onPreviousButtonClicked(stock);
            }
        }
    }

    /**
     * Called with the stock to show once the backward search has found one.
     */
    protected abstract void onPreviousButtonClicked(Stock stock);

    protected void onNextButtonClicked() {
        List<Stock> stockList = HsConfiguration.getInstance().getActivityShareData().getStockList();
        // An unknown current stock leaves index 0, so "next" goes to the second entry, or back to
        // the only one in a list of one.
        int index = 0;
        if (stockList != null && mStock != null) {
            for (int i = 0; i < stockList.size(); i++) {
                if (stockList.get(i).getCode().equals(mStock.getCode())) {
                    index = i;
                    break;
                }
            }
        }
        if (stockList != null && stockList.size() > 0) {
            Stock stock;
            if (index == stockList.size() - 1) {
                stock = stockList.get(0);
            } else {
                // Steps forward one place; the last entry wraps to the first through the branch
                // above.
                stock = stockList.get((index + 1) % stockList.size());
            }


            // Same skip rules as the backward search, but the search repeats forward.
            if (Tool.shouldSkipInDetail(stock.getStockTypeCode())) {
                if (advanceSkip(stock, stockList.size())) {
                    onNextButtonClicked();
                }
                return;
            }
            if (this.currentQuoteBaseView instanceof QuoteTradeView) {
                if (Tool.isRestrictedForTrade(stock.getCodeInfo())) {
                    if (!Tool.isTradeAllowedType(stock.getStockTypeCode())) {
                        if (advanceSkip(stock, stockList.size())) {
                            onNextButtonClicked();
                        }
                        return;
                    }
                }
            }


            stockName.setText(Tool.formatText(mStock.getStockName())
                    + "(" + mStock.getCode() + ")");
            skipCount = 0;
            onNextButtonClicked(stock);
        }
    }

    /**
     * Called with the stock to show once the forward search has found one.
     */
    protected abstract void onNextButtonClicked(Stock stock);

    protected void registerGestureChangeActivity() {
        // The flag is static, so it turns F10 auto-scroll on for every F10View, not only this
        // screen's.
        F10View.autoScrollEnabled = true;
    }

    protected void unRegisterGestureChangeActivity() {
        // Turns the shared static auto-scroll flag off again for all F10 views.
        F10View.autoScrollEnabled = false;
    }

}
