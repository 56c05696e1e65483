/*
 * Fills a futures fund-details screen of 21 label/value rows and keeps the rows that depend on
 * profit up to date from positions and live quotes. onResume reads the cached asset query into
 * valueMap through loadFundData. loadHoldStocks then reads cached positions, builds stockList and
 * sends the 1539 position request. The 1539 reply builds today's lot counts and open prices and
 * asks H5DataCenter for quotes; the 3001 quote reply fills the price maps, getHoldProfit computes
 * the profit totals, and updateHoldSummary rewrites valueMap and posts the view update. Pushed
 * quotes reach receiveAuto and repeat the last two steps, and the refresh button sends a 1508 fund
 * request whose reply reloads everything.
 */
package com.wellebex.trade.query;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.hswidget.header.HeaderTypeName;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.CodeMessage;
import com.wellebex.common.model.DataCenterMessage;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Session;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.network.HsHandler;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.common.utils.autopush.AutoPushListener;
import com.wellebex.common.utils.autopush.AutoPushUtil;
import com.wellebex.trade.R;
import com.wellebex.trade.base.TradeAbstractActivity;
import com.wellebex.trade.home.model.FutureCodeMessage;
import com.wellebex.trade.utils.TradeTools;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FutureTradeQuery extends TradeAbstractActivity implements AutoPushListener {
    private static final String FUNC_ID_QUOTE = "1090";
    TradeQuery accountQuery;
    private TradeQuery positionQuery;
    private TradeQuery fundQuery;
    private ImageView refreshImageView;

    private RelativeLayout dateRow;
    private RelativeLayout moneyTypeRow;
    private RelativeLayout preRightsBalanceRow;
    private RelativeLayout equityBalanceRow;
    private RelativeLayout marketBalanceRow;
    private RelativeLayout enableBalanceRow;
    private RelativeLayout clientRiskRateRow;
    private RelativeLayout dropIncomeFloatRow;
    private RelativeLayout dropIncomeFloatRateRow;
    private RelativeLayout holdIncomeRow;
    private RelativeLayout holdIncomeRateRow;
    private RelativeLayout holdMarginRow;
    private RelativeLayout holdMarginRowPlaceholder;
    private RelativeLayout outPremiumRow;
    private RelativeLayout inPremiumRow;
    private RelativeLayout businessFareRow;
    private RelativeLayout entrustFareRow;
    private RelativeLayout inOutBalanceRow;
    private RelativeLayout fetchBalanceRow;
    private RelativeLayout inImpawnBalanceRow;
    private RelativeLayout futuImpawnBalanceRow;
    private RelativeLayout[] rowViews;
    private TextView dateLabel;
    private TextView moneyTypeLabel;
    private TextView preRightsBalanceLabel;
    private TextView equityBalanceLabel;
    private TextView marketBalanceLabel;
    private TextView enableBalanceLabel;
    private TextView clientRiskRateLabel;
    private TextView dropIncomeFloatLabel;
    private TextView dropIncomeFloatRateLabel;
    private TextView holdIncomeLabel;
    private TextView holdIncomeRateLabel;
    private TextView holdMarginLabel;
    private TextView preEntrustBalanceLabel;
    private TextView outPremiumLabel;
    private TextView inPremiumLabel;
    private TextView businessFareLabel;
    private TextView entrustFareLabel;
    private TextView inOutBalanceLabel;
    private TextView fetchBalanceLabel;
    private TextView inImpawnBalanceLabel;
    private TextView futuImpawnBalanceLabel;
    private TextView[] labelViews;
    private TextView dateValue;
    private TextView moneyTypeValue;
    private TextView preRightsBalanceValue;
    private TextView equityBalanceValue;
    private TextView marketBalanceValue;
    private TextView enableBalanceValue;
    private TextView clientRiskRateValue;
    private TextView dropIncomeFloatValue;
    private TextView dropIncomeFloatRateValue;
    private TextView holdIncomeValue;
    private TextView holdIncomeRateValue;
    private TextView holdMarginValue;
    private TextView preEntrustBalanceValue;
    private TextView outPremiumValue;
    private TextView inPremiumValue;
    private TextView businessFareValue;
    private TextView entrustFareValue;
    private TextView inOutBalanceValue;
    private TextView fetchBalanceValue;
    private TextView inImpawnBalanceValue;
    private TextView futuImpawnBalanceValue;
    private TextView[] valueViews;
    private String[] fieldNames;
    /**
     * Compacted copies of the labels and values written by pushFundValues. Entry k holds the k-th
     * field key whose label passes Tool.isTrimEmpty, so the lists can be shorter than fieldKeys
     * but keep its order.
     */
    volatile List<String> labelList = new ArrayList<>();
    volatile List<String> valueList = new ArrayList<>();
    /**
     * Marked-to-market holding profit text, set by getHoldProfit with two decimals. It stays "--"
     * until the first calculation, and formatPercent turns that into 0.00%.
     */
    private String holdIncomeText = "--";
    private double totalOffset = 0.0;
    /**
     * Both maps are keyed by the entries of fieldKeys. labelMap holds the display labels, and
     * valueMap holds the formatted text that the view updaters copy into valueViews. onResume
     * clears both.
     */
    Map<String, String> labelMap = new HashMap<>();
    Map<String, String> valueMap = new HashMap<>();
    /**
     * Filled from the 1539 position reply. A key is the upper-case contract code, then side digit
     * "1" or "2", then hedge type; for example, code ABC1 on side 1 with hedge type 1 gives
     * ABC111. countMap holds the lots opened on the trade date and priceMap holds their
     * lot-weighted open price.
     */
    Map<String, Double> priceMap = new HashMap<>();
    Map<String, Integer> countMap = new HashMap<>();

    /**
     * Order matters. pushFundValues and updateValuesRunnable write valueMap.get(fieldKeys[i]) into
     * valueViews[i], so this array and the rowViews, labelViews and valueViews arrays built in
     * onWellebexInitPage must list the fields in the same positions. Index 11, "bail_balance",
     * lands in holdMarginValue, and index 12, "entrust_margin", lands in preEntrustBalanceValue.
     */
    String[] fieldKeys = {"date", "money_type", "pre_rights_balance", "rights_balance", "market_balance", "enable_balance", "client_risk_rate", "real_drop", "real_drop_ratio", "hold_income", "hold_income_ratio", "bail_balance", "entrust_margin", "buy_op_balance", "sale_op_balance", "business_fare", "entrust_fare", "in_out_balance", "fetch_balance", "in_impawn_balance", "futu_impawn_balance"};
    private static final byte[] ENCODED_KEY = {1, 2, 77, 49, 51};
    private String accountType = "";
    /**
     * Quote subscriptions built by loadHoldStocks, one Stock per position row that has both a code
     * and an exchange. Quote replies update these objects in place, and getCodeInfos returns their
     * code info.
     */
    private CopyOnWriteArrayList<Stock> stockList = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<StockInfoNew> stockInfoList = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<StockInfoNew> prevStockInfoList = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<StockInfoNew> codeInfoList = new CopyOnWriteArrayList<>();
    /**
     * Per-position data for getHoldProfit, replaced from positionQuery on each 3001 quote reply.
     * While it is empty, getHoldProfit returns without changing any total.
     */
    private CopyOnWriteArrayList<FutureCodeMessage> futureCodeList = new CopyOnWriteArrayList<>();

    /**
     * Floating profit measured against each position's average price, summed over all positions
     * and rounded to a whole number by getHoldProfit.
     */
    float holdProfitTotal = 0.0f;
    /**
     * hold_profit from the asset query, set by loadFundData. updateHoldSummary uses
     * holdProfitTotal minus this value as the change it applies to the server balances.
     */
    double holdProfitBase = 0.0;
    /**
     * These three maps are keyed by upper-case contract code and hold prices as text.
     * latestPriceMap is rebuilt on each 3001 reply; 4001 replies and pushes change only keys it
     * already has. A price that is not positive is stored as "0.0".
     */
    private Map<String, String> prevSettlementMap = new HashMap<>();
    private Map<String, String> avgPriceMap = new HashMap<>();
    private Map<String, String> latestPriceMap = new HashMap<>();
    private StringBuilder logBuilder = new StringBuilder();
    /**
     * Per-position floating profit, keyed like countMap but with the raw entrust_bs text as the
     * side. Entries are created at 0, and no code here removes them.
     */
    private Map<String, Double> holdProfitMap = new HashMap<>();
    /**
     * Read from the is_add_profit parameter in onWellebexInitPage. It chooses which of the two
     * enable_balance adjustments updateHoldSummary applies.
     */
    private boolean isAddProfit = false;
    RotateAnimation refreshAnimation;
    /**
     * Set by startRefreshAnimation. The next run of updateValuesRunnable sees it, schedules
     * clearAnimation on refreshImageView after animationDelay milliseconds, and resets it.
     */
    private boolean animationPending = false;
    private long animationDelay = 0;
    /**
     * True only while the 1508 reply handler runs loadHoldStocks, so that a missing cached
     * position query does not trigger another 1508 request from inside that reply.
     */
    private boolean handlingFundReply = false;
    /**
     * Spins the refresh icon and reloads positions and quotes, but does not request fresh funds
     * the way the header button does.
     */
    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FutureTradeQuery.this.startRefreshAnimation(200L);
            loadHoldStocks();
        }
    };

    /**
     * Receives H5DataCenter quote replies for stockList. what 3001 rebuilds the price maps and the
     * position list, while 4001 only updates prices for codes that latestPriceMap already holds.
     * Both end with getHoldProfit and then updateHoldSummary, in that order, because the summary
     * reads the totals that getHoldProfit sets.
     */
    @SuppressLint({"HandlerLeak"})
    private Handler quoteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3001 || msg.what == 4001) {
                ArrayList resultList = new ArrayList<>();
                // Each reply carries a DataCenterMessage. getData is passed a fresh list, and the
                // Realtime list it returns is what the loops below match against stockList.
                List<Realtime> realtimeList = ((DataCenterMessage) msg.obj).getData(resultList);
                if (msg.what == 4001) {
                    for (int i = 0; i < realtimeList.size(); i++) {
                        Realtime realtime = realtimeList.get(i);
                        if (realtime == null) continue;
                        Stock stock = realtime.getStock();
                        if (stock == null) continue;
                        for (int j = 0; j < stockList.size(); j++) {
                            // Codes are compared with equals, so their case must match;
                            // loadHoldStocks stores stockList codes in upper case.
                            if (stockList.get(j) == null || !stockList.get(j).getCode().equals(stock.getCode())) {
                                continue;
                            }
                            stockList.get(j).setStockName(stock.getStockName());
                            stockList.get(j).getmCodeInfoNew().setStockName(stock.getStockName());
                            stockList.get(j).setNewPrice(realtime.getNewPrice());
                            stockList.get(j).setPrevClosePrice(realtime.getPrevClosePrice());
                            stockList.get(j).setPrevSettlementPrice(realtime.getPrevSettlementPrice());
                            stockList.get(j).setNewPrice(realtime.getNewPrice());
                            stockList.get(j).setChiCang(realtime.getChiCang());
                            stockList.get(j).setRiZeng("" + realtime.getRiZeng());
                            stockList.get(j).setAmount("" + realtime.getTotalVolume());
                            // Only a code that a 3001 reply put into latestPriceMap gets its price
                            // replaced here, so other codes stay out of the profit calculation.
                            if (latestPriceMap.containsKey(stock.getCode().toUpperCase())) {
                                latestPriceMap.remove(stock.getCode().toUpperCase());
                                latestPriceMap.put(stock.getCode().toUpperCase(), "" + realtime.getNewPrice());
                            }
                        }
                    }
                    getHoldProfit();
                    updateHoldSummary();
                } else if (msg.what == 3001) {
                    // Clearing first drops codes that are no longer held, so getHoldProfit only
                    // sees prices from the current quote results.
                    latestPriceMap.clear();
                    for (int i = 0; i < realtimeList.size(); i++) {
                        Realtime realtime = realtimeList.get(i);
                        if (realtime == null) continue;
                        Stock stock = realtime.getStock();
                        if (stock == null) continue;
                        for (int j = 0; j < stockList.size(); j++) {
                            if (stockList.get(j) == null || !stockList.get(j).getCode().equals(stock.getCode())) {
                                continue;
                            }
                            stockList.get(j).setStockName(stock.getStockName());
                            stockList.get(j).getmCodeInfoNew().setStockName(stock.getStockName());
                            stockList.get(j).setNewPrice((float) realtime.getNewPrice());
                            stockList.get(j).setPrevClosePrice((float) realtime.getPrevClosePrice());
                            stockList.get(j).setPrevSettlementPrice((float) realtime.getPrevSettlementPrice());
                            stockList.get(j).setNewPrice((float) realtime.getNewPrice());
                            stockList.get(j).setChiCang(realtime.getChiCang());
                            stockList.get(j).setRiZeng("" + realtime.getRiZeng());
                            stockList.get(j).setAmount("" + realtime.getTotalVolume());
                            // A position with no positive latest price gets "0.0". getHoldProfit
                            // then parses 0 and skips each term that needs a non-zero latest
                            // price.
                            if (realtime.getNewPrice() > 0.0) {
                                latestPriceMap.put(stock.getCode().toUpperCase(), "" + realtime.getNewPrice());
                            } else {
                                latestPriceMap.put(stock.getCode().toUpperCase(), "0.0" );
                            }
                            // The average price is stored only when positive and is not cleared in
                            // this branch, so an earlier value stays. getHoldProfit falls back to
                            // the latest price when this parses to 0 or less.
                            if (realtime.getAveragePrice() > 0.0) {
                                avgPriceMap.put(stock.getCode().toUpperCase(), "" + realtime.getAveragePrice());
                            }
                            if (realtime.getPrevSettlementPrice() > 0.0) {
                                prevSettlementMap.put(stock.getCode().toUpperCase(), "" + realtime.getPrevSettlementPrice());
                            } else {
                                prevSettlementMap.put(stock.getCode().toUpperCase(), "0.0" );
                            }
                        }
                    }
                    // The position list is rebuilt from the cached positionQuery on each full
                    // reply, before the profit is recomputed from it.
                    futureCodeList.clear();
                    futureCodeList = buildFutureCodeList(positionQuery);
                    getHoldProfit();
                    updateHoldSummary();
                    // The push registration is renewed after each full reply, so receiveAuto
                    // updates start once latestPriceMap holds its keys.
                    AutoPushUtil.unregisterListener(FutureTradeQuery.this);
                    AutoPushUtil.registerListener(FutureTradeQuery.this);
                }
            }
        }
    };

    /**
     * Handles trade replies that arrive as INetworkEvent objects. A 1508 reply reloads the fund
     * rows and then the positions. A 1539 reply rebuilds today's counts and prices and then
     * requests quotes.
     */
    @SuppressLint({"HandlerLeak"})
    HsHandler hsHandler = new HsHandler() {


        @Override
        public void onFinish() {
        }

        @Override
        public void handleResponse(Message msg) {
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.obj == null) {
                return;
            }
            if (msg.obj instanceof INetworkEvent) {
                final INetworkEvent event = (INetworkEvent) msg.obj;
                // Replies whose getErrorNo() equals FUNC_ID_QUOTE are ignored here. Only error numbers 1508
                // and 1539 are acted on; all others are dropped.
                if (FUNC_ID_QUOTE.equals(event.getErrorNo())) {
                    return;
                }
                // errorNo holds the function id of the reply; the error number was already read
                // above.
                int errorNo = event.getFunctionId();
                if (errorNo != 1508) {
                    if (errorNo == 1539) {
                        // A failed 1539 reply, meaning a non-"0" error number or a non-zero return
                        // code, leaves countMap and priceMap as they were. It still requests
                        // quotes for the current stockList, so prices and profit keep updating.
                        if (!event.getErrorNo().equals("0") || event.getReturnCode() != 0) {
                            if (FutureTradeQuery.this.stockList.size() > 0) {
                                H5DataCenter.getInstance().queryStockQuotes(new ArrayList<Stock>(FutureTradeQuery.this.stockList), FutureTradeQuery.this.quoteHandler, "");
                                return;
                            }
                            return;
                        }
                        // Rows are read by calling setIndex(i) and then getInfoByParam, which
                        // reads from the selected row.
                        TablePacket holdListPacket = new TablePacket(event.getMessageBody());
                        // The configured trade date is compared as text with each row's open_date,
                        // so only rows opened on that date are counted.
                        String tradeDate = HsConfiguration.getInstance().getTradeInfoConfig().getTradeDate();
                        // The maps start empty on each successful reply, so rows from an earlier
                        // reply cannot add to the counts.
                        FutureTradeQuery.this.countMap.clear();
                        FutureTradeQuery.this.priceMap.clear();
                        for (int i = 0; i < holdListPacket.getRowCount(); i++) {
                            holdListPacket.setIndex(i);
                            String hedgeType = holdListPacket.getInfoByParam("hedge_type");
                            String openDate = holdListPacket.getInfoByParam("open_date");
                            String currentAmount = holdListPacket.getInfoByParam("current_amount");
                            String productType = holdListPacket.getInfoByParam("futu_product_type");
                            String dropAmount = "0";
                            Session currentSession = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
                            // With no current session, every row is skipped, because all of the
                            // accumulation code below sits inside this check.
                            if (currentSession != null) {
                                // Counter type "3" keeps rows opened on the trade date whose
                                // current_amount is not "0" and whose futu_product_type is not
                                // "8". For it, and for counter types not named here, drop_amount
                                // stays "0".
                                if ("3".equals(currentSession.getCounterType())) {
                                    if (!tradeDate.equals(openDate) || "0".equals(currentAmount) || "8".equals(productType)) {
                                        continue;
                                    }
                                } else if ("4".equals(currentSession.getCounterType()) || "2".equals(currentSession.getCounterType())) {
                                    // For counter types "4" and "2", drop_amount is read, and a
                                    // row whose drop_amount text equals current_amount is also
                                    // skipped. The remaining rows count current_amount minus
                                    // drop_amount.
                                    dropAmount = holdListPacket.getInfoByParam("drop_amount");
                                    if (!tradeDate.equals(openDate) || "0".equals(currentAmount) || "8".equals(productType) || dropAmount.equals(currentAmount)) {
                                        continue;
                                    }
                                }
                                String openPrice = holdListPacket.getInfoByParam("futu_open_price");
                                String contractCode = holdListPacket.getInfoByParam("contract_code");
                                String entrustBs = holdListPacket.getInfoByParam("entrust_bs");
                                CodeMessage codeMsg = Tool.getCodeMessage(contractCode);
                                if (codeMsg != null) {
                                    contractCode = codeMsg.getCode();
                                }
                                String pureCode = Tool.normalizeContractCode(contractCode);
                                // Tool.formatDecimal with 0 places turns current_amount into
                                // whole-number text, and a "--" result counts as 0 lots.
                                String netAmount = Tool.formatDecimal(0, currentAmount);
                                if ("--".equals(netAmount)) {
                                    netAmount = "0";
                                }
                                // Example: current_amount 5 and drop_amount 2 give displayCount 3.
                                int displayCount = Double.valueOf(netAmount).intValue() - Double.valueOf(dropAmount).intValue();
                                // bsKey is "1" when entrust_bs is "1" or equals the escaped text
                                // literal, and "2" otherwise. It selects the map entry that the
                                // branches below read and write.
                                String bsKey = (entrustBs.equals("1") || "\u4e70\u5165".equals(entrustBs)) ? "1" : "2";
                                // The first row for a key stores its count and open price as they
                                // are. openPrice is parsed with no guard, so it must be numeric.
                                if (FutureTradeQuery.this.countMap.get(pureCode.toUpperCase() + bsKey + hedgeType) == null) {
                                    if (entrustBs.equals("1") || "\u4e70\u5165".equals(entrustBs)) {
                                        FutureTradeQuery.this.countMap.put(pureCode.toUpperCase() + "1" + hedgeType, displayCount);
                                        FutureTradeQuery.this.priceMap.put(pureCode.toUpperCase() + "1" + hedgeType, Double.parseDouble(openPrice));
                                    } else {
                                        FutureTradeQuery.this.countMap.put(pureCode.toUpperCase() + "2" + hedgeType, displayCount);
                                        FutureTradeQuery.this.priceMap.put(pureCode.toUpperCase() + "2" + hedgeType, Double.parseDouble(openPrice));
                                    }
                                } else {
                                    double existingPrice = FutureTradeQuery.this.priceMap.get(pureCode.toUpperCase() + bsKey + hedgeType);
                                    // Later rows for the same key are merged into a lot-weighted
                                    // average, with the new price rounded to 4 places half-up
                                    // (rounding mode 4). Example: 2 lots at 100 followed by 3 lots
                                    // at 110 give (2*100 + 110*3)/5 = 106 and a count of 5.
                                    double newPrice = new BigDecimal(openPrice).setScale(4, 4).doubleValue();
                                    if (entrustBs.equals("1") || "\u4e70\u5165".equals(entrustBs)) {
                                        int existingCount = FutureTradeQuery.this.countMap.get(pureCode.toUpperCase() + "1" + hedgeType);
                                        FutureTradeQuery.this.priceMap.put(pureCode.toUpperCase() + "1" + hedgeType, (existingCount * existingPrice + newPrice * displayCount) / (existingCount + displayCount));
                                        FutureTradeQuery.this.countMap.put(pureCode.toUpperCase() + "1" + hedgeType, existingCount + displayCount);
                                    } else {
                                        int existingCount = FutureTradeQuery.this.countMap.get(pureCode.toUpperCase() + "2" + hedgeType);
                                        FutureTradeQuery.this.priceMap.put(pureCode.toUpperCase() + "2" + hedgeType, (existingCount * existingPrice + newPrice * displayCount) / (existingCount + displayCount));
                                        FutureTradeQuery.this.countMap.put(pureCode.toUpperCase() + "2" + hedgeType, existingCount + displayCount);
                                    }
                                }
                            }
                        }
                        // Quotes are requested only after the maps are rebuilt, so the 3001 reply
                        // that triggers getHoldProfit sees this reply's counts.
                        if (FutureTradeQuery.this.stockList.size() > 0) {
                            H5DataCenter.getInstance().queryStockQuotes(new ArrayList<Stock>(FutureTradeQuery.this.stockList), FutureTradeQuery.this.quoteHandler, "");
                        }
                    }
                } else {
                    // A 1508 reply shows a toast with the escaped text, replaces accountQuery with
                    // the reply body, and refreshes the fund rows before it reloads positions.
                    TradeTools.showToastText("\u5237\u65b0\u6210\u529f");
                    FutureTradeQuery.this.accountQuery = new TradeQuery(event.getMessageBody());
                    FutureTradeQuery.this.loadFundData(FutureTradeQuery.this.accountQuery);
                    FutureTradeQuery.this.handlingFundReply = true;
                    FutureTradeQuery.this.loadHoldStocks();
                    FutureTradeQuery.this.handlingFundReply = false;
                }
            }
        }
    };


    /**
     * Binds every row, label and value view from the fund_query layout and builds the three view
     * arrays in fieldKeys order. It also reads the counter type, prepares the refresh animation
     * and reads is_add_profit.
     */
    @Override
    protected void onWellebexInitPage() {
        getWindow().getDecorView().setSystemUiVisibility(9216);
        // accountType stays "" when there is no current session, which leaves the hold income row
        // visible.
        if (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession() != null) {
            accountType = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getCounterType();
        }
        getIntent();
        this.dateRow = (RelativeLayout) findViewById(R.id.list1_r_date);
        this.dateLabel = (TextView) findViewById(R.id.list1_text_date);
        this.dateValue = (TextView) findViewById(R.id.list1_date);
        this.moneyTypeRow = (RelativeLayout) findViewById(R.id.list_r_money_type);
        this.moneyTypeLabel = (TextView) findViewById(R.id.list_text_money_type);
        this.moneyTypeValue = (TextView) findViewById(R.id.list_money_type);
        this.preRightsBalanceRow = (RelativeLayout) findViewById(R.id.list_r_pre_rights_balance);
        this.preRightsBalanceLabel = (TextView) findViewById(R.id.list_text_pre_rights_balance);
        this.preRightsBalanceValue = (TextView) findViewById(R.id.list_pre_rights_balance);
        this.equityBalanceRow = (RelativeLayout) findViewById(R.id.list_r_equity_balance);
        this.equityBalanceLabel = (TextView) findViewById(R.id.list_text_equity_balance);
        this.equityBalanceValue = (TextView) findViewById(R.id.list_equity_balance);
        this.marketBalanceRow = (RelativeLayout) findViewById(R.id.list_r_market_balance);
        this.marketBalanceLabel = (TextView) findViewById(R.id.list_text_market_balance);
        this.marketBalanceValue = (TextView) findViewById(R.id.list_market_balance);
        this.enableBalanceRow = (RelativeLayout) findViewById(R.id.list_r_enable_balance);
        this.enableBalanceLabel = (TextView) findViewById(R.id.list_text_enable_balance);
        this.enableBalanceValue = (TextView) findViewById(R.id.list_enable_balance);
        this.clientRiskRateRow = (RelativeLayout) findViewById(R.id.list_r_client_risk_rate);
        this.clientRiskRateLabel = (TextView) findViewById(R.id.list_text_client_risk_rate);
        this.clientRiskRateValue = (TextView) findViewById(R.id.list_value_client_risk_rate);
        this.dropIncomeFloatRow = (RelativeLayout) findViewById(R.id.list_r_drop_income_float);
        this.dropIncomeFloatLabel = (TextView) findViewById(R.id.list_text_drop_income_float);
        this.dropIncomeFloatValue = (TextView) findViewById(R.id.list_value_drop_income_float);
        this.dropIncomeFloatRateRow = (RelativeLayout) findViewById(R.id.list_r_drop_income_float_roate);
        this.dropIncomeFloatRateLabel = (TextView) findViewById(R.id.list_text_drop_income_float_roate);
        this.dropIncomeFloatRateValue = (TextView) findViewById(R.id.list_value_drop_income_float_roate);
        this.holdIncomeRow = (RelativeLayout) findViewById(R.id.list_r_hold_income);
        this.holdIncomeLabel = (TextView) findViewById(R.id.list_text_hold_income);
        this.holdIncomeValue = (TextView) findViewById(R.id.list_value_hold_income);
        this.holdIncomeRateRow = (RelativeLayout) findViewById(R.id.list_r_hold_income_roate);
        this.holdIncomeRateLabel = (TextView) findViewById(R.id.list_text_hold_income_roate);
        this.holdIncomeRateValue = (TextView) findViewById(R.id.list_value_hold_income_roate);
        this.holdMarginRow = (RelativeLayout) findViewById(R.id.list_r_hold_margin);
        this.holdMarginLabel = (TextView) findViewById(R.id.list_text_hold_margin);
        this.holdMarginValue = (TextView) findViewById(R.id.list_value_hold_margin);
        // holdMarginRowPlaceholder holds the pre_entrust_balance row. Its label and value sit at
        // index 12 of the arrays below, next to the hold margin row at index 11.
        this.holdMarginRowPlaceholder = (RelativeLayout) findViewById(R.id.list_r_pre_entrust_balance);
        this.preEntrustBalanceLabel = (TextView) findViewById(R.id.list_text_pre_entrust_balance);
        this.preEntrustBalanceValue = (TextView) findViewById(R.id.list_value_pre_entrust_balance);
        this.outPremiumRow = (RelativeLayout) findViewById(R.id.list_r_out_premium);
        this.outPremiumLabel = (TextView) findViewById(R.id.list_text_out_premium);
        this.outPremiumValue = (TextView) findViewById(R.id.list_value_out_premium);
        this.inPremiumRow = (RelativeLayout) findViewById(R.id.list_r_in_premium);
        this.inPremiumLabel = (TextView) findViewById(R.id.list_text_in_premium);
        this.inPremiumValue = (TextView) findViewById(R.id.list_value_in_premium);
        this.businessFareRow = (RelativeLayout) findViewById(R.id.list_r_business_fare);
        this.businessFareLabel = (TextView) findViewById(R.id.list_text_business_fare);
        this.businessFareValue = (TextView) findViewById(R.id.list_value_business_fare);
        this.entrustFareRow = (RelativeLayout) findViewById(R.id.list_r_entrust_fare);
        this.entrustFareLabel = (TextView) findViewById(R.id.list_text_entrust_fare);
        this.entrustFareValue = (TextView) findViewById(R.id.list_value_entrust_fare);
        this.inOutBalanceRow = (RelativeLayout) findViewById(R.id.list_r_int_out_balance);
        this.inOutBalanceLabel = (TextView) findViewById(R.id.list_text_int_out_balance);
        this.inOutBalanceValue = (TextView) findViewById(R.id.list_value_int_out_balance);
        this.fetchBalanceRow = (RelativeLayout) findViewById(R.id.list_r_fetch_balance);
        this.fetchBalanceLabel = (TextView) findViewById(R.id.list_text_fetch_balance);
        this.fetchBalanceValue = (TextView) findViewById(R.id.list_value_fetch_balance);
        this.inImpawnBalanceRow = (RelativeLayout) findViewById(R.id.list_rin_impawn_balance);
        this.inImpawnBalanceLabel = (TextView) findViewById(R.id.lis_text_in_impawn_balance);
        this.inImpawnBalanceValue = (TextView) findViewById(R.id.list_value_in_impawn_balance);
        this.futuImpawnBalanceRow = (RelativeLayout) findViewById(R.id.list_r_futu_impawn_balance);
        this.futuImpawnBalanceLabel = (TextView) findViewById(R.id.list_text_futu_impawn_balance);
        this.futuImpawnBalanceValue = (TextView) findViewById(R.id.list_value_futu_impawn_balance);
        this.rowViews = new RelativeLayout[]{this.dateRow, this.moneyTypeRow, this.preRightsBalanceRow, this.equityBalanceRow, this.marketBalanceRow, this.enableBalanceRow, this.clientRiskRateRow, this.dropIncomeFloatRow, this.dropIncomeFloatRateRow, this.holdIncomeRow, this.holdIncomeRateRow, this.holdMarginRow, this.holdMarginRowPlaceholder, this.outPremiumRow, this.inPremiumRow, this.businessFareRow, this.entrustFareRow, this.inOutBalanceRow, this.fetchBalanceRow, this.inImpawnBalanceRow, this.futuImpawnBalanceRow};
        this.labelViews = new TextView[]{this.dateLabel, this.moneyTypeLabel, this.preRightsBalanceLabel, this.equityBalanceLabel, this.marketBalanceLabel, this.enableBalanceLabel, this.clientRiskRateLabel, this.dropIncomeFloatLabel, this.dropIncomeFloatRateLabel, this.holdIncomeLabel, this.holdIncomeRateLabel, this.holdMarginLabel, this.preEntrustBalanceLabel, this.outPremiumLabel, this.inPremiumLabel, this.businessFareLabel, this.entrustFareLabel, this.inOutBalanceLabel, this.fetchBalanceLabel, this.inImpawnBalanceLabel, this.futuImpawnBalanceLabel};
        this.valueViews = new TextView[]{this.dateValue, this.moneyTypeValue, this.preRightsBalanceValue, this.equityBalanceValue, this.marketBalanceValue, this.enableBalanceValue, this.clientRiskRateValue, this.dropIncomeFloatValue, this.dropIncomeFloatRateValue, this.holdIncomeValue, this.holdIncomeRateValue, this.holdMarginValue, this.preEntrustBalanceValue, this.outPremiumValue, this.inPremiumValue, this.businessFareValue, this.entrustFareValue, this.inOutBalanceValue, this.fetchBalanceValue, this.inImpawnBalanceValue, this.futuImpawnBalanceValue};
        // The rotation repeats 20 more times unless updateValuesRunnable clears it first.
        refreshAnimation = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.refresh_rotating);
        refreshAnimation.setRepeatCount(20);
        // Counter type "1" hides the hold income row, but its value is still computed and written.
        if ("1".equals(accountType)) {
            holdIncomeRow.setVisibility(View.GONE);
        } else {
            holdIncomeRow.setVisibility(View.VISIBLE);
        }
        isAddProfit = HsConfiguration.getInstance().getParamConfig().getBoolean("is_add_profit");
    }

    /**
     * The refresh item is added with the tag head_btn_refresh, which onHeaderClick matches to find
     * the icon and request funds.
     */
    @Override
    protected void createTitleView() {
        super.createTitleView();
        mHeaderView.addHeaderItems(0, new HeaderTypeName[]{new HeaderTypeName("head_btn_back", null)});
        mHeaderView.addHeaderItems(1, new HeaderTypeName[]{new HeaderTypeName("head_btn_refresh", R.drawable.refresh_img_day)});
    }

    /**
     * Restarts the spin from the beginning and records how long after the next view update it
     * should stop. refreshImageView must already be set, which onHeaderClick does before calling
     * this.
     */
    private void startRefreshAnimation(long delayMs) {
        animationPending = true;
        refreshImageView.clearAnimation();
        refreshImageView.startAnimation(refreshAnimation);
        animationDelay = delayMs;
    }

    /**
     * Reads the cached position query for the current session, sends the 1539 request and rebuilds
     * stockList from the query. Quotes are not requested here; they follow the 1539 reply.
     */
    private void loadHoldStocks() {
        Session currentSession = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
        if (currentSession == null) {
            return;
        }
        // The cache key is the fund account joined to the account type, the same form onResume
        // uses for the asset query.
        this.positionQuery = currentSession.getHoldQuery(currentSession.getFundAccount() + currentSession.getAccountType());
        // With no cached position data, the pending stop of the spinner is cancelled and
        // the funds (1508) are asked for with hsHandler instead, unless this call comes from a
        // 1508 reply.
        if (this.positionQuery == null) {
            animationPending = false;
            if (!handlingFundReply) {
                RequestAPI.queryFuturesFetchBalance(hsHandler, "0");
            }
            return;
        }
        String exchangeId = "";
        // With zero position rows, nothing is requested, and stockList, the price maps and
        // stockInfoList keep their earlier contents.
        if (this.positionQuery.getRowCount() > 0) {
            // The 1539 request goes out before stockList is rebuilt; its reply reads stockList
            // when hsHandler handles it.
            requestHoldList();
            stockList.clear();
            latestPriceMap.clear();
            avgPriceMap.clear();
            stockInfoList.clear();
            for (int i = 0; i < this.positionQuery.getRowCount(); i++) {
                this.positionQuery.setIndex(i);
                String contractCode = this.positionQuery.getInfoByParam("contract_code");
                CodeMessage codeMsg = Tool.getCodeMessage(contractCode);
                if (codeMsg != null) {
                    contractCode = codeMsg.getCode();
                    exchangeId = codeMsg.getCodeType();
                }
                String pureCode = Tool.normalizeContractCode(contractCode);
                // Only rows where Tool.isTrimEmpty rejects neither the code nor the exchange get a quote
                // subscription. Codes are stored upper-case, matching the map keys.
                if (!Tool.isTrimEmpty(pureCode) && !Tool.isTrimEmpty(exchangeId)) {
                    Stock stock = new Stock();
                    stock.setCodeAndType(pureCode.toUpperCase(), exchangeId);
                    stockList.add(stock);
                }
            }
        }
    }

    @Override
    public void onHeaderClick(String tag) {
        if (tag.equals("head_btn_refresh")) {
            // The icon is taken as the first child of the tagged header layout and kept in
            // refreshImageView for the animation calls.
            RelativeLayout refreshRelativeLayout = (RelativeLayout) mHeaderView.findViewWithTag("head_btn_refresh");
            refreshImageView = (ImageView) refreshRelativeLayout.getChildAt(0);
            if (refreshImageView == null) {
                return;
            }
            startRefreshAnimation(200L);
            // Refresh asks for funds first. The 1508 reply then reloads the fund rows and
            // positions, and the position reply leads on to quotes.
            RequestAPI.queryFuturesFetchBalance(hsHandler, "0");
            return;
        }
        super.onHeaderClick(tag);
    }

    /**
     * Each return to the screen clears both value maps, reloads the fund rows from the session's
     * cached asset query, then reloads positions, and renews the push listener.
     */
    @Override
    public void onResume() {
        super.onResume();
        needRefresh = true;
        labelMap.clear();
        valueMap.clear();
        Session activeSession = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
        if (activeSession != null) {
            this.accountQuery = activeSession.getAssetQuery(activeSession.getFundAccount() + activeSession.getAccountType());
            loadFundData(this.accountQuery);
        }
        loadHoldStocks();
        AutoPushUtil.unregisterListener(this);
        AutoPushUtil.registerListener(this);
    }

    /**
     * Builds a request packet for function 1539 with request_num set to 2000; the reply comes back
     * to hsHandler.
     */
    private void requestHoldList() {
        TablePacket holdListPacket = new TablePacket(111, 1539);
        holdListPacket.setInfoByParam("request_num", "2000");
        RequestAPI.sendRequest(holdListPacket, hsHandler);
    }

    /**
     * Push updates stop while the screen is paused, and onResume registers again.
     */
    @Override
    public void onPause() {
        super.onPause();
        AutoPushUtil.unregisterListener(this);
        needRefresh = true;
    }

    @Override
    protected void onDestroy() {
        AutoPushUtil.unregisterListener(this);
        super.onDestroy();
    }

    /**
     * The fund_query layout is inflated into the main layout, and onWellebexInitPage looks up its
     * row, label and value ids.
     */
    @Override
    protected void onSetContentView(Context context, ViewGroup viewGroup) {
        View.inflate(context, R.layout.fund_query, getMainLayout());
    }

    /**
     * Applies the floating profit from getHoldProfit to the server's enable_balance,
     * rights_balance and client risk rate, writes hold_income and hold_income_ratio, and posts a
     * view update. It must run after getHoldProfit, because it reads the holdProfitTotal and
     * holdIncomeText that getHoldProfit sets.
     */
    private synchronized void updateHoldSummary() {

        // The change between the locally computed floating profit and the server's hold_profit.
        // Example: holdProfitTotal 300 and holdProfitBase 500 give -200.
        double floatProfitTotal = holdProfitTotal - holdProfitBase;
        // Floating profit added to the available balance when is_add_profit is off
        double availableProfitDelta;
        // Worked cases: with base 500, a total of 300 gives 0 and a total of -200 gives -200. With
        // base -100, a total of 300 gives 100 and a total of -200 gives -100.
        if (holdProfitBase > 0.0) {
            availableProfitDelta = holdProfitTotal > 0.0f ? 0.0 : holdProfitTotal;
        } else {
            availableProfitDelta = holdProfitTotal > 0.0f ? -holdProfitBase : holdProfitTotal - holdProfitBase;
        }
        double riskAmount = 0.0;
        double entrustAmount = 0.0;
        double totalBalance = 0.0;
        double rightsBalance = 0.0;
        // Each amount is parsed on its own and stays 0 when it is empty or cannot be parsed. If
        // accountQuery is null, the outer catch leaves all four at 0, and the branches below that
        // need a non-zero amount are skipped.
        try {
            if (!Tool.isTrimEmpty(accountQuery.getInfoByParam("enable_balance"))) {
                try {
                    riskAmount = Double.parseDouble(accountQuery.getInfoByParam("enable_balance"));
                    HsLog.debug("=======1508\u53ef\u7528\u4e3a=" + accountQuery.getInfoByParam("enable_balance"));
                } catch (Exception ignored) {
                }
            }
            if (!Tool.isTrimEmpty(accountQuery.getInfoByParam("bail_balance"))) {
                try {
                    entrustAmount = Double.parseDouble(accountQuery.getInfoByParam("bail_balance"));
                } catch (Exception ignored) {
                }
            }
            totalBalance = 0.0;
            try {
                // entrust_margin is parsed without the emptiness check the other amounts get; a
                // parse failure also leaves it at 0.
                totalBalance = Double.parseDouble(accountQuery.getInfoByParam("entrust_margin"));
            } catch (Exception ignored) {
            }
            if (!Tool.isTrimEmpty(accountQuery.getInfoByParam("rights_balance"))) {
                try {
                    rightsBalance = Double.parseDouble(accountQuery.getInfoByParam("rights_balance"));
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // hold_income always gets the latest holdIncomeText, even when every server amount is 0.
        valueMap.remove("hold_income");
        valueMap.put("hold_income", holdIncomeText);
        double adjustedRiskAmount;
        // Example: enable_balance 10000, holdProfitTotal 300 and base 500. With is_add_profit on
        // this gives 10000 + (-200) = 9800; with it off it gives 10000 + 0 = 10000.
        if (riskAmount != 0) {
            valueMap.remove("enable_balance");
            // The is_add_profit setting read in onWellebexInitPage decides whether the full
            // floating difference or only the capped availableProfitDelta is added.
            if (isAddProfit) {
                adjustedRiskAmount = riskAmount + floatProfitTotal;
            } else {
                adjustedRiskAmount = riskAmount + availableProfitDelta;
            }
            valueMap.put("enable_balance", Tool.formatDecimal(adjustedRiskAmount, 2));
        }
        // rights_balance is shown as the server value plus floatProfitTotal, for example 40000 +
        // (-200) = 39800.
        if (rightsBalance != 0) {
            valueMap.remove("r");
            valueMap.put("rights_balance", Tool.formatDecimal(rightsBalance + floatProfitTotal, 2));
        }
        // The risk rate is (entrust_margin + bail_balance) divided by the adjusted rights, as a
        // percentage. Example: (1000 + 4000) over 50000 gives 10.00%, and adjusted rights of
        // exactly 0 give 0.00%.
        if (entrustAmount != 0) {
            valueMap.remove("client_risk_rate");
            if (rightsBalance + floatProfitTotal == 0.0) {
                valueMap.put("client_risk_rate", Tool.formatDecimal(0.0, 2) + "%");
            } else {
                valueMap.put("client_risk_rate", Tool.formatDecimal((totalBalance + entrustAmount) / (rightsBalance + floatProfitTotal) * 100.0, 2) + "%");
            }
        }
        // hold_profit is stored in valueMap but is not in fieldKeys, so no view shows it.
        valueMap.remove("hold_profit");
        valueMap.put("hold_profit", Tool.formatDecimal(holdProfitTotal, 2));
        if (entrustAmount != 0) {
            valueMap.remove("hold_income_ratio");
            // The hold income text is turned into a number by Tool.parseFloat and divided by the bail
            // balance. The figure is written only when that balance is non-zero.
            valueMap.put("hold_income_ratio", Tool.formatDecimal(Tool.parseFloat(holdIncomeText, 0.0f) / entrustAmount * 100.0, 2) + "%");
        }
        // The views are updated later through hsHandler, not inside this synchronized method.
        scheduleUpdate();
    }

    /**
     * Push callback for a single quote. Only a code already in latestPriceMap gets its price, and
     * a positive average price, replaced, but the profit and the summary are recomputed on every
     * push. Exceptions are swallowed, so a bad push changes nothing further.
     */
    @Override
    public void receiveAuto(Realtime realtime) {
        if (latestPriceMap == null || realtime == null) return;
        try {
            if (latestPriceMap.containsKey(realtime.getCode().toUpperCase())) {
                latestPriceMap.remove(realtime.getCode().toUpperCase());
                latestPriceMap.put(realtime.getCode().toUpperCase(), "" + realtime.getNewPrice());
                if (realtime.getAveragePrice() > 0.0) {
                    avgPriceMap.put(realtime.getCode().toUpperCase(), "" + realtime.getAveragePrice());
                }
            }
            getHoldProfit();
            updateHoldSummary();
        } catch (Exception ignored) {
        }
    }

    /**
     * Rebuilds codeInfoList from stockList on each call and returns that same list object, so the
     * next call clears what an earlier caller received.
     */
    @Override
    public CopyOnWriteArrayList<StockInfoNew> getCodeInfos() {
        codeInfoList.clear();
        for (int i = 0; i < stockList.size(); i++) {
            codeInfoList.add(stockList.get(i).getmCodeInfoNew());
        }
        return codeInfoList;
    }


    /**
     * Computes two totals from futureCodeList and the price maps. holdProfitTotal sums (latest
     * price minus futu_average_price) times open lots times amount_per_hand, with the sign
     * reversed for sells. holdIncomeText sums profit marked from today's open price for lots
     * opened today and from the previous settlement for older lots. Open lots are real_amount
     * minus tas_current_amount.
     */
    public synchronized void getHoldProfit() {
        double avgPrice;
        List<FutureCodeMessage> localFutureCodeList;
        float currentHoldProfit = 0.0f;
        double staticProfit = 0.0;
        // With no positions nothing changes, so the totals and holdIncomeText keep their previous
        // values.
        if (futureCodeList == null || futureCodeList.size() == 0) {
            return;
        }
        // The wrapper adds locking only to calls made through it. The loop below reads
        // futureCodeList directly and uses the wrapper only for tas_current_amount.
        localFutureCodeList = Collections.synchronizedList(futureCodeList);
        if (localFutureCodeList == null) {
            return;
        }
        HsLog.debug("==================计算开始=================");

        for (int i = 0; i < futureCodeList.size(); i++) {
            FutureCodeMessage codeMsg = futureCodeList.get(i);
            String contractCode = Tool.normalizeContractCode(codeMsg.getContract_code().toUpperCase());
            String entrustBs = codeMsg.getEntrust_bs();
            String hedgeType = codeMsg.getHedge_type();
            if (contractCode == null || futureCodeList.size() == 0) continue;
            // Each position gets a holdProfitMap entry of 0 before any price is known.
            if (!holdProfitMap.containsKey(contractCode.toUpperCase() + entrustBs + hedgeType))
                holdProfitMap.put(contractCode.toUpperCase() + entrustBs + hedgeType, 0.0);
            // A position with no price in latestPriceMap adds nothing to either total.
            if (!latestPriceMap.isEmpty() && latestPriceMap.containsKey(contractCode.toUpperCase())) {
                String prevSettlementStr;
                float avPositionPrice = 0.0f;
                float futuAvgPrice = 0.0f;
                int realAmount = 0;
                int amountPerHand = 0;
                String avPositionPriceStr = codeMsg.getAv_position_price();
                String futuAvgPriceStr = futureCodeList.get(i).getFutu_average_price();
                String realAmountStr = codeMsg.getReal_amount();
                // Any field that Tool.isTrimEmpty rejects or that fails to parse stays at 0. With
                // amount_per_hand at 0, every profit term for that position is 0.
                if (!Tool.isTrimEmpty(avPositionPriceStr)) {
                    try {
                        avPositionPrice = Float.parseFloat(avPositionPriceStr);
                    } catch (Exception ignored) {
                    }
                }
                if (!Tool.isTrimEmpty(futuAvgPriceStr)) {
                    try {
                        futuAvgPrice = Float.parseFloat(futuAvgPriceStr);
                    } catch (Exception ignored) {
                    }
                }
                if (!Tool.isTrimEmpty(realAmountStr)) {
                    try {
                        realAmount = Integer.parseInt(realAmountStr);
                    } catch (Exception ignored) {
                    }
                }
                String amountPerHandStr = codeMsg.getAmount_per_hand();
                if (!Tool.isTrimEmpty(amountPerHandStr)) {
                    try {
                        amountPerHand = Integer.parseInt(amountPerHandStr);
                    } catch (Exception ignored) {
                    }
                }
                // A missing latest price skips the position. A missing average price parses to
                // nothing, stays 0, and avgPrice falls back to the latest price below.
                String latestPriceStr = latestPriceMap.get(contractCode.toUpperCase());
                String avgPriceStr = avgPriceMap.get(contractCode.toUpperCase());
                if (Tool.isTrimEmpty(latestPriceStr)) continue;
                if (!holdProfitMap.containsKey(contractCode.toUpperCase() + entrustBs + hedgeType)) {
                    holdProfitMap.put(contractCode.toUpperCase() + entrustBs + hedgeType, 0.0);
                }
                // A missing or unparsable previous settlement leaves prevSettlePrice at 0.
                if (prevSettlementMap != null) {
                    prevSettlementStr = prevSettlementMap.get(contractCode.toUpperCase());
                } else {
                    prevSettlementStr = "0";
                }
                double latestPrice = 0.0;
                double avgPrice2 = 0.0;
                double prevSettlePrice = 0.0;
                try {
                    latestPrice = Double.parseDouble(latestPriceStr);
                } catch (Exception ignored) {
                }
                try {
                    avgPrice2 = Double.parseDouble(avgPriceStr);
                } catch (Exception ignored) {
                }
                try {
                    prevSettlePrice = Double.parseDouble(prevSettlementStr);
                } catch (Exception ignored) {
                }
                // tas_current_amount lots are left out of every quantity below, so open lots are
                // real_amount minus this number.
                int tasCurrentAmount = localFutureCodeList.get(i).getTas_current_amount();
                if (avgPrice2 > 0.0) {
                    avgPrice = avgPrice2;
                } else {
                    avgPrice = latestPrice;
                }
                HsLog.debug("================code==" + contractCode + "=====new=" + latestPrice + "=====昨结算=" + prevSettlePrice + "======投机套保标记===" + hedgeType + "======今结算价===" + avgPrice2);
                // Entries whose entrust_bs is neither the escaped text literal nor "2" take the
                // buy branch, where profit rises with price. The else branch is the sell mirror,
                // with each difference reversed.
                if (localFutureCodeList.size() == 0 || i >= localFutureCodeList.size() || (!"\u5356\u51fa".equals(codeMsg.getEntrust_bs()) && !"2".equals(codeMsg.getEntrust_bs()))) {
                    // baseCount is the number of lots opened today for this code, buy side and
                    // hedge type, taken from the 1539 reply, and 0 when the key is absent.
                    int baseCount = getHoldCount(contractCode.toUpperCase() + "1" + hedgeType);
                    if (avPositionPrice != 0.0f && latestPrice != 0.0) {
                        // The per-position figure against av_position_price, rounded to a whole
                        // number through %.0f. Example: latest 105, average 100, 5 open lots and
                        // 10 per hand give 250.
                        holdProfitMap.put(contractCode.toUpperCase() + entrustBs + hedgeType, Double.valueOf(String.format("%.0f", (latestPrice - (double) avPositionPrice) * (realAmount - tasCurrentAmount) * amountPerHand)));
                    }
                    if (baseCount > 0) {
                        if (priceMap.get(contractCode.toUpperCase() + "1" + hedgeType) != null) {
                            // Worked buy case: avgPrice 105, 2 lots opened today at 100, previous
                            // settlement 102, 5 open lots, 10 per hand. Today's part is (105 -
                            // 100) * 2 * 10 = 100, the older lots add (105 - 102) * 3 * 10 = 90,
                            // and staticProfit grows by 190.
                            double currentDayProfit = (avgPrice - priceMap.get(contractCode.toUpperCase() + "1" + hedgeType)) * baseCount * amountPerHand;
                            HsLog.debug("================当日持仓盈亏" + contractCode + "=" + currentDayProfit);
                            double staticProfitDiff = avgPrice - prevSettlePrice;
                            staticProfit += currentDayProfit;
                            // Older lots are added on this side only when the previous settlement
                            // is not zero.
                            if (prevSettlePrice != 0.0) {
                                staticProfit += staticProfitDiff * (realAmount - tasCurrentAmount - baseCount) * amountPerHand;
                            }
                            HsLog.debug("================历史持仓盈亏" + contractCode + "=" + staticProfitDiff * (realAmount - baseCount) * amountPerHand);
                        }
                    } else if (prevSettlePrice != 0.0 && latestPrice != 0.0) {
                        // With no lots opened today, all open lots are marked from the previous
                        // settlement, for example (105 - 102) * 5 * 10 = 150.
                        double staticProfitDiff = avgPrice - prevSettlePrice;
                        HsLog.debug("================历史持仓盈亏" + contractCode + "=" + staticProfitDiff * realAmount * amountPerHand);
                        staticProfit += (realAmount - tasCurrentAmount) * staticProfitDiff * amountPerHand;
                    }
                    // The floating total skips entries with futu_product_type "2" and codes
                    // containing "&". Example: latest 105, futu_average_price 101, 5 lots and 10
                    // per hand add 200.
                    if (futuAvgPrice != 0.0f && latestPrice != 0.0 && !"2".equals(codeMsg.getFutuProductType()) && !contractCode.contains("&")) {
                        currentHoldProfit = (float) (currentHoldProfit + (latestPrice - (double) futuAvgPrice) * (realAmount - tasCurrentAmount) * amountPerHand);
                    }
                } else {
                    // Sell side: today's lots come from the "2" keys, and each difference is taken
                    // as the entry price minus the current price, so a falling price gives profit.
                    int baseCount = getHoldCount(contractCode.toUpperCase() + "2" + hedgeType);
                    if (avPositionPrice != 0.0f && latestPrice != 0.0) {
                        try {
                            holdProfitMap.put(contractCode.toUpperCase() + entrustBs + hedgeType, Double.valueOf(String.format("%.0f", ((double) avPositionPrice - latestPrice) * (realAmount - tasCurrentAmount) * amountPerHand)));
                        } catch (Exception ignored) {
                        }
                    }
                    if (baseCount > 0) {
                        if (priceMap.get(contractCode.toUpperCase() + "2" + hedgeType) != null) {
                            // Worked sell case: 2 lots opened today at 110, avgPrice 105, previous
                            // settlement 108, 5 open lots, 10 per hand. This gives (110 - 105) * 2
                            // * 10 = 100, plus (108 - 105) * 3 * 10 = 90.
                            double currentDayProfit = (priceMap.get(contractCode.toUpperCase() + "2" + hedgeType) - avgPrice) * baseCount * amountPerHand;
                            HsLog.debug("================当日持仓盈亏" + contractCode + "=" + currentDayProfit);
                            double staticProfitDiff = prevSettlePrice - avgPrice;
                            staticProfit += currentDayProfit;
                            staticProfit += staticProfitDiff * (realAmount - tasCurrentAmount - baseCount) * amountPerHand;
                            HsLog.debug("================历史持仓盈亏" + contractCode + "=" + staticProfitDiff * (realAmount - baseCount) * amountPerHand);
                        }
                    } else if (prevSettlePrice != 0.0 && latestPrice != 0.0) {
                        double staticProfitDiff = prevSettlePrice - avgPrice;
                        staticProfit += (realAmount - tasCurrentAmount) * staticProfitDiff * amountPerHand;
                        HsLog.debug("================历史持仓盈亏" + contractCode + "=" + staticProfitDiff * (realAmount - baseCount) * amountPerHand);
                    }
                    if (futuAvgPrice != 0.0f && latestPrice != 0.0 && !"2".equals(codeMsg.getFutuProductType()) && !contractCode.contains("&")) {
                        currentHoldProfit = (float) (currentHoldProfit + ((double) futuAvgPrice - latestPrice) * (realAmount - tasCurrentAmount) * amountPerHand);
                    }
                }
                Double holdMapValue = holdProfitMap.get(contractCode.toUpperCase() + entrustBs + hedgeType);
                if (holdMapValue != null) {
                    holdMapValue.floatValue();
                }
            }
        }
        HsLog.debug("==================计算结束=================");
        try {
            // The float total is formatted to two places, parsed back and rounded to a whole
            // number; for example, 123.456 becomes "123.46" and then 123. A parse failure keeps
            // the previous total.
            holdProfitTotal = Math.round(Float.parseFloat(String.format("%.2f", new Object[]{currentHoldProfit})));
        } catch (Exception ignored) {
        }
        BigDecimal staticProfitBD = new BigDecimal(staticProfit);
        // Rounded to two places half-up (mode 4) and written without an exponent; for example,
        // 189.999 gives "190.00".
        holdIncomeText = staticProfitBD.setScale(2, 4).toPlainString();
    }

    /**
     * Returns (futu_average_price * real_amount - begin_amount * price) / (real_amount -
     * begin_amount). Example: average 100, real 5, begin 3 and price 98 give (500 - 294) / 2 =
     * 103. Every field must parse, and equal amounts make the divisor zero.
     */
    private double calcAvgPriceDelta(FutureCodeMessage codeMsg, String price) {

        int oldCurrentAmount = Integer.parseInt(codeMsg.getOld_current_amount());
        int realCurrentAmount = Integer.parseInt(codeMsg.getReal_amount());
        return (Double.parseDouble(codeMsg.getFutu_average_price()) * realCurrentAmount - oldCurrentAmount * Double.parseDouble(price)) / (realCurrentAmount - oldCurrentAmount);
    }

    /**
     * Reads countMap and returns 0 for a key with no lots opened today.
     */
    private int getHoldCount(String key) {
        if (countMap.get(key) == null) {
            return 0;
        }
        return countMap.get(key);
    }

    /**
     * Copies one FutureCodeMessage per row of the position query, in row order, keeping the raw
     * text of each field for getHoldProfit to parse.
     */
    private CopyOnWriteArrayList<FutureCodeMessage> buildFutureCodeList(TradeQuery tradeQuery) {
        CopyOnWriteArrayList<FutureCodeMessage> codeMsgList = new CopyOnWriteArrayList<>();
        for (int i = 0; i < tradeQuery.getRowCount(); i++) {
            tradeQuery.setIndex(i);
            FutureCodeMessage codeMsg1 = new FutureCodeMessage();
            String contractCode = tradeQuery.getInfoByParam("contract_code");
            CodeMessage codeMessage = Tool.getCodeMessage(contractCode);
            String avPositionPrice = tradeQuery.getInfoByParam("av_position_price");
            String codeTypeText = "";
            String futuAverageOpenPrice = tradeQuery.getInfoByParam("futu_average_price");
            String enableAmount = tradeQuery.getInfoByParam("enable_amount");
            String realCurrentAmount = tradeQuery.getInfoByParam("real_amount");
            String amountPerHand = tradeQuery.getInfoByParam("amount_per_hand");
            String todayCurrentAmount = tradeQuery.getInfoByParam("today_current_amount");
            String oldCurrentAmount = tradeQuery.getInfoByParam("begin_amount");
            // A blank amount_per_hand is replaced by the contract multiplier from
            // Tool.getCodeMessage, or by "0" when there is no code message, which zeroes that
            // position's profit terms.
            if (Tool.isTrimEmpty(amountPerHand)) {
                if (codeMessage == null) {
                    amountPerHand = "0";
                } else {
                    codeTypeText = Tool.formatNumber("" + codeMessage.getMinPriceStep());
                    amountPerHand = "" + codeMessage.getContractMultiplier();
                }
            }
            // An absent or unparsable tas_current_amount counts as 0 lots.
            String tasCurrentAmount = tradeQuery.getInfoByParam("tas_current_amount");
            try {
                codeMsg1.setTas_current_amount(Integer.parseInt(tasCurrentAmount));
            } catch (Exception ignored) {
                codeMsg1.setTas_current_amount(0);
            }
            Tool.getDecimalDigits(codeTypeText);
            String entrustBs = tradeQuery.getInfoByParam("entrust_bs");
            codeMsg1.setContract_code(contractCode);
            codeMsg1.setHedge_type(tradeQuery.getInfoByParam("hedge_type"));
            codeMsg1.setFutuProductType(tradeQuery.getInfoByParam("futu_product_type"));
            codeMsg1.setAv_position_price(avPositionPrice);
            codeMsg1.setFutu_average_price(futuAverageOpenPrice);
            codeMsg1.setEnable_amount(enableAmount);
            codeMsg1.setAmount_per_hand(amountPerHand);
            codeMsg1.setEntrust_bs(entrustBs);
            codeMsg1.setReal_amount(realCurrentAmount);
            codeMsg1.setReal_current_amount(todayCurrentAmount);
            codeMsg1.setOld_current_amount(oldCurrentAmount);
            codeMsgList.add(codeMsg1);
        }
        return codeMsgList;
    }

    private String defaultMarketBalance() {
        return "";
    }

    /**
     * Divides two formatted amounts and returns the percentage with 1, 2 or 3 decimals, or with
     * none for any other count. Commas and spaces are stripped first, so "1,000.00" over
     * "4,000.00" with 2 places gives "25.00%". A zero denominator, or text such as "--" that will
     * not parse, gives "0.00%".
     */
    private String formatPercent(String numerator, String denominator, int decimalPlaces) {
        try {
            double numeratorValue = Double.parseDouble(numerator.replace(",", "").replace(" ", ""));
            double denominatorValue = Double.parseDouble(denominator.replace(",", "").replace(" ", ""));
            // Dividing doubles by 0 does not throw, so the zero check after this still returns
            // "0.00%".
            double result = (numeratorValue / denominatorValue) * 100;
            if (denominatorValue == 0.0) {
                return "0.00%";
            }
            DecimalFormat decimalFormat;
            if (decimalPlaces == 1) {
                decimalFormat = new DecimalFormat("#0.0");
            } else if (decimalPlaces == 2) {
                decimalFormat = new DecimalFormat("#0.00");
            } else if (decimalPlaces == 3) {
                decimalFormat = new DecimalFormat("#0.000");
            } else {
                decimalFormat = new DecimalFormat("#0");
            }
            return decimalFormat.format(result) + "%";
        } catch (Exception e) {
            return "0.00%";
        }
    }

    /**
     * Fills labelMap and valueMap from row 0 of the asset query or 1508 reply, stores hold_profit
     * in holdProfitBase, and pushes the values to the views. updateHoldSummary later overwrites
     * the rows that depend on profit.
     */
    private void loadFundData(TradeQuery query) {
        if (query == null) {
            return;
        }
        query.setIndex(-2);
        this.fundQuery = query;

        // Labels use the same keys as fieldKeys, and pushFundValues keeps a field in labelList
        // only when its label is not blank.
        this.labelMap.put("date", "日期");
        this.labelMap.put("money_type", "币种");
        this.labelMap.put("pre_rights_balance", "期初权益");
        this.labelMap.put("rights_balance", "当前权益");
        this.labelMap.put("market_balance", "市值权益");
        this.labelMap.put("enable_balance", "可用资金");
        this.labelMap.put("client_risk_rate", "资金使用率");
        this.labelMap.put("real_drop", "平仓盈亏");
        this.labelMap.put("real_drop_ratio", "平仓盈亏率");
        this.labelMap.put("hold_income", "盯市浮盈");
        this.labelMap.put("hold_income_ratio", "盯市浮盈率");
        this.labelMap.put("bail_balance", "保证金");
        this.labelMap.put("entrust_margin", "挂单保证金");
        this.labelMap.put("buy_op_balance", "支出权利金");
        this.labelMap.put("sale_op_balance", "收入权利金");
        this.labelMap.put("business_fare", "手续费");
        this.labelMap.put("entrust_fare", "挂单手续费");
        this.labelMap.put("in_out_balance", "出入金");
        this.labelMap.put("fetch_balance", "可取资金");
        this.labelMap.put("in_impawn_balance", "货币质押资金");
        this.labelMap.put("futu_impawn_balance", "仓单质押资金");

        query.setIndex(0);
        // The date row shows the device's current date as yyyy-MM-dd, not a date from the query.
        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        this.valueMap.put("date", currentDate);
        this.valueMap.put("money_type", query.getInfoByParam("money_type"));
        this.valueMap.put("pre_rights_balance", formatMoney(query.getInfoByParam("pre_rights_balance")));
        this.valueMap.put("market_balance", defaultMarketBalance());

        double holdProfitValue;
        double rightsBalance;
        // hold_profit is read only when rights_balance passes the Tool.isTrimEmpty check. Otherwise
        // holdProfitBase becomes 0 and updateHoldSummary adds the whole floating total.
        if (!Tool.isTrimEmpty(query.getInfoByParam("rights_balance"))) {
            try {
                holdProfitValue = Double.parseDouble(query.getInfoByParam("hold_profit"));
            } catch (Exception ignored) {
                holdProfitValue = 0.0;
            }
        } else {
            holdProfitValue = 0.0;
        }
        // Stored for updateHoldSummary, which offsets the local floating profit by this value.
        holdProfitBase = holdProfitValue;
        if (!Tool.isTrimEmpty(query.getInfoByParam("rights_balance"))) {
            try {
                rightsBalance = Double.parseDouble(query.getInfoByParam("rights_balance"));
            } catch (Exception ignored) {
                rightsBalance = 0.0;
            }
        } else {
            rightsBalance = 0.0;
        }
        // rights_balance is shown from its parsed value, so a blank or bad field shows 0.00 rather
        // than "--".
        this.valueMap.put("rights_balance", formatMoney("" + rightsBalance));

        double enableBalance;
        try {
            enableBalance = Double.parseDouble(query.getInfoByParam("enable_balance"));
        } catch (Exception ignored) {
            enableBalance = 0.0;
        }
        this.valueMap.put("enable_balance", formatMoney("" + enableBalance));

        double bailBalance;
        try {
            bailBalance = Double.parseDouble(query.getInfoByParam("bail_balance"));
        } catch (Exception ignored) {
            bailBalance = 0.0;
        }

        double entrustMargin;
        try {
            entrustMargin = Double.parseDouble(query.getInfoByParam("entrust_margin"));
        } catch (Exception ignored) {
            entrustMargin = 0.0;
        }

        // Example: entrust_margin 1000, bail_balance 4000 and rights_balance 50000 give 10.00%;
        // zero rights give 0.00%.
        String clientRiskRate = rightsBalance == 0.0 ? Tool.formatDecimal(0.0, 2) + "%" : Tool.formatDecimal((entrustMargin + bailBalance) / rightsBalance * 100.0, 2) + "%";
        this.valueMap.put("client_risk_rate", clientRiskRate);
        this.valueMap.put("real_drop", formatMoney(query.getInfoByParam("real_drop")));
        this.valueMap.put("hold_income", holdIncomeText);
        this.valueMap.put("bail_balance", formatMoney(query.getInfoByParam("bail_balance")));

        // The ratios use the formatted texts, which formatPercent strips of commas. hold_income is
        // still "--" before the first profit calculation, which gives 0.00%.
        String dropIncomePercent = formatPercent(this.valueMap.get("real_drop"), this.valueMap.get("bail_balance"), 2);
        this.valueMap.put("real_drop_ratio", dropIncomePercent);

        String holdIncomePercent = formatPercent(this.valueMap.get("hold_income"), this.valueMap.get("bail_balance"), 2);
        this.valueMap.put("hold_income_ratio", holdIncomePercent);

        // The entrust_margin row takes the query's entrust_balance field, while updateHoldSummary
        // reads the entrust_margin field for the risk rate.
        this.valueMap.put("entrust_margin", formatMoney(query.getInfoByParam("entrust_balance")));
        this.valueMap.put("buy_op_balance", formatMoney(query.getInfoByParam("buy_op_balance")));
        this.valueMap.put("sale_op_balance", formatMoney(query.getInfoByParam("sale_op_balance")));
        this.valueMap.put("business_fare", formatMoney(query.getInfoByParam("business_fare")));
        this.valueMap.put("entrust_fare", formatMoney(query.getInfoByParam("entrust_fare")));

        // Example: in_balance 5000 and out_balance 1200 give "3800.0", shown as 3,800.00.
        String inMinusOut = subtractAmounts(query.getInfoByParam("in_balance"), query.getInfoByParam("out_balance"));
        this.valueMap.put("in_out_balance", formatMoney(inMinusOut));
        this.valueMap.put("fetch_balance", formatMoney(query.getInfoByParam("fetch_balance")));
        this.valueMap.put("in_impawn_balance", formatMoney(query.getInfoByParam("in_impawn_balance")));
        this.valueMap.put("futu_impawn_balance", formatMoney(query.getInfoByParam("futu_impawn_balance")));

        pushFundValues();
    }

    /**
     * Blank inputs count as 0. The result is plain Double text for formatMoney, for example
     * "3800.0".
     */
    private String subtractAmounts(String amountText, String subtractedText) {
        Double amount = 0.0;
        Double subtracted = 0.0;
        if (!Tool.isTrimEmpty(amountText)) {
            amount = Double.valueOf(Tool.parseDouble(amountText, 0.0));
        }
        if (!Tool.isTrimEmpty(subtractedText)) {
            subtracted = Double.valueOf(Tool.parseDouble(subtractedText, 0.0));
        }
        return "" + (amount - subtracted);
    }

    /**
     * Formats with thousands separators and two decimals, using DecimalFormat's half-even
     * rounding: "1234567.5" gives "1,234,567.50" and "12.345" gives "12.34". Null, empty or
     * non-numeric text gives "--".
     */
    private String formatMoney(String s) {
        try {
            if (TextUtils.isEmpty(s)) {
                return "--";
            }

            BigDecimal value = new BigDecimal(s);
            DecimalFormat df = new DecimalFormat("#,##0.00");
            return df.format(value);
        } catch (NumberFormatException e) {
            return "--";
        }
    }

    /**
     * Copies labels and values into labelList and valueList, then posts a view update through
     * hsHandler for each fieldKeys position.
     */
    private void pushFundValues() {
        int index = 0;
        for (int i = 0; i < fieldKeys.length; i++) {
            String fieldName = labelMap.get(fieldKeys[i]);
            String fieldValue = valueMap.get(fieldKeys[i]);
            if (!Tool.isTrimEmpty(fieldName)) {
                // Existing slots are overwritten and new ones appended, so the lists never shrink
                // when a later call keeps fewer fields.
                if (labelList.size() > index) {
                    labelList.set(index, fieldName);
                } else {
                    labelList.add(index, fieldName);
                }
                if (valueList.size() > index) {
                    valueList.set(index, fieldValue);
                } else {
                    valueList.add(index, fieldValue);
                }
                index++;
            }
        }
        // The view writes run later through hsHandler and read valueMap again at that point, so
        // they show its state when the runnable runs.
        hsHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < fieldKeys.length; i++) {
                    try {
                        String value = valueMap.get(fieldKeys[i]);
                        // A view is rewritten only when the text changes and Tool.isTrimEmpty accepts the
                        // new value. An empty value such as market_balance leaves the earlier text
                        // on screen. A failure on one view does not stop the others.
                        if (!valueViews[i].getText().toString().equals(value) && !Tool.isTrimEmpty(value)) {
                            valueViews[i].setText(value);
                            valueViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, Tool.fitTextSize(16, 14, value));
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    /**
     * Each call posts the same Runnable instance, so several quick calls queue several runs of it.
     */
    private void scheduleUpdate() {
        hsHandler.post(this.updateValuesRunnable);
    }

    Boolean needRefresh = true;

    /**
     * Copies valueMap into valueViews by fieldKeys index, then stops the refresh spin after
     * animationDelay if startRefreshAnimation marked it pending.
     */
    Runnable updateValuesRunnable = new Runnable() {
        @Override
        public void run() {
            // this is the Runnable object, so this lock is separate from the activity lock held by
            // getHoldProfit and updateHoldSummary.
            synchronized (this) {
                // One try covers the whole loop, so an exception on one view skips all the views
                // after it, unlike the per-view try in pushFundValues.
                try {
                    for (int i = 0; i < fieldKeys.length; i++) {
                        String value = valueMap.get(fieldKeys[i]);
                        if (!valueViews[i].getText().toString().equals(value) && !Tool.isTrimEmpty(value)) {
                            valueViews[i].setText(value);
                            valueViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, Tool.fitTextSize(16, 14, value));
                        }
                    }
                } catch (Exception ignored) {
                }
                // The spin is stopped once per refresh: the flag is cleared after scheduling, so
                // later updates do not post more clear calls.
                if (refreshAnimation != null && animationPending) {
                    hsHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshImageView.clearAnimation();
                        }
                    }, animationDelay);
                    animationPending = false;
                }
            }
        }
    };

    /**
     * Masks the middle of an account number with four asterisks. More than 6 characters keep 3 at
     * each end ("1234567890" gives "123****890"), 5 or 6 keep 2, 3 or 4 keep 1, and 2 or fewer are
     * returned unchanged.
     */
    public static String setAccount(String account) {
        if (account.length() > 6) {
            int len = account.length();
            account = account.substring(0, 3) + "****" + account.substring(len - 3, account.length());
        } else if (account.length() > 4) {
            int len = account.length();
            account = account.substring(0, 2) + "****" + account.substring(len - 2, account.length());
        } else if (account.length() > 2) {
            int len = account.length();
            account = account.substring(0, 1) + "****" + account.substring(len - 1, account.length());
        }
        return account;
    }

    @Override
    public CharSequence getCustomeTitle() {
        // Without a current session the account is "", so the title ends right after the dash.
        String accountNo = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession() != null ? HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getFundAccount() : "";
        return "资金详情-" + setAccount(accountNo);
    }
}
