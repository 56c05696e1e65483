/*
 * Displays the quotes of the market described by a MoreItem. onStart queries either a price-change
 * ranking or a stock ranking of rows 0 to 5000; the reply reaches dataHandler, and fillQuoteList
 * turns each Realtime into a QuoteListModel shown by quoteListView. For futures markets the rows
 * are grouped by the exchange prefix of their type code. A bottom bar of buttons scrolls to the
 * first row whose name matches the button text. The constructor calls initView and then onStart,
 * so subclass overrides of both run before the subclass's own fields are initialized.
 */
package com.wellebex.quote.page;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.common.model.DataCenterMessage;
import com.wellebex.common.model.MoreItem;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.utils.Tool;
import com.wellebex.common.utils.autopush.AutoPushUtil;
import com.wellebex.quote.R;
import com.wellebex.quote.base.HomeQuoteBaseView;
import com.wellebex.quote.model.QuoteListModel;
import com.wellebex.quote.utils.QuoteTools;
import com.wellebex.quote.view.HorizontalTitleView;
import com.wellebex.quote.view.QuoteListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 行情的子界面
 */

public class Native53MarktetPage extends HomeQuoteBaseView {

  private final MoreItem moreItem;
  private HorizontalTitleView titleView;
  private final Context context;
  protected QuoteListView quoteListView;
  protected LinearLayout bottomLayout;
  /**
   * Passed back into DataCenterMessage.getData on each reply and replaced by its result. It starts
   * as null.
   */
  private ArrayList<Realtime> realtimeList;
  
  // 行情model实例
  public List<QuoteListModel> quoteModels = new ArrayList<QuoteListModel>();

  public Native53MarktetPage(Context context, MoreItem moreItem) {
    super(context);
    // moreItem and context are set before initView and onStart, which both read them.
    this.moreItem = moreItem;
    this.context = context;
    initView();

    // 查询数据
    onStart();
  }

  public void initView() {
    inflate(context, R.layout.nativemarketlayout, this);
    quoteListView = findViewById(R.id.quote_list_view);

    bottomLayout = findViewById(R.id.buttom_market);
    quoteListView.setParentPage(this);
    getBottomTitleData();
  }

  // 判断是否显示下边的按钮栏
  private void getBottomTitleData() {

    // The button bar view is created only once per page, even if this runs again.
    if (titleView == null) {
      // 点击按钮后定位到对应的行情
      titleView = new HorizontalTitleView(context, moreItem,
          tabClickListener);
      bottomLayout.addView(titleView);
    }
    // 判断是否显示下边的按钮栏
    if (QuoteTools.getFutureMarketIndexes(moreItem.getName()).size() == 0) {
      bottomLayout.setVisibility(View.GONE);
    }
  }

