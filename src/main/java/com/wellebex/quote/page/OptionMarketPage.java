/*
 * Shows an option quote board for one market code taken from moreItem: calls on the left, puts on
 * the right and a shared strike column between them, with the underlying's quote in a header
 * above. The constructor runs onStart, which pages through the ranking query 500 contracts at a
 * time. messageHandler collects the pages (5001), may fetch underlying snapshots for expiry text
 * (2008), and buildOptionGroups groups the contracts by kind plus expiry month. refreshLists
 * splits the chosen group into callStocks, putStocks and strikePrices and looks up the underlying
 * (3002, then 3001); messages 222 and 333 then repaint the header and the highlighted row through
 * ScrollAdapter, pushed quotes reach receiveAuto, and the static scroll-view lists with
 * onScrollChanged keep each row's horizontal offset aligned, the right side mirrored against the
 * left.
 */
package com.wellebex.quote.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.business.utils.MobclickAgentUtils;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.model.DataCenterMessage;
import com.wellebex.common.model.MoreItem;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.common.utils.autopush.AutoPushListener;
import com.wellebex.common.utils.autopush.AutoPushUtil;
import com.wellebex.quote.R;
import com.wellebex.quote.activity.MyStockDetail53Activity;
import com.wellebex.quote.activity.QHStcokDetailActivity;
import com.wellebex.quote.base.HomeQuoteBaseView;
import com.wellebex.quote.dialog.BottomDialog;
import com.wellebex.quote.view.HVScrollView;
import com.wellebex.winner.skin_module.SkinManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives pushes as an AutoPushListener between initViews, which registers it and clears
 * isPaused, and initListeners, which sets isPaused, closes any open popup and unregisters it; a
 * 3001 reply registers it again unless the page is paused.
 */
public class OptionMarketPage extends HomeQuoteBaseView implements AutoPushListener {
    private static final String TAG = "OptionMarketPage";
    /**
     * Holds the page built last; ScrollAdapter hands it to each newly inflated row's
     * HVScrollViews, so row scroll events go to that page.
     */
    public static OptionMarketPage instance;
    /**
     * Both lists are static and grow by one entry for each inflated row and each page's title
     * view. A page built on another screen first drops the views of the screen before.
     */
    public static List<HVScrollView> rightScrollViews = new ArrayList<>();
    /**
     * Static, so the pages built on one screen share them; addLeftScrollView and
     * addRightScrollView append row views after aligning them, and onScrollChanged moves the
     * stored views together.
     */
    public static List<HVScrollView> leftScrollViews = new ArrayList<>();
    /**
     * Only read in this class: views equal to it are skipped when the others are moved, and while
     * it is an HVScrollView in FLING the list's touch listener swallows touches.
     */
    public static HorizontalScrollView activeScrollView;
    /**
     * Chooses which side's offset onScrollChanged treats as the source; true means the left side,
     * whose offset is then stored directly in scrollOffset.
     */
    public static boolean scrollLeftAnchor = true;
    /**
     * Header rows of the two sides; they are the first views this page adds to the shared lists.
     */
    HVScrollView titleScrollLeft, titleScrollRight;
    /**
     * All ranking pages received so far; null means the first reply has not arrived, and its size
     * is the offset onStart requests next.
     */
    ArrayList<Realtime> realtimeList;
    /**
     * The most recent page from the ranking query, replaced on each 5001 reply.
     */
    ArrayList<Realtime> pageRealtimeList;
    /**
     * Underlying code from setBDStock; its last three characters are read as a year digit and a
     * two-digit month, so a code ending in "409" gives "4年09月", which contains-matches a date
     * label such as "2024年09月".
     */
    String bdStockCode;
    private LinearLayout kindLayout, dateLayout;
    private ArrayList<String> kinds = new ArrayList<String>();
    private ArrayList<String> dates = new ArrayList<String>();
    /**
     * Maps each kind to its sorted date labels, in the "yyyy年MM月" form that formatDate produces.
     */
    private HashMap<String, ArrayList<String>> kindToDates = new HashMap<String, ArrayList<String>>();
    /**
     * Maps an underlying code to the expiry date text copied from its snapshot on reply 2008; the
     * empty string put in on reply 5001 marks a snapshot as requested but not yet answered.
     */
    private HashMap<String, String> underlyingPrices = new HashMap<String, String>();
    /**
     * Index into kinds, and dateIndex below into dates; -1 means nothing chosen yet. Neither is
     * reset by buildOptionGroups, so a rebuild keeps the choice while it is still in range.
     */
    private int kindIndex = -1;
    private int dateIndex = -1;
    /**
     * Row i of ScrollAdapter pairs callStocks[i], putStocks[i] and strikePrices[i]; refreshLists
     * clears and refills the three lists from one strike-sorted group.
     */
    private List<Stock> callStocks = new ArrayList<Stock>();
    private List<Stock> putStocks = new ArrayList<Stock>();
    /**
     * Distinct strike texts in ascending order; for the code "XSHO" each exercise price is divided
     * by the type's price unit first.
     */
    private List<String> strikePrices = new ArrayList<String>();
    /**
     * The underlying shown in the header; refreshLists sets its code with an empty type, and a
     * matching 3002 search result replaces the object before its quote arrives on 3001.
     */
    Stock currentStock = new Stock();
    /**
     * Best bid and ask of the underlying, taken from the first buy and sell item of each quote and
     * shown by message 222.
     */
    float topBuyPrice = 0;
    float topSellPrice = 0;
    /**
     * Contracts keyed by kind followed by date label: kind "K" with "2024年09月" gives the key
     * "K2024年09月".
     */
    private HashMap<String, ArrayList<Stock>> stockGroups = new HashMap<String, ArrayList<Stock>>();
    private boolean isDaySkin = true;
    /**
     * Set when moreItem's code contains "CCFX"; it changes the header labels and fields, the
     * compare price for colours, highlight and row backgrounds, and the underlying code used in
     * the search.
     */
    private boolean isCcfx = false;
    /**
     * Row whose strike is nearest the reference price, chosen by message 333 and shaded by
     * getView.
     */
    private int highlightIndex = -1;
    /**
     * Stock of the row long-pressed last; showRowPopup sets it.
     */
    public Stock selectedStock = new Stock();
    private TextView kindText, dateText, nameText, newPriceText, upDownText, upDownPercentText, buyPriceText, sellPriceText, buyPriceLabel, sellPriceLabel, buyAmountLabel, sellAmountLabel, buyAmountText, sellAmountText, zhuliZixuanText;
    /**
     * The popups are rebuilt on each opening; touch listeners on their content dismiss them and
     * set the field to null, which is why later uses check for null.
     */
    private BottomDialog kindDialog, dateDialog;
    private PopupWindow kindPopup, datePopup, queryPopup;
    private ListView listView;
    private ScrollAdapter scrollAdapter;
    /**
     * A picker choice waiting to be shown: refreshLists prefers it over the text views, and
     * message 222 writes it into its text view and clears it once the new underlying quote
     * arrives.
     */
    private String cachedKind, cachedDate;
    private ImageView biaodiImage;
    /**
     * Set true whenever a quote for currentStock is applied.
     */
    private boolean hasRealtime = false;
    private boolean hasLoaded = false;
    protected String stockCode = "";
    private MoreItem moreItem;
    private Context context;
    /**
     * True while paused by initListeners; it keeps 3001 from re-registering pushes and sends skin
     * changes down the visible-rows path.
     */
    private boolean isPaused = false;

    public OptionMarketPage(Context context, MoreItem moreItem) {
        super(context);
        this.moreItem = moreItem;
        // isCcfx has to be known before inflateLayout, which relabels the header for CCFX.
        if (moreItem != null && moreItem.getCode().contains("CCFX")) {
            isCcfx = true;
        }
        // Set before inflation so that rows created later reach this page through instance.
        instance = this;
        // Title and row views of pages built on another screen leave the shared lists, so a
        // closed screen's views are not kept and scrolled; this screen's pages stay in step.
        for (List<HVScrollView> views : Arrays.asList(leftScrollViews, rightScrollViews)) {
            for (Iterator<HVScrollView> it = views.iterator(); it.hasNext(); ) {
                // The test compares Context references with !=, not equals, so two pages share the
                // lists only when they were built with the same Context object.
                if (it.next().getContext() != context) {
                    it.remove();
                }
            }
        }
        // Market code sent to the ranking query and compared with "XSHO" when grouping contracts,
        // converting strikes and picking the highlight.
        stockCode = this.moreItem.getCode();
        this.context = context;
        // inflateLayout has to run first: setupData leads to buildOptionGroups, which writes to
        // kindText, dateText and the two dialogs.
        inflateLayout();
        setupData();
        // The skin is read here and again on each change_skin event; getView uses it to pick day
        // or night row colours.
        isDaySkin = SkinManager.getInstance().getCurrentSkinName().equals("day");
    }

