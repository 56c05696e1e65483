/*
 * Shows the watch-list instruments of one selected group as a live quote list, under a sliding tab
 * bar of groups. Each reload runs loadMyStocks, which rebuilds quoteModels from the stored group,
 * and then sends a quote query. The reply reaches dataHandler, which copies prices into the
 * matching rows and hands the list to the view. Tab selection, EventBus actions and initViews all
 * lead to onStart after changing currentGroupName or a refresh flag. initViews registers the list
 * for push updates and applies pending changes; initListeners undoes that and pauses the list.
 */
package com.wellebex.quote.page;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.model.DataCenterMessage;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.MyStockTool;
import com.wellebex.common.utils.Tool;
import com.wellebex.common.utils.autopush.AutoPushUtil;
import com.wellebex.quote.R;
import com.wellebex.quote.base.HomeQuoteBaseView;
import com.wellebex.quote.model.QuoteListModel;
import com.wellebex.quote.utils.QuoteTools;
import com.wellebex.quote.view.QuoteListView;
import com.wellebex.widget.listener.OnTabSelectListener;
import com.wellebex.widget.sliding.SlidingTabLayout;
import com.wellebex.winner.skin_module.SkinManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 自选股页面
 */

public class MyStockPage extends HomeQuoteBaseView implements View.OnClickListener, OnTabSelectListener {

    private Context context;
    /**
     * Name of the group whose stocks are loaded. It starts at the default group and is replaced by
     * tab selection or group events before each reload.
     */
    public String currentGroupName = "我的自选";
    private boolean isDayTheme;
    /**
     * Set when an event reports changed data for the current group. initViews consumes it by
     * reloading and then clearing it.
     */
    private boolean needsRefresh = false;
    private SlidingTabLayout tabLayout;
    private ImageView addGroupButton;
    private QuoteListView quoteListView;
    /**
     * Rows shown in the list. loadMyStocks rebuilds it, and dataHandler updates and may remove
     * entries in place, so the query and the reply both work on this one list.
     */
    private List<QuoteListModel> quoteModels = new ArrayList<QuoteListModel>();

    public MyStockPage(Context context) {
        super(context);
        this.context = context;
        // Must be computed before initView, which picks the tab drawables from it.
        isDayTheme = SkinManager.getInstance().getCurrentSkinName().equals("day");
        initView();
    }

