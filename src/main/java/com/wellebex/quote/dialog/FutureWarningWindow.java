/*
 * Shows a popup form for adding or changing a cloud price warning on one stock or contract. The
 * form has four optional conditions: an upper and a lower price, and an upper and a lower change
 * percentage. The constructor reads the service URLs and the push registration id, builds and
 * wires the views, and records the current price and percentage that submit later checks input
 * against. Submit copies the four inputs into shared string fields, validates them, then requests
 * an access token; the token callback calls save, update or delete, reading those fields and the
 * stored token. Network callbacks hand their replies to resultHandler, which shows the outcome on
 * the activity and closes the window on success.
 */
package com.wellebex.quote.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bthvi.uicalulatelibrary.UIUtils;
import com.wellebex.business.hswidget.softkeyboard.MyStockSoftkeyboard;
import com.wellebex.business.utils.JPushUtils;
import com.wellebex.business.utils.textwatcher.TextViewWatcher;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.model.CodeMessage;
import com.wellebex.common.model.DataCenterMessage;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Stock;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.AlertTools;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.R;
import com.wellebex.quote.model.YuJingEntiryCopy;
import com.wellebex.winner.skin_module.SkinManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides showing the popup, an instance dims its host activity: the constructor and toggle set
 * the activity window alpha to 0.4, and closeWindow sets it back to 1.0. Every dismissal that
 * should restore the activity therefore has to go through closeWindow.
 */
public class FutureWarningWindow extends PopupWindow {
    /**
     * Created last in the constructor and shared by all four inputs; each input click points it at
     * that input, with its own title, step and decimal scale, before showing it.
     */
    private MyStockSoftkeyboard keyboard;
    private View contentView;


    private ImageView topImageView;
    private TextView topTextView;
    private TextView stockNameView;
    private TextView upPriceView;
    private TextView lowPriceView;
    private TextView upRangeView;
    private TextView downRangeView;

    /**
     * Each clear icon is visible while its input holds text; the text watchers and the clear
     * clicks keep this in step.
     */
    private ImageView clearUpPriceIcon;
    private ImageView clearLowPriceIcon;
    private ImageView clearUpRangeIcon;
    private ImageView clearDownRangeIcon;

    /**
     * Selected state marks the row being edited: each input click selects its own row and
     * deselects the other three.
     */
    private RelativeLayout upPriceLayout;
    private RelativeLayout lowPriceLayout;
    private RelativeLayout upRangeLayout;
    private RelativeLayout downRangeLayout;


    private Button cancelButton;        //取消
    private Button confirmButton;       //确认按钮


    private static String overPriceLabel = "超价";
    private static String queuePriceLabel = "排队价";
    private static String counterPriceLabel = "对手价";
    private static String marketPriceLabel = "市价";
    private static String latestPriceLabel = "最新价";

    private String[] priceTypeLabels = new String[]{queuePriceLabel,
            counterPriceLabel, marketPriceLabel, latestPriceLabel,
            overPriceLabel};




    private static final int inputMethodAnimStyle = android.R.style.Animation_InputMethod;
    public static final int dialogAnimStyle  = android.R.style.Animation_Dialog;

    /**
     * Android releases whose version string begins with "1." get the dialog animation; all others
     * use the input method animation.
     */
    private int animStyle = Build.VERSION.RELEASE.startsWith("1.") ? dialogAnimStyle
            : inputMethodAnimStyle;

    /**
     * Sent as userId in the token request, in its MAC input and in every warning request.
     */
    private String pushRegId;
    private String saveUrl = "",tokenUrl = "";
    /**
     * Taken from Tool.getChannelId and sent with every request, including inside the MAC input of
     * the token request.
     */
    private String alertChannel = "";//预警渠道

    private  String updateUrl = "";
    private  String deleteUrl = "";
    //商品标的编码
    private String contractCode;
    //商品标的名称
    private String contractName;
    //市场类型
    private int codeType;
    private String marketType;
    //启用上阀
    private String useUpPrice = "0";
    //启用下阀
    private String useDownPrice = "0";
    //启用涨幅上阀
    private String useUpRange = "0";
    //启用跌幅下阀
    private String useDownRange = "0";
    //上阀
    private String upPrice = "0";
    //下阀
    private String downPrice = "0";
    //涨幅上阀
    private String upRange = "0";
    //跌幅下阀
    private String downRange = "0";
    //用于标识规格输入是否符合要求
    private boolean validInput = true;
    //设置最小变动价
    private float minChangePrice = (float) 0.0;
    /**
     * This is the caller's Stock object itself: realtimeHandler and updateCurrentPrice write
     * prices into it, so the caller sees those changes.
     */
    private Stock stock;
    //是否允许发请求
    private static boolean submitEnabled = true;
    /**
     * Raw body of the latest token reply, written on the network callback thread.
     */
    private String tokenResponse;
    /**
     * Set by the token reply just before the save, update, delete or query call it triggers;
     * deleteWarning reads it from this field rather than taking it as an argument.
     */
    private String accessToken;
    private Activity activity;
    /**
     * Set by showWarningData. Input clicks prefill from it when a condition is enabled in it, and
     * deleteWarning takes the warning id from it.
     */
    private YuJingEntiryCopy.DataBean warningBean;
    private YuJingEntiryCopy warningData;
    /**
     * Configured prefix for all warning endpoints: initConfig joins the save, update and delete
     * paths to it, and queryWarningsByCode joins its own path at call time.
     */
    private String baseUrl = "";
    private int warningMode; // 0-添加预警 1-修改预警

