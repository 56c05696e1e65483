/*
 * Runs the futures trading screen: a header, a title area, two order-entry panels (three-key and
 * traditional, one visible at a time) and a tabbed bottom area for holdings, withdrawable orders,
 * orders and deals. One FutureTradeMiddleListener instance is handed to both order panels, the
 * bottom view and the header, and routes their calls to each other and to FutureTradeNetPresenter.
 * When the presenter reports a received packet, its callback refreshes the title or the matching
 * bottom tab. Handler-driven runnables do bounded retries, periodic refreshes and polling, and
 * they skip network calls while the page is paused. EventBus events and the
 * onPageShow/onPageHide/logPageDestroy lifecycle restore, clear or tear down the shared state.
 */
package com.wellebex.trade.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.business.base.BaseView;
import com.wellebex.business.home.manager.UiManager;
import com.wellebex.business.hswidget.popwindow.GuidPopwindow;
import com.wellebex.business.hswidget.softkeyboard.MySoftKeyBoard;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.event.MacsReConnectedEvent;
import com.wellebex.common.model.FutureFanShouMessage;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Stock;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.common.utils.UserLogUtils;
import com.wellebex.trade.R;
import com.wellebex.trade.account.FutureSwitchSessionActivity;
import com.wellebex.trade.constant.TradeRunTimeValue;
import com.wellebex.trade.dialog.TipsDialog;
import com.wellebex.trade.gtja.GTTradeHeaderView;
import com.wellebex.trade.home.inter.FutureTradeMiddleListener;
import com.wellebex.trade.home.inter.RequestQueueListener;
import com.wellebex.trade.home.presenter.FutureTradeNetPresenter;
import com.wellebex.trade.home.view.FutureTradeBottomView;
import com.wellebex.trade.home.view.FutureTradeMiddleView;
import com.wellebex.trade.home.view.FutureTradeTitleView;
import com.wellebex.trade.home.view.TradeHeaderView;
import com.wellebex.trade.home.view.TraditionFutureTradeMiddleView;
import com.wellebex.trade.utils.TradeTools;
import com.wellebex.winner.skin_module.SkinManager;

import java.util.HashMap;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 期货交易界面
 */
