/*
 * Lets the user reorder, select and delete watch-list contracts grouped into tabs, saving each
 * change through MyStockTool. Setup builds one tab per group name, loads the first group's
 * contracts into the shared stocks list, and requests quotes. Quote replies arrive on
 * mInfoHandler, which fills in names and prices or drops rows without a usable name. Dragging
 * reorders the adapter's list, then saves the whole group and posts an update event. Each group's
 * selection is kept in selectedMap so switching tabs restores it, and deletion removes the
 * selected rows, saves the rest and posts the same event.
 */
package com.wellebex.quote.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.hswidget.ListViewInterceptor;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.model.DataCenterMessage;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.utils.AlertTools;
import com.wellebex.common.utils.MyStockTool;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.R;
import com.wellebex.quote.adapter.IconicAdapter;
import com.wellebex.quote.interfaces.MyStockItemSelectListener;
import com.wellebex.widget.listener.OnTabSelectListener;
import com.wellebex.widget.sliding.SlidingModel;
import com.wellebex.widget.sliding.SlidingTabLayout;
import com.wellebex.winner.skin_module.SkinManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * desc   : 自选编辑页面
 */
public class EditMyStockActivity extends AbstractBaseActivity implements View.OnClickListener, MyStockItemSelectListener, OnTabSelectListener {

    /**
     * Created during page setup over the stocks list; dropListener and dragListener check it for
     * null before touching it.
     */
    private IconicAdapter adapter = null;
    private ListViewInterceptor stockListView;// 自选合同列表

    /**
     * Rebuilt from the adapter's row order on every drag step and drop and then saved as the whole
     * group; saveMyStock permutes it in place by index.
     */
    private ArrayList<StockInfoNew> stockInfos = new ArrayList<StockInfoNew>();// 自选股信息，保存时计算用
    /**
     * Overwritten with the first group name during setup; it decides which group is loaded, saved,
     * posted in update events and keyed in selectedMap.
     */
    private String currentGroup = "国内期货";// 当前分组名称
    private List<SlidingModel> tabModels = new ArrayList<SlidingModel>();
    private SlidingTabLayout tabLayout;
    /**
     * Cleared and refilled by loadMyStock; the quote handler and deletion remove rows from it
     * before passing it back to the adapter.
     */
    private ArrayList<Stock> stocks = new ArrayList<Stock>();// 自选合同列表数据集合
    private LinearLayout deleteBtnLayout;
    private TextView deleteCountText;
    private CheckBox allStockCheckBox;    // 全选合约
    /**
     * Maps a group name to the adapter's selection map for that group, filled by the item select
     * and remove callbacks and read back in onTabSelect.
     */
    private HashMap<String, Map<String, String>> selectedMap = new HashMap<String, Map<String, String>>();
    /**
     * Taken from the skin name at setup; it chooses between day and night tab backgrounds here and
     * in the tab callbacks.
     */
    private boolean isDayTheme = true;

    @Override
    protected void onSetContentView(Context context, ViewGroup root) {
        // Registration with the skin manager is paired with the unregister call in onDestroy.
        View.inflate(this, R.layout.quote_mystock_edit, getMainLayout());
        SkinManager.getInstance().register(this);
    }