    /**
     * The order of steps matters. Stock and activity must be stored before initConfig reads them,
     * and warningMode must be set before initViews picks the title. initViews must build
     * contentView before setContentView and bindListeners use it. In change mode a fresh quote is
     * requested; in add mode a token request with code 0 leads to queryWarningsByCode.
     */
    public FutureWarningWindow(Activity activity, Stock stock, int warningMode){
        this.stock = stock;
        this.activity = activity;
        this.warningMode = warningMode;
        initConfig();
        initViews();

        setAnimationStyle(animStyle);
        setContentView(contentView);

        // The activity is dimmed here already, before the window is shown; toggle dims it again
        // when it shows the window.
        WindowManager.LayoutParams layoutParams = this.activity.getWindow().getAttributes();
        layoutParams.alpha = 0.4f;
        this.activity.getWindow().setAttributes(layoutParams);

        // 加载设置最小变动价格
        loadMinChangePrice();
        bindListeners();
        // The quote reply arrives in realtimeHandler as message 3001, which refreshes currentPrice
        // and currentPercent.
        if (warningMode == 1) H5DataCenter.getInstance().queryStockQuote(stock, realtimeHandler, null);
        // Seed values for submit's limit checks. An empty or "--" percentage counts as 0;
        // otherwise it is parsed, so "1.25" gives 1.25f.
        currentPrice = stock.getNewPrice();
        if(!Tool.isEmpty(stock.getAnyPersent()) && !"--".equals(stock.getAnyPersent())) {
            currentPercent  = Float.parseFloat(stock.getAnyPersent());
        } else {
            currentPercent  = 0;
        }
        // The code 0 request ends in queryWarningsByCode, whose reply resultHandler only logs;
        // failures on this path are not shown to the user.
        if (warningMode == 0) requestAccessToken(0);
        keyboard = new MyStockSoftkeyboard(activity, 1);
    }