public class FutureTradeView extends BaseView{
    /**
     * Log tag used when a deal-report event triggers a refresh.
     */
    private static final String cjhbTag = "CJHB";
    private FutureTradeTitleView titleView;
    private TraditionFutureTradeMiddleView traditionMiddleView;
    private FutureTradeMiddleView middleView;
    private FutureTradeBottomView bottomView;
    private TradeHeaderView headerView;
    private FutureTradeNetPresenter netPresenter;
    /**
     * Keyed by entrust number and filled by handleIntent; entries are removed by the
     * "remove_tradeview_message" event, everything is cleared on page hide, and the map is exposed
     * through getBackHandMessages.
     */
    private HashMap<String, FutureFanShouMessage> fanShouMessages = new HashMap<String, FutureFanShouMessage>();
    /**
     * Set on every hide and consumed by the non-full-refresh branch of onPageShow, so that branch
     * runs once per show.
     */
    private boolean needReload = true; // 本页面是否需要刷新
    private Stock selectedStock = null; // 当前选中的合约
    /**
     * Set by setArguments so that a stock passed in new arguments replaces the current selection
     * in onPageShow.
     */
    private boolean stockChanged = false;
    /**
     * Records whether the app was in the background at the last hide; onPageShow then takes the
     * lighter restart branch.
     */
    private boolean needFullRefresh = false;
    /**
     * True between onPageHide and onPageShow; the timers keep rescheduling in that time but skip
     * their network calls.
     */
    private boolean paused = false;
    private boolean isQuote = false;
    /**
     * Used to ignore a second onPageShow that comes within 500 ms of the last one.
     */
    private long lastResumeTime = 0;
    private GuidPopwindow guidPopwindow;
    private FutureTradeMiddleListener middleListener = new FutureTradeMiddleListener() {
        @Override
        public void onStockChanged() {
            bottomView.refreshChicangSelection();
        }

        @Override
        public void setNeedShowNameAdapter(boolean needShow) {
            // Writes a global flag that onPageShow and handleStock also reset to false.
            TradeRunTimeValue.tradeRunFlag = needShow;
        }

        @Override
        public boolean isNeedShowNameAdapter() {
            return TradeRunTimeValue.tradeRunFlag;
        }

        @Override
        public TradeQuery getHoldQuery() {
            return bottomView.getChicangQuery();
        }

        @Override
        public void updateRealtime(Realtime realtime) {
            bottomView.setRealtimeData(realtime);
        }

        @Override
        public void setStock(Stock stock) {
            selectedStock = stock;
        }

        @Override
        public void updateChicangContract(String business_amount, String hold_balance) {
            bottomView.updateChicangContract(business_amount, hold_balance);
        }

        @Override
        public void onRefresh() {
            netPresenter.refreshData();
        }

        @Override
        public void switchTradeStyle() {
            // Runtime key "trade_style" true means the traditional panel is shown; onPageShow
            // picks the panel from the same key.
            if(HsConfiguration.getInstance().getRuntimeConfig().getBoolean("trade_style")){
                //切传统交易
                middleView.setVisibility(View.GONE);
                traditionMiddleView.setVisibility(View.VISIBLE);
                traditionMiddleView.resetPaused();
            }else{
                //切三键交易
                middleView.setVisibility(View.VISIBLE);
                middleView.refreshStockAndPrice();
                traditionMiddleView.setVisibility(View.GONE);
            }
        }

        @Override
        public TraditionFutureTradeMiddleView getOrderView() {
            return traditionMiddleView;
        }

        @Override
        public FutureTradeMiddleView getMiddleView() {
            return middleView;
        }

        @Override
        public Stock getCurrentStock() {
            return middleView.getmStock();
        }

        @Override
        public void beforeForward() {
            // 重置底部持仓窗口，各委托，各成交窗口
            bottomView.refreshChicangList();
            // 重置三键页面
            middleView.clearPriceViews();
            //传统页面重置
            traditionMiddleView.postClearPrices();
        }

        @Override
        public boolean onHoldSelected(String code, String stockName, String price, String count,
                String hedgeType) {
            // A refused hold selection returns false before either panel is touched.
            boolean isAllow = isOrderAllowed(hedgeType);
            if (!isAllow) {
                Tool.showToast("\u8bf7\u5728\u4e09\u952e\u4e0b\u5355\u754c\u9762\u4ea4\u6613\u4fdd\u503c\u5355");
                return false;
            }

            TextView middleStockInput = middleView.getStockInputView();
            TextView traditionStockInput = traditionMiddleView.getStockInputView();
            // Contract codes containing TAS are synced between the panels, middle first. Example:
            // middle "X-TAS" and traditional "Y" gives traditional "X-TAS", which is then re-read
            // and copied back unchanged. If both contain TAS, the middle panel's code wins.
            if (middleStockInput != null && traditionStockInput != null) {
                //合约中包含TAS时两个下单界面的合约互相同步
                String middleStockCode = middleStockInput.getText().toString().trim();
                if(middleStockCode.toUpperCase().contains("TAS")){
                    traditionStockInput.setText(middleStockCode);
                }

                String traditionStockCode = traditionStockInput.getText().toString().trim();
                if(traditionStockCode.toUpperCase().contains("TAS")){
                    middleStockInput.setText(traditionStockCode);
                }
            }

            // The normalized code is applied to both panels so they show the same contract.
            code = Tool.normalizeContractCode(code);
            middleView.setChiCangClickFlag(true);
            middleView.setStockAndDirection(code, stockName, price, count, true);
            middleView.setHedgeType(hedgeType);

            traditionMiddleView.setStockInfo(code, stockName, price, count, true);

            return true;
        }

        @Override
        public boolean isOrderAllowed(String hedgeType) {
            // 传统下单界面不允许直接下保值单
            // 判断是否为保值单
            boolean direct = false;

            // Denies only when the traditional panel is the visible one and hedgeType is "1".
            // Example: traditional visible with hedgeType "1" gives false; with the three-key
            // panel visible the result is true for any hedgeType.
            if(middleView.getVisibility() == View.GONE && traditionMiddleView.getVisibility() == View.VISIBLE
                    && "1".equals(hedgeType)){
                direct = false;
            }else{
                direct = true;
            }
            return direct;
        }

        @Override
        public HashMap<String, FutureFanShouMessage> getBackHandMessages() {
            return fanShouMessages;
        }

        @Override
        public void updateMoneyChange(double sum) {
            titleView.setMoneyChange(sum);
        }

        @Override
        public void updateDingShiFuYing(String futureAssets) {
            titleView.setDingShiFuYing(futureAssets);
        }

        @Override
        public void updateChicangBsList(HashMap<String, HashSet<String>> hashSetHashMap) {
            middleView.setChicangBsList(hashSetHashMap);
            middleView.syncDirection();
        }

        @Override
        public void onTradeEvent(String key) {
            // The key is ignored; every trade event restarts the retry cycle with three attempts.
            FutureTradeView.this.scheduleRetry(3);
        }

        @Override
        public void refreshWithdraw() {
            bottomView.refreshWithdraw();
        }

        @Override
        public void onViewVisible() {
            // Called when a child view becomes visible, and resumes quote push on the traditional
            // panel.
            traditionMiddleView.resumeAutoPush();
        }
    };
    // 刷新频率
    private int refreshInterval = 10000;
    // 刷新次数
    private int retryCount = 3;
    // 定时刷新
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            // Countdown for scheduleRetry. With count 3, the runs at 10 s, 20 s and 30 s each
            // refresh, and a fourth run at 40 s finds zero and stops rescheduling.
            if (retryCount <= 0) {
                return;
            }
            retryCount--;
            // Rescheduling comes before the paused check, so the countdown keeps going while the
            // page is hidden.
            handler.postDelayed(this, refreshInterval);
            if (!paused) {
                netPresenter.refreshData();
            }
        }
    };
    /**
     * Period in milliseconds read from config; zero means no periodic refresh.
     */
    private long refreshPeriod = 0;
    // 定时刷新
    private Runnable periodicRefresh = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself every refreshPeriod with no limit, until the handler's callbacks
            // are removed in logPageDestroy.
            handler.postDelayed(this, refreshPeriod);
            if (!paused) {
                netPresenter.refreshData();
            }
        }
    };
    // 定时轮询
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // After its first delay, polling repeats every 30 s.
            handler.postDelayed(this, 30000L);
            if (!paused) {
                netPresenter.pollData();
            }
        }
    };

    /**
     * Shared by the retry, periodic and poll runnables, so one removeCallbacksAndMessages call
     * stops all three.
     */
    private Handler handler = new Handler();

    /**
     * initView must run before the extras are applied, because the extras write into the panels
     * and hide the header. initPresenter also starts the refresh timers.
     */
    public FutureTradeView(Context ctx, String charttype, Bundle extras) {
        super(ctx, charttype, extras);
        this.context = ctx;
        initView();
        initPresenter();
        if (extras != null) {
            Stock stock = (Stock) extras.getSerializable("stock_key");
            if (stock != null) {
                traditionMiddleView.setStockNameInput(stock);
                middleView.setStockNameInput(stock);
            }
            // A quote-launched page hides the header and, as the check below shows, never shows
            // the guide.
            isQuote = extras.getBoolean("is_quote", false);
            if (isQuote) {
                headerView.setVisibility(View.GONE);
            }
        }
        if (HsConfiguration.getInstance().getParamConfig().getBoolean("is_show_trade_guide") && !isQuote) {
            showTradeGuide();
        }
    }

    /**
     * Maps "withdraw", "entrust" and "deal" to bottom tabs 1, 2 and 3, matching the tab numbers
     * used by the packet callback. It removes the key so the value is used once; absent or unknown
     * values leave the tab as it is.
     */
    private void restoreTabIndex() {
        if (getArguments() != null) {
            String tabId = getArguments().getString("fu_trade_tab_index");
            if ("withdraw".equals(tabId)) {
                bottomView.setTabIndex(1);
            } else if ("entrust".equals(tabId)) {
                bottomView.setTabIndex(2);
            } else if ("deal".equals(tabId)) {
                bottomView.setTabIndex(3);
            }
            getArguments().remove("fu_trade_tab_index");
        }
    }

    /**
     * Inflates and skins the two guide pages, but builds the popup only the first time; showing it
     * is left to the callers via showCurrent.
     */
    public void showTradeGuide() {
        View guideMoneyView = LayoutInflater.from(context).inflate(R.layout.guide_trade_money, null);
        View guideHoldView = LayoutInflater.from(context).inflate(R.layout.guide_trade_hold, null);

        SkinManager.getInstance().applySkin(guideMoneyView);
        SkinManager.getInstance().applySkin(guideHoldView);

        View[] views = {guideMoneyView, guideHoldView};
        if (guidPopwindow == null) {
            guidPopwindow = new GuidPopwindow(views, (Activity) context, 2);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // Guarded because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.future_trade_view, null);

        // Config value "1" selects the GT-styled header; any other value uses the default header.
        if ("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style"))) {
            headerView = new GTTradeHeaderView(context);
        } else {
            headerView = new TradeHeaderView(context);
        }
        // Index 0 places the header before the inflated layout's own children.
        rootView.addView(headerView, 0);

        titleView = (FutureTradeTitleView) rootView.findViewById(R.id.title_view);
        middleView = (FutureTradeMiddleView) rootView.findViewById(R.id.middle_view);
        traditionMiddleView = (TraditionFutureTradeMiddleView) rootView.findViewById(R.id.tradition_middleview);
        bottomView = (FutureTradeBottomView) rootView.findViewById(R.id.bottom_view);

        // The same listener instance is shared, so each panel reaches the other and the bottom
        // view through it.
        middleView.setFutureTradeMiddleListener(middleListener);
        traditionMiddleView.setFutureTradeMiddleListener(middleListener);

        bottomView.setFutureTradeView(middleListener);

        //设置header view监听
        headerView.setListener(middleListener);

    }

    private void initPresenter() {
        if (netPresenter == null) {
            // The null guard makes repeated calls from onPageShow do nothing, so the timers are
            // started only once, together with the presenter.
            netPresenter = new FutureTradeNetPresenter(new RequestQueueListener() {
                @Override
                public boolean onPacketReceived(String packetName) {
                    // Packets map to bottom tabs as follows: holdings 0, withdrawable 1, orders 2,
                    // deals 3. The order packet refreshes both tab 2 and tab 1, since both come
                    // from order data.
                    switch (packetName) {
                        case "fund_query_packet":
                            // 资金
                            titleView.loadTradeQuery();
                            break;
                        case "hold_query_packet":
                            // 持仓
                            bottomView.refreshTab(0);
                            break;
                        case "entrust_query_packet":
                            // 当日委托
                            bottomView.refreshTab(2);
                            // 可撤委托
                            bottomView.refreshTab(1);
                            break;
                        case "deal_query_packet":
                            // 成交查询
                            bottomView.refreshTab(3);
                            break;
                        default:
                            break;
                    }
                    // Returns false for every packet name.
                    return false;
                }

                @Override
                public void onRefreshComplete() {
                    // A toast appears only for refreshes not marked automatic; the flag is then
                    // reset, so the next refresh counts as manual unless something such as
                    // onMacsReConnected sets it again.
                    TradeRunTimeValue.isRefreshing = false;
                    if (!TradeRunTimeValue.isAutoRefresh) {
                        TradeTools.showToastText("\u5237\u65b0\u6210\u529f");
                    }

                    TradeRunTimeValue.isAutoRefresh = false;
                    headerView.stopRefreshAnimation();
                }
            });
            startRefreshTimers();
        }
    }

    /**
     * Reapplies the theme to all five sub-views; onPageShow calls it on each show.
     */
    public void refreshViews() {
        headerView.applyTheme();
        titleView.applyTheme();
        middleView.updateTheme();
        traditionMiddleView.applyTheme();
        bottomView.refreshColors();
    }

    /**
     * 根据成交回报更新反手消息集合
     *
     * @param intent
     */
    @Override
    public void handleIntent(Intent intent) {
        // Builds a back-hand message from a deal-report intent; the entrust number is trimmed and
        // set only when it is not blank.
        FutureFanShouMessage fanShouMessage = new FutureFanShouMessage();
        fanShouMessage.setContract_code(intent.getStringExtra("code"));
        String entrust_no = intent.getStringExtra("entrust_no");
        if (!Tool.isTrimEmpty(entrust_no))
            fanShouMessage.setEntrust_no(entrust_no.trim());
        String amount = intent.getStringExtra("amount");
        // A blank amount becomes "0"; otherwise the formatted text must be an integer, or
        // Integer.parseInt throws NumberFormatException.
        amount = !Tool.isTrimEmpty(amount) ? Tool.formatNumber(
                intent.getStringExtra("amount")) : "0";
        fanShouMessage.setAmount(Integer.parseInt(amount));
        fanShouMessage.setEntrust_bs(intent.getStringExtra("entrust_bs"));
        fanShouMessage.setSystem_time(System.currentTimeMillis());
        // An empty map just takes the message. Otherwise a message with the same entrust number
        // has its amount added to the stored one. Example: stored amount 2 plus new amount 3 gives
        // 5, and the stored time and direction are kept.
        if (fanShouMessages.size() == 0) {
            fanShouMessages.put(fanShouMessage.getEntrust_no(), fanShouMessage);
        } else if (fanShouMessages.size() > 0) {
            FutureFanShouMessage existing = fanShouMessages.get(fanShouMessage.getEntrust_no());
            if (existing == null) {
                fanShouMessages.put(fanShouMessage.getEntrust_no(), fanShouMessage);
            } else {
                existing.setAmount(existing.getAmount() + fanShouMessage.getAmount());
                fanShouMessages.put(fanShouMessage.getEntrust_no(), existing);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAction(EventAction eventAction) {
        // Runs on the main thread, so the views can be touched directly; the action string picks
        // the branch.
        if ("event_cjhb_receiver".equals(eventAction.getAction())) {
            // 接受消息
            HsLog.debug(cjhbTag, "\u6210\u4ea4\u56de\u62a5\u5237\u65b0\u754c\u9762");
            // 刷新界面
            middleListener.onRefresh();
            // The deal report reloads holdings, then merges the intent into the back-hand
            // messages.
            bottomView.reloadChicang();
            Intent intent = (Intent) eventAction.getData();
            if (null != intent) {
                handleIntent(intent);
            }
        } else if ("remove_tradeview_message".equals(eventAction.getAction())) {
            // 关闭浮窗提示
            String off_entrust = (String) eventAction.getData();
            // Removes the message whose entrust number matches the closed floating tip.
            if (off_entrust != null)
                //从集合里删除该消息
                fanShouMessages.remove(off_entrust);
        } else if ("change_trade_account".equals(eventAction.getAction())) {
            // 用户切换交易账号
            if (netPresenter != null) {
                // Resets the presenter so data from the previous account is not reused.
                netPresenter.reset();
            }
        } else if ("trade_login_invalid".equals(eventAction.getAction())) {
            // 交易登录失效
            if (guidPopwindow != null) {
                // On login loss, the guide and the tips dialog are closed, both panels are reset,
                // holdings are reloaded and the selection is cleared.
                guidPopwindow.dismiss();
            }
            TipsDialog.getInstance().cancel();
            middleView.resetInput();
            //重置传统页面
            traditionMiddleView.postReset();
            bottomView.reloadChicang();
            selectedStock = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMacsReConnected(MacsReConnectedEvent event) {
        // Disconnect events, and events that arrive before the header exists, are ignored.
        if (!event.isConnected()) {
            return;
        }
        if (headerView == null) {
            return;
        }

        headerView.stopRefreshAnimation();
        // 标记为自动刷新
        TradeRunTimeValue.isAutoRefresh = true;
        headerView.refresh();
    }

    @Override
    public void onPageShow() {
        paused = false;
        // paused is cleared before this check. Example: shows at t=1000 and t=1300 ms; the second
        // one un-pauses the page and then returns.
        if (System.currentTimeMillis() - lastResumeTime < 500) {
            return;
        }
        // Recreates the presenter if it is missing; an existing one is left alone.
        initPresenter();
        lastResumeTime = System.currentTimeMillis();
        super.onPageShow();
        // Depending on config, the guide popup is shown, built first if needed, or any existing
        // one is dismissed.
        if (HsConfiguration.getInstance().getParamConfig().getBoolean("is_show_trade_guide") && !isQuote) {
            if (guidPopwindow != null && !guidPopwindow.isGuideShowing()) {
                guidPopwindow.showCurrent();
            } else {
                showTradeGuide();
                guidPopwindow.showCurrent();
            }
        } else {
            if (guidPopwindow != null) {
                guidPopwindow.dismiss();
            }
        }
        if (arguments != null) {
            Stock stock = (Stock) arguments.getSerializable("stock_key");
            // The argument stock is applied when nothing is selected yet, or when setArguments
            // flagged new arguments.
            if (stock != null && (selectedStock == null || stockChanged)) {
                stockChanged = false;
                selectedStock = stock;
                traditionMiddleView.setStockNameInput(stock);
                middleView.setStockNameInput(stock);
            }
        }
        // Requests data on every show, with no stock.
        netPresenter.requestData(null);

        // Picks the visible panel from "trade_style" and logs the matching page start.
        if(HsConfiguration.getInstance().getRuntimeConfig().getBoolean("trade_style")){
            traditionMiddleView.setVisibility(View.VISIBLE);
            middleView.setVisibility(View.GONE);
            UserLogUtils.getInstance().onPageStart("\u4f20\u7edf\u4e0b\u5355\u754c\u9762");

        }else{
            traditionMiddleView.setVisibility(View.GONE);
            middleView.setVisibility(View.VISIBLE);
            UserLogUtils.getInstance().onPageStart("\u4e09\u952e\u4e0b\u5355\u754c\u9762");
        }

        refreshViews();
        // One-shot flag: the margin monitor opens once and the flag is cleared.
        if (TradeRunTimeValue.showMarginMonitor) {
            openGuaranteeMonitor();
            TradeRunTimeValue.showMarginMonitor = false;
        }

        // Resets the global name-adapter flag and selects the dark soft keyboard for this page.
        TradeRunTimeValue.tradeRunFlag = false;
        MySoftKeyBoard.isDarkTheme = true;

        // After a return from the background, only the three-key panel is restarted and focused,
        // and the reload branch is skipped.
        if (needFullRefresh) {
            middleView.onVisible();
            middleView.restartAutoPush();
            //刷新底部界面
            bottomView.refreshChicangPrice();

            middleView.focusStockInput();


        } else {
            if (needReload) {
                needReload = false;
                super.onPageShow();
                // Without a current trade session, page "1-4" is opened and the method returns
                // before the bottom price refresh.
                if (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession() == null) {
                    UiManager.getInstance().openPage("1-4", null);
                    return;
                }

                // The account-switch flag is consumed once; it clears the prices and the
                // selection.
                if (FutureSwitchSessionActivity.isChangeAccount) {
                    middleView.clearPriceViews();
                    selectedStock = null;
                    FutureSwitchSessionActivity.isChangeAccount = false;
                }

                if (selectedStock != null) {
                    middleView.setStockNameInput(selectedStock);
                    if (traditionMiddleView != null) {
                        //传统下单页面也要设置下stockCode
                        traditionMiddleView.setStockNameInput(selectedStock);
                    }
                }

                //刷新中间界面
                middleView.onVisible();

                // Resumes quote push only for the panel that "trade_style" makes visible.
                if (HsConfiguration.getInstance().getRuntimeConfig().getBoolean("trade_style")) {
                    traditionMiddleView.resumeAutoPush();
                } else {
                    middleView.restartAutoPush();
                }
            }

            //刷新底部界面
            bottomView.refreshChicangPrice();
        }
    }

    @Override
    public void onPageHide() {
        // Pausing stops the timers' network calls without cancelling the timers themselves.
        paused = true;
        if (guidPopwindow != null) {
            // The guide is dismissed 200 ms later through a separate Handler, not the shared one.
            new Handler().postDelayed(this::dismissGuide, 200);
        }
        // Decides whether the next show takes the lighter full-refresh branch.
        needFullRefresh = Tool.isAppInBackground(context);
        needReload = true;

        //暂停行情推送
        middleView.stopAutoPush();
        //暂停传统页面行情推送
        traditionMiddleView.pauseAutoPush();


        // Hides keyboards and clears prices on both panels, then resets the bottom lists and
        // holding selection.
        middleView.hideSoftKeyboards();
        //清空 中间界面一些数据显示
        middleView.clearPriceViews();
        //清空传统页面
        traditionMiddleView.postClearPrices();

        resetBottomView();

        bottomView.refreshChicangSelection();

        // Back-hand messages are dropped on every hide.
        fanShouMessages.clear();
        TradeRunTimeValue.tradeViewHidden = true;
        headerView.stopRefreshAnimation();
    }

    /**
     * Only scheduled by onPageHide when the popup exists.
     */
    private void dismissGuide() {
        guidPopwindow.dismiss();
    }

    private void resetBottomView() {
        bottomView.refreshChicangList();
    }

    @Override
    public void onRefresh() {
        // Clears both panels' inputs only when both panels exist.
        if (middleView != null && traditionMiddleView != null) {
            middleView.clearStockInput();
            traditionMiddleView.postReset();
        }
    }

    @Override
    public void handleStock(Stock stock) {
        // A null stock is ignored; otherwise it becomes the selection and fills both panels.
        if (stock != null) {
            TradeRunTimeValue.tradeRunFlag = false;
            middleView.hideSoftKeyboards();
            selectedStock = stock;
            traditionMiddleView.setStockNameInput(stock);
            middleView.setStockNameInput(stock);
        }
    }

    /**
     * 清除当前选中的合约
     */
    public void clearStock() {
        // Clears the selection only on the three-key panel; the traditional panel's input is left
        // unchanged.
        middleView.clearStockInput();
        selectedStock = null;
        middleView.setstock(null);
    }

    @Override
    public void logPageDestroy() {
        // Unregisters from EventBus, cancels every runnable on the shared handler, then destroys
        // the presenter and the sub-views.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        handler.removeCallbacksAndMessages(null);

        netPresenter.destroy();

        middleView.destroy();

        traditionMiddleView.destroy();

        bottomView.clearChicang();
    }

    /**
     * 跳转保证金监控中心
     */
    public void openGuaranteeMonitor() {
        // Opens target "2-47" with a title and from_flag "trade_login".
        Intent intent = new Intent();
        intent.putExtra("title", "\u4e2d\u56fd\u671f\u8d27\u4fdd\u8bc1\u91d1\u76d1\u63a7\u4e2d\u5fc3");
        intent.putExtra("from_flag", "trade_login");
        ForwardUtils.forward(context, "2-47", intent);
    }

    @Override
    public void onMessage(String key) {
        // Only the "update_trade_hold" key is handled; it triggers a header refresh.
        if ("update_trade_hold".equals(key)) {
            headerView.refresh();
        }
    }

    /**
     * 定时刷新
     */
    private synchronized void scheduleRetry(int count) {
        // Active only when "need_trade_entrust_refresh" is on. Removing the pending run restarts
        // the cycle rather than stacking it. Example: trade events at 0 s and 5 s give retries
        // from 15 s.
        if (HsConfiguration.getInstance().getParamConfig().getBoolean("need_trade_entrust_refresh")) {
            retryCount = count;

            handler.removeCallbacks(retryRunnable);
            handler.postDelayed(retryRunnable, refreshInterval);
        }
    }

    private void startRefreshTimers() {
        // Example: a period of 5000 gives a refresh at 5 s and then every 5 s, with the first poll
        // at 15 s. A period of 0 gives no periodic refresh and the first poll at 30 s.
        refreshPeriod = HsConfiguration.getInstance().getParamConfig().getInt("trade_page_refresh_time");
        if (refreshPeriod != 0) {
            handler.postDelayed(periodicRefresh, refreshPeriod);
            schedulePoll(refreshPeriod + 10000);
        } else {
            schedulePoll(30000);
        }
    }

    private void schedulePoll(long delay) {
        // Polling starts only when "is_trade_refresh_time" is on.
        if (HsConfiguration.getInstance().getParamConfig().getBoolean("is_trade_refresh_time")) {
            handler.postDelayed(pollRunnable, delay);
        }
    }

    @Override
    public void setArguments(Bundle arguments) {
        super.setArguments(arguments);
        // Flags new arguments so that onPageShow applies their stock over an existing selection.
        stockChanged = true;
    }
}
