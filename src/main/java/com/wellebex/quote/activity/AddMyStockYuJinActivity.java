/*
 * Lets the user set, change or remove a price alert on one contract, using four limits: upper
 * price, lower price, upper change percent and lower change percent. When a contract lands in the
 * stock field, its Stock is read from the field's tag, the form is reset, and two requests start:
 * accessToken(0) followed by queryWarningByCode to load any existing alert, and requestQuoteToken
 * to fetch the latest quote into stock. Submitt checks the inputs against that quote, then calls
 * accessToken(1) or accessToken(2), whose callback saves, updates or deletes the alert. Network
 * replies come back to warningHandler as message codes 0, 2 and 3, which show result dialogs. The
 * flow depends on state shared across these steps: stock, hasExistingAlert, queryResult and the
 * limit strings that Submitt stores for the later request.
 */
package com.wellebex.quote.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bthvi.uicalulatelibrary.UIUtils;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.hswidget.softkeyboard.MySoftKeyBoard;
import com.wellebex.business.hswidget.softkeyboard.MyStockSoftkeyboard;
import com.wellebex.business.model.CloudQuoteModel;
import com.wellebex.business.utils.JPushUtils;
import com.wellebex.business.utils.textwatcher.TextViewWatcher;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.json.JSONArray;
import com.wellebex.common.json.JSONException;
import com.wellebex.common.json.JSONObject;
import com.wellebex.common.model.CodeMessage;
import com.wellebex.common.model.DataCenterMessage;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Stock;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.AlertTools;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.R;
import com.wellebex.quote.model.YuJingEntiryCopy;
import com.wellebex.winner.skin_module.SkinManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Screen built on AbstractBaseActivity, which calls the overridden hooks onSetContentView,
 * createTitleView, onWellebexInitPage and getCustomeTitle; all alert traffic goes through the URLs
 * and fields set up in initData.
 */
public class AddMyStockYuJinActivity extends AbstractBaseActivity {
    public static final int ANI_DIALOG = android.R.style.Animation_Dialog;
    private static final int ANI_INPUT_METHOD = android.R.style.Animation_InputMethod;
    private TextView stockEdit, priceUpEdit, priceLowEdit, upEdit, lowEdit;
    private ImageView clearImage1, clearImage2, clearImage3, clearImage4, settingImage0;
    private LinearLayout stockLayout;
    private RelativeLayout priceUpLayout, priceLowLayout, upLayout, lowLayout;
    private Button addButton;
    private String stockCode, marketType, contractName;
    private int codeType;

    /**
     * First record returned by the code query for the current contract, or null while no existing
     * alert is known; click handlers prefer its values over live quote values when prefilling a
     * field.
     */
    private YuJingEntiryCopy.DataBean currentDataBean = null;

    /**
     * Contract being edited; a placeholder Stock until the stock field's tag supplies one, later
     * possibly replaced by the matching Stock from requestQuoteToken, whose latest price and
     * change percent Submitt checks against.
     */
    private Stock stock;

    /**
     * softKeyboard edits the stock field and the four limit fields; mySoftKeyBoardNormal is the
     * separate keyboard opened from settingImage0 to pick a contract.
     */
    private MyStockSoftkeyboard softKeyboard;
    public MySoftKeyBoard mySoftKeyBoardNormal;
    private View rootView;
    /**
     * userId is the "regId" preference read in initData and is sent with every token and alert
     * request.
     */
    private String tokenUrl, userId;

    private String warningBaseUrl; //预警服务基础路径
    private String historyUrl = ""; //历史预警请求路径
    private String saveUrl; //新增预警请求路径
    private String deleteUrl; //删除预警路径
    private String updateUrl; //修改预警路径

    private String alertChannel; //预警调用渠道
    private String tokenResponse; //存储提交token时返回的json字符串
    private String saveResponse; //存储提交新增预警修改预警时返回的json字符串
    private String deleteResponse; //存储删除预警时返回的json字符串
    /**
     * Token from the last successful accessToken reply; deleteRemindInfo reads this field
     * directly, while save, query and update receive it as an argument.
     */
    private String accessToken;
    private YuJingEntiryCopy queryResult; //存储查询预警返回的数据
    private int pageSize = 100;
    /**
     * Flags are the strings "1" (limit in use) or "0"; Submitt sets them and they are sent
     * unchanged to the save and update endpoints.
     */
    private String useUpPrice = "0"; //是否要使用上限价格
    private String useDownPrice = "0"; //是否要使用下限价格
    private String useUpRange = "0"; //是否要使用上限幅度
    private String useDownRange = "0"; //是否要使用下限幅度

    /**
     * Limits are kept as the exact text typed, or "0" when unused, so the asynchronous save or
     * update still sees them after the click handler has cleared the input fields.
     */
    private String upPrice = "0"; //上限价格
    private String downPrice = "0"; //下限价格
    private String upRange = "0"; //上限范围
    private String downRange = "0"; //下限范围
    private String yjIdText = ""; //当前合约的预警id,在查询预警时保存
    private boolean priceValid = true;
    private float minChangeUnit = 0.00f;

    //判断预警是否存在的标识，默认为0，不存在
    private int hasExistingAlert = 0;
    //最新价
    private double newPrice = 0;
    //涨幅
    private float changePercent = 0;
    private static boolean initialFlag = true;
    /**
     * Only the JSON-error branch of accessToken increments retryCount, so the limit of maxRetries
     * applies to all token requests of this screen together, not to each one separately.
     */
    private int retryCount = 0; //重试次数
    private static int maxRetries = 3; //最大重试次数

    //价格类型描述
    private static String priceLabel0 = "排队价";
    private static String priceLabel1 = "对手价";
    private static String priceLabel2 = "市价";
    private static String priceLabel3 = "最新价";
    private static String priceLabel4 = "超价";
    private String[] priceLabels = {priceLabel0, priceLabel1, priceLabel2, priceLabel3, priceLabel4};