    public void initView() {
        inflate(context, R.layout.new_mystock_layout, this);
        // Subscribes this page so onEventAction receives group, data and skin events.
        EventBus.getDefault().register(this);
        tabLayout = findViewById(R.id.my_stock_tab);
        addGroupButton = findViewById(R.id.mystock_add_new_group_btn);
        quoteListView = findViewById(R.id.quote_list);
        quoteListView.setFrom("my_stock_page");
        quoteListView.setCurrentMarkent(currentGroupName);
        quoteListView.setParentPage(this);

        // Tabs come from QuoteTools.buildSlidingModels. onTabSelect and the group-update event
        // rebuild the same list to map a tab position to a group name, so both must see the same
        // order.
        tabLayout.setView(QuoteTools.buildSlidingModels(isDayTheme));
        // With app_theme_style "1", the current tab uses the alternate selected drawables and the
        // add-group button gets its blue icon. Otherwise only the plain selected drawable changes,
        // by day or night skin.
        if ("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style"))) {
            if (isDayTheme) {
                tabLayout.getmCurrentView().setBackgroundResource(R.drawable.bg_quote_selected_day_gt);
            } else {
                tabLayout.getmCurrentView().setBackgroundResource(R.drawable.bg_quote_pankou_slected_night_gt);
            }
            addGroupButton.setImageDrawable(getResources().getDrawable(R.drawable.addmystock_blue));
        } else {
            if (isDayTheme) {
                tabLayout.getmCurrentView().setBackgroundResource(R.drawable.bg_quote_pankou_select_day);
            } else {
                tabLayout.getmCurrentView().setBackgroundResource(R.drawable.bg_quote_pankou_select_night);
            }
        }

        tabLayout.setOnTabSelectListener(this);
        addGroupButton.setOnClickListener(this);
        updateTabColors();

        // Loads and queries the default group right away, so data is requested before the page is
        // first shown.
        onStart();
    }

    @Override
    public void initViews() {
        // Reloads when an event flagged the current group, or when neither active nor pending is
        // set. dataHandler sets pending on each handled reply.
        if (needsRefresh || (!active && !pending)) {
            onStart();
            needsRefresh = false;
        }
        // active is cleared after the check, whatever its value was.
        active = false;
        // Push updates reach the list only between this call and initListeners.
        AutoPushUtil.registerListener(quoteListView);
        quoteListView.applyPendingUpdate();
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void initListeners() {
        // Undoes initViews: stops push updates to the list, closes any popup and pauses the list.
        AutoPushUtil.unregisterListener(quoteListView);
        quoteListView.dismissPopup();
        quoteListView.onPause();
    }

    private void loadMyStocks() {
        // 读取当前分组的自选股
        ArrayList<StockInfoNew> stockInfos = MyStockTool.getMyStocks(currentGroupName);

        // quoteModels is cleared before the null check, so a group with no stored list ends up
        // with no rows.
        quoteModels.clear();
        if (stockInfos == null) {
            return;
        }
        for (int i = 0; i < stockInfos.size(); i++) {
            StockInfoNew stockInfoNew = stockInfos.get(i);
            // Entries without a code or a type code are skipped, because dataHandler matches
            // replies by both.
            if (!Tool.isEmpty(stockInfos.get(i).getCode())
                    && !Tool.isEmpty(stockInfos.get(i).getStockTypeCode())) {
                CodeInfo codeinfo = new CodeInfo(stockInfos.get(i).getCode(), stockInfos.get(i).getCodeType());
                Stock stock = new Stock(stockInfoNew);
                stock.setCodeInfo(codeinfo);
                stockInfoNew.setStockTypeCode(stockInfos.get(i).getStockTypeCode());
                stock.setmCodeInfoNew(stockInfoNew);
                QuoteListModel quoteListModel = new QuoteListModel();
                quoteListModel.stock = stock;
                quoteModels.add(quoteListModel);
            }
        }
    }

    /**
     * 查询自选股的行情
     */
    @Override
    public void onStart() {
        loadMyStocks();
        ArrayList<Stock> stockList = new ArrayList<Stock>();
        for (int i = 0; i < quoteModels.size(); i++) {
            stockList.add(quoteModels.get(i).stock);
        }
        // The query is sent even when the group has no rows; the reply goes to dataHandler.
        H5DataCenter.getInstance().queryStockQuotes(
                stockList, dataHandler, "");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAction(EventAction eventAction) {
        // When the set of groups changed, the tabs are rebuilt, the first tab is selected and
        // scrolled into view, and its group becomes current and is reloaded.
        if (eventAction.getAction() == "update_my_stock_group") {
            tabLayout.setView(QuoteTools.buildSlidingModels(isDayTheme));
            tabLayout.setCurrentTab(0);
            tabLayout.scrollTo(0, 0);
            currentGroupName = QuoteTools.buildSlidingModels(isDayTheme).get(0).getName();
            quoteListView.showMarket(currentGroupName);
            onStart();
        } else if (eventAction.getAction() == "update_my_stock_date") {
            // The event data is a group name. Only a match with the current group sets
            // needsRefresh, which defers the reload to the next initViews.
            String currentGroupNameForeGround = (String) eventAction.getData();
            if (currentGroupNameForeGround.equals(currentGroupName)) {
                needsRefresh = true;
            }
        } else if ((eventAction.getAction()) == "update_current_stock_group") {
            // Switches to the group named in the event data and reloads it, without changing the
            // selected tab.
            currentGroupName = (String) eventAction.getData();
            quoteListView.setCurrentMarkent(currentGroupName);
            onStart();
        } else if (eventAction.getAction() == "update_my_stock_date_now") {
            // Reloads the current group immediately, unlike the deferred needsRefresh path.
            onStart();
        } else if ("change_skin".equals(eventAction.getAction())) {
            // updateTabColors reads the skin directly rather than isDayTheme, so its place before
            // the isDayTheme update does not change its result.
            updateTabColors();
            isDayTheme = SkinManager.getInstance().getCurrentSkinName().equals("day");
            // Both theme styles set the same unselected drawables for the skin; only the current
            // tab's selected drawable depends on the style.
            if ("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style"))) {
                if (isDayTheme) {
                    tabLayout.setUnselectedBackground(R.drawable.bg_quote_pankou_unselect_day);
                    tabLayout.getmCurrentView().setBackgroundResource(R.drawable.bg_quote_selected_day_gt);
                } else {
                    tabLayout.setUnselectedBackground(R.drawable.bg_quote_pankou_unselect_night);
                    tabLayout.getmCurrentView().setBackgroundResource(R.drawable.bg_quote_pankou_slected_night_gt);
                }
            } else {
                if (isDayTheme) {
                    tabLayout.setUnselectedBackground(R.drawable.bg_quote_pankou_unselect_day);
                    tabLayout.getmCurrentView().setBackgroundResource(R.drawable.bg_quote_pankou_select_day);
                } else {
                    tabLayout.setUnselectedBackground(R.drawable.bg_quote_pankou_unselect_night);
                    tabLayout.getmCurrentView().setBackgroundResource(R.drawable.bg_quote_pankou_select_night);
                }
            }
        } else if ("main_drawer_event".equals(eventAction.getAction())) {

        } else if ("main_drawer_click_event".equals(eventAction.getAction())) {

        }
    }

    /**
     * Unselected text color follows the current skin. Selected text and indicator color follow
     * app_theme_style, using the _3491f6 color resource for "1" and a fixed ARGB value otherwise.
     */
    public void updateTabColors() {
        if (SkinManager.getInstance().getCurrentSkinName().equals("day")) {
            tabLayout.setTextUnselectColor(0xFF333333);
        } else {
            tabLayout.setTextUnselectColor(0xFFD9D9D9);
        }
        if ("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style"))) {
            tabLayout.setTextSelectColor(getResources().getColor(R.color._3491f6));
            tabLayout.setIndicatorColor(getResources().getColor(R.color._3491f6));
        } else {
            tabLayout.setTextSelectColor(0xFFEB3349);
            tabLayout.setIndicatorColor(0xFFEB3349);
        }
    }

    public Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ArrayList<Realtime> realtimeList;
            // Only message code 3001 is handled, and pending is set before the rows are filled.
            if (msg.what == 3001) {
                pending = true;
                realtimeList = new ArrayList<Realtime>();
                realtimeList = ((DataCenterMessage) msg.obj)
                        .getData(realtimeList);
                if (msg.what == 3001) {
                    if (realtimeList.size() > 0) {
                        for (int j = 0; j < realtimeList.size(); j++) {
                            Realtime realtime = null;
                            Stock stock = null;
                            // Every reply row is checked against every model. A model matches when
                            // the codes are equal and the reply's type code starts with the
                            // model's; for example, a stored type code "X" matches a reply type
                            // code "XY".
                            for (int index = 0; index < quoteModels.size(); index++) {
                                realtime = realtimeList.get(j);
                                stock = realtime.getStock();
                                Stock realTimeStock = quoteModels.get(index).stock;
                                if (realTimeStock.getmCodeInfoNew().getCode().equals(stock.getCode())
                                        && (stock.getStockTypeCode().startsWith(realTimeStock.getStockTypeCode())
                                        || realTimeStock.getStockTypeCode().equals(stock.getStockTypeCode()))) {
                                    if ("--".equals(stock.getStockName())
                                            || Tool.isEmpty(stock.getStockName())) {
                                        // A matching row whose reply name is "--" or empty is
                                        // removed from quoteModels. Decrementing index keeps the
                                        // loop from skipping the element that shifts into the
                                        // removed slot.
                                        quoteModels.remove(index);
                                        --index;
                                        continue;
                                    }
                                    String stockName = stock.getStockName();
                                    if (TextUtils.isEmpty(stockName)) {
                                        stockName = stock.getCode();
                                    }
                                    realTimeStock.setStockName(stockName);
                                    realTimeStock.getmCodeInfoNew().setStockName(stockName);
                                    float newPrice = (float) realtime.getNewPrice();
                                    realTimeStock.setNewPrice(newPrice);
                                    realTimeStock.setPrevClosePrice((float) realtime.getPrevClosePrice());
                                    realTimeStock.setPrevSettlementPrice((float) realtime.getPrevSettlementPrice());
                                    // Clears any earlier anyPersent value on each update.
                                    realTimeStock.setAnyPersent(null);
                                    String chiCangStr = String.valueOf(realtime.getChiCang());
                                    // Open interest is stored only when its string form passes
                                    // Tool.isNumber.
                                    if (Tool.isNumber(chiCangStr)) {
                                        realTimeStock.setChiCang(realtime.getChiCang());
                                    }
                                    realTimeStock.setRiZeng(String.valueOf(realtime.getRiZeng()));
                                    realTimeStock.setAmount(String.valueOf(realtime.getTotalVolume()));
                                    int yesChiChangLiang = (int) realtime.getZuoChiCangLiang();
                                    realTimeStock.setZuoChiCangLiang(yesChiChangLiang);
                                    realTimeStock.setM_highLimmitPirce(realtime.getUpLimitPrice());
                                    realTimeStock.setM_Zhangdie(realtime.getPriceChange());
                                    realTimeStock.setZhangdieFu(realtime.getPriceChangePercent());
                                    realTimeStock.setM_LowLimmitPirce(realtime.getDownLimitPrice());
                                    // For type codes where Tool.usesVolumeAsChiCang holds, open
                                    // interest is overwritten with total volume, after the earlier
                                    // open-interest step.
                                    if (Tool.usesVolumeAsChiCang(realTimeStock.getmCodeInfoNew().getStockTypeCode())) {
                                        realTimeStock.setChiCang((float) realtime.getTotalVolume());
                                    }
                                }
                            }
                        }
                        // The whole list is handed to the view, including rows with no reply,
                        // which keep their earlier values.
                        quoteListView.setData(quoteModels);
                    } else {
                        // An empty reply clears the view by passing null instead of the model
                        // list.
                        quoteListView.setData(null);
                    }
                }
            }

        }
    };

    @Override
    public void onTabSelect(int position, View tabView) {
        // Maps the tab position to a group name through a freshly built model list and reloads. It
        // then marks the tab with the selected drawable for the current theme style and skin.
        currentGroupName = QuoteTools.buildSlidingModels(isDayTheme).get(position).getName();
        onStart();
        if ("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style"))) {
            if (isDayTheme) {
                tabView.setBackgroundResource(R.drawable.bg_quote_selected_day_gt);
            } else {
                tabView.setBackgroundResource(R.drawable.bg_quote_pankou_slected_night_gt);
            }
        } else {
            if (isDayTheme) {
                tabView.setBackgroundResource(R.drawable.bg_quote_pankou_select_day);
            } else {
                tabView.setBackgroundResource(R.drawable.bg_quote_pankou_select_night);
            }
        }
    }

    @Override
    public void onTabReselect(int position, View tabView) {
        // Applies the unselected drawable for the skin; both theme-style branches pick the same
        // drawables.
        if ("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style"))) {
            if (isDayTheme) {
                tabView.setBackgroundResource(R.drawable.bg_quote_pankou_unselect_day);
            } else {
                tabView.setBackgroundResource(R.drawable.bg_quote_pankou_unselect_night);
            }
        } else {
            if (isDayTheme) {
                tabView.setBackgroundResource(R.drawable.bg_quote_pankou_unselect_day);
            } else {
                tabView.setBackgroundResource(R.drawable.bg_quote_pankou_unselect_night);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.mystock_add_new_group_btn) {
            // Forwards through ForwardUtils with a fixed route key when the add-group button is
            // clicked.
            ForwardUtils.forward(context, "1-7-2");
        }
    }

}