    /**
     * Returns the page built last, or null before any page exists.
     */
    public static OptionMarketPage getInstance() {
        return instance;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void inflateLayout() {
        // Inflates into this view itself, so findViewById below searches the page's own layout.
        inflate(context, R.layout.optionmarketlayout, this);
        kindText = ((TextView) this.findViewById(R.id.opntion_kind_text));
        dateText = ((TextView) this.findViewById(R.id.option_date_text));
        kindLayout = ((LinearLayout) this.findViewById(R.id.kind_layout));
        dateLayout = ((LinearLayout) this.findViewById(R.id.date_layout));
        kindLayout.setOnClickListener(clickListener);
        dateLayout.setOnClickListener(clickListener);

        biaodiImage = ((ImageView) this.findViewById(R.id.option_biaodi));
        biaodiImage.setOnClickListener(clickListener);
        nameText = ((TextView) this.findViewById(R.id.option_name));
        newPriceText = ((TextView) this.findViewById(R.id.option_new_price));
        upDownText = ((TextView) this.findViewById(R.id.option_up_down));
        upDownPercentText = ((TextView) this.findViewById(R.id.option_up_down_present));
        buyPriceText = ((TextView) this.findViewById(R.id.option_buy_price));
        sellPriceText = ((TextView) this.findViewById(R.id.option_sell_price));
        buyPriceLabel = ((TextView) this.findViewById(R.id.option_buy_price_label));
        sellPriceLabel = ((TextView) this.findViewById(R.id.option_sell_price_label));
        buyAmountText = ((TextView) this.findViewById(R.id.option_buy_amount));
        sellAmountText = ((TextView) this.findViewById(R.id.option_sell_amount));
        buyAmountLabel = ((TextView) this.findViewById(R.id.option_buy_amount_label));
        sellAmountLabel = ((TextView) this.findViewById(R.id.option_sell_amount_label));

        // The dialogs only receive the kind and date lists in buildOptionGroups; taps on the
        // pickers show the popups built by showKindPopup and showDatePopup.
        kindDialog = new BottomDialog(context, false);
        dateDialog = new BottomDialog(context, false);

        titleScrollLeft = (HVScrollView) findViewById(R.id.item_scroll_title1);
        titleScrollRight = (HVScrollView) findViewById(R.id.item_scroll_title2);

        // The header scroll views report scrolls to this page, whose onScrollChanged aligns the
        // rows.
        titleScrollLeft.setOptionMarketPage(this);
        titleScrollRight.setOptionMarketPage(this);

        // For CCFX the bid and ask price slots show the high and the low, and the second amount
        // slot shows turnover; message 222 fills them to match these labels.
        if (isCcfx) {
            buyPriceLabel.setText("最高");
            sellPriceLabel.setText("最低");
            sellAmountLabel.setText("成交额");
        }
        // Headers join the shared lists before any row of this page, so when the lists were empty
        // index 0 holds this page's header, which onScrollChanged measures.
        leftScrollViews.add(titleScrollLeft);
        rightScrollViews.add(titleScrollRight);
        listView = (ListView) findViewById(R.id.hlistview_scroll_list2);
        // Returns true, consuming the event, only while the active scroll view is an HVScrollView
        // in FLING, so the list ignores touches during a horizontal fling and handles them
        // otherwise.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (OptionMarketPage.activeScrollView == null) {
                    return false;
                } else if (OptionMarketPage.activeScrollView instanceof HVScrollView) {
                    if (((HVScrollView) OptionMarketPage.activeScrollView).getScrollType() == HVScrollView.ScrollType.FLING) {
                        return true;
                    }
                }
                return false;
            }
        });

    }

    /**
     * Sends the first ranking query, empties the row lists (no group exists yet, so refreshLists
     * returns before any search), and subscribes to EventBus for skin changes.
     */
    private void setupData() {
        onStart();
        refreshLists(true);
        EventBus.getDefault().register(this);
    }

    /**
     * Called on the main thread for each EventAction; only "change_skin" is acted on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAction(EventAction event) {
        if ("change_skin".equals(event.getAction())) {
            isDaySkin = SkinManager.getInstance().getCurrentSkinName().equals("day");
            // 暂停时换肤只刷新可见的行
            if (isPaused || scrollAdapter == null) {
                // Does work only when paused with an adapter present: each visible child is passed
                // to getView as its convertView, which rebinds it in place. With first visible 10
                // and last 17, count is 7 and i runs 0 to 7, rebinding positions 10 to 17 with
                // children 0 to 7.
                if (listView != null && listView.getChildCount() > 0 && scrollAdapter != null) {

                    int firstPosition = listView.getFirstVisiblePosition();
                    int lastPosition = listView.getLastVisiblePosition();

                    if (lastPosition >= firstPosition) {

                        int count = lastPosition - firstPosition;

                        for (int i = 0; i <= count; i++) {
                            int position = i + firstPosition;
                            scrollAdapter.getView(position, listView.getChildAt(i), listView);
                        }
                    }

                }
            } else {
                // Not paused and an adapter exists, so the whole list is rebound.
                scrollAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Asks for up to 500 contracts of stockCode sorted by code, starting at realtimeList's size (0
     * while it is null); replies arrive as 5001. The first reply creates an empty realtimeList and
     * calls this again, so 1200 contracts take requests at offsets 0, 0, 500 and 1000, the last
     * returning 200 and ending the paging.
     */
    @Override
    public void onStart() {
        String[] marketCodes = {""};
        marketCodes[0] = stockCode;
        if (realtimeList == null) {
            H5DataCenter.getInstance().queryStockRanking(marketCodes, "", 0, 500, Tool.SORT.STOCK_CODE, 0, messageHandler, null);
        } else {
            H5DataCenter.getInstance().queryStockRanking(marketCodes, "", realtimeList.size(), 500, Tool.SORT.STOCK_CODE, 0, messageHandler, null);

        }
    }

    /**
     * Selects the kind and expiry of an underlying code and reloads the rows. Before any contracts
     * are grouped it only stores the code, and buildOptionGroups applies it later.
     */
    @Override
    public void setBDStock(String stockCodeBD) {
        if (kinds.size() > 0 && kindToDates.size() > 0) {
            String kind = Tool.getUnderlyingKind(stockCodeBD);
            // Year digit plus two-digit month from the last three characters: a code ending "409"
            // becomes "4年09月".
            String date = stockCodeBD.substring(stockCodeBD.length() - 3, stockCodeBD.length() - 2) + "年" + stockCodeBD.substring(stockCodeBD.length() - 2, stockCodeBD.length()) + "月";
            bdStockCode = stockCodeBD;
            // kindIndex is not reset first, so when no kind matches it keeps the earlier choice
            // and kindText is left as it was.
            for (int i = 0; i < kinds.size(); i++) {
                if (kinds.get(i).equals(kind)) {
                    kindIndex = i;
                    kindText.setText(kind);
                    break;
                }
            }
            // Only with no earlier choice does it fall back to the first kind and drop the date,
            // so the date search below matches nothing.
            if (kindIndex == -1) {
                kindIndex = 0;
                date = "";
            }
            // dates switches to the chosen kind's list; refreshLists does not read it and goes by
            // dateText instead.
            dates = kindToDates.get(kinds.get(kindIndex));
            for (int i = 0; i < dates.size() && dates != null; i++) {
                // A blank date skips every entry, leaving dateIndex as it was.
                if (Tool.isTrimEmpty(date)) {
                    continue;
                }
                if (dates.get(i).contains(date)) {
                    dateIndex = i;
                    break;
                }
            }
            // An index kept from before may lie past the new kind's list; both this and -1 fall
            // back to the first date.
            if (dateIndex == -1 || dateIndex >= dates.size()) {
                dateIndex = 0;
            }
            // The texts set here decide the group refreshLists loads, unless a cached picker
            // choice is still pending.
            dateText.setText(dates.get(dateIndex));
            refreshLists(true);
        } else {
            bdStockCode = stockCodeBD;
        }

    }

    /**
     * Resumes the page: pushes are registered and isPaused cleared; active is a flag of the base
     * class.
     */
    @Override
    public void initViews() {
        active = false;
        AutoPushUtil.registerListener(this);
        isPaused = false;
    }

    /**
     * Pauses the page: closes any open popup, ends the analytics page and stops pushes.
     */
    @Override
    public void initListeners() {
        isPaused = true;
        if (kindPopup != null && kindPopup.isShowing()) {
            kindPopup.dismiss();
        }
        if (datePopup != null && datePopup.isShowing()) {
            datePopup.dismiss();
        }

        if (queryPopup != null && queryPopup.isShowing()) {
            queryPopup.dismiss();
        }

        MobclickAgentUtils.onPageEnd("shanghai");

        AutoPushUtil.unregisterListener(this);

    }

    /**
     * Rebuilds kinds, kindToDates and stockGroups from the given list. It runs on the first page
     * as a preview, on the full list when paging ends and again after snapshots update expiry
     * dates; kindIndex, dateIndex and the picker texts carry over between runs.
     */
    protected void buildOptionGroups(ArrayList<Realtime> list) {
        // Fresh collections are created rather than cleared, so the dialogs and any open popup
        // adapter keep the old lists they were given.
        stockGroups.clear();
        kinds = new ArrayList<String>();
        dates = new ArrayList<String>();
        kindToDates = new HashMap<String, ArrayList<String>>();
        for (int i = 0; i < list.size(); i++) {
            Realtime realtime = list.get(i);
            //构建stock对象
            Stock stock = new Stock();
            // The type code's market text is parsed as a long and narrowed to short for both code
            // descriptors.
            short marketId = ((short) Long.parseLong(Tool.getMarketTypeText(realtime.getStockTypeCode())));
            String stockName = realtime.getStockName();
            // A blank name falls back to the contract code.
            if (TextUtils.isEmpty(stockName)) {
                stockName = realtime.getCode();
            }
            StockInfoNew stockInfoNew = new StockInfoNew(realtime.getCode(), (marketId));
            stockInfoNew.setStockTypeCode(realtime.getStockTypeCode());
            stockInfoNew.setStockName(stockName);
            stock.setmCodeInfoNew(stockInfoNew);
            stock.setStockName(stockName);
            CodeInfo codeInfo = new CodeInfo(realtime.getCode(), marketId);
            stock.setCodeInfo(codeInfo);

            // A parse failure inside this block is only logged: the Stock keeps the fields set so
            // far and is still grouped below.
            try {
                stock.setNewPrice((float) realtime.getNewPrice());
                String preclose = realtime.getPrevSettlementPrice() + "";
                String prevclose = realtime.getPrevClosePrice() + "";
                stock.setPrevSettlementPrice(Float.parseFloat(preclose));
                stock.setPrevClosePrice(Float.parseFloat(prevclose));

                String chichangliaoStr = realtime.getChiCang() + "";
                // Daily change as open interest minus previous open interest, e.g. 1200 − 1000
                // gives "200"; the feed's own RiZeng replaces it a few lines down.
                int chiCangInt = Integer.parseInt(realtime.getChiCang() + "");
                int zuoChiCangInt = Integer.parseInt(realtime.getZuoChiCangLiang() + "");
                String zeng = (chiCangInt - zuoChiCangInt) + "";

                stock.setRiZeng(zeng);

                stock.setZuoChiCangLiang(zuoChiCangInt);


                stock.setAmount(Integer.parseInt(realtime.getTotalVolume() + "") + "");
                stock.setChiCang(Integer.parseInt(chichangliaoStr));

                // Only the first level of each book side is kept; an empty side leaves that price
                // and amount unset.
                if (realtime.getBuyItems() != null && realtime.getBuyItems().size() > 0) {
                    stock.setBuyPrice(realtime.getBuyItems().get(0).price + "");
                    stock.setBuyAmount(realtime.getBuyItems().get(0).volume + "");
                }
                if (realtime.getSellItems() != null && realtime.getSellItems().size() > 0) {
                    stock.setSellPrice(realtime.getSellItems().get(0).price + "");
                    stock.setSellAmount(realtime.getSellItems().get(0).volume + "");
                }
                stock.setZuoChiCangLiang(((int) realtime.getZuoChiCangLiang()));
                stock.setRiZeng(realtime.getRiZeng() + "");

                // For types that Tool.isCommodityOption accepts, the ChiCang field carries total
                // money instead of open interest.
                if (Tool.isCommodityOption(stock.getmCodeInfoNew().getStockTypeCode())) {
                    stock.setChiCang((float) realtime.getTotalMoney());
                }

                // "C" or "P" decides the side in refreshLists; a contract with any other value
                // lands on neither side but its strike is still listed.
                stock.setCallOrPut(realtime.getCallOrPut());
                stock.setExercisePirce(realtime.getExercisePrice() + "");
                stock.setUnderlying(realtime.getUnderlying());
                stock.setContractCode(realtime.getContractCode());
            } catch (Exception e) {
                e.printStackTrace();
            }

            //构建表头
            String stockKind = "";
            // For "XSHO" the underlying is the kind; otherwise the stock kind is used, or the
            // underlying when that is blank.
            if (stockCode.equals("XSHO")) {
                stockKind = stock.getUnderlying();
            } else {
                stockKind = stock.getStockKind();
                if (TextUtils.isEmpty(stockKind)) {
                    stockKind = stock.getUnderlying();
                }
            }
            if (!kinds.contains(stockKind)) {
                kinds.add(stockKind);
                // The first kind seeds kindText only when it is blank, so a kind already shown
                // survives a rebuild.
                if (Tool.isTrimEmpty(kindText.getText().toString())) {
                    kindText.setText(kinds.get(0));
                }
            }


            // The contract's own expiry date is used unless the underlying's snapshot supplied a
            // non-empty date on reply 2008.
            String tmpDate = "" + realtime.getExpireDate();
            if (underlyingPrices.containsKey(stock.getUnderlying()) && !Tool.isEmpty(underlyingPrices.get(stock.getUnderlying()))) {
                tmpDate = underlyingPrices.get(stock.getUnderlying());
            }
            // "20240927" becomes "2024年09月", so contracts of one kind expiring in the same month
            // share a group.
            String date = formatDate(tmpDate);

            // A new date is appended and the list re-sorted; the labels share the "yyyy年MM月"
            // width, so text order is date order, e.g. "2024年09月" before "2024年12月".
            if (kindToDates.containsKey(stockKind)) {
                ArrayList<String> tmpList = kindToDates.get(stockKind);
                if (!tmpList.contains(date)) {
                    tmpList.add(date);
                    Collections.sort(tmpList, String.CASE_INSENSITIVE_ORDER);
                }
                kindToDates.put(stockKind, tmpList);
            } else {
                ArrayList<String> tmpList = new ArrayList<String>();
                tmpList.add(date);
                kindToDates.put(stockKind, tmpList);
            }

            //将stock分组
            String key = stockKind + date;
            // Contracts keep feed order inside a group; refreshLists sorts them by strike.
            if (stockGroups.containsKey(key)) {
                ArrayList<Stock> group = stockGroups.get(key);
                group.add(stock);
                stockGroups.put(key, group);
            } else {
                ArrayList<Stock> group = new ArrayList<Stock>();
                group.add(stock);
                stockGroups.put(key, group);
            }
        }

        // Date part of bdStockCode, applied only when its kind is found among kinds.
        String bundleDate = "";

        // The dialogs get the new lists on each rebuild.
        kindDialog.setItems(kinds);

        //设置默认值
        if (kinds.size() > 0) {
            if (!Tool.isTrimEmpty(bdStockCode)) {
                // This local kindText shadows the TextView field only inside this block; the field
                // is used again from the next check on.
                String kindText = Tool.getUnderlyingKind(bdStockCode);
                String yearMonthText = bdStockCode.substring(bdStockCode.length() - 3, bdStockCode.length() - 2) + "年" + bdStockCode.substring(bdStockCode.length() - 2, bdStockCode.length()) + "月";
                bundleDate = yearMonthText;
                for (int i = 0; i < kinds.size(); i++) {
                    if (kinds.get(i).equals(kindText)) {
                        kindIndex = i;
                        break;
                    }
                }
            }
            // -1 means no kind chosen and bdStockCode's kind absent: the first kind is shown and
            // the date hint dropped. An index past the new list also shows the first kind but
            // keeps the date hint.
            if (kindIndex < 0) {
                bundleDate = "";

                kindText.setText(kinds.get(0));
            } else if (kindIndex < kinds.size()) {
                kindText.setText(kinds.get(kindIndex));
            } else {
                kindText.setText(kinds.get(0));
            }
        }

        // Dates follow the kind text shown, not kindIndex; a kind with no entry gives an empty
        // list and leaves dateText unchanged.
        dates = kindToDates.get(kindText.getText().toString());
        if (dates == null) {
            dates = new ArrayList<String>();
        }

        dateDialog.setItems(dates);

        if (dates.size() > 0) {
            String stockDate = "";
            // A date matching bdStockCode overwrites dateIndex; otherwise the earlier index is
            // used when still in range, else the first date.
            if (!Tool.isTrimEmpty(bundleDate)) {
                for (int i = 0; i < dates.size(); i++) {
                    if (dates.get(i).contains(bundleDate)) {
                        dateIndex = i;
                        break;
                    }
                }
            }

            if (dateIndex < 0) {
                stockDate = dates.get(0);
            } else if (dateIndex < dates.size()) {
                stockDate = dates.get(dateIndex);
            } else {
                stockDate = dates.get(0);
            }
            dateText.setText(stockDate);
        }

        // Loads the group named by the shown texts and starts the underlying search.
        refreshLists(true);

    }

    /**
     * Fills the three row lists from the group named by the kind and date texts, or by a pending
     * picker choice. Passing true also starts the search for the group's underlying, answered by
     * 3002 and then 3001.
     */
    private void refreshLists(boolean refresh) {
        // e.g. cachedKind "K" with a blank cachedDate and dateText "2024年09月" gives the key
        // "K2024年09月".
        String key = TextUtils.isEmpty(cachedKind) ? kindText.getText().toString() : cachedKind;
        String date = TextUtils.isEmpty(cachedDate) ? dateText.getText().toString() : cachedDate;
        String compKey = key + date;
        ArrayList<Stock> group = stockGroups.get(compKey);
        callStocks.clear();
        putStocks.clear();
        strikePrices.clear();
        // A missing or empty group leaves the lists empty, so the adapter shows no rows, and no
        // search is sent.
        if (group == null || group.size() == 0) {
            return;
        }
        // The group is sorted in place, so stockGroups keeps strike order for later calls.
        Collections.sort(group, new order());
        String stockName = "";
        // stockName ends as the underlying of the last stock in the group, which the search uses.
        for (int i = 0; i < group.size(); i++) {
            Stock stock = group.get(i);
            stockName = stock.getUnderlying();
            String type = stock.getCallOrPut();
            if (!Tool.isTrimEmpty(type)) {
                if (type.equals("C")) {
                    callStocks.add(stock);
                } else if (type.equals("P")) {
                    putStocks.add(stock);
                }
            }
            String strikePrice = stock.getExercisePirce();
            //如果是黄金期权
            if (stockCode.equals("XSHO")) {
                // An exercise price of 3000 with price unit 10 gives "300.0"; a strike that is not
                // a number throws here.
                double priceUnit = H5DataCenter.getInstance().getPriceUnit(stock.getmCodeInfoNew().getStockTypeCode());
                strikePrice = Double.parseDouble(strikePrice) / priceUnit + "";
            }

            // A strike shared by a call and a put is listed once, so with one call and one put per
            // strike, index i lines up across the three lists.
            if (!strikePrices.contains(strikePrice)) {
                strikePrices.add(strikePrice);
            }

        }
        if (refresh) {


            if (isCcfx) {
                // CCFX underlyings are searched under the code Tool.convertUnderlyingCode returns.
                stockName = Tool.convertUnderlyingCode(stockName);

            }
            // Only the code is set, with an empty type, so reply 3002 can pick the search result
            // whose code matches.
            currentStock.setCodeAndType(stockName, "");
            H5DataCenter.getInstance().queryStockList(stockName, 0, messageHandler, null);
        }
    }

    /**
     * Repaints one row after a pushed quote. The child index is the position minus the first
     * visible position: first visible 12 and position 15 give child 3. Rows above the window are
     * skipped; rows below give no child, which refreshRowView ignores.
     */
    private void refreshRow(int position, boolean isCall) {
        if (scrollAdapter == null) {
            return;
        }
        int firstIndex = position - listView.getFirstVisiblePosition();
        if (firstIndex >= 0) {
            View rowView = listView.getChildAt(firstIndex);
            if (isCall) {
                scrollAdapter.refreshRowView(rowView, isCall, callStocks.get(position));
            } else {
                scrollAdapter.refreshRowView(rowView, isCall, putStocks.get(position));

            }
        }
    }

    /**
     * 添加左侧的一行，leftScrollViews的标题行默认加入
     *
     * @param scrollView，要添加的HVScrollView
     * @param needToScroll，新添加的scrollview是否需要与其它的scrollview保持滚动一致
     */
    public void addLeftScrollView(HVScrollView scrollView, boolean needToScroll) {
        // scrollOffset is -1 until the first onScrollChanged. Once set, the stored views other
        // than the active one are re-aligned: left views to scrollOffset, right views to
        // maxScrollOffset minus it. The new view is not in the list yet, so this branch does not
        // move it.
        if (scrollOffset != -1) {
            //保持一致
            for (HVScrollView sv : leftScrollViews) {
                if (activeScrollView != sv) {
                    sv.smoothScrollTo(scrollOffset, 0);
                }
            }
            for (HVScrollView sv : rightScrollViews) {
                if (activeScrollView != sv) {
                    sv.smoothScrollTo(maxScrollOffset - scrollOffset, 0);
                }
            }
        } else {
            //保持一致
            if (!leftScrollViews.isEmpty()) {
                // Before any scroll has been recorded, the last added left view is the reference,
                // and a non-zero offset is posted to run after the current layout pass.
                int size = leftScrollViews.size();
                HVScrollView reference = leftScrollViews.get(size - 1);
                final int scrollX = reference.getScrollX();
                if (scrollX != 0 && needToScroll) {
                    //需要post一下，等滚动完再执行
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            for (HVScrollView sv : leftScrollViews) {
                                if (activeScrollView != sv) {
                                    sv.smoothScrollTo(scrollX, 0);
                                }
                            }
                        }
                    });
                }

                if (needToScroll) {
                    //与左侧标题行的滚动保持一致
                    int delta = reference.getChildAt(0).getMeasuredWidth() - reference.getMeasuredWidth();
                    reference.scrollBy(delta, 0);
                    if (titleScrollLeft.getScrollX() == 0) {
                        titleScrollLeft.scrollBy(delta, 0);
                    }

                }

            }
        }

        // The view joins the list last, so it becomes the reference for the next call.
        leftScrollViews.add(scrollView);
    }

    /**
     * 添加右侧的一行，rightScrollViews的标题行默认加入
     *
     * @param scrollView，要添加的HVScrollView
     * @param needToScroll，新添加的scrollview是否需要与其它的scrollview保持滚动一致
     */
    public void addRightScrollView(HVScrollView scrollView, boolean needToScroll) {
        // Same alignment as addLeftScrollView once an offset has been recorded. Otherwise only the
        // new view is moved, to the last right view's offset, and only when needToScroll is true;
        // getView passes false.
        if (scrollOffset != -1) {
            //保持一致
            for (HVScrollView sv : leftScrollViews) {
                if (activeScrollView != sv) {
                    sv.smoothScrollTo(scrollOffset, 0);
                }
            }
            for (HVScrollView sv : rightScrollViews) {
                if (activeScrollView != sv) {
                    sv.smoothScrollTo(maxScrollOffset - scrollOffset, 0);
                }
            }
        } else {
            //保持一致
            if (!rightScrollViews.isEmpty()) {
                int size = rightScrollViews.size();
                HVScrollView reference = rightScrollViews.get(size - 1);
                final int scrollX = reference.getScrollX();
                if (scrollX != 0 && needToScroll) {
                    //需要post一下，等滚动完再执行
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(scrollX, 0);
                        }
                    });
                }
            }
        }

        rightScrollViews.add(scrollView);
    }

    /**
     * scrollOffset is always the left side's offset, whichever side scrolled; maxScrollOffset is
     * computed once, in onScrollChanged.
     */
    private int scrollOffset = -1; //scrollLeftAnchor的滚动值
    private int maxScrollOffset = -1; //最大的滚动值

    /**
     * 记录左右两侧HVScrollView各自的滚动值，由其中之一的HVScrollView触发
     * scrollLeftAnchor == true: 由左侧触发
     * scrollLeftAnchor == false: 由右侧触发
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {

        // The range is eight 80 dp columns minus the width of the first stored left view: at 3 px
        // per dp that is 1920 − 900 = 1020 for a 900 px view.
        if (maxScrollOffset == -1) {
            maxScrollOffset = Tool.dpToPx(80.0F) * 8 - leftScrollViews.get(0).getWidth();
        }

        //记录scrollLeftAnchor的滚动值
        if (scrollLeftAnchor) {
            // Left side as source: left views go to l and right views to the mirror offset, so l =
            // 300 puts the right views at 1020 − 300 = 720.
            scrollOffset = l;
            //差值保持一致
            for (HVScrollView sv : leftScrollViews) {
                if (activeScrollView != sv) {
                    sv.smoothScrollTo(l, t);
                }
            }
            for (HVScrollView sv : rightScrollViews) {
                if (activeScrollView != sv) {
                    sv.smoothScrollTo(maxScrollOffset - l, t);
                }
            }
        } else {
            // Right side as source: the left-equivalent offset is stored, so a right l of 720
            // stores 300; right views follow l and left views take the mirror.
            scrollOffset = maxScrollOffset - l;
            //差值保持一致
            for (HVScrollView sv : rightScrollViews) {
                if (activeScrollView != sv) {
                    sv.smoothScrollTo(l, t);
                }
            }
            for (HVScrollView sv : leftScrollViews) {
                if (activeScrollView != sv) {
                    sv.smoothScrollTo(maxScrollOffset - l, t);
                }
            }
        }
    }

    /**
     * 用于更新实时行情数据
     *
     * @param realtime
     */
    @Override
    public void receiveAuto(Realtime realtime) {

        // Applies one pushed quote to a row whose call or put matches it, and to the header when
        // the underlying's code matches. The index runs up to the smaller of the two list sizes.
        for (int i = 0; i < callStocks.size() && i < putStocks.size(); i++) {
            Stock stock = realtime.getStock();
            // The pushed type code has to contain the row's type code; it need not equal it.
            if (callStocks != null && callStocks.get(i) != null && callStocks.get(i).getmCodeInfoNew() != null && callStocks.get(i).getmCodeInfoNew().getCode().equals(stock.getCode()) && stock.getStockTypeCode().contains(callStocks.get(i).getmCodeInfoNew().getStockTypeCode())) {
                callStocks.get(i).setStockName(stock.getStockName());          //设置name
                callStocks.get(i).getmCodeInfoNew().setStockName(stock.getStockName());
                callStocks.get(i).setNewPrice((float) realtime.getNewPrice());          //最新价
                callStocks.get(i).setPrevClosePrice((float) realtime.getPrevClosePrice());  //昨收
                callStocks.get(i).setPrevSettlementPrice((float) realtime.getPrevSettlementPrice());           //昨结
                callStocks.get(i).setAnyPersent(null);       //涨幅
                callStocks.get(i).setChiCang(realtime.getChiCang());         //持仓量
                callStocks.get(i).setRiZeng(realtime.getRiZeng() + "");          //日增
                callStocks.get(i).setAmount(realtime.getTotalVolume() + "");            //数量
                if (realtime.getBuyItems() != null && realtime.getBuyItems().size() > 0) {
                    callStocks.get(i).setBuyPrice(realtime.getBuyItems().get(0).price + "");           //buyPrice
                    callStocks.get(i).setBuyAmount(realtime.getBuyItems().get(0).volume + "");
                }
                if (realtime.getSellItems() != null && realtime.getSellItems().size() > 0) {
                    callStocks.get(i).setSellPrice(realtime.getSellItems().get(0).price + "");            //sellPrice
                    callStocks.get(i).setSellAmount(realtime.getSellItems().get(0).volume + "");
                }
                refreshRow(i, true);
            }
            if (putStocks != null && i < putStocks.size()) {
                if (putStocks.get(i) != null && putStocks.get(i).getmCodeInfoNew() != null && putStocks.get(i).getmCodeInfoNew().getCode().equals(stock.getCode()) && stock.getStockTypeCode().contains(putStocks.get(i).getmCodeInfoNew().getStockTypeCode())) {
                    putStocks.get(i).setStockName(stock.getStockName());          //设置name
                    putStocks.get(i).getmCodeInfoNew().setStockName(stock.getStockName());
                    putStocks.get(i).setNewPrice((float) realtime.getNewPrice());          //最新价
                    putStocks.get(i).setPrevClosePrice((float) realtime.getPrevClosePrice());  //昨收
                    putStocks.get(i).setPrevSettlementPrice((float) realtime.getPrevSettlementPrice());           //昨结
                    putStocks.get(i).setAnyPersent(null);       //涨幅
                    putStocks.get(i).setChiCang(realtime.getChiCang());         //持仓量
                    putStocks.get(i).setRiZeng(realtime.getRiZeng() + "");          //日增
                    putStocks.get(i).setAmount(realtime.getTotalVolume() + "");            //数量
                    if (realtime.getBuyItems() != null && realtime.getBuyItems().size() > 0) {
                        putStocks.get(i).setBuyPrice(realtime.getBuyItems().get(0).price + "");           //buyPrice
                        putStocks.get(i).setBuyAmount(realtime.getBuyItems().get(0).volume + "");
                    }
                    if (realtime.getSellItems() != null && realtime.getSellItems().size() > 0) {
                        putStocks.get(i).setSellPrice(realtime.getSellItems().get(0).price + "");            //sellPrice
                        putStocks.get(i).setSellAmount(realtime.getSellItems().get(0).volume + "");
                    }
                    refreshRow(i, false);
                }
            }
            // Besides prices the header takes high, low and turnover, which the CCFX layout shows.
            if (currentStock.getCode().equals(stock.getCode())) {
                currentStock.setNewPrice((float) realtime.getNewPrice());
                currentStock.setPrevClosePrice((float) realtime.getPrevClosePrice());
                currentStock.setPrevSettlementPrice((float) realtime.getPrevSettlementPrice());
                currentStock.setChiCang(realtime.getChiCang());
                currentStock.setRiZeng(realtime.getRiZeng() + "");
                currentStock.setAmount(realtime.getTotalVolume() + "");
                currentStock.setTotalMoney(realtime.getTotalMoney());
                currentStock.setHighPrice(realtime.getHighPrice());
                currentStock.setLowPrice(realtime.getLowPrice());

                hasRealtime = true;

                if (realtime.getBuyItems() != null && realtime.getBuyItems().size() > 0) {
                    topBuyPrice = (float) realtime.getBuyItems().get(0).price;
                }

                if (realtime.getSellItems() != null && realtime.getSellItems().size() > 0) {
                    topSellPrice = (float) realtime.getSellItems().get(0).price;
                }

                // The header is repainted through the handler, so the view writes happen on its
                // thread.
                messageHandler.sendEmptyMessage(222);
            }

        }
    }

    @Override
    public void refreshData() {

    }

    /**
     * 构造成员合约的股票描述数据
     */
    @Override
    public CopyOnWriteArrayList<StockInfoNew> getCodeInfos() {
        // The returned descriptors are the calls, then the puts, then currentStock's.
        CopyOnWriteArrayList<StockInfoNew> stockInfos = new CopyOnWriteArrayList<StockInfoNew>();
        for (int i = 0; i < callStocks.size(); i++) {

            stockInfos.add(callStocks.get(i).getmCodeInfoNew());

        }
        for (int i = 0; i < putStocks.size(); i++) {
            stockInfos.add(putStocks.get(i).getmCodeInfoNew());
        }

        stockInfos.add(currentStock.getmCodeInfoNew());

        return stockInfos;
    }


    /**
     * Turns "yyyyMMdd" text into "yyyy年MM月": "20240927" gives "2024年09月". Blank input gives "",
     * and text shorter than six characters throws inside the try and also gives "".
     */
    public String formatDate(String str) {
        String result = "";
        try {
            if (!Tool.isTrimEmpty(str)) {
                result = str.substring(0, 4) + "年" + str.substring(4, 6) + "月";
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Handles taps on the kind picker, the date picker and the underlying icon.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.kind_layout) {
                showKindPopup(kinds);
                // A new kind popup is built on each tap and shown 100 px to the left of the
                // picker.
                int dx = -100;
                int dy = 0;
                kindPopup.showAsDropDown(v, dx, dy);
            } else if (id == R.id.date_layout) {
                // The dates offered are those of the kind text shown, not of kindIndex.
                showDatePopup(kindToDates.get(kindText.getText().toString()));
                int dx = 0;
                int dy = 0;
                datePopup.showAsDropDown(v, dx, dy);
            } else if (id == R.id.option_biaodi) {
                // No detail screen opens until a search result carrying a type code has replaced
                // currentStock.
                if (currentStock == null || currentStock.getmCodeInfoNew() == null || currentStock.getmCodeInfoNew().getStockTypeCode() == null) {
                    return;
                }

                // Stock, index and fund underlyings open the native detail screen; others open a
                // web page in QHStcokDetailActivity.
                if (Tool.isStockType(currentStock.getmCodeInfoNew().getStockTypeCode()) || Tool.isIndexType(currentStock.getmCodeInfoNew().getStockTypeCode()) || Tool.isFundType(currentStock.getmCodeInfoNew().getStockTypeCode())) {
                    Intent intent = new Intent(context, MyStockDetail53Activity.class);
                    intent.putExtra("isSearch", true);
                    intent.putExtra("stock_key", currentStock);
                    context.startActivity(intent);
                } else {
                    currentStock.setStockName(currentStock.getmCodeInfoNew().getStockName());
                    final Intent intent = new Intent(context, QHStcokDetailActivity.class);
                    String exchangeSuffix = "";
                    // The suffix is ".SS" for type codes containing "XSHG", ".SZ" for "XSHE", and
                    // empty otherwise.
                    if (currentStock.getmCodeInfoNew().getStockTypeCode().contains("XSHG")) {
                        exchangeSuffix = ".SS";
                    } else if (currentStock.getmCodeInfoNew().getStockTypeCode().contains("XSHE")) {
                        exchangeSuffix = ".SZ";
                    }

                    String uid = HsConfiguration.getInstance().getRuntimeConfig().getDeviceId();
                    String url = HsConfiguration.getInstance().getParamConfig().getConfig("web_stock_market_url") + "?prod=tzyjhtml5&chnl=tzyjqhysb&stock_code=" + currentStock.getmCodeInfoNew().getCode() + exchangeSuffix + "&user_impType=android&openid=" + uid;
                    // skinType 1 asks the page for a white skin; any other value asks for black.
                    if (ColorUtils.skinType == 1) {
                        url += "&skinColor=white";
                    } else {
                        url += "&skinColor=black";
                    }
                    intent.putExtra("URL", url);
                    intent.putExtra("title", currentStock.getStockName());
                    intent.putExtra("stock_code", currentStock.getCode());
                    intent.putExtra("stock_key", currentStock);
                    ForwardUtils.forward(context, "1-21-31-10", intent);
                }
            }
        }
    };

    /**
     * Raw Comparator over Stock, ascending by numeric strike, so "9.5" sorts before "10" unlike
     * text order. A strike that does not parse throws NumberFormatException out of the sort.
     */
    class order implements Comparator {

        public int compare(Object object1, Object object2) {// 实现接口中的方法
            Stock p1 = (Stock) object1; // 强制转换
            Stock p2 = (Stock) object2;
            return compareStrike(p1, p2);
        }

        public int compareStrike(Stock s1, Stock s2) {
            return Double.compare(Double.parseDouble(s1.getExercisePirce()), Double.parseDouble(s2.getExercisePirce()));
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that built the page, so these
     * branches and the updates fillRowValues posts run there. Messages 111, 222 and 333 carry no
     * payload; the other codes expect a DataCenterMessage in obj.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            // 111 fills the header without precision formatting or colour.
            if (what == 111) {
                nameText.setText(currentStock.getStockName());
                newPriceText.setText(currentStock.getNewPriceStr());
                upDownText.setText(currentStock.getUpDownNum());
                if (currentStock.getAnyPersent().startsWith("--")) {
                    upDownPercentText.setText(currentStock.getAnyPersent());
                } else {
                    upDownPercentText.setText(currentStock.getAnyPersent() + "%");

                }
                return;
            } else if (what == 222) {
                // The precision of the underlying's type code applies to every price in the
                // header.
                int digits = H5DataCenter.getInstance().getPricePrecision(currentStock.getmCodeInfoNew().getStockTypeCode());
                // Pickers disabled by a pending choice are enabled again once the new underlying's
                // quote is shown.
                if (!kindLayout.isEnabled()) {
                    kindLayout.setEnabled(true);
                }
                if (!dateLayout.isEnabled()) {
                    dateLayout.setEnabled(true);
                }

                if (!TextUtils.isEmpty(cachedKind)) {
                    kindText.setText(cachedKind);
                    cachedKind = null;
                }
                if (!TextUtils.isEmpty(cachedDate)) {
                    dateText.setText(cachedDate);
                    cachedDate = null;
                }

                nameText.setText(currentStock.getStockName());
                // Colours compare against the previous settlement when runtime config
                // "funck_price_compare" is "昨结", else against the previous close; CCFX always uses
                // the previous close.
                double comparePrice = "昨结".equals(HsConfiguration.getInstance().getRuntimeConfig().getConfig("funck_price_compare")) ? currentStock.getPrevSettlementPrice() : currentStock.getPrevClosePrice();
                if (isCcfx) {
                    comparePrice = currentStock.getPrevClosePrice();
                }
                newPriceText.setText(Tool.formatDecimal(digits, currentStock.getNewPriceStr()));
                newPriceText.setTextColor(ColorUtils.getUpDownColor(currentStock.getNewPrice(), comparePrice));
                upDownText.setText(Tool.formatDecimal(digits, currentStock.getUpDownNum()));
                upDownText.setTextColor(ColorUtils.getUpDownColor(currentStock.getNewPrice(), comparePrice));
                // A percent text starting with "--" carries no value and is shown without "%".
                if (currentStock.getAnyPersent().startsWith("--")) {
                    upDownPercentText.setText(currentStock.getAnyPersent());
                } else {
                    upDownPercentText.setText(currentStock.getAnyPersent() + "%");

                }
                upDownPercentText.setTextColor(ColorUtils.getUpDownColor(currentStock.getNewPrice(), comparePrice));

                buyPriceText.setText(Tool.formatDecimal(digits, topBuyPrice + ""));
                buyPriceText.setTextColor(ColorUtils.getUpDownColor(currentStock.getNewPrice(), comparePrice));
                sellPriceText.setText(Tool.formatDecimal(digits, topSellPrice + ""));
                sellPriceText.setTextColor(ColorUtils.getUpDownColor(currentStock.getNewPrice(), comparePrice));

                // By default the header shows volume and open position. For CCFX the lines below
                // overwrite these and the bid/ask slots with volume, turnover, high and low,
                // matching the labels set in inflateLayout.
                buyAmountText.setText(Tool.formatDecimal(0, currentStock.getAmount() + ""));
                sellAmountText.setText(Tool.formatDecimal(0, currentStock.getChiCang() + ""));
                // CCFX replaces both amount slots and both price slots; high and low are coloured
                // by their own comparison with the compare price.
                if (isCcfx) {
                    buyAmountText.setText(Tool.formatVolume(currentStock.getAmount()));
                    sellAmountText.setText(Tool.formatAmount(currentStock.getTotalMoney()));
                    buyPriceText.setText(Tool.formatDecimal(digits, currentStock.getHighPrice() + ""));
                    buyPriceText.setTextColor(ColorUtils.getUpDownColor(currentStock.getHighPrice(), comparePrice));
                    sellPriceText.setText(Tool.formatDecimal(digits, currentStock.getLowPrice() + ""));
                    sellPriceText.setTextColor(ColorUtils.getUpDownColor(currentStock.getLowPrice(), comparePrice));
                }
                return;

            } else if (what == 333) {
                //找出行权价最接近标的价格的行，高亮显示
                double comparePrice = currentStock.getPrevSettlementPrice();
                // Picks the strike nearest the previous settlement, or the latest price for "XSHO"
                // and CCFX. With <=, a tie goes to the later, higher strike: strikes 10, 20 and 30
                // against 25 give deltas 15, 5 and 5 and index 2. 999999 only bounds the first
                // delta.
                double minDelta = 999999;
                for (int i = 0; i < strikePrices.size(); i++) {
                    double delta = Math.abs(Double.parseDouble(strikePrices.get(i)) - comparePrice);
                    if (stockCode.equals("XSHO") || isCcfx) {
                        delta = Math.abs(Double.parseDouble(strikePrices.get(i)) - currentStock.getNewPrice());
                    }
                    if (delta <= minDelta) {
                        minDelta = delta;
                        highlightIndex = i;
                    }
                }

                // The adapter already exists here unless no 5001 reply has built one.
                if (scrollAdapter == null) {
                    scrollAdapter = new ScrollAdapter();
                    listView.setAdapter(scrollAdapter);
                }
                scrollAdapter.notifyDataSetChanged();

            }

            // Data replies without a payload stop here; 333 also ends here, as its message carries
            // none.
            if (msg.obj == null) {
                return;
            }

            // Paging: the first reply builds a preview from its page and asks again; each full
            // page of 500 is appended and the next one requested; a short or null page ends paging
            // and builds everything.
            if (what == 5001) {
                pending = true;
                DataCenterMessage pack = (DataCenterMessage) msg.obj;

                // realtimeList is created empty here, so the repeated request starts at offset 0
                // again.
                if (realtimeList == null) {
                    realtimeList = new ArrayList<Realtime>();
                    pageRealtimeList = pack.getData(pageRealtimeList);
                    buildOptionGroups(pageRealtimeList);
                    OptionMarketPage.this.onStart();
                    return;
                }
                pageRealtimeList = pack.getData(pageRealtimeList);

                // A page of exactly 500 counts as not last; with 1000 contracts the final request
                // returns an empty or null page, which ends paging.
                if (pageRealtimeList == null || pageRealtimeList.size() != 500) {
                    if (pageRealtimeList != null) {
                        realtimeList.addAll(pageRealtimeList);
                    }
                    // With no contracts at all nothing is built and the preview groups stay.
                    if (realtimeList.size() == 0) {
                        return;
                    } else {

                        // For futures-option codes, one snapshot per distinct underlying is
                        // requested, typed with the first four characters of stockCode, to get
                        // expiry dates; replies come back as 2008.
                        if (Tool.isFuturesOptionType(stockCode)) {
                            //请求各标的的行情
                            ArrayList<Stock> stocks = new ArrayList<Stock>();
                            for (int i = 0; i < realtimeList.size(); i++) {

                                Realtime realtime = realtimeList.get(i);
                                if (!underlyingPrices.containsKey(realtime.getUnderlying())) {
                                    underlyingPrices.put(realtime.getUnderlying(), "");
                                    Stock underlying = new Stock();
                                    underlying.setCodeAndType(realtime.getUnderlying(), stockCode.substring(0, 4));
                                    stocks.add(underlying);
                                }
                            }
                            H5DataCenter.getInstance().queryStockSnapshot(stocks, messageHandler, null);
                        }


                        // Built now with the contracts' own expiry dates; reply 2008 rebuilds with
                        // snapshot dates.
                        buildOptionGroups(realtimeList);

                        //构建列表
                        scrollAdapter = new ScrollAdapter();
                        // A fresh adapter inflates fresh rows, whose scroll views are appended to
                        // the static lists.
                        listView.setAdapter(scrollAdapter);
                        scrollAdapter.notifyDataSetChanged();

                    }
                } else if (pageRealtimeList.size() == 500) {
                    realtimeList.addAll(pageRealtimeList);
                    OptionMarketPage.this.onStart();
                }
            } else if (what == 2008) {

                // Copies each snapshot's expiry date into underlyingPrices, then rebuilds groups
                // and list so that date labels come from the underlyings.
                DataCenterMessage pack = (DataCenterMessage) msg.obj;
                ArrayList<Realtime> newRealTimelist = new ArrayList<Realtime>();
                newRealTimelist = pack.getData(newRealTimelist);
                if (newRealTimelist == null) {
                    return;
                }
                if (newRealTimelist.size() == 0) {
                    return;
                }
                for (int i = 0; i < newRealTimelist.size(); i++) {
                    Realtime realtime = newRealTimelist.get(i);
                    // Only codes entered on 5001 are updated; other snapshots are ignored.
                    if (underlyingPrices.containsKey(realtime.getCode())) {
                        underlyingPrices.put(realtime.getCode(), "" + realtime.getExpireDate());
                    }
                }

                buildOptionGroups(realtimeList);

                //构建列表
                scrollAdapter = new ScrollAdapter();
                listView.setAdapter(scrollAdapter);
                scrollAdapter.notifyDataSetChanged();

            } else if (what == 3002) {
                // Search reply for the underlying: the first result whose code matches
                // currentStock's, ignoring case, replaces it and its quote is requested, answered
                // as 3001.
                if (msg.obj != null) {
                    DataCenterMessage datapack = (DataCenterMessage) msg.obj;
                    ArrayList<Stock> list = new ArrayList<Stock>();
                    list = datapack.getData(list);
                    // With no result list the header and highlight are still redrawn from the
                    // current values.
                    if (list == null) {
                        messageHandler.sendEmptyMessage(222);
                        messageHandler.sendEmptyMessage(333);
                        return;
                    }

                    for (int i = 0; i < list.size(); i++) {
                        Stock s = list.get(i);
                        if (currentStock.getCode().equalsIgnoreCase(s.getCode())) {
                            // When "need_filter_object_ccfx" is on for a CCFX page, results of
                            // types Tool.isFilteredType accepts are skipped, so a later result
                            // with the same code can be taken.
                            if (HsConfiguration.getInstance().getParamConfig().getBoolean("need_filter_object_ccfx") && isCcfx) {
                                if (Tool.isFilteredType(s.getStockTypeCode())) {
                                    continue;
                                }
                            }
                            currentStock = s;
                            H5DataCenter.getInstance().queryStockQuote(s, messageHandler, null);
                            break;
                        }
                    }

                }
            } else if (what == 3001) {
                // Quote reply for currentStock; ignored unless its code matches.
                DataCenterMessage pack = (DataCenterMessage) msg.obj;
                Realtime realtime = new Realtime();
                realtime = pack.getData(realtime);
                if (realtime == null) {
                    return;
                }
                if (currentStock.getmCodeInfoNew().getCode().equals(realtime.getStock().getCode())) {
                    currentStock.setStockName(realtime.getStock().getStockName());
                    currentStock.getmCodeInfoNew().setStockName(realtime.getStock().getStockName());
                    currentStock.setNewPrice((float) realtime.getNewPrice());
                    currentStock.setPrevClosePrice((float) realtime.getPrevClosePrice());
                    currentStock.setPrevSettlementPrice((float) realtime.getPrevSettlementPrice());
                    currentStock.setChiCang(realtime.getChiCang());
                    currentStock.setRiZeng(realtime.getRiZeng() + "");
                    currentStock.setAmount(realtime.getTotalVolume() + "");
                    currentStock.setTotalMoney(realtime.getTotalMoney());
                    currentStock.setLowPrice(realtime.getLowPrice());
                    currentStock.setHighPrice(realtime.getHighPrice());
                    hasRealtime = true;

                    if (realtime.getBuyItems() != null && realtime.getBuyItems().size() > 0) {
                        topBuyPrice = (float) realtime.getBuyItems().get(0).price;
                    }

                    if (realtime.getSellItems() != null && realtime.getSellItems().size() > 0) {
                        topSellPrice = (float) realtime.getSellItems().get(0).price;
                    }

                    // 222 is queued before 333, so the header is repainted before the nearest
                    // strike is picked and the list rebound.
                    messageHandler.sendEmptyMessage(222);
                    messageHandler.sendEmptyMessage(333); //最接近行
                    // The listener is removed and added again; while paused it stays removed.
                    if (currentStock != null) {
                        AutoPushUtil.unregisterListener(OptionMarketPage.this);
                        // 暂停时不需要定时器
                        if (!isPaused)
                            AutoPushUtil.registerListener(OptionMarketPage.this);
                    }
                }
            } else if (what == 4001) {
                // Batch quotes: each received item is checked against each call index, the put at
                // the same index, and the underlying.
                ArrayList<Realtime> realtimeList = new ArrayList<Realtime>();
                DataCenterMessage pack = (DataCenterMessage) msg.obj;
                realtimeList = pack.getData(realtimeList);

                if (msg.what == 4001) {
                    for (int i = 0; i < realtimeList.size(); i++) {
                        int rangeCount = callStocks.size();

                        for (int j = 0; j < rangeCount; j++) {
                            Realtime realtime = realtimeList.get(i);
                            Stock stock = realtime.getStock();
                            // Matching uses code equality plus type-code containment, as in
                            // receiveAuto.
                            if (callStocks.get(j).getmCodeInfoNew().getCode().equals(stock.getCode()) && stock.getStockTypeCode().contains(callStocks.get(j).getmCodeInfoNew().getStockTypeCode())) {
                                callStocks.get(j).setStockName(stock.getStockName());          //设置name
                                callStocks.get(j).getmCodeInfoNew().setStockName(stock.getStockName());
                                callStocks.get(j).setNewPrice((float) realtimeList.get(i).getNewPrice());          //最新价
                                callStocks.get(j).setPrevClosePrice((float) realtimeList.get(i).getPrevClosePrice());  //昨收
                                callStocks.get(j).setPrevSettlementPrice((float) realtimeList.get(i).getPrevSettlementPrice());           //昨结
                                callStocks.get(j).setAnyPersent(null);       //涨幅
                                callStocks.get(j).setChiCang(realtimeList.get(i).getChiCang());         //持仓量
                                callStocks.get(j).setRiZeng(realtimeList.get(i).getRiZeng() + "");          //日增
                                callStocks.get(j).setAmount(realtimeList.get(i).getTotalVolume() + "");            //数量
                                callStocks.get(j).setSellAmount(realtimeList.get(i).getSellItems().get(0).volume + "");
                                callStocks.get(j).setBuyAmount(realtimeList.get(i).getBuyItems().get(0).volume + "");

                                refreshRow(j, true);

                            }
                            if (putStocks.get(j).getmCodeInfoNew().getCode().equals(stock.getCode()) && stock.getStockTypeCode().contains(putStocks.get(j).getmCodeInfoNew().getStockTypeCode())) {
                                putStocks.get(j).setStockName(stock.getStockName());          //设置name
                                putStocks.get(j).getmCodeInfoNew().setStockName(stock.getStockName());
                                putStocks.get(j).setNewPrice((float) realtimeList.get(i).getNewPrice());          //最新价
                                putStocks.get(j).setPrevClosePrice((float) realtimeList.get(i).getPrevClosePrice());  //昨收
                                putStocks.get(j).setPrevSettlementPrice((float) realtimeList.get(i).getPrevSettlementPrice());           //昨结
                                putStocks.get(j).setAnyPersent(null);       //涨幅
                                putStocks.get(j).setChiCang(realtimeList.get(i).getChiCang());         //持仓量
                                putStocks.get(j).setRiZeng(realtimeList.get(i).getRiZeng() + "");          //日增
                                putStocks.get(j).setAmount(realtimeList.get(i).getTotalVolume() + "");            //数量
                                putStocks.get(j).setSellAmount(realtimeList.get(i).getSellItems().get(0).volume + "");
                                putStocks.get(j).setBuyAmount(realtimeList.get(i).getBuyItems().get(0).volume + "");

                                refreshRow(j, false);

                            }
                            if (currentStock.getCode().equals(stock.getCode())) {
                                currentStock.setNewPrice((float) realtimeList.get(i).getNewPrice());
                                currentStock.setPrevClosePrice((float) realtimeList.get(i).getPrevClosePrice());
                                currentStock.setPrevSettlementPrice((float) realtimeList.get(i).getPrevSettlementPrice());
                                currentStock.setChiCang(realtimeList.get(i).getChiCang());
                                currentStock.setRiZeng(realtimeList.get(i).getRiZeng() + "");
                                currentStock.setAmount(realtimeList.get(i).getTotalVolume() + "");

                                hasRealtime = true;

                                topBuyPrice = (float) realtimeList.get(i).getBuyItems().get(0).price;

                                topSellPrice = (float) realtimeList.get(i).getSellItems().get(0).price;

                                // Each underlying match queues a header repaint and a highlight
                                // pass.
                                messageHandler.sendEmptyMessage(222);
                                messageHandler.sendEmptyMessage(333);

                            }

                        }

                    }
                }
            }
        }
    };

    /**
     * Adapter for the option rows; it reads callStocks, putStocks and strikePrices directly, so
     * notifyDataSetChanged after refilling them is enough.
     */
    class ScrollAdapter extends BaseAdapter {
        public ScrollAdapter() {
        }

        /**
         * The row count is the smallest of the three sizes: 12 calls, 11 puts and 12 strikes give
         * 11 rows.
         */
        public int getCount() {
            int result = 0;
            if (callStocks.size() < putStocks.size()) {
                result = callStocks.size() < strikePrices.size() ? callStocks.size() : strikePrices.size();
            } else {
                result = putStocks.size() < strikePrices.size() ? putStocks.size() : strikePrices.size();
            }
            return result;
        }

        /**
         * Rows read the lists by position, so no item object is needed.
         */
        public Object getItem(int item) {
            return null;
        }

        public long getItemId(int id) {
            return id;
        }


        /**
         * Binds one row: call side, strike and put side with their colours and backgrounds, plus
         * click and long-press handlers.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View recycledView = convertView;
            ViewHolder holder = null;

            // A new row registers its two scroll views: the left one aligned to the last left row,
            // the right one not scrolled on insertion.
            if (recycledView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.common_item_hlistview, null);
                holder.leftScroll = (HVScrollView) convertView.findViewById(R.id.item_chscroll_scroll1);
                holder.rightScroll = (HVScrollView) convertView.findViewById(R.id.item_chscroll_scroll2);
                holder.leftLayout = (LinearLayout) convertView.findViewById(R.id.item_left_layout);
                holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.item_right_layout);
                // The static instance receives the row's scroll events, which is the outer page
                // unless another page was built later.
                holder.leftScroll.setOptionMarketPage(instance);
                holder.rightScroll.setOptionMarketPage(instance);
                addLeftScrollView(holder.leftScroll, true);
                addRightScrollView(holder.rightScroll, false);


                holder.callAmountText = (TextView) convertView.findViewById(R.id.item_datav11);
                holder.callSellAmountText = (TextView) convertView.findViewById(R.id.item_datav21);
                holder.callSellPriceText = (TextView) convertView.findViewById(R.id.item_datav31);
                holder.callBuyAmountText = (TextView) convertView.findViewById(R.id.item_datav41);
                holder.callBuyPriceText = (TextView) convertView.findViewById(R.id.item_datav51);
                holder.callPercentText = (TextView) convertView.findViewById(R.id.item_datav61);
                holder.callUpDownText = (TextView) convertView.findViewById(R.id.item_datav71);
                holder.callNewPriceText = (TextView) convertView.findViewById(R.id.item_datav81);
                holder.strikeText = (TextView) convertView.findViewById(R.id.item_titlev);

                holder.putNewPriceText = (TextView) convertView.findViewById(R.id.item_datav12);
                holder.putUpDownText = (TextView) convertView.findViewById(R.id.item_datav22);
                holder.putPercentText = (TextView) convertView.findViewById(R.id.item_datav32);
                holder.putBuyPriceText = (TextView) convertView.findViewById(R.id.item_datav42);
                holder.putBuyAmountText = (TextView) convertView.findViewById(R.id.item_datav52);
                holder.putSellPriceText = (TextView) convertView.findViewById(R.id.item_datav62);
                holder.putSellAmountText = (TextView) convertView.findViewById(R.id.item_datav72);
                holder.putAmountText = (TextView) convertView.findViewById(R.id.item_datav82);

                convertView.setTag(holder);
            } else {
                // A recycled row reuses its holder; its scroll views are already in the shared
                // lists.
                holder = (ViewHolder) recycledView.getTag();
            }

            // A position past either list leaves call or put null, and such a row is returned with
            // its old contents.
            Stock call = null;
            try {
                call = callStocks.get(position);
            } catch (Exception e) {

            }
            Stock put = null;
            try {
                put = putStocks.get(position);

            } catch (Exception e) {

            }
            if (call == null || put == null) {
                return convertView;
            }

            // The call's type-code precision formats both the call and the put prices.
            int digits = H5DataCenter.getInstance().getPricePrecision(call.getStockTypeCode());

            // Colours compare the latest price with the previous settlement unless
            // "funck_price_compare" is "昨收", when the previous close is used.
            int callColor = ColorUtils.getUpDownColor(call.getNewPrice(), call.getPrevSettlementPrice());
            int putColor = ColorUtils.getUpDownColor(put.getNewPrice(), put.getPrevSettlementPrice());
            if ("昨收".equals(HsConfiguration.getInstance().getRuntimeConfig().getConfig("funck_price_compare"))) {
                callColor = ColorUtils.getUpDownColor(call.getNewPrice(), call.getPrevClosePrice());
                putColor = ColorUtils.getUpDownColor(put.getNewPrice(), put.getPrevClosePrice());
            }

            //填充行
            holder.strikeText.setText(Tool.formatDecimal(H5DataCenter.getInstance().getPricePrecision(currentStock.getStockTypeCode()), strikePrices.get(position))); //设置行权价
            // The strike's precision comes from the underlying's type code, not the contract's.
            holder.strikeText.setTextColor(ColorUtils.getTextColor());

            // Listeners are re-created on each bind to capture the current position; the list is
            // read at tap time, so a tap after a refill opens the stock now at that index, or
            // nothing when the index is gone.
            holder.leftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Stock call = callStocks.get(position);
                        openStockDetail(call, callStocks);
                    } catch (Exception e) {

                    }

                }
            });

            holder.rightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Stock put = putStocks.get(position);
                        openStockDetail(put, putStocks);
                    } catch (Exception e) {

                    }

                }
            });

            // Returning true consumes the long press, so the row's click does not fire as well.
            holder.leftLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        Stock call = callStocks.get(position);
                        showRowPopup(v, call, callStocks, true);
                    } catch (Exception e) {

                    }
                    return true;
                }
            });


            holder.rightLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        Stock put = putStocks.get(position);
                        showRowPopup(v, put, putStocks, false);
                    } catch (Exception e) {

                    }
                    return true;
                }
            });

            //横向跟随移动
            if (leftScrollViews.size() > 4) {
                // With more than four left views, the one at index 4 gives the reference offset; a
                // non-zero offset is posted to the other left views and the left header after the
                // current layout.
                final int scrollX = leftScrollViews.get(4).getScrollX();
                if (scrollX != 0) { //0不需要再移动
                    //需要post一下，等滚动完再执行
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            for (HVScrollView sv : leftScrollViews) {
                                if (activeScrollView != sv) {
                                    sv.smoothScrollTo(scrollX, 0);
                                }
                            }
                            titleScrollLeft.smoothScrollTo(scrollX, 0);
                        }
                    });
                }

                // The right side takes its reference from its own view at index 4 in the same way.
                int rightScrollX = rightScrollViews.get(4).getScrollX();
                if (rightScrollX != 0) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            for (HVScrollView sv : rightScrollViews) {
                                if (activeScrollView != sv) {
                                    sv.smoothScrollTo(rightScrollX, 0);
                                }
                            }
                            titleScrollRight.smoothScrollTo(rightScrollX, 0);
                        }
                    });
                }
            }

            //根据标的价格与行权价的高低设置背景色

            float strike = Float.parseFloat(strikePrices.get(position));
            // The reference price is the previous settlement, or the latest price for CCFX.
            double comparePrice = currentStock.getPrevSettlementPrice();
            if (isCcfx) {
                comparePrice = currentStock.getNewPrice();
            }
            // The call side gets one shade when the reference is above the strike and another when
            // below; the put side takes the opposite pair, e.g. reference 25 and strike 20 give
            // the call side _ffFFFBFB and the put side _ffF7FCFA by day. A strike equal to the
            // reference sets neither, so a recycled row keeps its earlier background.
            if (comparePrice > strike) {
                if (isDaySkin) {
                    holder.leftLayout.setBackgroundColor(ColorUtils.getColor(R.color._ffFFFBFB));
                } else {
                    holder.leftLayout.setBackgroundColor(ColorUtils.getColor(R.color._ff1F1926));
                }
            } else if (comparePrice < strike) {
                if (isDaySkin) {
                    holder.leftLayout.setBackgroundColor(ColorUtils.getColor(R.color._ffF7FCFA));
                } else {
                    holder.leftLayout.setBackgroundColor(ColorUtils.getColor(R.color._ff141E26));
                }
            }

            if (comparePrice < strike) {
                if (isDaySkin) {
                    holder.rightLayout.setBackgroundColor(ColorUtils.getColor(R.color._ffFFFBFB));
                } else {
                    holder.rightLayout.setBackgroundColor(ColorUtils.getColor(R.color._ff1F1926));
                }

            } else if (comparePrice > strike) {
                if (isDaySkin) {
                    holder.rightLayout.setBackgroundColor(ColorUtils.getColor(R.color._ffF7FCFA));
                } else {
                    holder.rightLayout.setBackgroundColor(ColorUtils.getColor(R.color._ff141E26));
                }

            }


            //最接近行高亮显示
            if (position == highlightIndex) {
                // The nearest-strike row shades both sides and the strike cell, overriding the
                // colours above; other rows only reset the strike cell.
                if (isDaySkin) {
                    holder.strikeText.setBackgroundColor(ColorUtils.getColor(R.color._ffF7F7F7));
                    holder.rightLayout.setBackgroundColor(ColorUtils.getColor(R.color._ffF7F7F7));
                    holder.leftLayout.setBackgroundColor(ColorUtils.getColor(R.color._ffF7F7F7));
                } else {
                    holder.strikeText.setBackgroundColor(ColorUtils.getColor(R.color._ff1B1E2E));
                    holder.rightLayout.setBackgroundColor(ColorUtils.getColor(R.color._ff1B1E2E));
                    holder.leftLayout.setBackgroundColor(ColorUtils.getColor(R.color._ff1B1E2E));
                }

            } else {
                if (isDaySkin) {
                    holder.strikeText.setBackgroundColor(ColorUtils.getColor(R.color._ffF7F7F7));
                } else {
                    holder.strikeText.setBackgroundColor(ColorUtils.getColor(R.color._ff1B1E2E));
                }
            }

            //设置列显数据
            holder.callNewPriceText.setText(Tool.formatDecimal(digits, call.getNewPriceStr()));
            holder.callUpDownText.setText(Tool.formatDecimal(digits, call.getUpDownNum()));

            if (call.getAnyPersent().startsWith("--")) {
                holder.callPercentText.setText(call.getAnyPersent());

            } else {

                holder.callPercentText.setText(call.getAnyPersent() + "%");
            }
            holder.callBuyPriceText.setText(Tool.formatDecimal(digits, call.getBuyPrice()));
            holder.callBuyAmountText.setText(call.getBuyAmount());
            holder.callSellPriceText.setText(Tool.formatDecimal(digits, call.getSellPrice()));
            holder.callSellAmountText.setText(call.getSellAmount());
            holder.callAmountText.setText(call.getAmount());
            holder.callNewPriceText.setTextColor(callColor);
            holder.callUpDownText.setTextColor(callColor);
            holder.callPercentText.setTextColor(callColor);
            holder.callBuyPriceText.setTextColor(callColor);
            holder.callBuyAmountText.setTextColor(callColor);
            holder.callSellPriceText.setTextColor(callColor);
            holder.callSellAmountText.setTextColor(callColor);
            // Volume uses the plain text colour, not the up/down colour.
            holder.callAmountText.setTextColor(ColorUtils.getTextColor());

            holder.putNewPriceText.setText(Tool.formatDecimal(digits, put.getNewPriceStr()));
            holder.putUpDownText.setText(Tool.formatDecimal(digits, put.getUpDownNum()));
            if (put.getAnyPersent().startsWith("--")) {
                holder.putPercentText.setText(put.getAnyPersent());
            } else {
                holder.putPercentText.setText(put.getAnyPersent() + "%");
            }
            holder.putBuyPriceText.setText(Tool.formatDecimal(digits, put.getBuyPrice()));
            holder.putBuyAmountText.setText(put.getBuyAmount());
            holder.putSellPriceText.setText(Tool.formatDecimal(digits, put.getSellPrice()));
            holder.putSellAmountText.setText(put.getSellAmount());
            holder.putAmountText.setText(put.getAmount());
            holder.putNewPriceText.setTextColor(putColor);
            holder.putUpDownText.setTextColor(putColor);
            holder.putPercentText.setTextColor(putColor);
            holder.putBuyPriceText.setTextColor(putColor);
            holder.putBuyAmountText.setTextColor(putColor);
            holder.putSellPriceText.setTextColor(putColor);
            holder.putSellAmountText.setTextColor(putColor);
            holder.putAmountText.setTextColor(ColorUtils.getTextColor());
            //应用当前皮肤
            SkinManager.getInstance().applySkin(convertView);
            return convertView;
        }

        /**
         * Opens the query popup only for a long-pressed row whose latest price text is "--";
         * otherwise it only records selectedStock.
         */
        private void showRowPopup(View view, Stock stock, List<Stock> list, boolean isLeft) {
            if (list == null) {
                return;
            }
            selectedStock = stock;

            if ("--".equals(selectedStock.getNewPriceStr())) {
                showQueryPopup(view);
                // The position puts the popup below the row, or above it when space runs out; x is
                // then moved 20 px.
                int[] target = calcPopupPosition(view, queryPopup.getContentView());

                target[0] = target[0] - 20;

                // A put row shows it with TOP|END gravity, a call row with TOP|START.
                if (view.getId() == R.id.item_right_layout) {
                    queryPopup.showAtLocation(view, Gravity.TOP | Gravity.END, target[0], target[1]);
                } else {
                    queryPopup.showAtLocation(view, Gravity.TOP | Gravity.START, target[0], target[1]);
                }
            }

        }

        /**
         * Passes the whole side list to HsConfiguration.setShareStockList before forwarding, with
         * isFromMyStock set to false.
         */
        private void openStockDetail(Stock call, List<Stock> list) {
            if (list == null) {
                return;
            }

            HsConfiguration.getInstance().setShareStockList(list);
            Intent intent = new Intent(context, MyStockDetail53Activity.class);
            intent.putExtra("stock_key", call);
            intent.putExtra("isFromMyStock", false);

            ForwardUtils.forward(context, "1-6", intent);
        }

        /**
         * The row's holder comes from the tag set in getView; an off-screen row arrives as null
         * and is skipped.
         */
        public void refreshRowView(View view, boolean isCall, Stock call) {
            if (view == null) {
                return;
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            fillRowValues(holder, isCall, call);
        }

        /**
         * Colour and precision are worked out on the calling thread, and the text and colour
         * writes are posted to messageHandler so they run on its thread. In the put branch the
         * parameter named call holds the put.
         */
        private void fillRowValues(final ViewHolder holder, boolean isCall, final Stock call) {
            if (isCall) {
                final int digits = H5DataCenter.getInstance().getPricePrecision(call.getStockTypeCode());
                int callColor = ColorUtils.getUpDownColor(call.getNewPrice(), call.getPrevSettlementPrice());
                if ("昨收".equals(HsConfiguration.getInstance().getRuntimeConfig().getConfig("funck_price_compare"))) {
                    callColor = ColorUtils.getUpDownColor(call.getNewPrice(), call.getPrevClosePrice());
                }
                final int color = callColor;
                messageHandler.post(new Runnable() {
                    public void run() {
                        holder.callNewPriceText.setText(Tool.formatDecimal(digits, call.getNewPriceStr()));
                        holder.callUpDownText.setText(Tool.formatDecimal(digits, call.getUpDownNum()));

                        if (call.getAnyPersent().startsWith("--")) {
                            holder.callPercentText.setText(call.getAnyPersent());
                        } else {
                            holder.callPercentText.setText(call.getAnyPersent() + "%");
                        }
                        holder.callBuyPriceText.setText(Tool.formatDecimal(digits, call.getBuyPrice()));
                        holder.callBuyAmountText.setText(call.getBuyAmount());
                        holder.callSellPriceText.setText(Tool.formatDecimal(digits, call.getSellPrice()));
                        holder.callSellAmountText.setText(call.getSellAmount());
                        holder.callAmountText.setText(call.getAmount());
                        holder.callNewPriceText.setTextColor(color);
                        holder.callUpDownText.setTextColor(color);
                        holder.callPercentText.setTextColor(color);
                        holder.callBuyPriceText.setTextColor(color);
                        holder.callBuyAmountText.setTextColor(color);
                        holder.callSellPriceText.setTextColor(color);
                        holder.callSellAmountText.setTextColor(color);
                        holder.callAmountText.setTextColor(ColorUtils.getTextColor());

                    }
                });
            } else {
                final int digits = H5DataCenter.getInstance().getPricePrecision(call.getStockTypeCode());
                int putColor = ColorUtils.getUpDownColor(call.getNewPrice(), call.getPrevSettlementPrice());
                if ("昨收".equals(HsConfiguration.getInstance().getRuntimeConfig().getConfig("funck_price_compare"))) {
                    putColor = ColorUtils.getUpDownColor(call.getNewPrice(), call.getPrevClosePrice());
                }
                final int color = putColor;
                messageHandler.post(new Runnable() {
                    public void run() {
                        holder.putNewPriceText.setText(Tool.formatDecimal(digits, call.getNewPriceStr()));
                        holder.putUpDownText.setText(Tool.formatDecimal(digits, call.getUpDownNum()));

                        if (call.getAnyPersent().startsWith("--")) {
                            holder.putPercentText.setText(call.getAnyPersent());
                        } else {
                            holder.putPercentText.setText(call.getAnyPersent() + "%");
                        }
                        holder.putBuyPriceText.setText(Tool.formatDecimal(digits, call.getBuyPrice()));
                        holder.putBuyAmountText.setText(call.getBuyAmount());
                        holder.putSellPriceText.setText(Tool.formatDecimal(digits, call.getSellPrice()));
                        holder.putSellAmountText.setText(call.getSellAmount());
                        holder.putAmountText.setText(call.getAmount());
                        holder.putNewPriceText.setTextColor(color);
                        holder.putUpDownText.setTextColor(color);
                        holder.putPercentText.setTextColor(color);
                        holder.putBuyPriceText.setTextColor(color);
                        holder.putBuyAmountText.setTextColor(color);
                        holder.putSellPriceText.setTextColor(color);
                        holder.putSellAmountText.setTextColor(color);
                        holder.putAmountText.setTextColor(ColorUtils.getTextColor());


                    }
                });
            }

        }
    }

    /**
     * Views of one option row, found once when the row is inflated and reused through its tag.
     */
    static class ViewHolder {
        HVScrollView leftScroll, rightScroll;
        LinearLayout leftLayout, rightLayout;
        TextView callAmountText, callSellAmountText, callSellPriceText, callBuyAmountText, callBuyPriceText, callPercentText, callUpDownText, callNewPriceText, strikeText;
        TextView putNewPriceText, putUpDownText, putPercentText, putBuyPriceText, putBuyAmountText, putSellPriceText, putSellAmountText, putAmountText;
    }

    /**
     * Wires the popup's button to zhuliListener.
     */
    private void bindZhuliView(View v) {
        zhuliZixuanText = (TextView) v.findViewById(R.id.zhuli_zixuan);
        zhuliZixuanText.setOnClickListener(zhuliListener);
    }

    /**
     * Builds a focusable query popup anew on each call, two fifths of the page wide: 1080 px gives
     * 432. The caller positions and shows it.
     */
    protected void showQueryPopup(View anchor) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.query_price_popupwindow, null);
        bindZhuliView(v);
        int popupWidth = getWidth() / 5 * 2;
        queryPopup = new PopupWindow(v, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        queryPopup.setBackgroundDrawable(new PaintDrawable());
        // Any touch on the content closes the popup and clears the field; returning false still
        // lets the button receive its click.
        v.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (queryPopup != null && queryPopup.isShowing()) {
                    queryPopup.dismiss();
                    queryPopup = null;
                }
                return false;
            }
        });
    }

    /**
     * Handles the popup's button. When not logged in on mobile, it forwards with next_activity_id
     * and next_next_activity_id extras. Logged in, with "asset_view" on and a client id, or with
     * "asset_view" off, it closes the popup and forwards; with "asset_view" on and no client id it
     * forwards elsewhere and leaves the popup open.
     */
    protected View.OnClickListener zhuliListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.zhuli_zixuan) {
                if (!HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {
                    Intent intent = new Intent();
                    intent.putExtra("next_activity_id", "1-21-1");
                    intent.putExtra("next_next_activity_id", "1-21-31");
                    ForwardUtils.forward(OptionMarketPage.this.context, "1-50-4", intent);
                    return;
                } else {
                    if (HsConfiguration.getInstance().getParamConfig().getBoolean("asset_view")) {
                        if (getisBaDi()) {
                            queryPopup.dismiss();
                            Intent intent = new Intent();
                            intent.putExtra("next_activity_id", "1-21-31");
                            ForwardUtils.forward(OptionMarketPage.this.context, "1-21-1", intent);
                        } else {
                            ForwardUtils.forward(HsConfiguration.getInstance().getContext(), "1-49");
                        }
                    } else {
                        queryPopup.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("next_activity_id", "1-21-31");
                        ForwardUtils.forward(OptionMarketPage.this.context, "1-21-1", intent);
                    }
                }
            }
        }

    };


    /**
     * True when runtime config "client_id" is not blank.
     */
    public boolean getisBaDi() {
        return !Tool.isTrimEmpty(HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_id"));
    }


    /**
     * Builds the kind popup for the given list, 100 dp wide, its list height set by
     * Tool.setListViewHeight from its rows.
     */
    protected void showKindPopup(final ArrayList<String> items) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.option_market_popwinow, null);
        ListView listView = (ListView) popupView.findViewById(R.id.option_market_listview);
        listView.setAdapter(new OptionAdapter(context, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                kindPopup.dismiss();
                // Picking a kind also picks that kind's first date, disables both pickers until
                // message 222, and loads the group through the cached choice; the texts change
                // only when 222 arrives.
                kindIndex = position;
                if (kinds.size() > 0) {
                    setCachedKind(kinds.get(position));
                    dates = kindToDates.get(cachedKind);
                    setCachedDate(dates.get(0));
                    kindLayout.setEnabled(false);
                    dateLayout.setEnabled(false);
                    refreshLists(true);
                }
            }
        });
        listView.setDivider(new ColorDrawable(ColorUtils.getPopupBackgroundColor()));
        listView.setDividerHeight(1);
        Tool.setListViewHeight(listView);
        // A measure spec of 0 is UNSPECIFIED, so the content takes its natural size before the
        // popup is created.
        popupView.measure(0, 0);
        kindPopup = new PopupWindow(popupView, Tool.dpToPx(100.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
        // A background drawable together with setOutsideTouchable lets a touch outside the popup
        // close it.
        kindPopup.setBackgroundDrawable(new BitmapDrawable());
        kindPopup.setOutsideTouchable(true);
        kindPopup.setFocusable(true);
        popupView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (kindPopup != null && kindPopup.isShowing()) {
                    kindPopup.dismiss();
                    kindPopup = null;
                }
                return false;
            }
        });
    }

    /**
     * Builds the date popup the same way for the dates of the shown kind.
     */
    protected void showDatePopup(final ArrayList<String> items) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.option_market_popwinow, null);
        ListView listView = (ListView) popupView.findViewById(R.id.option_market_listview);
        listView.setAdapter(new OptionAdapter(context, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                datePopup.dismiss();

                // Picking a date keeps the kind, disables both pickers until message 222, loads
                // the group and re-registers pushes.
                dateIndex = position;

                if (dates.size() > 0) {
                    setCachedDate(dates.get(position));

                    kindLayout.setEnabled(false);
                    dateLayout.setEnabled(false);
                    refreshLists(true);
                    AutoPushUtil.unregisterListener(OptionMarketPage.this);
                    AutoPushUtil.registerListener(OptionMarketPage.this);

                }
            }
        });
        listView.setDivider(new ColorDrawable(ColorUtils.getPopupBackgroundColor()));
        listView.setDividerHeight(1);
        Tool.setListViewHeight(listView);
        popupView.measure(0, 0);
        datePopup = new PopupWindow(popupView, Tool.dpToPx(100.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
        datePopup.setFocusable(true);
        datePopup.setBackgroundDrawable(new BitmapDrawable());
        datePopup.setOutsideTouchable(true);
        popupView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (datePopup != null && datePopup.isShowing()) {
                    datePopup.dismiss();
                    datePopup = null;
                }

                return false;
            }
        });
    }

    /**
     * Places a popup by a row: below it when the room under the row is at least the popup's
     * height, otherwise above, with x at the screen width minus the popup width. A row at 1700 px
     * with height 120 on a 1920 px screen leaves 100 px, so a 300 px popup goes above at y = 1400.
     */
    private static int[] calcPopupPosition(View rowView, View popup) {

        int[] result = new int[2];

        int[] tmpLocation = new int[2];
        rowView.getLocationOnScreen(tmpLocation);

        int height = rowView.getHeight();

        popup.measure(0, 0);
        int h = popup.getMeasuredHeight();
        int w = popup.getMeasuredWidth();

        boolean showTop = false;

        int screenHeight = Tool.getScreenHeight();
        int remainBottomRoom = screenHeight - tmpLocation[1] - height;
        if (remainBottomRoom < h) {
            showTop = true;
        } else {
            showTop = false;
        }


        int screenWidth = Tool.getScreenWidth();


        if (showTop) {
            result[0] = screenWidth - w;
            result[1] = tmpLocation[1] - h;
        } else {
            result[0] = screenWidth - w;
            result[1] = tmpLocation[1] + height;
        }

        return result;

    }

    /**
     * Plain list of strings for the kind and date popups; a null list shows no rows.
     */
    class OptionAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<String> items;

        public OptionAdapter(Context context, ArrayList<String> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        public int getCount() {
            return this.items != null ? this.items.size() : 0;
        }

        public Object getItem(int index) {
            return null;
        }

        public long getItemId(int index) {
            return 0L;
        }

        /**
         * Rows are recycled through the inner holder; text colour and background are read from the
         * current skin on each bind.
         */
        public View getView(int position, View view, ViewGroup parent) {
            View rowView = view;
            ViewHolder holder = null;

            if (rowView == null) {
                holder = new ViewHolder();
                rowView = this.inflater.inflate(R.layout.option_popwindow_item, null);
                holder.text = ((TextView) rowView.findViewById(R.id.text));
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            String text = this.items.get(position);
            holder.text.setText(text);
            holder.text.setTextColor(ColorUtils.getTextColor());
            rowView.setBackgroundColor(ColorUtils.getPopupBackgroundColor());
            return rowView;
        }

        public final class ViewHolder {
            public TextView text;
        }
    }

    /**
     * Set by the kind and date popups and cleared by message 222 once the new quote is shown.
     */
    private void setCachedKind(String cachedKind) {
        this.cachedKind = cachedKind;
    }

    private void setCachedDate(String cachedDate) {
        this.cachedDate = cachedDate;
    }
}