    /**
     * Wires views and listeners, builds the tabs from the group names, creates the adapter,
     * selects the first group and starts loading it. It requires getGroupNames to return at least
     * one name, because tabs.get(0) is read unconditionally.
     */
    @Override
    protected void onWellebexInitPage() {
        stockListView = (ListViewInterceptor) findViewById(R.id.edit_mystock_list);
        stockListView.setDropListener(dropListener);
        stockListView.setOnDragListener(dragListener);
        deleteBtnLayout = (LinearLayout) findViewById(R.id.delete_btn_layout);
        deleteBtnLayout.setOnClickListener(this);
        allStockCheckBox = (CheckBox) findViewById(R.id.all_stock_check_box);
        deleteCountText = (TextView) findViewById(R.id.quote_mystock_delete_num);
        // A theme style of "1" switches to the _3491f6 accent colour, here and later for the tab
        // text, indicator and backgrounds.
        if("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style"))){
            deleteCountText.setTextColor(getResources().getColor(R.color._3491f6));
        }
        isDayTheme = SkinManager.getInstance().getCurrentSkinName().equals("day");
        tabLayout = findViewById(R.id.my_stock_tab);
        allStockCheckBox.setOnClickListener(this);
        tabLayout.setOnTabSelectListener(this);
        ArrayList<String> tabs = MyStockTool.getGroupNames();
        for (int i = 0; i < tabs.size(); i++) {
            String groupName = tabs.get(i);
            SlidingModel model = new SlidingModel();
            model.setName(groupName);
            tabModels.add(model);
        }
        // With one group or none, the tab strip is hidden, but the models are still handed to it.
        if (tabModels.size() <= 1) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }
        tabLayout.setView(tabModels);
        if (SkinManager.getInstance().getCurrentSkinName().equals("day")) {
            // The unselected text colour depends only on whether the skin is "day"; the
            // theme-style branch below overrides just the selected colour and indicator.
            tabLayout.setTextUnselectColor(-13421773);
        } else {
            tabLayout.setTextUnselectColor(-2500135);
        }
        adapter = new IconicAdapter(this, stocks);
        stockListView.setAdapter(adapter);
        adapter.setSelectListener(this);
        tabLayout.setTextSelectColor(-1363127);
        tabLayout.setIndicatorColor(-1363127);
        if("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style"))){
            tabLayout.setTextSelectColor(getResources().getColor(R.color._3491f6));
            tabLayout.setIndicatorColor(getResources().getColor(R.color._3491f6));
        }
        // The first group becomes current with an empty selection, and refreshData then loads and
        // queries it.
        currentGroup = tabs.get(0);
        adapter.setGroupData(currentGroup, new HashMap<String, String>());
        selectedMap.clear();
        refreshData();

        //自选tab栏样式
        if("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style"))){
            if (isDayTheme) {
                tabLayout.setUnselectedBackground(R.drawable.bg_quote_pankou_unselect_day);
                // getmCurrentView is the initially selected tab's view; tabs selected later get
                // their background in onTabSelect.
                tabLayout.getmCurrentView().setBackgroundResource(R.drawable.bg_quote_selected_day_gt);
            } else {
                tabLayout.setUnselectedBackground(R.drawable.bg_quote_pankou_unselect_night);
                tabLayout.getmCurrentView().setBackgroundResource(R.drawable.bg_quote_pankou_slected_night_gt);
            }
        }else {
            if (isDayTheme) {
                tabLayout.setUnselectedBackground(R.drawable.bg_quote_pankou_unselect_day);
                tabLayout.getmCurrentView().setBackgroundResource(R.drawable.bg_quote_pankou_select_day);
            } else {
                tabLayout.setUnselectedBackground(R.drawable.bg_quote_pankou_unselect_night);
                tabLayout.getmCurrentView().setBackgroundResource(R.drawable.bg_quote_pankou_select_night);
            }
        }
    }

    /**
     * 加载当前分组自选
     */
    public void loadMyStock() {
        // The list is cleared and pushed to the adapter first, so a null result from MyStockTool
        // leaves an empty list instead of the previous group's rows.
        stocks.clear();
        adapter.setStocks(stocks);
        ArrayList<StockInfoNew> list = MyStockTool.getMyStocks(currentGroup);

        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            StockInfoNew stock = list.get(i);
            // Each saved entry becomes a Stock that holds a CodeInfo built from its code and code
            // type, plus the original StockInfoNew, which saving and deletion read back later.
            CodeInfo code = new CodeInfo(list.get(i).getCode(),
                    list.get(i).getCodeType());
            Stock stockItem = new Stock(stock);
            stockItem.setCodeInfo(code);
            stockItem.setmCodeInfoNew(stock);
            stocks.add(stockItem);
        }
    }

    /**
     * 转换自选合约
     */
    private ArrayList<StockInfoNew> convertToStockInfos(ArrayList<Stock> list) {
        // Keeps the given order, so the saved group mirrors the adapter's current row order.
        ArrayList<StockInfoNew> stockInfos = new ArrayList<StockInfoNew>();
        for (Stock stock : list) {
            stockInfos.add(stock.getmCodeInfoNew());
        }
        return stockInfos;
    }


    /**
     * 刷新数据
     */
    private void refreshData() {
        // Rows are loaded synchronously first, then quotes are requested for them; the results
        // come back through mInfoHandler, which updates or prunes this same stocks list.
        loadMyStock();
        H5DataCenter.getInstance().queryStockQuotes(stocks, mInfoHandler, "");
    }

    /**
     * 自定义标题
     *
     * @return CharSequence
     */
    @Override
    protected CharSequence getCustomeTitle() {
        return "自选编辑";
    }

    @Override
    protected void createTitleView() {
        super.createTitleView();
        // The skin tags name the colour resources the skin manager applies to the title text and
        // the header background.
        mHeaderView.getTitleView().setTag(R.id.skin_tag_id, "skin:tc_151824_FFFFFF:textColor");
        mHeaderView.setTag(R.id.skin_tag_id, "skin:bg_FFFFFF_212121:background");
    }

    //行情数据处理
    public Handler mInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message code 3001 is handled, and its DataCenterMessage carries the Realtime
            // list. Every row is compared with every quote by code, so a row whose code matches no
            // quote is left as loaded.
            if (msg.what == 3001) {
                ArrayList<CodeInfo> reg = new ArrayList<CodeInfo>();
                DataCenterMessage dataCenterMessage = (DataCenterMessage) msg.obj;
                ArrayList<Realtime> reals = dataCenterMessage.getData(new ArrayList<Realtime>());
                if (msg.what == 3001) {
                    for (int i = 0; i < reals.size(); i++) {
                        for (int j = 0; j < stocks.size(); j++) {
                            Stock real = reals.get(i).getStock();
                            Stock item = stocks.get(j);
                            if (item.getmCodeInfoNew()
                                    .getCode().equals(real.getCode())) {
                                if (!"--".equals(real.getStockName()) && !Tool.isEmpty(real.getStockName())) {
                                    item.setStockName(real.getStockName());
                                    item.getmCodeInfoNew().setStockName(real.getStockName());
                                    item.setNewPrice((float) reals.get(i).getNewPrice());
                                    item.setPrevClosePrice((float) reals.get(i).getPrevClosePrice());
                                    item.setPrevSettlementPrice((float) reals.get(i).getPrevSettlementPrice());
                                    item.setNewPrice((float) reals.get(i).getNewPrice());
                                    item.setChiCang(reals.get(i).getChiCang());
                                    item.setRiZeng(reals.get(i).getRiZeng() + "");
                                    item.setAmount(reals.get(i).getTotalVolume() + "");
                                } else {
                                    // A matching quote whose name is empty or "--" removes the
                                    // row, and j steps back so the element shifted into slot j is
                                    // still checked. Example: with rows [A,B,C], B matches at j=1
                                    // and is removed, j becomes 0, and the loop resumes at j=1
                                    // with C.
                                    stocks.remove(j);
                                    j--;
                                }
                            }
                        }
                    }
                    // The adapter gets the list once, after all quotes have been applied.
                    adapter.setStocks(stocks);
                }
            }
        }
    };

    /**
     * tab标签点击回调
     */
    @Override
    public void onTabSelect(int position, View v) {
        // Switching groups restores that group's earlier selection map, or an empty one, then
        // reloads and re-queries the group and syncs the delete count and the select-all box.
        currentGroup = tabModels.get(position).getName();

        HashMap<String, String> map;
        if (selectedMap.get(currentGroup) == null) {
            map = new HashMap<String, String>();
        } else {
            map = (HashMap<String, String>) selectedMap.get(currentGroup);
        }
        adapter.setGroupData(currentGroup, map);
        refreshData();
        deleteCountText.setText("(" + map.size() + ")");

        // This runs right after loadMyStock and before quote replies prune rows, so the full
        // loaded count is compared; an empty group with no selection counts as all selected (0 ==
        // 0).
        if (stocks.size() == map.size()) {
            if (!allStockCheckBox.isChecked()) {
                allStockCheckBox.setChecked(true);
            }
            allStockCheckBox.setButtonDrawable(R.drawable.my_stock_selected_item);
        } else {
            if (allStockCheckBox.isChecked()) {
                allStockCheckBox.setChecked(false);
            }
            allStockCheckBox.setButtonDrawable(R.drawable.my_stock_select_item);
        }
        // v is the newly selected tab; only its background is set here.
        if("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style"))){
            if (isDayTheme) {
                v.setBackgroundResource(R.drawable.bg_quote_selected_day_gt);
            } else {
                v.setBackgroundResource(R.drawable.bg_quote_pankou_slected_night_gt);
            }
        }else {
            if (isDayTheme) {
                v.setBackgroundResource(R.drawable.bg_quote_pankou_select_day);
            } else {
                v.setBackgroundResource(R.drawable.bg_quote_pankou_select_night);
            }
        }
    }

    /**
     * tab标签再次点击回调
     */
    @Override
    public void onTabReselect(int position, View v) {
        // Clicking the current tab again gives it the unselected background for the current skin.
        if("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style"))){
            if (isDayTheme) {
                v.setBackgroundResource(R.drawable.bg_quote_pankou_unselect_day);
            } else {
                v.setBackgroundResource(R.drawable.bg_quote_pankou_unselect_night);
            }
        }else {
            if (isDayTheme) {
                v.setBackgroundResource(R.drawable.bg_quote_pankou_unselect_day);
            } else {
                v.setBackgroundResource(R.drawable.bg_quote_pankou_unselect_night);
            }
        }
    }

    /**
     * 保存自选
     */
    protected void saveMyStock(int from, int to) {
        // Moves the entry at from to index to by shifting the entries between them one slot, then
        // saves the group; equal indexes return without saving. Example: [A,B,C,D] with from 3 and
        // to 1 shifts to [A,B,B,C], then index 1 gets D, giving [A,D,B,C].
        if (from > to) {
            StockInfoNew movedStockInfo = stockInfos.get(from);
            for (int i = from; i > to; i--) {
                stockInfos.set(i, stockInfos.get(i - 1));
            }
            stockInfos.set(to, movedStockInfo);
        } else if (from < to) {
            StockInfoNew movedStockInfo = stockInfos.get(from);
            for (int i = from; i < to; i++) {
                stockInfos.set(i, stockInfos.get(i + 1));
            }
            stockInfos.set(to, movedStockInfo);
        } else {
            return;
        }
        MyStockTool.saveMyStocks(currentGroup, stockInfos);
    }

    /**
     * When the row is released, the hidden row is cleared with -1, the adapter's final order is
     * saved as the whole group, and an update event is posted.
     */
    private ListViewInterceptor.DropListener dropListener = new ListViewInterceptor.DropListener() {

        @Override
        public void onDrop(int from, int to) {
            if (adapter == null) {
                return;
            }
            adapter.setHiddenPosition(-1);
            adapter.notifyDataSetChanged();
            stockInfos = convertToStockInfos(adapter.getStocks());
            MyStockTool.saveMyStocks(currentGroup, stockInfos);
            updateMyStock();
        }
    };

    /**
     * Each drag step moves the row in the adapter, hides the row at its new position, and saves
     * the current order at once, so the stored order follows every step of the drag.
     */
    private ListViewInterceptor.OnDragListener dragListener = new ListViewInterceptor.OnDragListener() {

        @Override
        public void onDrag(int from, int to) {
            if (adapter == null) {
                return;
            }
            adapter.moveItem(from, to);
            adapter.setHiddenPosition(to);
            adapter.notifyDataSetChanged();
            stockInfos = convertToStockInfos(adapter.getStocks());
            MyStockTool.saveMyStocks(currentGroup, stockInfos);
            updateMyStock();
        }
    };

    /**
     * 销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SkinManager.getInstance().unregister(this);
    }

    @Override
    public void onItemSelect(Map<String, String> selectedMap, int position) {
        // Stores the adapter's selection for the current group and shows its size as the delete
        // count.
        this.selectedMap.put(currentGroup, selectedMap);
        deleteCountText.setText("(" + selectedMap.size() + ")");
        // The drawable switches to selected only when every row is ticked, and the box is checked
        // to match.
        if (stocks.size() == selectedMap.size()) {
            allStockCheckBox.setChecked(true);
            allStockCheckBox.setButtonDrawable(R.drawable.my_stock_selected_item);
        }
    }

    @Override
    public void onItemRemove(Map<String, String> selectedMap, int position) {
        // A removal means not every row is selected, so the select-all box is unticked whatever
        // its state.
        this.selectedMap.put(currentGroup, selectedMap);
        deleteCountText.setText("(" + selectedMap.size() + ")");
        allStockCheckBox.setChecked(false);
        allStockCheckBox.setButtonDrawable(R.drawable.my_stock_select_item);
    }

    @Override
    public void onClick(View v) {
        // CompoundButton toggles its checked state before the click listener runs, so a checked
        // box here means select everything.
        if (v.getId() == R.id.all_stock_check_box) {
            if (allStockCheckBox.isChecked()) {
                adapter.selectAll();
                allStockCheckBox
                        .setButtonDrawable(R.drawable.my_stock_selected_item);
                // The count shown is the row count, which matches what selectAll selects.
                deleteCountText.setText("(" + stocks.size() + ")");
            } else {
                adapter.clearSelection();
                allStockCheckBox.setButtonDrawable(R.drawable.my_stock_select_item);
                deleteCountText.setText("(0)");
            }
        } else if (v.getId() == R.id.delete_btn_layout) {
            showDeleteConfirm();
        }
    }

    private void showDeleteConfirm() {
        // Reads the adapter's live selection; an empty selection only shows a toast and opens no
        // dialog.
        if (adapter.getSelectedMap().size() == 0) {
            Tool.showToast("没有选中任何合约");
        } else {
            AlertTools.showDialog(this, "提示", "是否删除选中自选合约？", "取消", null, "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    deleteSelectedStocks();
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * 删除选中的合约
     */
    private void deleteSelectedStocks() {
        // Each row's key is its stock type code and code joined by "-", looked up in the adapter's
        // selection. A matched row is removed from both stocks and the selection, and i steps back
        // so the row shifted into slot i is still examined.
        for (int i = 0; i < stocks.size(); i++) {
            StockInfoNew stock = stocks.get(i).getmCodeInfoNew();
            String sid = stock.getStockTypeCode() + "-" + stock.getCode();
            if (adapter.getSelectedMap().containsKey(sid)) {
                stocks.remove(i);
                adapter.getSelectedMap().remove(sid);
                i--;
                adapter.notifyDataSetChanged();
            }
        }
        // The remaining rows are saved as the group's full list, which drops the deleted contracts
        // from storage; the count then shows any selected keys that matched no row.
        ArrayList<StockInfoNew> stockInfos = new ArrayList<StockInfoNew>();
        for (int i = 0; i < stocks.size(); i++) {
            stockInfos.add(stocks.get(i).getmCodeInfoNew());
        }
        deleteCountText.setText("(" + adapter.getSelectedMap().size() + ")");
        MyStockTool.saveMyStocks(currentGroup, stockInfos);
        Tool.showToast("删除成功");
        updateMyStock();
    }

    /**
     * Called after each save from a drag step, a drop or a delete; the event data tells
     * subscribers which group changed.
     */
    public void updateMyStock() {
        final EventAction mEvent = new EventAction();
        mEvent.setAction("update_my_stock_date");
        mEvent.setData(currentGroup);
        EventBus.getDefault().post(mEvent);
    }

}