    /**
     * Releases whose version string starts with "1." get the dialog animation; every other release
     * gets the input-method animation.
     */
    private int animDialog = Build.VERSION.RELEASE.startsWith("1.") ? android.R.style.Animation_Dialog : android.R.style.Animation_InputMethod;


    /**
     * Creates softKeyboard before initViews, because the click handlers wired there use it;
     * initData runs first so the URLs, userId and the placeholder stock exist before any listener
     * can fire.
     */
    @Override
    protected void onWellebexInitPage() {
        int skinMode = PreferenceManager.getDefaultSharedPreferences(HsConfiguration.getInstance().getContext()).getInt("SKIN_TYPE", 1);
        softKeyboard = new MyStockSoftkeyboard(this, 0);
        initData();
        initViews();
    }

    /**
     * Inflates the page layout into the base class's main layout; createTitleView later inserts
     * the title bar above it at index 0.
     */
    @Override
    protected void onSetContentView(Context context, ViewGroup container) {
        View.inflate(this, R.layout.add_mystock_yujing_day, this.getMainLayout());
    }

    /**
     * 加载数据
     */
    private void initData() {
        // Registers the screen with the skin manager and binds UIUtils to this activity before any
        // view is looked up.
        SkinManager.getInstance().register(this);
        UIUtils.getInstance((Context) this);
        UIUtils.getInstance().bindActivity(this);

        tokenUrl = HsConfiguration.getInstance().getParamConfig().getConfig("warning_token_url");
        alertChannel = HsConfiguration.getInstance().getParamConfig().getConfig("cloud_channel");
        // The preferences file is named after the push id, and its "regId" entry becomes userId;
        // if it is missing, userId is the empty string and is still sent with each request.
        SharedPreferences prefs = getSharedPreferences(JPushUtils.getInstance().getPushId(), Activity.MODE_PRIVATE);
        //初始化默认预警URL
        tokenUrl = HsConfiguration.getInstance().getParamConfig().getConfig("warning_token_url");
        warningBaseUrl = HsConfiguration.getInstance().getParamConfig().getConfig("warning_base_url");
        alertChannel = HsConfiguration.getInstance().getParamConfig().getConfig("cloud_channel");
        // Endpoint names are appended to warningBaseUrl with no separator added, so the configured
        // base must already end with its path separator.
        historyUrl = warningBaseUrl + "historyRemindInfo";
        saveUrl = warningBaseUrl + "saveRemindInfo";
        deleteUrl = warningBaseUrl + "deleteRemindInfo";
        updateUrl = warningBaseUrl + "updateRemindInfo";
        userId = prefs.getString("regId", "");
        // Placeholder so that stock is not null before a contract is chosen; the stock field's
        // watcher replaces it with the tagged Stock.
        stock = new Stock();

    }

