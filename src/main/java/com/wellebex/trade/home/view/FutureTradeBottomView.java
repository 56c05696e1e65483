/*
 * Hosts the four bottom pages of the trade screen (holdings, pending, entrust, deal) under a tab
 * strip and keeps one page at a time in the container. A tab click swaps the page, moves the
 * indicator and logs the tab. It then posts setCurrentTab, which records the shared current-tab
 * value and lets refreshData load that page from the current session's cached queries.
 * setFutureTradeView must be called before the holdings callbacks fire, because they use
 * middleListener without a null check. Only the two- and three-argument constructors run init.
 */
package com.wellebex.trade.home.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Session;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.UserLogUtils;
import com.wellebex.trade.R;
import com.wellebex.trade.bank.view.FuturesBankTradeView;
import com.wellebex.trade.constant.TradeRunTimeValue;
import com.wellebex.trade.home.inter.FutureTradeMiddleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 持仓/挂单/委托/成交
 */
public class FutureTradeBottomView extends LinearLayout {


    View rootView;
    private FuturesBankTradeView tabView;
    private ArrayList<View> pages;
    private ArrayList<String> titles;
    private FutureChicangView chicangView;
    private FutureWithdrawView withdrawView;
    private FutureTradeEntrustView entrustView;
    private FutureTradeDealView dealView;
    private FutureTradeMiddleListener middleListener;
    private LinearLayout container;
    /**
     * The first holdings refresh clears this flag without calling requestHoldData. Later refreshes
     * that switch tabs do request fresh hold data.
     */
    private boolean firstLoad = true;

    public FutureTradeBottomView(Context context) {
        super(context);
    }

