/*
 * Runs a futures margin estimate screen. Text typed in the name field starts a stock search, and
 * the results, filtered to futures contracts, refill the drop-down; picking a row stores it in
 * selectedStock. The query button needs that pick and asks for a realtime quote. realtimeHandler
 * stores the latest price and then calls queryMargin, which checks the inputs, resolves the code
 * and multiplier, and sends a cash-deposit request. mHandler keeps the returned fixed deposit and
 * ratio and posts what 0 to resultHandler, which combines them with the stored price, multiplier
 * and lot count and shows the results.
 */
package com.wellebex.trade.query;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.busi.trade.futures.FutsCashDepositQueryPacket;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsContractBailQuery;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.business.hswidget.softkeyboard.MySoftKeyBoard;
import com.wellebex.business.model.CloudQuoteModel;
import com.wellebex.business.utils.textwatcher.TextViewWatcher;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.json.JSONArray;
import com.wellebex.common.json.JSONException;
import com.wellebex.common.json.JSONObject;
import com.wellebex.common.model.CodeMessage;
import com.wellebex.common.model.DataCenterMessage;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.gmubase.utils.StatusBarUitl;
import com.wellebex.trade.R;
import com.wellebex.trade.home.adapter.MyCodeSearchAdapter;
import com.wellebex.trade.utils.TradeTools;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MarginQueryActivity extends AbstractBaseActivity {

    private LinearLayout callbackLayout;
    private AutoCompleteTextView stockNameInput;
    private EditText stockAmountInput;
    private Button queryButton;
    private MySoftKeyBoard softKeyBoard;
    /**
     * Passed unchanged to every updatePriceTips call on the keyboard.
     */
    private String[] keyBoardTargets = new String[]{"", ""};
    private MyCodeSearchAdapter codeSearchAdapter;
    private LinearLayout bailResultLayout;
    /**
     * Stays 0 until a quote arrives in realtimeHandler; it is always set just before queryMargin
     * runs.
     */
    private double latestPrice = 0;

    /**
     * Filled as strings by the deposit reply. Case 0 of resultHandler swaps an empty value for
     * "0", or "1" for the multiplier, before parsing.
     */
    private String fixedDeposit = "";
    private String depositRatio = "";
    private String contractMultiplier = "";
    private String contractName;
    private String amountText;
    private TextView bailNameView;
    private TextView openBailRatioView;
    private TextView bailView;
    private TextView moneyView;
    private Stock selectedStock;
    private String initDate;

    /**
     * Watches the contract field. Any edit drops the earlier pick and clears the shown figures,
     * and non-blank text starts a new search whose results come back to resultHandler.
     */
    TextViewWatcher stockCodeWatcher = new TextViewWatcher(3, 6) {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            // Resets on every edit the threshold of 1 set in onWellebexInitPage, so the drop-down
            // can open at any text length.
            stockNameInput.setThreshold(0);
            // When before equals count, as when text is swapped for text of the same length, the
            // pick and results are kept.
            if (before != count) {
                if (selectedStock != null) {
                    selectedStock = null;
                }

                clearResults();
            }


        }

        @Override
        public void afterTextChanged(Editable s) {
            // Blank text hides the result panel and returns before any search, so no request is
            // sent for spaces alone.
            if (s.toString().trim().length() == 0) {
                bailResultLayout.setVisibility(View.GONE);
            }
            if (s.toString().trim().length() <= 0) {
                return;
            }
            if (!Tool.isEmpty(s.toString())) {
                // 发请求获取自动补全信息&本地搜索结果
                H5DataCenter.getInstance().queryStockList(s.toString(), 0, resultHandler, null);
            }
        }
    };

    /**
     * Clears the field when its whole text is "0", so the lot count cannot start with a zero.
     */
    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String strings = s.toString();
            if (s.toString().length() == 1 && "0".equals(strings)) {
                s.clear();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Both lists are cleared and refilled in place by resultHandler, then handed to a new adapter;
     * indexes in one match the other.
     */
    private ArrayList<Stock> stockList = new ArrayList<>();//选择器展示合约
    ArrayList<String> stockCodes = new ArrayList<>();//选择器展示合约代码

    @Override
    protected void onWellebexInitPage() {
        StatusBarUitl.setStatusTextColor(true, this);
        // Static flag set on the keyboard class, so it applies beyond this screen's instance.
        MySoftKeyBoard.allowSwitch = false;
        callbackLayout = (LinearLayout) findViewById(R.id.callback);
        stockNameInput = (AutoCompleteTextView) findViewById(R.id.et_stock_names);
        stockAmountInput = (EditText) findViewById(R.id.et_stock_amount);
        queryButton = (Button) findViewById(R.id.query_bail);
        if ("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style"))) {
            queryButton.setBackgroundResource(R.drawable.login_btn_bg);
        }
        bailNameView = (TextView) findViewById(R.id.bailname);
        openBailRatioView = (TextView) findViewById(R.id.openbailratio);
        bailView = (TextView) findViewById(R.id.bail);
        moneyView = (TextView) findViewById(R.id.monney);
        bailResultLayout = (LinearLayout) findViewById(R.id.ll_bail_result);
        softKeyBoard = new MySoftKeyBoard(this, 3);
        // The tags "pire" and "code" are set before both fields are bound to the custom keyboard.
        stockAmountInput.setTag("pire");
        stockNameInput.setTag("code");
        softKeyBoard.bindPriceEdit(stockNameInput);
        softKeyBoard.bindPriceEdit(stockAmountInput);
        softKeyBoard.switchKeyboard(3);
        // Starts at 1; stockCodeWatcher lowers it to 0 on the first edit.
        stockNameInput.setThreshold(1);
        // Drop-down is capped at two fifths of the screen height.
        stockNameInput.setDropDownHeight(Tool.getScreenHeight() * 2 / 5);

        stockNameInput.addTextChangedListener(stockCodeWatcher);
        stockAmountInput.addTextChangedListener(amountWatcher);

        softKeyBoard.updatePriceTips(keyBoardTargets, null, 0);

        // A pick from the drop-down presets the amount to "1". The figures are cleared only when
        // the picked object differs by reference from the one already held.
        stockNameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                stockAmountInput.setText("1");

                Stock code_info = codeSearchAdapter.getStock(position);

                if (selectedStock != code_info) { // 变动后，清空
                    clearResults();
                }

                selectedStock = code_info;
            }
        });


        // Tapping the amount field rebinds the keyboard to it and refreshes the tips.
        stockAmountInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                softKeyBoard.bindPriceEdit(stockAmountInput);
                softKeyBoard.updatePriceTips(keyBoardTargets, null, 0);
            }
        });

        // With no pick the query stops at a toast. Otherwise the quote request goes to
        // realtimeHandler, and the margin query itself runs only after the price comes back.
        queryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedStock == null) {
                    TradeTools.showToastText("请在合约列表中选择您要查询的合约！");
                    return;
                }
                H5DataCenter.getInstance().queryStockQuote(selectedStock, realtimeHandler, "");
            }
        });

        // A tap on the outer layout closes and resets the custom keyboard.
        callbackLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                softKeyBoard.closeAndReset();
            }
        });

        // Starts the field with an empty adapter. This local list is not the stockCodes field;
        // resultHandler later builds adapters from the field lists.
        ArrayList<String> stockCodes = new ArrayList<>();
        codeSearchAdapter = new MyCodeSearchAdapter(this,
                new ArrayList<Stock>(), stockCodes);
        codeSearchAdapter.getFilter().filter(stockNameInput.getText());
        stockNameInput.setAdapter(codeSearchAdapter);
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup parentViewGroup) {
        View.inflate(context, R.layout.margin_query_activity, getMainLayout());
    }

    /**
     * Reads both fields into contractName and amountText, which resultHandler later reuses for
     * display and math. Each failed check shows a dialog and returns before any request.
     */
    private void queryMargin() {
        contractName = stockNameInput.getText().toString();
        amountText = stockAmountInput.getText().toString();

        if (Tool.isEmpty(contractName)) {
            FutureTradeDialog.getInstance().createDialog(this, 8,
                    "合约名称不能为空！");
            FutureTradeDialog.getInstance().show();
            return;
        }
        if (Tool.isEmpty(amountText)) {
            FutureTradeDialog.getInstance().createDialog(this, 8,
                    "手数不能为空！");
            FutureTradeDialog.getInstance().show();
            return;
        }
        // The largest accepted lot count is 100000; 100001 shows a dialog and stops.
        if (Long.parseLong(amountText) > 100000) {
            FutureTradeDialog.getInstance().createDialog(this, 8,
                    "手数最大可输入100000手!");
            FutureTradeDialog.getInstance().show();
            return;
        }

        // A row picked from the drop-down leaves its name in the field; the code table is read by
        // that row's code, as the trade page reads its pick back by name.
        Stock picked = codeSearchAdapter.getStockByName(contractName);
        if (picked != null) {
            contractName = picked.getCode();
        }
        // The normalized code, not the typed text, is what later appears as the contract name in
        // the result panel.
        contractName = Tool.normalizeContractCode(contractName);
        CodeMessage codeMessage = Tool.getCodeMessage(contractName);
        if (codeMessage != null) {
            // The multiplier comes from the local code table when the contract is found there.
            // Otherwise it is cleared, and the result handler uses the default of 1.
            contractMultiplier = codeMessage.getContractMultiplier() + "";
            getFutsCashDeposit(codeMessage.getCode());
        } else {
            contractMultiplier = "";
            // When the code table has no entry, the picked stock's own code is queried and the
            // pick is dropped. The next query then needs a fresh pick, since the button checks
            // selectedStock.
            if (selectedStock != null) {
                getFutsCashDeposit(selectedStock.getCode());
                selectedStock = null;
            } else {
                TradeTools.showToastText("合约查询失败");
            }
        }
    }

    /**
     * Back with the keyboard open closes it but still passes to super, so the default back
     * handling runs too.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int keyAction = event.getKeyCode();
        if (keyAction == KeyEvent.KEYCODE_BACK && softKeyBoard.isKeyboardShowing()) {
            softKeyBoard.closeAndReset();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Empties the four result texts but leaves the panel's visibility as it is.
     */
    private void clearResults() {
        bailNameView.setText("");
        openBailRatioView.setText("");
        bailView.setText("");
        moneyView.setText("");
    }

    /**
     * Created on the activity's thread, so the network callback in requestQuoteToken can post here
     * and views are touched on that thread. what 1 and 3002 refill the search list, and what 0
     * computes the result.
     */
    private Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Rows that fail to parse or pass no type test are skipped. Kept rows are
                    // futures that pass none of the arbitrage, option, index or
                    // other-foreign-market checks.
                    JSONArray stockjsonarr = (JSONArray) msg.obj;
                    if (stockList.size() > 0) {
                        stockList.clear();
                    }
                    if (stockCodes.size() > 0) {
                        stockCodes.clear();
                    }
                    for (int i = 0; i < stockjsonarr.length(); i++) {
                        Stock stock = null;
                        try {
                            stock = Tool.parseStock((JSONObject) stockjsonarr.get(i));
                            if (stock == null) continue;
                            String prod_code = stock.getStockTypeCode();
                            if (prod_code.length() > 0 && Tool.isFuturesType(prod_code) && !Tool.isArbitrageContract(stock.getCodeInfo())
                                    && !Tool.isOption(prod_code) && !Tool.isIndexType(prod_code) && !Tool.isOtherForeignMarket(prod_code)) {
                                StockInfoNew stockInfo = new StockInfoNew(stock.getCode(), (short) 0);
                                stockInfo.setStockName(stock.getStockName());
                                stockInfo.setStockTypeCode(prod_code);
                                stockList.add(stock);
                                stockCodes.add(stock.getCode());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // A new adapter is built from the refilled lists and filtered by the current
                    // text, so the drop-down matches what is typed.
                    codeSearchAdapter = new MyCodeSearchAdapter(MarginQueryActivity.this, stockList, stockCodes);
                    codeSearchAdapter.getFilter().filter(stockNameInput.getText());
                    stockNameInput.setAdapter(codeSearchAdapter);
                    break;
                // Same refill as case 1 for a data-center reply, with a shorter filter: futures
                // type and not arbitrage only. A null payload leaves the list as it was.
                case 3002:
                    if (msg.obj != null) {
                        if (stockList.size() > 0) {
                            stockList.clear();
                        }
                        if (stockCodes.size() > 0) {
                            stockCodes.clear();
                        }
                        ArrayList<Stock> cusSelfStocks = ((DataCenterMessage) msg.obj).getData(new ArrayList<Stock>());
                        if (cusSelfStocks != null) {
                            for (int i = 0; i < cusSelfStocks.size(); i++) {
                                Stock stock = cusSelfStocks.get(i);
                                if (stock == null) continue;
                                String prod_code = stock.getStockTypeCode();
                                if (prod_code.length() > 0 && Tool.isFuturesType(prod_code) && !Tool.isArbitrageContract(stock.getCodeInfo())) {
                                    StockInfoNew stockInfo = new StockInfoNew(stock.getCode(), (short) 0);
                                    stockInfo.setStockName(stock.getStockName());
                                    stockInfo.setStockTypeCode(prod_code);
                                    stockList.add(stock);
                                    stockCodes.add(stock.getCode());
                                }
                            }
                        }

                        codeSearchAdapter = new MyCodeSearchAdapter(MarginQueryActivity.this, stockList, stockCodes);
                        codeSearchAdapter.getFilter().filter(stockNameInput.getText());
                        stockNameInput.setAdapter(codeSearchAdapter);
                    }
                    break;
                // Posted by mHandler after a 1544 deposit reply.
                case 0:
                    if (Tool.isEmpty(fixedDeposit)) {
                        fixedDeposit = "0";
                    }
                    if (Tool.isEmpty(depositRatio)) {
                        depositRatio = "0";
                    }
                    if (Tool.isEmpty(contractMultiplier)) {
                        contractMultiplier = "1";
                    }
                    if (Tool.isEmpty(amountText) || Tool.isEmpty(fixedDeposit) || Tool.isEmpty(depositRatio) || Tool.isEmpty(contractMultiplier)) {
                        break;
                    }

                    bailResultLayout.setVisibility(View.VISIBLE);
                    DecimalFormat format = new DecimalFormat("#######0.00");
                    // Margin per lot is price × ratio × multiplier + fixed deposit, times lots.
                    // Example: price 4000, ratio 0.1, multiplier 10, fixed 0, 2 lots gives
                    // (4000×0.1×10+0)×2 = 8000.
                    double openBailAmount = (latestPrice * Double.parseDouble(depositRatio) * Double.parseDouble(contractMultiplier) + Double.parseDouble(fixedDeposit))
                            * Integer.parseInt(amountText);
                    bailNameView.setText(contractName + "");
                    // The ratio is shown as a whole percent: 0.1 gives (int)(10.0…) = 10.
                    openBailRatioView.setText("" + (int) (Double.parseDouble(depositRatio) * 100));
                    // Past 10 characters the smaller font is used. "12345678.90" has 11 and
                    // shrinks, while "1234567.89" has 10 and keeps the normal size.
                    if (format.format(openBailAmount).length() > 10) {
                        bailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_smallest));
                    } else {
                        bailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_smaller));
                    }
                    bailView.setText(format.format(openBailAmount));
                    // Occupied funds add price × lots to the margin; with the numbers above, 8000
                    // + 4000×2 = 16000.00.
                    String occupyMonney = format.format(openBailAmount + latestPrice * Double.parseDouble(amountText));
                    if (occupyMonney.length() > 10) {
                        moneyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_smallest));
                    } else {
                        moneyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_smaller));
                    }
                    moneyView.setText(occupyMonney);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Stops without a request if there is no current session or its counter type is empty. Types
     * "1" to "4" set the contract code, and "1" also adds the trade date and two empty fields. Any
     * other type sends the packet with only the query type set.
     */
    public void getFutsCashDeposit(String stockCode) {
        FutsCashDepositQueryPacket packet = new FutsCashDepositQueryPacket();
        packet.setQueryType("0");
        if (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession() == null
                || Tool.isEmpty(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getCounterType())) {
            return;
        }
        initDate = HsConfiguration.getInstance().getTradeInfoConfig().getTradeDate();
        switch (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getCounterType()) {
            case "1":
                packet.setContractCode(stockCode);
                packet.setInfoByParam("init_date", initDate);
                packet.setInfoByParam("seat_no", "");
                packet.setInfoByParam("futu_product_type", "");
                break;
            case "2":
            case "3":
            case "4":
                packet.setContractCode(stockCode);
                break;
        }
        // The reply goes to mHandler, not resultHandler.
        RequestAPI.sendRequest(packet, mHandler);
    }

    /**
     * Receives trade replies. Events with no body are dropped before the function id is checked.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            INetworkEvent event = (INetworkEvent) msg.obj;
            int functionID = event.getFunctionId();
            byte[] bytes = event.getMessageBody();
            if (bytes == null)
                return;

            switch (functionID) {
                // A 1510 reply only updates the multiplier and does not redraw the result.
                case 1510:
                    FutsContractBailQuery bailQuery = new FutsContractBailQuery(event.getMessageBody());
                    contractMultiplier = bailQuery.getContractMultiplier();
                    break;
                case 1544:
                    // Only a 1544 reply leads to the result: it stores the fixed deposit and
                    // ratio, then signals resultHandler.
                    FutsCashDepositQueryPacket packet = new FutsCashDepositQueryPacket(bytes);
                    fixedDeposit = packet.getFixedDeposit();
                    depositRatio = packet.getDepositRatio();
                    resultHandler.sendEmptyMessage(0);
                    break;
                default:
                    break;
            }
        }
    };

    private Handler realtimeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3001:

                    // The price is stored before queryMargin runs, so the margin formula uses this
                    // quote.
                    Stock stock = ((DataCenterMessage) msg.obj).getData(new Realtime()).getStock();
                    latestPrice = stock.getNewPrice();
                    queryMargin();

                    break;
            }
        }

    };

    /**
     * Runs the cloud quote lookup. On success the body's "data" field is parsed as an array and
     * posted to resultHandler as what 1, so the list is rebuilt on the handler's thread and not
     * the network callback thread.
     */
    public synchronized void requestQuoteToken(final String codeMesgJsonString) {
        new CloudQuoteModel().queryStock(codeMesgJsonString, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    HsLog.debug("result---" + result);

                    try {
                        JSONObject obj = new JSONObject(result);
                        String arrayString = obj.getString("data");
                        JSONArray stocksObject = new JSONArray(arrayString);
                        Message stockMessage = resultHandler.obtainMessage();
                        stockMessage.what = 1;
                        stockMessage.obj = stocksObject;
                        resultHandler.sendMessage(stockMessage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // On an unsuccessful reply the response is closed without reading the body,
                    // and no message is posted.
                    response.close();
                }
            }
        });
    }
}