    /**
     * 标签和控件绑定
     */
    private void initViews() {
        stockEdit = findViewById(R.id.edit_stock);
        stockLayout = findViewById(R.id.stock_layout);
        priceUpEdit = findViewById(R.id.edit_priceupest);
        priceLowEdit = findViewById(R.id.edit_price_lowest);
        upEdit = findViewById(R.id.edit_upest);
        lowEdit = findViewById(R.id.edit_lowest);
        clearImage1 = findViewById(R.id.image_settting);
        clearImage2 = findViewById(R.id.image_settting2);
        clearImage3 = findViewById(R.id.image_settting3);
        clearImage4 = findViewById(R.id.image_settting4);
        settingImage0 = findViewById(R.id.image_settting0);
        priceUpLayout = findViewById(R.id.price_upest);
        priceLowLayout = findViewById(R.id.price_lowest);
        upLayout = findViewById(R.id.upest);
        lowLayout = findViewById(R.id.lowest);
        addButton = findViewById(R.id.add);
        // Second keyboard, built with mode 2; switchKeyboard(2) is applied again each time it is
        // opened from settingImage0.
        mySoftKeyBoardNormal = new MySoftKeyBoard(this, 2);
        stockEdit.setOnClickListener(clickListener);
        clearImage1.setOnClickListener(clickListener);
        clearImage2.setOnClickListener(clickListener);
        clearImage4.setOnClickListener(clickListener);
        clearImage3.setOnClickListener(clickListener);
        stockLayout.setOnClickListener(clickListener);
        priceUpEdit.setOnClickListener(clickListener);
        priceLowEdit.setOnClickListener(clickListener);
        upEdit.setOnClickListener(clickListener);
        lowEdit.setOnClickListener(clickListener);
        priceUpEdit.setOnLongClickListener(longClickListener);
        priceLowEdit.setOnLongClickListener(longClickListener);
        upEdit.setOnLongClickListener(longClickListener);
        lowEdit.setOnLongClickListener(longClickListener);
        settingImage0.setOnClickListener(clickListener);
        mySoftKeyBoardNormal.disableOutsideTouch();
        mySoftKeyBoardNormal.disableOutsideTouch();
        addButton.setOnClickListener(clickListener);

        //股票输入框字符串变化时，清空价格和幅度并重新查询
        stockEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The selected Stock is carried in the view's tag, so whoever sets this text must
                // set the tag first. A new contract clears all four limits and forgets the previous
                // contract's alert before its own existing alert is loaded.
                stock = (Stock) stockEdit.getTag();
                hasExistingAlert = 0;
                currentDataBean = null;
                priceUpEdit.setText("");
                clearImage1.setVisibility(View.GONE);
                priceLowEdit.setText("");
                clearImage2.setVisibility(View.GONE);
                upEdit.setText("");
                clearImage3.setVisibility(View.GONE);
                lowEdit.setText("");
                clearImage4.setVisibility(View.GONE);
                // Code, name and code type come from the tagged Stock, except the contract name,
                // which is the field text; option code types use the upper-cased code as the name
                // instead.
                stockCode = stock.getCode();
                contractName = stockEdit.getText().toString();
                codeType = stock.getCodeType();
                marketType = String.valueOf(codeType);
                //特定代码类型使用大写的代码作为合约名称
                if (Tool.isOptionCodeType(codeType)) {
                    contractName = stock.getCode().toUpperCase();
                }
                // The market type sent to the warning service comes from Tool.getStockTypeCode and
                // replaces the numeric code-type string set above.
                marketType = Tool.getStockTypeCode(stock);
                // Starts the existing-alert lookup (token type 0 leads to queryWarningByCode),
                // reads the price step for the new code, and requests a fresh quote; the lookup
                // and the quote replies may arrive in either order.
                accessToken(0);
                loadMinChangeUnit();
                stock.getCodeInfo();
                requestQuoteToken(stock.getCode());
            }
        });

        //当输入框不为空时,才显示清空按钮
        priceUpEdit.addTextChangedListener(new TextViewWatcher(10, -1) {
            // Passes the change to TextViewWatcher, built with (10, -1), which applies its own
            // limits to the input.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
            }

            // Normalises the upper price: "--" becomes "0", and a leading minus is dropped with a
            // toast, for example "-12.5" becomes "12.5"; setText re-enters this watcher with the
            // corrected text.
            @Override
            public void afterTextChanged(Editable s) {

                String text = s.toString();

                int len = s.toString().length();

                if (!Tool.isEmpty(text)) {
                    if ("--".equals(text)) {
                        priceUpEdit.setText("0");
                    } else if (text.startsWith("-")) {
                        priceUpEdit.setText(text.substring(1));
                        Tool.showToast("价格不能为负");
                    }
                }

                // The clear icon is visible exactly while the field holds text, and this watcher
                // also covers text set by code, such as prefills and clears.
                String changedText = s.toString();
                if (changedText.length() == 0) {
                    clearImage1.setVisibility(View.GONE);
                } else {
                    clearImage1.setVisibility(View.VISIBLE);
                }
            }
        });

        // Same rules as the upper price field: "--" becomes "0", a leading minus is stripped with
        // a toast, and clearImage2 follows whether the field is empty.
        priceLowEdit.addTextChangedListener(new TextViewWatcher(10, -1) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);

            }

            @Override
            public void afterTextChanged(Editable s) {

                String text = s.toString();

                int len = s.toString().length();

                if (!Tool.isEmpty(text)) {
                    if ("--".equals(text)) {
                        priceLowEdit.setText("0");
                    } else if (text.startsWith("-")) {
                        priceLowEdit.setText(text.substring(1));
                        Tool.showToast("价格不能为负");
                    }
                }

                String changedText = s.toString();
                if (changedText.length() == 0) {
                    clearImage2.setVisibility(View.GONE);
                } else {
                    clearImage2.setVisibility(View.VISIBLE);
                }
            }
        });

        // Upper change percent: only "--" is turned into "0"; a leading minus is kept, so negative
        // percentages such as "-3.5" are accepted.
        upEdit.addTextChangedListener(new TextViewWatcher(10, -1) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);

            }

            @Override
            public void afterTextChanged(Editable s) {

                String text = s.toString();

                int len = s.toString().length();

                if (!Tool.isEmpty(text)) {
                    if ("--".equals(text)) {
                        upEdit.setText("0");
                    }
                }

                String changedText = s.toString();
                if (changedText.length() == 0) {
                    clearImage3.setVisibility(View.GONE);
                } else {
                    clearImage3.setVisibility(View.VISIBLE);
                }
            }
        });

        // Lower change percent follows the same rules as the upper one; negative values are kept,
        // and clearImage4 follows whether the field is empty.
        lowEdit.addTextChangedListener(new TextViewWatcher(10, -1) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);

            }

            @Override
            public void afterTextChanged(Editable s) {

                String text = s.toString();

                int len = s.toString().length();

                if (!Tool.isEmpty(text)) {
                    if ("--".equals(text)) {
                        lowEdit.setText("0");
                    }
                }


                String changedText = s.toString();
                if (changedText.length() == 0) {
                    clearImage4.setVisibility(View.GONE);
                } else {
                    clearImage4.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Fills only the fields whose use flag is "1" in the loaded alert; prices are formatted to the
     * contract's precision, while percentages are shown exactly as stored.
     */
    public void setDefaultData(YuJingEntiryCopy.DataBean dataBean) {
        // Precision comes from the alert's own contract code, so prices show the digits that
        // contract uses.
        int initPricePrecision = Tool.getPricePrecision(dataBean.getContractCode());

        if ("1".equals(dataBean.getUseUpPrice())) {
            priceUpEdit.setText(Tool.formatDecimal(initPricePrecision, dataBean.getUpPrice()));
            clearImage1.setVisibility(View.VISIBLE);
        }
        if ("1".equals(dataBean.getUseDownPrice())) {
            priceLowEdit.setText(Tool.formatDecimal(initPricePrecision, dataBean.getDownPrice()));
            clearImage2.setVisibility(View.VISIBLE);
        }
        if ("1".equals(dataBean.getUseUpRange())) {
            upEdit.setText(dataBean.getUpRange());
            clearImage3.setVisibility(View.VISIBLE);
        }

        if ("1".equals(dataBean.getUseDownRange())) {
            lowEdit.setText(dataBean.getDownRange());
            clearImage4.setVisibility(View.VISIBLE);
        }


    }


    /**
     * Looks the code up through CloudQuoteModel, then requests a real-time quote for the matching
     * Stock; the quote itself arrives later in dataHandler with message code 3001.
     */
    public synchronized void requestQuoteToken(String zqdm) {
        CloudQuoteModel requestModel = new CloudQuoteModel();
        requestModel.queryStock(zqdm, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A reply that is not successful is only closed; stock keeps its current values
                // and no quote is requested.
                if (response.isSuccessful()) {
                    try {
                        String body = response.body().string();
                        JSONObject reply = new JSONObject(body);
                        String data = reply.getString("data");
                        JSONArray arr = new JSONArray(data);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject object = (JSONObject) arr.get(i);
                            Stock mStock = Tool.parseStock(object);
                            // Matching is by stock name, and only the first match is used; it
                            // replaces stock, so later fields such as the latest price come from
                            // the parsed record.
                            if (stock.getStockName().equals(mStock.getStockName())) {
                                stock = mStock;
                                H5DataCenter.getInstance().queryStockQuote(stock, dataHandler, "");
                                break;
                            }
                        }

                    } catch (JSONException e) {
                    }

                } else {
                    // Closing the response releases the connection when the body is not going to
                    // be read.
                    response.close();
                }

            }
        });
    }


    /**
     * Receives real-time quotes requested in requestQuoteToken and copies the price fields into
     * stock when the reply is for the same stock name.
     */
    private Handler dataHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            // Only message code 3001 carries a DataCenterMessage holding Realtime data; any other
            // code is ignored.
            if(msg.what == 3001) {
                DataCenterMessage dataCenterMessage = (DataCenterMessage)msg.obj;
                Realtime mRealtime = dataCenterMessage.getData(new Realtime());
                Stock stockDetailToken = mRealtime.getStock();
                if (stock.getStockName().equals(stockDetailToken.getStockName())){
                    stock.setPrevClosePrice(mRealtime.getPrevClosePrice());
                    stock.setPrevSettlementPrice(mRealtime.getPrevSettlementPrice());
                    stock.setNewPrice(mRealtime.getNewPrice());
                    // The previous close, previous settlement and latest price come from the
                    // quote, and null is passed to setAnyPersent; Submitt and the percent prefills
                    // read getAnyPersent afterwards.
                    stock.setAnyPersent(null);
                }
            }
        }
    };


    /**
     * 最小变动价位
     */
    private void loadMinChangeUnit() {
        // Reads the price step for the contract code, which the price keyboards use both as their
        // step and in their header text.
        CodeMessage codeMessage = Tool.getCodeMessage(stock.getCode());
        // When no code information exists, minChangeUnit keeps its previous value: 0 at start, or
        // the step of the previous contract.
        if (codeMessage == null) {
            return;
        }
        minChangeUnit = codeMessage.getMinPriceStep();
    }



    /**
     * 提交输入价格,升降比率等数据.
     */
    public void Submitt() {
        // Copies each field into its limit string and sets its "1"/"0" flag before any check, so
        // an empty field is sent as value "0" with the flag off.
        if (!"".equals(priceUpEdit.getText().toString())) {
            upPrice = priceUpEdit.getText().toString();
            useUpPrice = "1";
        } else {
            upPrice = "0";
            useUpPrice = "0";
        }
        if (!"".equals(priceLowEdit.getText().toString())) {
            downPrice = priceLowEdit.getText().toString();
            useDownPrice = "1";
        } else {
            downPrice = "0";
            useDownPrice = "0";
        }

        if (!"".equals(upEdit.getText().toString())) {
            upRange = upEdit.getText().toString();
            useUpRange = "1";
        } else {
            upRange = "0";
            useUpRange = "0";
        }
        if (!"".equals(lowEdit.getText().toString())) {
            downRange = lowEdit.getText().toString();
            useDownRange = "1";
        } else {
            downRange = "0";
            useDownRange = "0";
        }

        // The latest price comes from stock, as updated by the quote reply; before any quote
        // arrives, it is whatever the tagged Stock carried.
        newPrice = stock.getNewPrice();
        try {
            // Change percent is parsed only when present and not "--"; otherwise, or when parsing
            // fails, the previous changePercent stays in place (0 at start).
            if (!TextUtils.isEmpty(stock.getAnyPersent()) && !"--".equals(stock.getAnyPersent())) {
                changePercent = Float.valueOf(stock.getAnyPersent());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        newPrice = stock.getNewPrice();
        //先判断是不是所有的输入框都是空的
        if ("".equals(priceUpEdit.getText().toString()) && "".equals(priceLowEdit.getText().toString()) && "".equals(upEdit.getText().toString()) && "".equals(lowEdit.getText().toString())) {

            // hasExistingAlert becomes 1 only when the current contract's code query returned at
            // least one record, so queryResult holds a first record for the delete.
            if (hasExistingAlert == 1) {
                //预警存在，则删除该条预警
                accessToken(2);
            } else {
                // With every field empty and no existing alert there is nothing to save, so only a
                // message is shown and no request is sent.
                priceValid = false;
                AlertTools.showMessage(this, "至少使用一个预警条件");
            }

        } else if (!Tool.isNumber(upPrice) || !Tool.isNumber(downPrice) || !Tool.isNumber(upRange) || !Tool.isNumber(downRange)) {
            // Reached when any limit string fails Tool.isNumber; the Float.parseFloat calls below
            // run only after this check has passed for all four.
            errorDialog();
        } else if (Float.parseFloat(upPrice) <= newPrice && "1".equals(useUpPrice)) {//判断价格上限是不是合法
            // An upper price at or below the latest price is rejected, for example 99 against a
            // latest price of 100; an unused limit is "0" with flag "0", so it never triggers
            // this.
            AlertTools.showMessage(this, "当前价格已到达设置的价格上限！");
        } else if (Float.parseFloat(downPrice) >= newPrice && "1".equals(useDownPrice)) {//判断价格下限是不是合法
            // A lower price at or above the latest price is rejected, for example 101 against 100,
            // because that level has already been reached.
            AlertTools.showMessage(this, "当前价格已到达设置的价格下限！");
        } else if (Float.parseFloat(upRange) <= changePercent && "1".equals(useUpRange)) {//判断涨幅上限是不是合法
            // Same check for the upper percent against changePercent: an upper limit of 2 with a
            // current change of 2.5 is rejected.
            AlertTools.showMessage(this, "当前涨幅已到达设置的涨幅上限！");
        } else if (Float.parseFloat(downRange) >= changePercent && "1".equals(useDownRange)) {//判断涨幅下限是不是合法
            // A lower percent at or above the current change is rejected, for example -1 against a
            // current change of -1.5.
            AlertTools.showMessage(this, "当前涨幅已到达设置的涨幅下限！");
        } else if (("".equals(priceUpEdit.getText().toString()) || !priceUpEdit.getText().toString().endsWith(".")) &&
                ("".equals(priceLowEdit.getText().toString()) || !priceLowEdit.getText().toString().endsWith(".")) &&
                ("".equals(upEdit.getText().toString()) || !upEdit.getText().toString().endsWith(".")) &&
                ("".equals(lowEdit.getText().toString()) || !lowEdit.getText().toString().endsWith("."))) {

            // All checks passed and no non-empty field ends in ".", so a token is fetched with
            // type 1, which saves or updates.
            accessToken(1);
        } else {

            //清空输入框
            upEdit.setText("");
            lowEdit.setText("");
            priceLowEdit.setText("");
            priceUpEdit.setText("");
            // Reached when a field ends with a decimal point, such as "12."; all four fields have
            // just been cleared before the error dialog is shown.
            errorDialog();
        }

    }


    //设置自定义标题栏
    @Override
    protected void createTitleView() {

        // Runs the base class's setup, then inserts the custom title bar at index 0 of the main
        // layout so it sits above the page content.
        preCreateTitleView();

        View view = getLayoutInflater().inflate(R.layout.add_mystock_warning_title, null);

        getMainLayout().addView(view, 0);
        setImmersive(view);

        // Must run after the title layout is added, because the back button is looked up inside
        // it.
        initBackButton();

    }


    private void initBackButton() {
        // The back arrow simply closes the screen without saving.
        ImageView backImg = (ImageView) findViewById(R.id.back_img);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * 弹出错误框.
     */
    public void errorDialog() {
        // Shared message for values that fail the numeric checks or end in a decimal point.
        AlertTools.showMessage(this, "不能有非法字符！");
    }


    /****************************预警集成*************************************************************/

    /**
     * 获取token
     */
    public String accessToken(int type) {
        // Each token request is signed with the current time in milliseconds, so every call
        // produces a new signature.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String mackey = HsConfiguration.getInstance().getParamConfig().getConfig("warning_mackey");
        // The signed text joins userId, alertChannel, timestamp and the configured mackey in this
        // fixed order, and Tool.getMacCode derives macCode from it.
        String param = "userId=" + userId + "&alertChannel=" + alertChannel + "&timestamp=" + timestamp + "&mackey=" + mackey;
        String macCode = Tool.getMacCode(param);

        // The form holds the same fields in key order, with macCode in place of mackey; the key
        // itself is never posted.
        Map<String, String> params = new TreeMap<>();
        params.put("userId", userId);
        params.put("alertChannel", alertChannel);
        params.put("timestamp", timestamp);
        params.put("macCode", macCode);
        OkHttpUtils.post(tokenUrl, params, new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A reply that is not successful is only closed, so the follow-up save, update,
                // delete or query never starts.
                if (response.isSuccessful()) {
                    tokenResponse = response.body().string();
                    try {
                        if (tokenResponse != null) {
                            JSONObject json = new JSONObject(tokenResponse);
                            JSONObject array = json.getJSONObject("data");
                            accessToken = array.getString("accessToken");
                            // type picks the follow-up call: 1 saves or updates (chosen by
                            // hasExistingAlert), 2 deletes the first queried record, and any other
                            // value queries the existing alert.
                            if (type == 1) {
                                //新建或修改预警提交保存
                                if (hasExistingAlert == 1) {
                                    updateRemindInfo(contractName, stockCode, userId, marketType, accessToken);
                                } else {
                                    saveRemindInfo(contractName, stockCode, userId, marketType, accessToken);
                                }
                            } else if (type == 2) {
                                // Delete uses the first record of queryResult, which Submitt only
                                // asks for after the code query has found at least one record.
                                deleteRemindInfo(queryResult.getData().get(0));
                            } else {
                                queryWarningByCode(contractName, stockCode, userId, marketType, accessToken);

                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // 解析失败时重试
                        if (retryCount < maxRetries) {
                            retryCount++;
                            accessToken(type);
                        }
                    }

                } else {
                    response.close();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A failed type-0 lookup fails silently; failures during submit or delete show a
                // message through warningHandler, on the thread that created it.
                if (type != 0) warningHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertTools.showMessage(AddMyStockYuJinActivity.this, "网络请求失败，请稍后重试");
                    }
                });
            }


        });
        // Always returns null; every result reaches the screen through the callbacks and
        // warningHandler.
        return null;
    }


    @Override
    public void onResume() {
        // Nothing is reloaded here; the alert and quote are fetched only when the stock field
        // changes.
        super.onResume();

    }

    //处理预警查询、保存和删除的返回结果
    @SuppressLint("HandlerLeak")
    private Handler warningHandler = new Handler() {
        // Created as a field of the activity, so it runs on the main thread, where the dialogs and
        // view updates below belong; the callbacks send their replies here.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 0 is the reply of queryWarningByCode, passed as the message object and
                // parsed with fastjson into YuJingEntiryCopy.
                case 0:
                    String queryResultString = (String) msg.obj;
                    if (queryResultString != null) {
                        queryResult = JSON.parseObject(queryResultString, YuJingEntiryCopy.class);
                        // A reply without a data list leaves the form empty and hasExistingAlert
                        // at 0, so the next submit creates a new alert.
                        if (queryResult.getData() == null) {
                            return;
                        }
                        // The first record is taken as the contract's alert. It marks the alert as
                        // existing, so the next submit updates it or, with all fields empty,
                        // deletes it. An empty list leaves hasExistingAlert at the 0 that the
                        // contract change set.
                        if (queryResult.getData().size() > 0) {
                            currentDataBean = queryResult.getData().get(0);
                            hasExistingAlert = 1;
                            yjIdText = currentDataBean.getYjId() + "";
                            setDefaultData(currentDataBean);
                        }
                    }
                    break;
                // Code 2 carries the reply of either saveRemindInfo or updateRemindInfo; both set
                // saveResponse and send the same code.
                case 2:
                    String responseString = (String) msg.obj;
                    if (responseString != null) {
                        JSONObject saveResultJson;
                        try {
                            saveResultJson = new JSONObject(responseString);

                            saveResultJson.optString("success");

                            // Success means the "success" field reads "true"; any other value
                            // shows the server's "msg" text instead.
                            if ("true".equals(saveResultJson.optString("success"))) {


                                // The wording depends on hasExistingAlert: 0 means a new alert was
                                // saved, 1 means the existing one was updated.
                                if (hasExistingAlert == 0) {
                                    //新建预警
                                    AlertTools.showDefaultTitleMessage(AddMyStockYuJinActivity.this, "新增预警成功", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // After the user confirms, the form is cleared and the
                                            // screen closes.
                                            stockEdit.setText("");
                                            priceUpEdit.setText("");
                                            priceLowEdit.setText("");
                                            upEdit.setText("");
                                            lowEdit.setText("");
                                            clearImage1.setVisibility(View.GONE);
                                            clearImage2.setVisibility(View.GONE);
                                            clearImage4.setVisibility(View.GONE);
                                            clearImage3.setVisibility(View.GONE);
                                            dialog.dismiss();
                                            finish();
                                        }
                                    });
                                } else {
                                    AlertTools.showDefaultTitleMessage(AddMyStockYuJinActivity.this, "修改预警成功！", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            stockEdit.setText("");
                                            priceUpEdit.setText("");
                                            priceLowEdit.setText("");
                                            upEdit.setText("");
                                            lowEdit.setText("");
                                            clearImage1.setVisibility(View.GONE);
                                            clearImage2.setVisibility(View.GONE);
                                            clearImage4.setVisibility(View.GONE);
                                            clearImage3.setVisibility(View.GONE);
                                            dialog.dismiss();
                                            finish();
                                        }
                                    });
                                }
                            } else {
                                // On failure the screen stays open with the user's inputs, so the
                                // user can correct them and submit again.
                                AlertTools.showMessage(AddMyStockYuJinActivity.this, saveResultJson.optString("msg"));
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not valid JSON is reported as a failed submit.
                            AlertTools.showMessage(AddMyStockYuJinActivity.this, "提交预警失败，请稍后重试");
                        }

                    }

                    break;
                // The delete reply travels in the message bundle. Only a reply whose "success"
                // field is "true" ends here with the success dialog.
                case 3:
                    //删除提醒返回处理
                    String deleteReply = msg.getData().getString("ssss");
                    try {
                        if (deleteReply != null && "true".equals(new JSONObject(deleteReply).optString("success"))) {
                            AlertTools.showDefaultTitleMessage(AddMyStockYuJinActivity.this, "删除预警成功！", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    stockEdit.setText("");
                                    priceUpEdit.setText("");
                                    priceLowEdit.setText("");
                                    upEdit.setText("");
                                    lowEdit.setText("");
                                    clearImage1.setVisibility(View.GONE);
                                    clearImage2.setVisibility(View.GONE);
                                    clearImage4.setVisibility(View.GONE);
                                    clearImage3.setVisibility(View.GONE);
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                        } else {
                            // Shown both for a reply that does not report success and for a null
                            // reply.
                            AlertTools.showMessage(AddMyStockYuJinActivity.this, "删除预警失败！");
                        }
                    } catch (JSONException e) {
                        AlertTools.showMessage(AddMyStockYuJinActivity.this, "删除预警失败！");
                    }


                    break;

            }

        }

    };

    /**直接保存数据
     *
     * @param contractName
     * @param contractCode
     * @param userId
     * @param marketType
     * @param accessToken
     */

    public void saveRemindInfo(String contractName, String contractCode, String userId, String marketType, String accessToken) {
        //增加参数和值
        Map<String, String> params = new HashMap<String, String>();
        // The limit values come from the fields Submitt filled, not from the inputs, which the
        // click handler clears right after Submitt returns.
        params.put("userId", userId);
        params.put("contractCode", contractCode);
        params.put("contractName", contractName);
        // Fixed values: status "1", strategy "1" and the "new" marker; updateRemindInfo sends the
        // same ones.
        params.put("yjStatus", "1");
        params.put("strategyId", "1");
        params.put("marketType", marketType);
        params.put("upPrice", upPrice);
        params.put("useUpPrice", useUpPrice);
        params.put("downPrice", downPrice);
        params.put("useDownPrice", useDownPrice);
        params.put("upRange", upRange);
        params.put("useUpRange", useUpRange);
        params.put("downRange", downRange);
        params.put("useDownRange", useDownRange);
        params.put("alertChannel", alertChannel);
        params.put("accessToken", accessToken);
        params.put("specialWkqh", "new");

        OkHttpUtils.post(saveUrl, params, new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The reply body is read in full and sent as message code 2, with no check of the
                // HTTP status here; warningHandler decides success from the JSON.
                saveResponse = response.body().string();
                Message msg = new Message();
                msg.obj = saveResponse;
                msg.what = 2;
                warningHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                warningHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertTools.showMessage(AddMyStockYuJinActivity.this, "网络请求失败，请稍后重试");
                    }
                });
            }
        });
    }


    /**
     * 删除预警
     */
    public String deleteRemindInfo(YuJingEntiryCopy.DataBean currentDataBean) {
        // Only the alert id, user, channel and token are sent; the token comes from the
        // accessToken field set just before this call.
        Map params = new HashMap();
        params.put("userId", userId);
        params.put("yjId", currentDataBean.getYjId() + "");
        params.put("alertChannel", alertChannel);
        params.put("accessToken", accessToken);
        OkHttpUtils.post(deleteUrl, params, new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                deleteResponse = response.body().string();
                Message ms = Message.obtain();
                Bundle bundle = new Bundle();
                // Passes the reply through a Bundle under "ssss" with code 3; case 3 in
                // warningHandler reads the same key.
                bundle.putString("ssss", deleteResponse);
                ms.what = 3;
                ms.setData(bundle);
                warningHandler.sendMessage(ms);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                warningHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertTools.showMessage(AddMyStockYuJinActivity.this, "网络请求失败，请稍后重试");
                    }
                });
            }
        });
        // Always returns null; the outcome is reported through warningHandler.
        return null;
    }

    /**执行请求操作
     *
     * @param contractName
     * @param contractCode
     * @param userId
     * @param marketType
     * @param accessToken
     */
    public void queryWarningByCode(String contractName, String contractCode, String userId, String marketType, String accessToken) {
        // The query URL is built on each call from warningBaseUrl rather than stored in a field
        // like the other endpoints.
        String url = warningBaseUrl + "queryRecordsByCode";
        //增加参数和值
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("contractCode", contractCode);
        params.put("contractName", contractName);
        params.put("yjStatus", "1");
        params.put("marketType", marketType);
        params.put("alertChannel", alertChannel);
        params.put("accessToken", accessToken);
        OkHttpUtils.post(url, params, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Only logged, so a failed lookup leaves the form empty and the alert treated as
                // new.
                HsLog.error("请求失败！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString = response.body().string();
                //回主线程处理后续数据
                Message ms = new Message();
                ms.what = 0;
                ms.obj = responseString;
                // Sent as code 0, so the parsing and the setDefaultData prefill run on the
                // handler's thread.
                warningHandler.sendMessage(ms);
            }
        });
    }

    /**执行数据更新操作
     *
     * @param contractName
     * @param contractCode
     * @param userId
     * @param marketType
     * @param accessToken
     */

    public void updateRemindInfo(String contractName, String contractCode, String userId, String marketType, String accessToken) {
        //增加参数和值
        Map<String, String> params = new HashMap<String, String>();
        // Sends the same fields as saveRemindInfo, plus the id of the existing alert.
        params.put("userId", userId);
        params.put("contractCode", contractCode);
        params.put("contractName", contractName);
        // The id comes from the first record of the last code query, the same record that
        // currentDataBean and deletes use.
        params.put("yjId", queryResult.getData().get(0).getYjId() + "");
        params.put("yjStatus", "1");
        params.put("strategyId", "1");
        params.put("marketType", marketType);
        params.put("upPrice", upPrice);
        params.put("useUpPrice", useUpPrice);
        params.put("downPrice", downPrice);
        params.put("useDownPrice", useDownPrice);
        params.put("upRange", upRange);
        params.put("useUpRange", useUpRange);
        params.put("downRange", downRange);
        params.put("useDownRange", useDownRange);
        params.put("alertChannel", alertChannel);
        params.put("accessToken", accessToken);
        params.put("specialWkqh", "new");

        OkHttpUtils.post(updateUrl, params, new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Update replies share saveResponse and code 2 with saves; the success dialog
                // tells them apart through hasExistingAlert.
                saveResponse = response.body().string();
                Message msg = new Message();
                msg.obj = saveResponse;
                msg.what = 2;
                warningHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                warningHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertTools.showMessage(AddMyStockYuJinActivity.this, "网络请求失败，请稍后重试");
                    }
                });
            }
        });
    }

    /***************************预警集成****************************************************************/

    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves each long click unconsumed, so the view's own long-press
            // handling still runs.
            return false;
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves every control: the stock field and its layout go to the final
            // branch, and every other id is matched below.
            int id = v.getId();
            if (id != R.id.edit_stock && id != R.id.stock_layout) {
                if (id == R.id.edit_priceupest) {
                    // Keyboard type 1 is the numeric keyboard; the step and the decimal scale
                    // follow the contract's minimum price step and its price precision.
                    softKeyboard.setKeyboardType(1);
                    softKeyboard.setInputView(priceUpEdit);
                    softKeyboard.setTopTextAndStep("设置价格上限(最小变动价为" + Tool.formatNumber(minChangeUnit + "") + ")", minChangeUnit);
                    softKeyboard.setPriceScale(Tool.getPricePrecision(stock.getCode()));
                    softKeyboard.show();
                    priceUpLayout.setSelected(true);
                    priceLowLayout.setSelected(false);
                    upLayout.setSelected(false);
                    lowLayout.setSelected(false);
                    stockLayout.setSelected(false);

                    // Prefill order for the upper price: empty when the latest price is "--";
                    // otherwise the existing alert's upper price if it is in use, else the latest
                    // price.
                    if (stock != null) {
                        if ("--".equals(stock.getNewPriceStr())) {
                            priceUpEdit.setText("");
                        } else {
                            if (currentDataBean != null && "1".equals(currentDataBean.getUseUpPrice())) {
                                priceUpEdit.setText(currentDataBean.getUpPrice());
                            } else {
                                priceUpEdit.setText(stock.getNewPriceStr());
                            }
                            clearImage1.setVisibility(View.VISIBLE);
                        }
                    }

                } else if (id == R.id.edit_price_lowest) {
                    // Same setup as the upper price, bound to the lower price field and the lower
                    // limit of any existing alert.
                    softKeyboard.setKeyboardType(1);
                    softKeyboard.setInputView(priceLowEdit);
                    softKeyboard.setTopTextAndStep("设置价格下限(最小变动价为" + Tool.formatNumber(minChangeUnit + "") + ")", minChangeUnit);
                    softKeyboard.setPriceScale(Tool.getPricePrecision(stock.getCode()));
                    softKeyboard.show();
                    priceLowLayout.setSelected(true);
                    priceUpLayout.setSelected(false);
                    upLayout.setSelected(false);
                    lowLayout.setSelected(false);
                    stockLayout.setSelected(false);
                    if (stock != null) {
                        if ("--".equals(stock.getNewPriceStr())) {
                            priceLowEdit.setText("");
                        } else {
                            if (currentDataBean != null && "1".equals(currentDataBean.getUseDownPrice())) {
                                priceLowEdit.setText(currentDataBean.getDownPrice());
                            } else {
                                priceLowEdit.setText(stock.getNewPriceStr());
                            }
                            clearImage2.setVisibility(View.VISIBLE);
                        }
                    }

                } else if (id == R.id.edit_upest) {
                    softKeyboard.setKeyboardType(1);
                    softKeyboard.setInputView(upEdit);
                    // Percent fields always step by 0.01 with two decimals, whatever the contract.
                    softKeyboard.setTopTextAndStep("设置涨幅上限(%)", 0.01f);
                    softKeyboard.setPriceScale(2);
                    softKeyboard.show();
                    upLayout.setSelected(true);

                    priceUpLayout.setSelected(false);
                    priceLowLayout.setSelected(false);
                    stockLayout.setSelected(false);

                    lowLayout.setSelected(false);

                    // Prefilled only when a current change percent exists; the existing alert's
                    // upper percent, if in use, wins over the live value, and without a live
                    // percent the field is cleared.
                    if (stock != null && !Tool.isEmpty(stock.getAnyPersent()) && !"--".equals(stock.getAnyPersent())) {

                        if (currentDataBean != null && "1".equals(currentDataBean.getUseUpRange())) {
                            upEdit.setText(currentDataBean.getUpRange());
                        } else {
                            String persent = stock.getAnyPersent();
                            upEdit.setText(persent);
                        }
                        clearImage3.setVisibility(View.VISIBLE);
                    } else {
                        upEdit.setText("");
                    }


                } else if (id == R.id.edit_lowest) {
                    softKeyboard.setKeyboardType(1);
                    softKeyboard.setInputView(lowEdit);
                    softKeyboard.setTopTextAndStep("设置涨幅下限(%)", 0.01f);
                    softKeyboard.setPriceScale(2);
                    softKeyboard.show();
                    lowLayout.setSelected(true);
                    priceUpLayout.setSelected(false);
                    priceLowLayout.setSelected(false);
                    stockLayout.setSelected(false);

                    upLayout.setSelected(false);

                    // Lower percent follows the same prefill rules, using the existing alert's
                    // lower range.
                    if (stock != null && !Tool.isEmpty(stock.getAnyPersent()) && !"--".equals(stock.getAnyPersent())) {

                        if (currentDataBean != null && "1".equals(currentDataBean.getUseDownRange())) {
                            lowEdit.setText(currentDataBean.getDownRange());
                        } else {
                            String persent = stock.getAnyPersent();
                            lowEdit.setText(persent);
                        }
                        clearImage4.setVisibility(View.VISIBLE);
                    } else {
                        lowEdit.setText("");
                    }


                } else if (id == R.id.image_settting0) {
                    // Closes the field keyboard first, so only the contract picker shows, and
                    // moves the highlight to the stock row.
                    if (softKeyboard.isShowing()) {//隐藏键盘
                        softKeyboard.dismiss();
                        lowLayout.setSelected(false);
                        upLayout.setSelected(false);
                        priceUpLayout.setSelected(false);
                        priceLowLayout.setSelected(false);
                        stockLayout.setSelected(true);
                    }
                    // Opens the contract-search keyboard aimed at stockEdit and anchored to the
                    // tapped icon, with switching turned off for all MySoftKeyBoard instances.
                    mySoftKeyBoardNormal.destroyOnDismiss = true;
                    MySoftKeyBoard.allowSwitch = false;
                    mySoftKeyBoardNormal.switchKeyboard(2);
                    mySoftKeyBoardNormal.setTargetView(true, stockEdit);
                    mySoftKeyBoardNormal.setAnchorView(v);
                    mySoftKeyBoardNormal.refreshKeyboard();

                } else if (id == R.id.image_settting) {
                    //价格上限的清空按钮
                    priceUpEdit.setText("");

                } else if (id == R.id.image_settting2) {
                    //价格下限的清空按钮
                    priceLowEdit.setText("");
                } else if (id == R.id.image_settting3) {
                    //涨幅上限的清空按钮
                    upEdit.setText("");
                } else if (id == R.id.image_settting4) {
                    //涨幅下限的清空按钮
                    lowEdit.setText("");
                } else if (id == R.id.add) {
                    //提交按钮
                    Submitt();
                    // Runs right after Submitt returns, before any network reply arrives; the save
                    // and update calls read the limit strings Submitt stored, not these fields.
                    upEdit.setText("");
                    lowEdit.setText("");
                    priceLowEdit.setText("");
                    priceUpEdit.setText("");

                }
            } else {
                // Tapping the stock row binds the field keyboard in type 0 to the stock field,
                // hides the cursors of the limit fields, and closes the contract picker if it is
                // open.
                softKeyboard.setKeyboardType(0);
                softKeyboard.setInputView(stockEdit);
                stockLayout.setSelected(true);
                priceUpLayout.setSelected(false);

                priceUpEdit.setCursorVisible(false);
                priceLowEdit.setCursorVisible(false);
                upEdit.setCursorVisible(false);
                lowEdit.setCursorVisible(false);

                priceLowLayout.setSelected(false);
                upLayout.setSelected(false);
                lowLayout.setSelected(false);


                // Only one keyboard is shown at a time: the contract picker is reset before the
                // field keyboard appears.
                if (mySoftKeyBoardNormal.isKeyboardShowing()) {//隐藏键盘
                    mySoftKeyBoardNormal.closeAndReset();
                }
                softKeyboard.show();
            }

        }
    };


    @Override
    protected CharSequence getCustomeTitle() {
        // Title text shown by the base class for this screen.
        return "设置价格预警";
    }
}