    public FutureTradeBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FutureTradeBottomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Posting through this handler pushes the tab refresh to after the current click handling
     * returns.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private void init() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.future_trade_bottom_view_new, this);
        container = (LinearLayout) findViewById(R.id.bottom_container);
        tabView = ((FuturesBankTradeView) findViewById(R.id.future_trade_bottom_tab));
        pages = new ArrayList<>();
        titles = new ArrayList<>();
        // One entry per tab, in title order. A value of 0 means that tab has no image.
        List<Integer> images = new ArrayList<>();
        titles.add("持仓");
        titles.add("挂单");
        titles.add("委托");
        titles.add("成交");

        images.add(0);
        images.add(R.drawable.trade_tips_img);
        images.add(0);
        images.add(0);
        tabView.setTitles(titles);
        tabView.setImages(images);
        tabView.setTextSize(getResources().getDimension(R.dimen.textsize_18));
        tabView.setupTabs(0);
        chicangView = new FutureChicangView(getContext());
        pages.add(chicangView);

        withdrawView = new FutureWithdrawView(getContext());
        pages.add(withdrawView);

        entrustView = new FutureTradeEntrustView(getContext());
        pages.add(entrustView);

        dealView = new FutureTradeDealView(getContext());
        pages.add(dealView);

        // Added here, then cleared below so that only page 0 remains. The page objects stay in
        // pages and are re-added on each tab switch.
        container.addView(chicangView);
        container.addView(withdrawView);
        container.addView(entrustView);
        container.addView(dealView);
        tabView.setTitleClickListener(this::onTabClicked);
        // The pending tab's badge stays hidden until refreshData finds at least one pending row.
        tabView.setTabBadgeVisibility(1, GONE);
        // When the holdings query changes, the middle view re-requests its entrust price and a
        // visible order view restores its direction. When hold data loads, the middle view reloads
        // its stock.
        chicangView.setCallBack(new FutureChicangView.CallBackChiCang() {
            @Override
            public void onQueryChanged() {
                if (middleListener.getMiddleView() != null) {
                    middleListener.getMiddleView().requestEntrustPrice();
                }
                if (middleListener.getOrderView() != null && middleListener.getOrderView().getVisibility() == View.VISIBLE) {
                    middleListener.getOrderView().restoreDirection();
                }
            }

            @Override
            public void onHoldDataLoaded() {
                if (middleListener.getMiddleView() != null) {
                    middleListener.getMiddleView().reloadStock();
                }
            }
        });
        // The container holds only the page being shown, and index 0 matches setupTabs(0).
        container.removeAllViews();
        container.addView(pages.get(0));
        tabView.updateIndicator(0, 0.0F);
        refreshColors();
    }

    /**
     * i must be 0 to 3, matching the four pages. pages.get is not range-checked.
     */
    private void onTabClicked(int i) {
        if (i == 0) {
            UserLogUtils.getInstance().logEvent("持仓");
        } else if (i == 1) {
            UserLogUtils.getInstance().logEvent("挂单");
        } else if (i == 2) {
            UserLogUtils.getInstance().logEvent("委托");
        } else if (i == 3) {
            UserLogUtils.getInstance().logEvent("成交");
        }
        container.removeAllViews();
        container.addView(pages.get(i));
        tabView.updateIndicator(i, 0.0F);
        handler.post(() -> setCurrentTab(i));
    }


    private void setCurrentTab(int index) {
        // TradeRunTimeValue.currentBottomTab is static state shared outside this view, and it is
        // set before the data load.
        TradeRunTimeValue.currentBottomTab = index;
        refreshData(index, true);
    }

    public void setTabIndex(int index) {
        this.tabView.setTabIndex(index);
    }

    public void refreshColors() {
        container.setBackgroundColor(ColorUtils.getBottomBackgroundColor());
        findViewById(R.id.future_trade_bottom_tab).setBackgroundColor(ColorUtils.getBottomBackgroundColor());
        chicangView.applySkin();
        withdrawView.applyTheme();
        entrustView.applyColors();
        dealView.applyColors();
    }

    /**
     * The same listener is also handed to the holdings and pending pages.
     */
    public void setFutureTradeView(FutureTradeMiddleListener futureTradeView) {
        this.middleListener = futureTradeView;
        chicangView.setTradeView(futureTradeView);
        withdrawView.setFv(futureTradeView);
    }

    /**
     * 交易界面底部数据加载
     *
     * @param index 页签序号
     * @param anim  是否为切换操作
     */
    public void refreshData(int index, boolean anim) {
        // This is called before the session check; it is skipped while no middle view is set. It is
        // notified even when there is no session and nothing else happens.
        if (middleListener != null && middleListener.getMiddleView() != null) {
            middleListener.getMiddleView().onVisibleNoop();
        }
        // Nothing loads without a current trade session.
        Session session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
        if (session == null) {
            return;
        }
        if (index == 0) {
            // Records which holdings row was expanded and its contract_code, so that a non-switch
            // refresh can reopen that row.
            int expandedPosition = -1;
            boolean expand = false;
            String lastCode = null;
            if (chicangView.holdAdapter != null) {
                expandedPosition = chicangView.expandedPosition;
                expand = chicangView.holdAdapter.expanded;
                Object item = chicangView.holdAdapter.getItem(expandedPosition);
                if (item instanceof TablePacket) {
                    TablePacket currentTable = (TablePacket) item;
                    lastCode = currentTable.getInfoByParam("contract_code");
                }
            }
            // 更新持仓
            chicangView.collapseActiveRow();
            // A valid position is negated, so 3 becomes -3, while -1 stays -1.
            chicangView.expandedPosition = chicangView.expandedPosition == -1 ? -1 : -chicangView.expandedPosition;
            chicangView.rowExpanded = false;
            // Every tab's cached query is keyed by the fund account joined with the account type.
            TradeQuery holdQuery = session.getHoldQuery(session.getFundAccount() + session.getAccountType());
            if (holdQuery != null) {
                chicangView.setChicangData(holdQuery);
            }
            if (!firstLoad && anim) {
                chicangView.requestHoldData();
            } else {
                firstLoad = false;
            }
            // Only on a non-switch refresh: if the remembered row was expanded and the row at the
            // same position still has the same contract_code, the click handler is replayed on a
            // freshly built row view to expand it again.
            if (!anim && chicangView.holdAdapter != null) {
                if (lastCode != null && -1 != expandedPosition) {
                    Object item = chicangView.holdAdapter.getItem(expandedPosition);
                    if (item instanceof TablePacket) {
                        TablePacket currentTable = (TablePacket) item;
                        if (expand && lastCode.equals(currentTable.getInfoByParam("contract_code"))) {
                            chicangView.onHoldItemClick(chicangView.holdAdapter.getView(expandedPosition, null, null), expandedPosition, false);
                        }
                    }
                }
            }
        } else if (index == 1) { // 挂单
            TradeQuery query = session.getWithdrawQuery(session.getFundAccount() + session.getAccountType());
            if (query != null) {
                withdrawView.setWithdrawData(query);
                // The badge shows only for at least one pending row, and a missing query hides it
                // as well.
                if (query.getRowCount() > 0) {
                    tabView.setTabBadgeVisibility(index, VISIBLE);
                } else {
                    tabView.setTabBadgeVisibility(index, GONE);
                }
            } else {
                tabView.setTabBadgeVisibility(index, GONE);
            }
        } else if (index == 2) { // 委托明细
            TradeQuery query = session.getEntrustQuery(session.getFundAccount() + session.getAccountType());
            if (query != null) {
                entrustView.setTradeEntrustData(query);
            }
        } else if (index == 3) { // 成交
            TradeQuery query = session.getDealQuery(session.getFundAccount() + session.getAccountType());
            if (query != null) {
                dealView.setTradeDealData(query);
            }
        }
    }

    /**
     * A refresh without switching tabs: no hold request is made, and the expanded holdings row may
     * be restored.
     */
    public void refreshTab(int index) {
        refreshData(index, false);
    }

    /**
     * These methods forward to the holdings or pending page, whose method names differ from the
     * ones here. For example, reloadChicang stops auto push and refreshChicangPrice starts it.
     */
    public void refreshChicangSelection() {
        chicangView.collapseActiveRow();
    }

    public void reloadChicang() {
        chicangView.stopAutoPush();
    }

    public void updateChicangContract(String cur, String other) {
        chicangView.setPrices(cur, other);
    }

    public TradeQuery getChicangQuery() {
        return chicangView.getLastQuery();
    }

    public void setRealtimeData(Realtime realtime) {
        chicangView.setRealTimeData(realtime);
    }

    public void refreshChicangPrice() {
        chicangView.startAutoPush();
    }

    public void refreshChicangList() {
        chicangView.collapseSelectedRow();
    }

    public void refreshWithdraw() {
        withdrawView.clearSelection();
    }

    public void clearChicang() {
        chicangView.releaseHandlers();
    }
}