    /**
     * Built during field initialization, which runs before the constructor body, so it already
     * exists when the constructor passes it to queryStockQuote. It handles messages on the looper
     * of the thread that created the window, and it acts only on message 3001.
     */
    private Handler realtimeHandler = new Handler() {
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3001: {
                    DataCenterMessage dataCenterMessage = (DataCenterMessage) msg.obj;
                    Realtime realtime = dataCenterMessage.getData(new Realtime());

                    Stock responseStock = realtime.getStock();
                    // A reply for a stock with a different name is dropped, and the current values
                    // stay as they were.
                    if (!stock.getStockName().equals(responseStock.getStockName())) return;
                    stock.setPrevClosePrice(realtime.getPrevClosePrice());
                    stock.setPrevSettlementPrice(realtime.getPrevSettlementPrice());
                    stock.setNewPrice(realtime.getNewPrice());
                    currentPrice = stock.getNewPrice();
                    // The percentage is read after the new prices are stored, and then cleared;
                    // "--" or empty again counts as 0.
                    if(!Tool.isEmpty(stock.getAnyPersent()) && !"--".equals(stock.getAnyPersent())){
                        currentPercent  = Float.parseFloat(stock.getAnyPersent());
                    } else {
                        currentPercent  = 0;
                    }
                    // 清空涨跌幅缓存
                    stock.setAnyPersent(null);
                    break;
                }
            }
        }
    };

    /**
     * The save, update and delete URLs are the configured base URL with a fixed suffix appended,
     * so a base of "X/" gives "X/saveRemindInfo".
     */
    private void initConfig() {
        tokenUrl = HsConfiguration.getInstance().getParamConfig().getConfig("warning_token_url");
        baseUrl =  HsConfiguration.getInstance().getParamConfig().getConfig("warning_base_url");
        saveUrl = baseUrl+"saveRemindInfo";
        alertChannel = Tool.getChannelId();
        updateUrl = baseUrl+"updateRemindInfo";
        deleteUrl = baseUrl+"deleteRemindInfo";

        // The registration id is first read under key "regId" from a preferences file named by the
        // push id; if that value is empty, it is fetched for the current activity instead.
        SharedPreferences sharedPreferences = activity.getSharedPreferences(JPushUtils.getInstance().getPushId(), Context.MODE_PRIVATE);
        pushRegId = sharedPreferences.getString("regId", "");
        if (Tool.isEmpty(pushRegId)) {
            pushRegId = JPushUtils.getPushIdFor(HsActivityManager.getInstance().getCurrentActivity());
        }
        codeType = stock.getCodeInfo().getCodeType();
        // marketType is first the numeric code type, which is logged, and is then replaced by
        // Tool.getStockTypeCode. Only the latter is sent.
        marketType = String.valueOf(codeType);
        HsLog.info("codeType", marketType);
        marketType = Tool.getStockTypeCode(stock);

        // For option code types, the upper-cased code replaces the stock name as contractName,
        // which save, update and query all send.
        contractCode = stock.getCode();
        contractName =  stock.getStockName();
        if(Tool.isOptionCodeType(stock.getCodeType())){
            contractName = stock.getCode().toUpperCase();
        }
    }

    /**
     * Without a CodeMessage for the code, the step stays 0.0. Otherwise the step is round-tripped
     * through Tool.formatNumber and parsed back, so the keyboard step is the formatted value.
     */
    private void loadMinChangePrice() {
        CodeMessage codeMessage = Tool.getCodeMessage(stock.getCode());
        if (codeMessage == null) {
            return;
        }
        minChangePrice = codeMessage.getMinPriceStep();
        minChangePrice =  Float.parseFloat(Tool.formatNumber(minChangePrice+""));
    }

    /**
     * Logs the long press and returns false, so the press is not consumed and normal long-click
     * handling goes on.
     */
    View.OnLongClickListener logLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            HsLog.debug("长按");
            return false;
        }
    };
    /**
     * Written by the save and update callbacks; resultHandler reads the reply from the message
     * instead, through a local variable of the same name.
     */
    private String saveResponse;
    /**
     * Runs on the looper of the thread that created the window, so network callback threads use it
     * to reach the activity. Code 0 is the query reply and is only logged, code 2 is a save or
     * update reply, and code 3 is a delete reply. showRequestFailed also posts through it.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    HsLog.debug((String) msg.obj);
                    break;
                case 2:
                    // A null reply is ignored. A "success" value of "true" shows the add or change
                    // message, chosen by warningMode, and closes the window. Any other value shows
                    // the server's "msg" text, and an unparsable body shows a generic retry
                    // message; in both cases the window stays open.
                    String saveResponse = (String) msg.obj;
                    if(saveResponse != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(saveResponse);
                            jsonObject.optString("success");
                            if ("true".equals(jsonObject.optString("success"))) {
                                if(activity != null) {
                                    if (warningMode == 0) { // 新增预警
                                        AlertTools.showMessage(activity, "新增预警成功");
                                    } else {
                                        AlertTools.showMessage(activity, "修改预警成功");
                                    }
                                    closeWindow();
                                }
                            } else {
                                AlertTools.showMessage(activity,jsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AlertTools.showMessage(activity, "提交预警失败，请稍后重试");
                        }
                    }
                    break;
                // The delete reply travels in the message bundle, not msg.obj. Only a reply whose
                // "success" field is "true" is reported as a successful delete.
                case 3:
                    String deleteReply = msg.getData().getString("ssss");
                    try {
                        if (deleteReply != null && "true".equals(new JSONObject(deleteReply).optString("success"))) {
                            AlertTools.showMessage(activity, "删除预警成功！");
                            closeWindow();
                        } else {
                            AlertTools.showMessage(activity, "删除预警失败！");
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON is also reported as a failed delete.
                        AlertTools.showMessage(activity, "删除预警失败！");
                    }
                    break;
            }
        }
    };

    private String deleteResponse;

    /**
     * Inflates the form, applies the skin and the screen adaptation, and makes the window fill the
     * screen in both directions. The title text and icon follow warningMode.
     */
    @SuppressLint("WrongViewCast")
    private void initViews(){
        PreferenceManager.getDefaultSharedPreferences(HsActivityManager.getInstance().getCurrentActivity());
        contentView = LayoutInflater.from(activity).inflate(R.layout.warning_dialog_day, null);
        SkinManager.getInstance().applySkin(contentView);
        UIUtils.getInstance(HsActivityManager.getInstance().getCurrentActivity());
        UIUtils.getInstance().adaptView(contentView);        // 屏幕适配


        setWindowLayoutMode(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        topTextView = (TextView)contentView.findViewById(R.id.top_text);
        topImageView = (ImageView) contentView.findViewById(R.id.top_image);
        stockNameView = (TextView)contentView.findViewById(R.id.warning_stock_name);


        upPriceView = (TextView) contentView.findViewById(R.id.edit_priceupest);
        lowPriceView= (TextView) contentView.findViewById(R.id.edit_price_lowest);
        upRangeView = (TextView) contentView.findViewById(R.id.edit_upest);
        downRangeView= (TextView) contentView.findViewById(R.id.edit_lowest);

        clearUpPriceIcon = (ImageView) contentView.findViewById(R.id.image_settting);
        clearLowPriceIcon= (ImageView) contentView.findViewById(R.id.image_settting2);
        clearUpRangeIcon = (ImageView) contentView.findViewById(R.id.image_settting3);
        clearDownRangeIcon = (ImageView) contentView.findViewById(R.id.image_settting4);


        upPriceLayout = (RelativeLayout) contentView.findViewById(R.id.price_upest);
        lowPriceLayout= (RelativeLayout) contentView.findViewById(R.id.price_lowest);
        upRangeLayout = (RelativeLayout) contentView.findViewById(R.id.upest);
        downRangeLayout = (RelativeLayout) contentView.findViewById(R.id.lowest);

        cancelButton = (Button) contentView.findViewById(R.id.warning_cancle);
        confirmButton = (Button) contentView.findViewById(R.id.warning_true);
        if (warningMode == 1) {
            topTextView.setText("修改云端价格预警-");
            topImageView.setImageResource(ColorUtils.getModifyWarningIcon());
        } else {
            topTextView.setText("设置云端价格预警-");
            topImageView.setImageResource(ColorUtils.getAddWarningIcon());
        }
        // The name line uses Tool.isOption on the stock type code, while initConfig chooses
        // contractName with Tool.isOptionCodeType on the code type.
        if (Tool.isOption(stock.getStockTypeCode())) {
            stockNameView.setText(stock.getCode());
        } else {
            stockNameView.setText(stock.getStockName());
        }
    }

    /**
     * Shared by the four inputs, the four clear icons and both buttons, and dispatches on view id.
     * An input click binds the keyboard to that input and selects its row. It also refills the
     * text on every click: from warningBean when that condition is enabled there ("1"), otherwise
     * from the current quote, so text typed earlier in that field is replaced.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if (vId == R.id.edit_priceupest) {
                keyboard.setInputView(upPriceView);
                // Price inputs step by the minimum price change and use the contract's price
                // precision; the change inputs below step by 0.01 with two decimals.
                keyboard.setTopTextAndStep("设置价格上限(最小变动价为"+Tool.formatNumber(minChangePrice+"")+")", minChangePrice);
                keyboard.setPriceScale(Tool.getPricePrecision(stock.getCode()));
                keyboard.show();

                upPriceLayout.setSelected(true);
                lowPriceLayout.setSelected(false);
                upRangeLayout.setSelected(false);
                downRangeLayout.setSelected(false);
                if (warningBean != null && "1".equals(warningBean.getUseUpPrice()))
                    upPriceView.setText(warningBean.getUpPrice());
                else
                    upPriceView.setText(stock.getNewPriceStr());
                clearUpPriceIcon.setVisibility(View.VISIBLE);

            } else if (vId == R.id.edit_price_lowest) {
                keyboard.setInputView(lowPriceView);

                keyboard.setTopTextAndStep("设置价格下限(最小变动价为"+Tool.formatNumber(minChangePrice+"")+")", minChangePrice);
                keyboard.setPriceScale(Tool.getPricePrecision(stock.getCode()));
                keyboard.show();

                lowPriceLayout.setSelected(true);
                upPriceLayout.setSelected(false);
                upRangeLayout.setSelected(false);
                downRangeLayout.setSelected(false);
                if (warningBean != null && "1".equals(warningBean.getUseDownPrice()))
                    lowPriceView.setText(warningBean.getDownPrice());
                else
                    lowPriceView.setText(stock.getNewPriceStr());
                clearLowPriceIcon.setVisibility(View.VISIBLE);
            } else if (vId == R.id.edit_upest) {
                keyboard.setInputView(upRangeView);
                keyboard.setTopTextAndStep("设置涨幅上限(%)", 0.01f);
                keyboard.setPriceScale(2);
                keyboard.show();

                upRangeLayout.setSelected(true);
                upPriceLayout.setSelected(false);
                lowPriceLayout.setSelected(false);
                downRangeLayout.setSelected(false);
                if (warningBean != null && "1".equals(warningBean.getUseUpRange()))
                    upRangeView.setText(warningBean.getUpRange());
                else {
                    // The prefill is the stock's cached change percentage; if it is null, the
                    // field ends up empty, because TextView shows null text as empty.
                    String anyPersent = stock.getAnyPersent();
                    upRangeView.setText(anyPersent);
                }
                clearUpRangeIcon.setVisibility(View.VISIBLE);
            } else if (vId == R.id.edit_lowest) {
                keyboard.setInputView(downRangeView);
                keyboard.setTopTextAndStep("设置涨幅下限(%)", 0.01f);
                keyboard.setPriceScale(2);
                keyboard.show();

                downRangeLayout.setSelected(true);
                upPriceLayout.setSelected(false);
                lowPriceLayout.setSelected(false);
                upRangeLayout.setSelected(false);
                if (warningBean != null && "1".equals(warningBean.getUseDownRange()))
                    downRangeView.setText(warningBean.getDownRange());
                else {
                    String anyPersent = stock.getAnyPersent();
                    downRangeView.setText(anyPersent);
                }
                clearDownRangeIcon.setVisibility(View.VISIBLE);
            } else if (vId == R.id.image_settting) {
                upPriceView.setText("");
                clearUpPriceIcon.setVisibility(View.GONE);
            } else if (vId == R.id.image_settting2) {
                lowPriceView.setText("");
                clearLowPriceIcon.setVisibility(View.GONE);
            } else if (vId == R.id.image_settting3) {
                upRangeView.setText("");
                clearUpRangeIcon.setVisibility(View.GONE);
            } else if (vId == R.id.image_settting4) {
                downRangeView.setText("");
                clearDownRangeIcon.setVisibility(View.GONE);
            } else if (vId == R.id.warning_cancle) {
                // Cancel closes the window without sending anything.
                closeWindow();
            } else if (vId == R.id.warning_true) {
                // The window stays open while submit runs; it is closed once the server confirms
                // the save, update or delete. Submit shows any refusal on the activity.
                submit();
            }
        }
    };

    /**
     * The price watchers strip a leading minus, while the change watchers only replace "--", so a
     * negative change such as "-3.5" is kept. Every watcher shows its clear icon while its text is
     * not empty.
     */
    private void bindListeners() {
        upPriceView.setTag("num");
        lowPriceView.setTag("num");
        upRangeView.setTag("num");
        downRangeView.setTag("num");
        clearUpPriceIcon.setOnClickListener(clickListener);
        clearLowPriceIcon.setOnClickListener(clickListener);
        clearDownRangeIcon.setOnClickListener(clickListener);
        clearUpRangeIcon.setOnClickListener(clickListener);
        upPriceView.setOnClickListener(clickListener);
        lowPriceView.setOnClickListener(clickListener);
        upRangeView.setOnClickListener(clickListener);
        downRangeView.setOnClickListener(clickListener);

        upPriceView.setOnLongClickListener(logLongClickListener);
        lowPriceView.setOnLongClickListener(logLongClickListener);
        upRangeView.setOnLongClickListener(logLongClickListener);
        downRangeView.setOnLongClickListener(logLongClickListener);
        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);

        upPriceView.addTextChangedListener(new TextViewWatcher(10, -1) {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Calling setText inside afterTextChanged runs this watcher again on the new text.
                // For example, "-5" becomes "5" with a toast, and "---" becomes "--", which the
                // nested pass turns into "0".
                String value=s.toString();
                int len=s.toString().length();
                if(!Tool.isEmpty(value)) {
                    if ("--".equals(value)) {
                        upPriceView.setText("0");
                    } else if (value.startsWith("-")) {
                        upPriceView.setText(value.substring(1));
                        Tool.showToast("价格不能为负");
                    }
                }

                if(s.toString().length() == 0){
                    clearUpPriceIcon.setVisibility(View.GONE);
                }else {
                    clearUpPriceIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        lowPriceView.addTextChangedListener(new TextViewWatcher(10, -1) {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String value=s.toString();
                int len=s.toString().length();
                if(!Tool.isEmpty(value)) {
                    if ("--".equals(value)) {
                        lowPriceView.setText("0");
                    } else if (value.startsWith("-")) {
                        lowPriceView.setText(value.substring(1));
                        Tool.showToast("价格不能为负");
                    }
                }
                if(s.toString().length() == 0){
                    clearLowPriceIcon.setVisibility(View.GONE);
                }else {
                    clearLowPriceIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        upRangeView.addTextChangedListener(new TextViewWatcher(10, -1) {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString();
                int len = s.toString().length();
                if(!Tool.isEmpty(value)) {
                    // Only the "--" placeholder is replaced here; a leading minus is kept.
                    if ("--".equals(value)) {
                        upRangeView.setText("0");
                    }
                }
                if(s.toString().length() == 0){
                    clearUpRangeIcon.setVisibility(View.GONE);
                }else {
                    clearUpRangeIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        downRangeView.addTextChangedListener(new TextViewWatcher(10, -1) {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString();
                int len = s.toString().length();
                if(!Tool.isEmpty(value)) {
                    if ("--".equals(value)) {
                        downRangeView.setText("0");
                    }
                }
                if(s.toString().length() == 0){
                    clearDownRangeIcon.setVisibility(View.GONE);
                }else {
                    clearDownRangeIcon.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Dims the activity, then shows the window centered horizontally at the top with a vertical
     * offset of 30. If the window is already showing, it closes through closeWindow, so the
     * dimming is undone.
     */
    public void toggle(){
        if(!isShowing()){
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            layoutParams.alpha = 0.4f;
            activity.getWindow().setAttributes(layoutParams);
            showAtLocation(contentView, Gravity.CENTER_HORIZONTAL| Gravity.TOP, 0, 30);
            setFocusable(true);

        }else {
            closeWindow();
        }
    }

    /**
     * Dismisses the popup, restores full activity opacity, and hides the soft keyboard if it is
     * still open. Used by cancel, by toggle, and after a confirmed save, update or delete.
     */
    public void closeWindow(){
        dismiss();
        WindowManager.LayoutParams layoutParams=activity.getWindow().getAttributes();
        layoutParams.alpha= 1.0f;
        activity.getWindow().setAttributes(layoutParams);
        if(keyboard.isShowing()){
            keyboard.dismiss();
        }
    }
    /**
     * Sent as yjId by updateWarning only, and stays "" unless set. Deletion takes its id from
     * warningBean instead.
     */
    private String warningId = "";
    public void setWarningId(String warningId) {
        this.warningId = warningId;
    }
    /**
     * Field initializers run before the constructor body, so these zero defaults are overwritten
     * by the constructor's values. realtimeHandler and updateCurrentPrice refresh them later, and
     * submit compares input against them.
     */
    private double currentPrice = 0.0;
    private float currentPercent = 0;

    /**
     * Unlike the constructor, an empty or "--" percentage keeps the previous currentPercent
     * instead of resetting it to 0. The price is also stored into the shared stock.
     */
    public void updateCurrentPrice(double currentPrice, String anyPersent) {
        this.currentPrice = currentPrice;
        if(!"--".equals(anyPersent) && !Tool.isEmpty(anyPersent)){
            this.currentPercent  = Float.parseFloat(anyPersent);
        }
        stock.setNewPrice(currentPrice);
    }

    //提交
    public void submit() {
        //如果规格输入框为空,设其值为0
        if(!"".equals(upPriceView.getText().toString())){
            // Each non-empty field is sent as typed with use flag "1", and each empty one as "0"
            // with flag "0". saveWarning and updateWarning read these fields, so they rely on this
            // method having run first.
            this.upPrice =  this.upPriceView.getText().toString();
            useUpPrice = "1";
        }else {
            this.upPrice = "0";
            useUpPrice = "0";
        }
        if(!"".equals(lowPriceView.getText().toString())){
            this.downPrice =  this.lowPriceView.getText().toString();
            useDownPrice = "1";
        }else {
            this.downPrice = "0";
            useDownPrice = "0";
        }
        if(!"".equals(upRangeView.getText().toString())){
            this.upRange =  this.upRangeView.getText().toString();
            useUpRange = "1";
        }else {
            this.upRange = "0";
            useUpRange = "0";
        }
        if(!"".equals(downRangeView.getText().toString())){
            this.downRange =  this.downRangeView.getText().toString();
            useDownRange = "1";
        }else {
            this.downRange = "0";
            useDownRange = "0";
        }
        //判断输入的阀值是否全部为空
        if("".equals(upPriceView.getText().toString()) && "".equals(lowPriceView.getText().toString())
                && "".equals(upRangeView.getText().toString()) && "".equals((downRangeView.getText().toString()))){
            // 如果是修改则可以删除预警
            if (warningMode == 1)
                requestAccessToken(2);
            else {
                // In add mode an all-empty form is refused; in change mode it deletes the existing
                // warning through a token request with code 2.
                this.validInput = false;
                AlertTools.showMessage(activity, "至少使用一个预警条件");
            }
        }else if(!Tool.isNumber(upPrice) || !Tool.isNumber(downPrice) || !Tool.isNumber(upRange) || !Tool.isNumber(downRange)) {
            // Any field that is not a number ends submission; empty fields already hold "0" and
            // pass this check.
            alertIllegalChars();
            return;
        }else if(Float.parseFloat(upPrice) <= currentPrice && "1".equals(useUpPrice)) {
            AlertTools.showMessage(activity, "当前价格已到达设置的价格上限！");
            return;
        }else if(Float.parseFloat(downPrice) >= this.currentPrice && "1".equals(useDownPrice)) {
            AlertTools.showMessage(activity, "当前价格已到达设置的价格下限！");
            return;
        }else if(Float.parseFloat(upRange) <= currentPercent  && "1".equals(useUpRange)) {
            AlertTools.showMessage(activity, "当前涨幅已到达设置的涨幅上限！");
            return;
        }else if(Float.parseFloat(downRange) >= this.currentPercent  && "1".equals(useDownRange)) {
            AlertTools.showMessage(activity, "当前涨幅已到达设置的涨幅下限！");
            return;
        }else if(!"".equals(upPriceView.getText().toString()) && upPriceView.getText().toString().endsWith(".") ||
                !"".equals(lowPriceView.getText().toString()) && lowPriceView.getText().toString().endsWith(".") ||
                !"".equals(upRangeView.getText().toString()) && upRangeView.getText().toString().endsWith(".") ||
                !"".equals(downRangeView.getText().toString()) && downRangeView.getText().toString().endsWith(".") ){
            // A field ending in "." clears all four inputs, not only the one ending in a dot,
            // before the alert.
            this.upRangeView.setText("");
            this.downRangeView.setText("");
            this.lowPriceView.setText("");
            this.upPriceView.setText("");
            alertIllegalChars();
        }else{
            // Valid input: an earlier refusal of an empty form no longer holds the press back.
            this.validInput = true;
            //调用向服务器端请求AccessToken 的接口
            if(submitEnabled && this.validInput == true) {
                // The token request starts on a new thread. Its callback goes on to updateWarning
                // in change mode or saveWarning otherwise, and the reply comes back through
                // resultHandler.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        requestAccessToken(1);
                    }
                }).start();
            }
        }
    }

    public void alertIllegalChars(){
        AlertTools.showMessage(activity, "不能有非法字符！");
    }

    /**
     * Network callbacks do not run on the handler's thread, so the message is posted through
     * resultHandler and shown there.
     */
    private void showRequestFailed() {
        resultHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertTools.showMessage(activity, "网络请求失败，请稍后重试");
            }
        });
    }

    /**
     * 请求服务器AccessToken接口
     * @return 始终为 null
     */
    public String requestAccessToken(final int submitOrDelete){ //0-查询 1-保存或修改 2-删除
        // One timestamp goes into both the MAC input and the params, so both carry the same value.
        // The MAC input joins userId, alertChannel, timestamp and the configured warning_mackey.
        // Only the code from Tool.getMacCode is sent, never the key itself.
        final String timestamp = String.valueOf(System.currentTimeMillis());
        String innerMacKey = "userId="+pushRegId+"&"+"alertChannel="+alertChannel+"&"
                +"timestamp="+timestamp+"&mackey="+HsConfiguration.getInstance().getParamConfig().getConfig("warning_mackey");
        String macCode = Tool.getMacCode(innerMacKey);
        // A TreeMap orders the four params by key: alertChannel, macCode, timestamp, userId.
        Map params = new TreeMap();
        params.put("userId",pushRegId);
        params.put("alertChannel",alertChannel);
        params.put("timestamp",timestamp);
        params.put("macCode",macCode);

        OkHttpUtils.post(tokenUrl,params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Code 0 is the background query, so its failures stay silent; save, update and
                // delete failures show a retry message.
                if (submitOrDelete != 0) showRequestFailed();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    tokenResponse = response.body().string();
                    try {
                        if(tokenResponse!= null) {
                            JSONObject jsonObject = new JSONObject(tokenResponse);
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            accessToken = jsonData.getString("accessToken");
                            // The reply's data.accessToken is stored in the field before dispatch.
                            // Code 1 saves or updates depending on warningMode, code 2 deletes
                            // warningBean, and any other code queries by contract code.
                            if(submitOrDelete == 1) {
                                if(warningMode == 1) {
                                    updateWarning(contractName, contractCode, pushRegId, marketType, accessToken);
                                } else {
                                    saveWarning(contractName, contractCode, pushRegId, marketType, accessToken);
                                }
                            }else if (submitOrDelete == 2){
                                deleteWarning(warningBean);
                            } else {
                                queryWarningsByCode(contractName, contractCode, pushRegId, marketType, accessToken);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A token body that fails to parse is reported to the user for a save,
                        // update or delete. A transport failure reaching onFailure is reported
                        // the same way.
                        if (submitOrDelete != 0) showRequestFailed();
                    }
                } else {
                    // A non-successful HTTP status only closes the response; no message reaches
                    // the user, whatever the code.
                    response.close();
                }
            }
        });
        return null;
    }

    /**
     * 保存预警数据
     * @param contractName  合约（或标的）名称
     * @param contractCode 合约（或标的）代码
     * @param pushRegId 推送用户标识
     * @param marketType 市场类型
     * @param accessToken 访问令牌
     */
    public void saveWarning(String contractName, String contractCode,String pushRegId,
                            String marketType, String accessToken){
        // All condition values and use flags come from the fields set by the last submit.
        String path_url = this.saveUrl;
        Map prams = new HashMap(20);

        prams.put("userId",pushRegId);
        prams.put("contractCode", contractCode);
        prams.put("contractName", contractName);
        prams.put("yjStatus","1");
        prams.put("strategyId","1");
        prams.put("marketType",marketType);
        prams.put("upPrice",upPrice);
        prams.put("useUpPrice",useUpPrice);
        prams.put("downPrice",downPrice);
        prams.put("useDownPrice",useDownPrice);
        prams.put("upRange",upRange);
        prams.put("useUpRange",useUpRange);
        prams.put("downRange",downRange);
        prams.put("useDownRange",useDownRange);
        prams.put("alertChannel",alertChannel);
        prams.put("accessToken",accessToken);
        prams.put("specialWkqh", "new");
        // Builds a query string for logging only, in HashMap iteration order and with the token
        // shown as "***"; the request itself posts the map with the real token.
        Iterator iter = prams.keySet().iterator();
        StringBuilder params = new StringBuilder();
        while(iter.hasNext()){
            String key = (String) iter.next();
            // 日志中不输出 accessToken
            String value = "accessToken".equals(key) ? "***" : (String) prams.get(key);
            if("".equals(params.toString())){
                params.append(key+"="+value);
            }else{
                params.append("&"+key+"="+value);
            }
        }
        HsLog.info("sysp",path_url+"?"+params.toString());
        // Any reply body, whatever its HTTP status, goes to resultHandler as message 2 to be
        // parsed there.
        OkHttpUtils.post(path_url,prams, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showRequestFailed();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                saveResponse =  response.body().string();
                Message msg = new Message();
                msg.obj = saveResponse;
                msg.what = 2;
                resultHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 删除已有预警 item
     * @return 始终为 null
     */
    public String deleteWarning(YuJingEntiryCopy.DataBean bean){
        // The warning id comes from the bean, and the token from the accessToken field, which the
        // token reply sets just before calling this method.
        Map prams = new HashMap(5);
        prams.put("userId",pushRegId);
        prams.put("yjId",bean.getYjId()+"");
        prams.put("alertChannel", alertChannel);
        prams.put("accessToken",accessToken);
        OkHttpUtils.post(deleteUrl,prams,new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showRequestFailed();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                deleteResponse = response.body().string();
                Message msg  = Message.obtain();
                Bundle bundle = new Bundle();
                // The body travels under bundle key "ssss", which resultHandler's code 3 reads
                // back.
                bundle.putString("ssss", deleteResponse);
                HsLog.debug("test","预警列表！！"+deleteResponse);
                msg.what = 3;
                msg.setData(bundle);
                resultHandler.sendMessage(msg);
            }
        });
        return null;
    }

    public void queryWarningsByCode(String contractName, String contractCode,String pushRegId,
                                    String marketType, String accessToken){
        // The reply is only logged: resultHandler's code 0 does not fill warningBean or the
        // inputs. Failures are likewise only logged.
        String path_url =   baseUrl+"queryRecordsByCode";
        Map prams = new HashMap(10);
        HsLog.info("sysp","path_url="+path_url);
        prams.put("userId",pushRegId);
        prams.put("contractCode", contractCode);
        prams.put("contractName",contractName);
        prams.put("yjStatus", "1");
        prams.put("marketType",marketType);
        prams.put("alertChannel",alertChannel);
        prams.put("accessToken",accessToken);
        OkHttpUtils.post(path_url,prams,new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HsLog.debug("请求失败！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                HsLog.debug("RESULT=====",result);
                Message msg = new Message();
                msg.what = 0;
                msg.obj = result;
                resultHandler.sendMessage(msg);
            }
        });
    }

    public void updateWarning(String contractName, String contractCode,String pushRegId,
                              String marketType, String accessToken){
        // Sends the same parameters as saveWarning plus yjId from warningId. Both replies reach
        // resultHandler as message 2, where warningMode picks the success text.
        String path_url = this.updateUrl;
        Map prams = new HashMap(20);

        prams.put("userId",pushRegId);
        prams.put("contractCode", contractCode);
        prams.put("contractName", contractName);
        prams.put("yjId",warningId+"");
        prams.put("yjStatus","1");
        prams.put("strategyId","1");
        prams.put("marketType",marketType);
        prams.put("upPrice",upPrice);
        prams.put("useUpPrice",useUpPrice);
        prams.put("downPrice",downPrice);
        prams.put("useDownPrice",useDownPrice);
        prams.put("upRange",upRange);
        prams.put("useUpRange",useUpRange);
        prams.put("downRange",downRange);
        prams.put("useDownRange",useDownRange);
        prams.put("alertChannel",alertChannel);
        prams.put("accessToken",accessToken);
        prams.put("specialWkqh", "new");
        HsLog.info("sysp","path_url="+path_url);
        OkHttpUtils.post(path_url,prams,new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showRequestFailed();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                saveResponse =  response.body().string();
                Message msg = new Message();
                msg.obj = saveResponse;
                msg.what = 2;
                resultHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Stores the bean for later prefill and deletion, then fills only the conditions the bean
     * marks as enabled with "1" and leaves the other inputs untouched. Prices are formatted to the
     * precision of the bean's own contract code, and change values are shown as stored. Setting
     * the text fires the watchers, which also keep the clear icons in step.
     */
    public void showWarningData(YuJingEntiryCopy.DataBean mWarningData) {
        warningBean = mWarningData;
        int scale = Tool.getPricePrecision(mWarningData.getContractCode());
        if ("1".equals(mWarningData.getUseUpPrice())) {
            upPriceView.setText(Tool.formatDecimal(scale, mWarningData.getUpPrice()));
            clearUpPriceIcon.setVisibility(View.VISIBLE);
        }
        if ("1".equals(mWarningData.getUseDownPrice())) {
            lowPriceView.setText(Tool.formatDecimal(scale, mWarningData.getDownPrice()));
            clearLowPriceIcon.setVisibility(View.VISIBLE);
        }
        if ("1".equals(mWarningData.getUseUpRange())) {
            upRangeView.setText(mWarningData.getUpRange());
            clearUpRangeIcon.setVisibility(View.VISIBLE);
        }
        if ("1".equals(mWarningData.getUseDownRange())) {
            downRangeView.setText(mWarningData.getDownRange());
            clearDownRangeIcon.setVisibility(View.VISIBLE);
        }
    }
}