  // 下边按钮栏点击后的事件处理
  View.OnClickListener tabClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View view) {
      // Scrolls to the first row, in quoteModels order, whose name matches the clicked button's
      // text. With no match, nothing moves.
      String text = ((RadioButton) view).getText().toString();
      for (int i = 0; i < quoteModels.size(); i++) {
        String stockName = quoteModels.get(i).stock.getStockName();
        if (matchesStockName(stockName, text)) {
          quoteListView.scrollToPosition(i);
          break;
        }
      }
    }
  };

  /**
   * Checks whether the stock name matches the button keyword: a few special
   * aliases, a name prefix, or all keyword characters appearing in order.
   */
  public static boolean matchesStockName(String stockName, String keyword) {
    // Example of the in-order rule: keyword "ab" against name "axb" finds 'a' at 0, then 'b' at 2
    // when searching from index 1, so 2 of 2 chars match and the result is true. Keyword "ba"
    // against "ab" finds 'b' at 1, then stops because index 2 is past the end, so 1 of 2 match and
    // the result is false.
    char[] keywordCharArray = keyword.toCharArray();
    List<String> matchList = new ArrayList<String>();
    switch (keyword) {
      case "2债":
        return stockName.startsWith("2年国债");
      case "20胶":
        return stockName.startsWith("20号胶");
      case "菜籽":
        // "菜籽" keeps the prefix match but excludes names starting with "菜籽油".
        return stockName.startsWith("菜籽") && !stockName.startsWith("菜籽油");
      default:
        // An empty keyword matches here, since every name starts with it.
        if (stockName.startsWith(keyword)) {
          return true;
        }
        int startIndex = 0;
        for (char c : keywordCharArray) {
          // Each keyword character is searched only after the previous hit, greedily taking the
          // earliest one. A character that is not found is skipped, so the match count falls
          // short.
          if (startIndex < stockName.length()) {
            int indexOfC = stockName.indexOf(String.valueOf(c), startIndex);
            if (indexOfC > -1) {
              matchList.add(String.valueOf(c));
              startIndex = indexOfC + 1;
            }
          }
        }
        if (keywordCharArray.length == matchList.size()) {
          return true;
        }
    }
    return false;
  }

  @Override
  public void refreshData() {

  }

  /**
   * 查询当前市场的行情数据
   */
  @Override
  public void onStart() {
    // Nothing is queried when the item has no codes, so the list keeps its current content.
    if (Tool.isEmpty(moreItem.getCodes()))
      return;

    // This one code uses the price-change ranking query instead of the stock ranking.
    if ("003511.XBHS".equals(moreItem.getCodes())) {
      H5DataCenter.getInstance().queryPriceChangeRank(moreItem.getCodes(),
          0, 5000, dataHandler, null);
    } else {
      String[] stockCodes = new String[] { "" };
      // A comma-separated code string becomes several codes; otherwise the single-element array
      // holds the whole string.
      if (null != moreItem.getCodes() && moreItem.getCodes().contains(",")) {
        stockCodes = moreItem.getCodes().split(",");
      } else {
        stockCodes[0] = moreItem.getCodes();
      }

      // Requests rows 0 to 5000 for the item's type, sorted by stock code; replies arrive in
      // dataHandler.
      H5DataCenter.getInstance().queryStockRanking(
          stockCodes, moreItem.getType(), 0, 5000, Tool.SORT.STOCK_CODE, 0,
          dataHandler, null);
    }

  }

  /**
   * 处理所有服务器返回的数据
   */
  public Handler dataHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      if (msg == null) return;

      // The three message codes are handled alike. Each sets pending, which initViews reads to
      // decide whether to query again.
      if (msg.what == 5001 || msg.what == 8001
          || msg.what == 3001) {
        pending = true;
        DataCenterMessage message = (DataCenterMessage) msg.obj;
        realtimeList = message
            .getData(realtimeList);
        // An empty reply only stops the refresh indicator and leaves the earlier rows displayed.
        if (realtimeList.size() == 0) {
          quoteListView.stopRefresh();
        } else {
          fillQuoteList(realtimeList);
        }
      }

    }
  };

  protected void fillQuoteList(ArrayList<Realtime> realtimeList) {
    // quoteModels is rebuilt from scratch on every call, so an empty input list clears the view.
    quoteModels.clear();
    // 按交易所分组
    ArrayList<QuoteListModel> quoteModels_zz = new ArrayList<QuoteListModel>();
    ArrayList<QuoteListModel> quoteModels_dl = new ArrayList<QuoteListModel>();
    ArrayList<QuoteListModel> quoteModels_sh = new ArrayList<QuoteListModel>();
    ArrayList<QuoteListModel> quoteModels_gz = new ArrayList<QuoteListModel>();
    ArrayList<QuoteListModel> quoteModels_zj = new ArrayList<QuoteListModel>();
    ArrayList<QuoteListModel> quoteModels_shg = new ArrayList<QuoteListModel>();
    for (int j = 0; j < realtimeList.size(); j++) {
      Realtime realtime = realtimeList.get(j);
      QuoteListModel quoteListModel = new QuoteListModel();
      quoteListModel.stock = new Stock();
      // The continue skips rows with a "--" or empty name before grouping. Any other exception is
      // logged, and that row is skipped as well.
      try {
        // 无效股票不显示
        if ("--".equals(realtime.getStock().getStockName())
            || Tool.isEmpty(realtime.getStock().getStockName())) continue;
        // codeType is the numeric text from Tool.getMarketTypeText narrowed to short, so values
        // outside the short range wrap. Non-numeric text throws, and the catch below skips the
        // row.
        short codeType = (short) Long
            .parseLong(Tool.getMarketTypeText(realtime.getStockTypeCode()));
        StockInfoNew stockInfoNew = new StockInfoNew(realtime.getCode(), codeType);
        stockInfoNew.setStockTypeCode(realtime.getStockTypeCode());
        stockInfoNew.setStockName(realtime.getStockName());
        quoteListModel.stock.setmCodeInfoNew(stockInfoNew);
        quoteListModel.stock.setStockName(realtime.getStockName());
        CodeInfo codeInfo = new CodeInfo(realtime.getCode(), codeType);
        quoteListModel.stock.setCodeInfo(codeInfo);
        quoteListModel.stock.setNewPrice(realtime.getNewPrice());
        // Prices go through their string form and back through Double.parseDouble. Open interest
        // and previous open interest go through Integer.parseInt, so a value whose string form is
        // not an integer throws and its row is skipped.
        String yesSettlePrise = "" + realtime.getPrevSettlementPrice();
        String yesCloseStr = "" + realtime.getPrevClosePrice();
        quoteListModel.stock.setPrevSettlementPrice(Double
            .parseDouble(yesSettlePrise));
        quoteListModel.stock.setM_highLimmitPirce(realtime.getUpLimitPrice());
        quoteListModel.stock.setM_LowLimmitPirce(realtime.getDownLimitPrice());
        quoteListModel.stock.setPrevClosePrice(Double
            .parseDouble(yesCloseStr));
        String chiCang = "" + realtime.getChiCang();
        int yesChiChangLiang = Integer.parseInt(""
            + realtime.getZuoChiCangLiang());
        quoteListModel.stock.setZuoChiCangLiang(yesChiChangLiang);
        quoteListModel.stock.setAmount("" + realtime.getTotalVolume());
        quoteListModel.stock.setChiCang(Integer.parseInt(chiCang));
        quoteListModel.stock.setM_Zhangdie(realtime.getPriceChange());
        quoteListModel.stock.setZhangdieFu(realtime.getPriceChangePercent());
        quoteListModel.type = 1;
        // This second call overwrites the earlier parsed value with a plain int cast.
        quoteListModel.stock.setZuoChiCangLiang((int) realtime.getZuoChiCangLiang());
        quoteListModel.stock.setRiZeng(String.valueOf(realtime.getRiZeng()));

        // Where Tool.usesVolumeAsChiCang holds for the type code, open interest is replaced by
        // total volume.
        if (Tool.usesVolumeAsChiCang(quoteListModel.stock.getmCodeInfoNew().getStockTypeCode())) {
          quoteListModel.stock.setChiCang(realtime.getTotalVolume());
        }

      } catch (Exception e) {
        e.printStackTrace();
        continue;
      }
      // In a futures market, a row goes into the bucket for its type-code prefix. A row with none
      // of the six prefixes goes into no bucket and is not shown.
      if (Tool.isFuturesMarket(moreItem.getCodes())) {
        if (quoteListModel.stock.getStockTypeCode().startsWith("XDCE")) {
          quoteModels_dl.add(quoteListModel);
        } else if (quoteListModel.stock.getStockTypeCode().startsWith("XZCE")) {
          quoteModels_zz.add(quoteListModel);
        } else if (quoteListModel.stock.getStockTypeCode().startsWith("XINE")) {
          quoteModels_gz.add(quoteListModel);
        } else if (quoteListModel.stock.getStockTypeCode().startsWith("XSGE")) {
          quoteModels_sh.add(quoteListModel);
        } else if (quoteListModel.stock.getStockTypeCode().startsWith("CCFX")) {
          quoteModels_zj.add(quoteListModel);
        } else if (quoteListModel.stock.getStockTypeCode().startsWith("XGFE")) {
          quoteModels_shg.add(quoteListModel);
        }
      } else {
        this.quoteModels.add(quoteListModel);
      }
    }

    // Buckets are appended in the order CCFX, XSGE, XINE, XZCE, XDCE, XGFE, each keeping reply
    // order. For other markets the rows stay in reply order.
    if (Tool.isFuturesMarket(moreItem.getCodes())) {
      this.quoteModels.addAll(quoteModels_zj);
      this.quoteModels.addAll(quoteModels_sh);
      this.quoteModels.addAll(quoteModels_gz);
      this.quoteModels.addAll(quoteModels_zz);
      this.quoteModels.addAll(quoteModels_dl);
      this.quoteModels.addAll(quoteModels_shg);
    }
    this.quoteListView.setData(this.quoteModels);
  }

  @Override
  public void initViews() {
    // Queries again only when neither active nor pending is set, then clears active and reconnects
    // push updates.
    if (!active && !pending) {
      onStart();
    }
    active = false;
    AutoPushUtil.registerListener(quoteListView);
    quoteListView.applyPendingUpdate();
  }

  @Override
  public void initListeners() {
    // Reverses initViews: push updates stop, any popup closes and the list pauses.
    AutoPushUtil.unregisterListener(quoteListView);
    quoteListView.dismissPopup();
    quoteListView.onPause();
  }

}
