/*
 * Provides a collapsible stop-loss panel for futures orders, with a trigger-price field, an
 * entrust-price field, and a label showing the trigger price minus the latest quote. Two text
 * watchers clean up typed prices against the current precision. onClick switches between a
 * collapsed summary and the expanded editor and resizes the container to match. Callers set the
 * quote with setRealtime, pass the tick step and price labels to the shared custom keyboard, and
 * supply the companion keyboards it must close. When an order is placed, saveStopLossEntrust turns
 * the entrust field into a price-type code and submits the collected parameters.
 */
package com.wellebex.trade.home.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bthvi.uicalulatelibrary.UIUtils;
import com.bthvi.uicalulatelibrary.ViewCalculateUtil;
import com.wellebex.business.hswidget.softkeyboard.KeyBoardDissMissListener;
import com.wellebex.business.hswidget.softkeyboard.MySoftKeyBoard;
import com.wellebex.business.hswidget.softkeyboard.MyStockSoftkeyboard;
import com.wellebex.business.utils.DrawLineTradeUtils;
import com.wellebex.business.utils.textwatcher.TextViewWatcher;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.trade.R;
import com.wellebex.trade.dialog.TipsDialog;
import com.wellebex.winner.skin_module.SkinManager;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Description :期货下单止损
 */
public class FutureTradeStopLossView extends LinearLayout implements View.OnClickListener,View.OnTouchListener {
    //容器
    private LinearLayout container;
    //底部触发和止损父布局
    private RelativeLayout bottomLayout;
    //触发价
    private EditText triggerPriceEdit;
    //跟现价差
    private TextView spreadPriceView;
    //委托价
    private EditText entrustPriceEdit;
    //跟现价差布局
    private RelativeLayout spreadPriceLayout;
    /**
     * The two input frames get the same input background in initView, so a skin change of that
     * drawable affects both.
     */
    private RelativeLayout bottomPriceLayout;//底部触发 布局
    private RelativeLayout bottomEntrustLayout;//底部委托 布局
    //价格精度
    private int priceScale = 3;

    /**
     * Latest quote. Its new price is subtracted from the trigger price for the spread label, and
     * 0.0 is used while it is null.
     */
    private Realtime realtime;//当前的行情
    private TextView topTipsView;//顶部的tips
    private TextView rightButton;//顶部右侧的按钮



    /**
     * Created in initView and bound to both price fields. reset, resetOnStockChanged and
     * setLeastPriceStep push the tick step to it under the "stopLoss" key.
     */
    private MySoftKeyBoard keyBoard;//自定义键盘
    /**
     * Set from outside and may stay null, so every use checks for null first.
     */
    private MySoftKeyBoard normalKeyBoard;//普通键盘
    private MyStockSoftkeyboard stockKeyBoard;//股票键盘

    /**
     * Last text each watcher processed. Writing back with setText fires the watcher again, and an
     * equal text returns at once, so each distinct value is handled only once.
     */
    private String lastTriggerText = "";
    private String lastEntrustText = "";

    /**
     * Request parameters for the stop-loss order, filled by saveStopLossEntrust. setStopLossmap
     * can replace it with a caller's map; after that, clear and put act on that same object.
     */
    private Map<String, String> stopLossParams = new HashMap<String, String>();  //止损单参数

    public FutureTradeStopLossView(Context context) {
        super(context);
        initView();
    }

    public FutureTradeStopLossView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Both constructors run this, so each instance inflates the layout into itself exactly once.
     */
    private void initView() {
        UIUtils.getInstance(HsActivityManager.getInstance().getCurrentActivity());
        // Inflates with the current activity rather than the constructor context. This matches the
        // context passed to UIUtils.getInstance above.
        View view = LayoutInflater.from(HsActivityManager.getInstance().getCurrentActivity()).inflate(R.layout.layout_trade_stop_loss,this);
        container = view.findViewById(R.id.container);
        SkinManager.getInstance().applySkin(container);
        // These container sizes (height 86, top padding 14) are the collapsed layout. onClick,
        // expandEditMode and resetOnStockChanged switch between this and the expanded form (height
        // 340, padding 29), so change the values together.
        ViewCalculateUtil.setLinearLayoutParams(container,1034,86,20,29,23,23);
        ViewCalculateUtil.setViewPadding(container,14,14,29,29);
        topTipsView = view.findViewById(R.id.top_tips);
        ViewCalculateUtil.setTextSize(topTipsView,40);
        ViewCalculateUtil.setRelativeLayoutParams(topTipsView,766,58,0,0,0,0);
        rightButton = view.findViewById(R.id.right_btn);
        ViewCalculateUtil.setTextSize(rightButton,40);
        rightButton.setOnClickListener(this);
        ViewCalculateUtil.setTextSize((TextView) view.findViewById(R.id.text1),46);
        ViewCalculateUtil.setTextSize((TextView) view.findViewById(R.id.text2),46);
        ViewCalculateUtil.setTextSize((TextView) view.findViewById(R.id.trigger_tv),46);
        triggerPriceEdit = view.findViewById(R.id.trigger_price);
        ViewCalculateUtil.setTextSize(triggerPriceEdit,46);
        ViewCalculateUtil.setRelativeLayoutParams(triggerPriceEdit,-1,69,0,0,10,0);

        triggerPriceEdit.setTag("stopLossTriggerPrice");
        triggerPriceEdit.addTextChangedListener(triggerPriceWatcher);
        spreadPriceLayout = view.findViewById(R.id.spead_price_layout);
        ViewCalculateUtil.setRelativeLayoutParams(spreadPriceLayout,199,-1,0,0,10,0);
        ViewCalculateUtil.setViewPadding(spreadPriceLayout,0,26,16,16);

        TextView spreadView = view.findViewById(R.id.spread_tv);
        ViewCalculateUtil.setTextSize(spreadView,40);
        RelativeLayout.LayoutParams spreadParams = (RelativeLayout.LayoutParams) spreadView.getLayoutParams();
        spreadParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        spreadView.setLayoutParams(spreadParams);

        spreadPriceView = view.findViewById(R.id.spread_price);
        RelativeLayout.LayoutParams spreadPriceParams = (RelativeLayout.LayoutParams) spreadPriceView.getLayoutParams();
        // Only the spread label's width is overridden here; its other layout params stay as
        // inflated.
        spreadPriceParams.width = UIUtils.getInstance().getWidth(80);
        spreadPriceView.setLayoutParams(spreadPriceParams);

        ViewCalculateUtil.setTextSize((TextView)view.findViewById(R.id.entrust_tv),46);
        entrustPriceEdit = view.findViewById(R.id.entrust_price);
        ViewCalculateUtil.setTextSize(entrustPriceEdit,46);
        entrustPriceEdit.setTag("stopLossPrice");
        entrustPriceEdit.addTextChangedListener(entrustPriceWatcher);
        TextView tipsView = view.findViewById(R.id.tips);
        ViewCalculateUtil.setRelativeLayoutParams(tipsView,58,58,0,0,29,0);
        tipsView.setOnClickListener(this);
        bottomLayout = findViewById(R.id.bottom_layout);
        bottomPriceLayout = findViewById(R.id.bottom_price);
        ViewCalculateUtil.setRelativeLayoutParams(bottomPriceLayout,374,104,29,0,0,00);
        bottomEntrustLayout = findViewById(R.id.bottom_entrust);
        ViewCalculateUtil.setViewPadding(bottomEntrustLayout,0,0,23,23);
        ViewCalculateUtil.setRelativeLayoutParams(bottomEntrustLayout,403,104,29,0,29,00);

        bottomPriceLayout.setBackgroundDrawable(getResources().getDrawable(ColorUtils.getInputBackgroundRes()));
        bottomEntrustLayout.setBackgroundDrawable(getResources().getDrawable(ColorUtils.getInputBackgroundRes()));
        ViewCalculateUtil.setViewPadding(bottomPriceLayout,0,0,23,23);

        // The context is cast to Activity, so this view must be created with an Activity context
        // for this line to succeed.
        keyBoard = new MySoftKeyBoard((Activity) getContext(),4);
        keyBoard.bindPriceEdit(entrustPriceEdit);
        keyBoard.bindPriceEdit(triggerPriceEdit);
        // When the custom keyboard dismisses, it also closes the normal keyboard popup and the
        // stock keyboard if either is showing, so only one input surface stays open.
        keyBoard.setKeyBoardDismissListener(new KeyBoardDissMissListener() {
            @Override
            public void dissmiss() {
                if(normalKeyBoard != null && normalKeyBoard.isKeyboardShowing()){
                    normalKeyBoard.dismissPopups();
                }
                if(stockKeyBoard != null && stockKeyBoard.isShowing()){
                    stockKeyBoard.dismiss();
                }
            }
        });
    }


    /**
     * Watcher for the trigger field. Besides cleaning input it refreshes the spread label, and
     * most branches move the cursor to the end after rewriting the text.
     */
    TextViewWatcher triggerPriceWatcher = new TextViewWatcher(10,
            -1) {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);

        }

        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            String text = s.toString();
            int len = s.toString().length();
            // Guard against the re-entry caused by the setText calls below.
            if (text.equals(lastTriggerText)) {
                return;
            }
            lastTriggerText = text;
            // "00" collapses to "0". The setText fires the watcher again with "0", which then
            // takes the normal path.
            if (len == 2 && "00".equals(text)) {
                triggerPriceEdit.setText("0");
                return;
            }
            // A leading zero not followed by a point is dropped, so "05" becomes "5". No return
            // follows, so this call goes on with the old text while the nested call handles "5".
            if (text.startsWith("0")
                    && !text.startsWith("0.")
                    && text.length()>=2) {
                triggerPriceEdit.setText(text.substring(1));
            }
            // A second point is removed: "1.2." already has a point before its last one, so it is
            // cut back to "1.2".
            if (text.endsWith(".")) {
                if (text
                        .substring(
                                0,
                                text.lastIndexOf(".")).contains(".")) {
                    triggerPriceEdit.setText(text.substring(
                            0,
                            text.lastIndexOf(".")));
                    if (triggerPriceEdit.getText().length() > 0)
                        triggerPriceEdit.setSelection((triggerPriceEdit.getText()
                                .toString().length()));
                    return;
                }
                //价格精度为0时不允许输入小数点
                if (priceScale == 0) {
                    // With precision 0, "12." becomes "12".
                    triggerPriceEdit.setText(text.substring(
                            0,
                            text.lastIndexOf(".")));
                    if (triggerPriceEdit.getText().length() > 0)
                        triggerPriceEdit.setSelection((triggerPriceEdit.getText()
                                .toString().length()));
                    return;
                }
            }
            //避免精度错误
            if (Tool.isNumber(text)) {
                if (text.contains(".")) {
                    // Extra decimals drop the last typed character: with priceScale 2, "1.234"
                    // becomes "1.23".
                    if ((text.substring(text.lastIndexOf(".") + 1)).length() > priceScale) {
                        text = text.substring(0, text.length() - 1);//输入框中的值（去掉多余的）
                        triggerPriceEdit.setText(text);
                        if (triggerPriceEdit.getText().length() > 0)
                            triggerPriceEdit.setSelection((triggerPriceEdit.getText()
                                    .toString().length()));
                        return;
                    }
                }
                // The spread is the trigger rounded half-up to priceScale minus the latest price.
                // For trigger "10.5", scale 3 and new price 10.2, the double is about 0.3, which
                // Tool.formatDecimal formats to the scale. With no quote, the label shows the
                // trigger itself.
                double diff = new BigDecimal(text).setScale(priceScale, BigDecimal.ROUND_HALF_UP).doubleValue()
                        - (realtime != null ? realtime.getNewPrice() : 0.0);
                spreadPriceView.setText(Tool.formatDecimal(priceScale, "" + diff));
            } else if (text.length() == 0) {
                // An emptied field blanks the label with a single space, the same value reset
                // writes.
                spreadPriceView.setText(" ");
            }
            // The cursor is moved to the end after any rewrite, so further typing appends.
            if (triggerPriceEdit.getText().length() > 0)
                triggerPriceEdit.setSelection((triggerPriceEdit.getText()
                        .toString().length()));
        }
    };
    /**
     * Watcher for the entrust field. It follows the same cleanup rules as the trigger watcher, but
     * computes no spread and touches no other view.
     */
    TextViewWatcher entrustPriceWatcher = new TextViewWatcher(10,
            -1) {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);

        }

        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            String text = s.toString();
            int len = s.toString().length();
            if (text.equals(lastEntrustText)) {
                return;
            }
            lastEntrustText = text;
            if (len == 2 && "00".equals(text)) {
                entrustPriceEdit.setText("0");
                return;
            }
            if (text.startsWith("0")
                    && !text.startsWith("0.")
                    && text.length()>=2) {
                entrustPriceEdit.setText(text.substring(1));
            }
            if (text.endsWith(".")) {
                if (text
                        .substring(
                                0,
                                text.lastIndexOf(".")).contains(".")) {
                    entrustPriceEdit.setText(text.substring(
                            0,
                            text.lastIndexOf(".")));
                    return;
                }
                //价格精度为0时不允许输入小数点
                if (priceScale == 0) {
                    entrustPriceEdit.setText(text.substring(
                            0,
                            text.lastIndexOf(".")));
                    return;
                }
            }
            //避免精度错误
            if (Tool.isNumber(text)) {
                if (text.contains(".")) {
                    if ((text.substring(text.lastIndexOf(".") + 1)).length() > priceScale) {
                        // With priceScale 3, "2.1234" becomes "2.123".
                        text = text.substring(0, text.length() - 1);//输入框中的值（去掉多余的）
                        entrustPriceEdit.setText(text);
                    }
                }
            }
            if (entrustPriceEdit.getText().length() > 0)
                entrustPriceEdit.setSelection((entrustPriceEdit.getText()
                        .toString().length()));
        }
    };

    /**
     * right_btn toggles between expanded and collapsed, tips opens a help dialog, and the two
     * price ids close the normal keyboard popup.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.right_btn) {
            // Expanding always shows the default tips and the "收起" label, whatever was entered
            // before.
            if (bottomLayout.getVisibility() == GONE) {
                bottomLayout.setVisibility(VISIBLE);
                topTipsView.setText(getResources().getText(R.string.stop_loss_top_tips));
                ViewCalculateUtil.setRelativeLayoutParams(topTipsView,766,58,0,0,0,0);
                ViewCalculateUtil.setViewPadding(container,14,29,29,29);
                ViewCalculateUtil.setLinearLayoutParams(container,1034,340,20,29,23,23);

                rightButton.setText("收起");
                // The panel's height change is announced by posting a "requestlayout" EventAction
                // under "quote_module" on the default EventBus. This happens only when the current
                // activity's class name contains "MyStockDetail53Activity".
                if (HsActivityManager.getInstance().getCurrentActivity().getClass().getName().contains("MyStockDetail53Activity")) {
                    EventBus.getDefault().post(new EventAction("quote_module", "requestlayout"));
                }
            } else {
                ViewCalculateUtil.setViewPadding(container,14,14,29,29);
                ViewCalculateUtil.setLinearLayoutParams(container,1034,86,20,29,23,23);
                //如果触发价和委托价没有输入，右侧按钮改为立即设置，否则显示止损单摘要
                if (Tool.isEmpty(triggerPriceEdit.getText().toString())
                        && "对手价".equals(entrustPriceEdit.getText().toString())) {
                    // The untouched state is an empty trigger plus the default "对手价" label. These
                    // are the same values that reset, expandEditMode and resetOnStockChanged
                    // write.
                    bottomLayout.setVisibility(GONE);
                    ViewCalculateUtil.setRelativeLayoutParams(topTipsView,766,58,0,0,0,0);
                    topTipsView.setText(getResources().getText(R.string.stop_loss_top_tips));
                    rightButton.setText("立即设置");
                } else {
                    bottomLayout.setVisibility(GONE);
                    String triggerPrice = triggerPriceEdit.getText().toString();
                    String stopLossPrice = entrustPriceEdit.getText().toString();
                    // The summary uses a wider tips box (882 instead of 766) and is built from
                    // both fields, e.g. "止损单：3500触发，对手价委托，当前交易日有效".
                    ViewCalculateUtil.setRelativeLayoutParams(topTipsView,882,58,0,0,0,0);
                    topTipsView.setText("止损单：" + triggerPrice + "触发，" + stopLossPrice + "委托，当前交易日有效");
                    rightButton.setText("展开");
                }
                if (HsActivityManager.getInstance().getCurrentActivity().getClass().getName().contains("MyStockDetail53Activity")) {
                    EventBus.getDefault().post(new EventAction("quote_module", "requestlayout"));
                }
            }

        } else if (v.getId() == R.id.tips) {
            // The dialog is a shared instance, re-initialised with the current activity before
            // each show.
            TipsDialog.getInstance().initDialog(HsActivityManager.getInstance().getCurrentActivity());
            TipsDialog.getInstance().setMessage(getContext().getResources().getString(R.string.stop_loss_tips));
            TipsDialog.getInstance().setButtonText("已了解");
            TipsDialog.getInstance().showTipsContent();
            TipsDialog.getInstance().show();
        } else if (v.getId() == R.id.trigger_price) {
            if (normalKeyBoard != null && normalKeyBoard.isKeyboardShowing()) {
                normalKeyBoard.dismissPopups();
            }
        } else if (v.getId() == R.id.entrust_price) {
            if (normalKeyBoard != null && normalKeyBoard.isKeyboardShowing()) {
                normalKeyBoard.dismissPopups();
            }
        }
    }

    /**
     * Always returns false, so a touch is never consumed and normal handling continues.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
    /**
     * 重置View
     */
    public void reset() {
        // Clears the entries and quote, sets precision back to 3 and the tick step to 0, and
        // restores the default entrust label. Unlike resetOnStockChanged, it leaves the panel's
        // visibility and the right button text as they are.
        topTipsView.setText(getResources().getText(R.string.stop_loss_top_tips));
        triggerPriceEdit.setText("");
        spreadPriceView.setText(" ");
        realtime = null;
        stopLossParams.clear();
        keyBoard.setMinTickTips("stopLoss", 0f);
        priceScale = 3;
        entrustPriceEdit.setText("对手价");
        ViewCalculateUtil.setRelativeLayoutParams(topTipsView,766,58,0,0,0,0);
        if (keyBoard.isKeyboardShowing()) {
            keyBoard.dismissPopups();
        }
    }

    /**
     * 展开编辑形式
     */
    public void expandEditMode() {
        // Clears the entries and quote and opens the editor. It keeps priceScale and the keyboard
        // tick step, which only reset and resetOnStockChanged restore.
        topTipsView.setText(getResources().getText(R.string.stop_loss_top_tips));
        triggerPriceEdit.setText("");
        spreadPriceView.setText("");
        realtime = null;
        stopLossParams.clear();
        entrustPriceEdit.setText("对手价");
        bottomLayout.setVisibility(View.VISIBLE);
        ViewCalculateUtil.setRelativeLayoutParams(topTipsView,766,58,0,0,0,0);
        ViewCalculateUtil.setViewPadding(container,14,29,29,29);
        ViewCalculateUtil.setLinearLayoutParams(container,1034,340,20,29,23,23);
        rightButton.setText("收起");
    }

    /**
     * 变更股票，不用初始化键盘了
     */
    public void resetOnStockChanged() {

        // Performs the same clearing as reset, then collapses the panel into the "立即设置" state.
        triggerPriceEdit.setText("");
        spreadPriceView.setText(" ");
        realtime = null;
        stopLossParams.clear();
        keyBoard.setMinTickTips("stopLoss", 0f);
        priceScale = 3;
        entrustPriceEdit.setText("对手价");
        bottomLayout.setVisibility(View.GONE);
        ViewCalculateUtil.setViewPadding(container,14,14,29,29);
        ViewCalculateUtil.setLinearLayoutParams(container,1034,86,20,29,23,23);
        ViewCalculateUtil.setRelativeLayoutParams(topTipsView,766,58,0,0,0,0);
        topTipsView.setText(getResources().getText(R.string.stop_loss_top_tips));
        rightButton.setText("立即设置");
    }

    public void setMySoftKeyBoardNormal(MySoftKeyBoard keyBoardNormal) {
        this.normalKeyBoard = keyBoardNormal;
    }

    public void setMyStockSoftKeyBoard(MyStockSoftkeyboard keyBoard) {
        this.stockKeyBoard = keyBoard;
    }

    /**
     * realtime must not be null here. Its stock type code is looked up in H5DataCenter to get the
     * price precision the watchers use.
     */
    public void setRealtime(Realtime realtime){
        this.realtime = realtime;
        priceScale = H5DataCenter.getInstance().getPricePrecision(this.realtime.getStockInfo().getStockTypeCode());
    }

    public MySoftKeyBoard getMySoftKeyBoard() {
        return keyBoard;
    }

    /**
     * 设置步长值
     *
     */
    public void setLeastPriceStep(float step) {
        // The step goes to the keyboard under the "stopLoss" key; reset and resetOnStockChanged
        // put it back to 0.
        keyBoard.setMinTickTips("stopLoss", step);
    }
    /**
     * 获取触发价
     */
    public String getTriggerPrice() {
        return triggerPriceEdit.getText().toString();
    }

    /**
     * Returns the same field text as getEntrustPrice.
     */
    public String getStopLossPrice() {
        return entrustPriceEdit.getText().toString();
    }

    /**
     * 保存止损触发单
     */
    public void saveStopLossEntrust(String entrust_no) {

        // Price type codes: 对手价 is 1, 最新价 2, 排队价 3, 市价 5. Any other text is taken as a typed price
        // and becomes 4, which is the only case that adds fixed_price with the field's text.
        stopLossParams.put("price_type", getPricType());
        if ("4".equals(getPricType())) {
            stopLossParams.put("fixed_price", entrustPriceEdit.getText().toString());
        }
        stopLossParams.put("entrust_no", entrust_no);
        // expiry_days is always "1", matching the collapsed summary's "valid for the current
        // trading day" wording.
        stopLossParams.put("expiry_days", "1");

        // Submission is handed to DrawLineTradeUtils with the whole map, including any entries a
        // caller put in through setStopLossmap.
        DrawLineTradeUtils.submitOpenPositionStopLoss(stopLossParams);
    }

    private String getPricType() {
        if ("对手价".equals(entrustPriceEdit.getText().toString())) {
            return "1";
        } else if ("最新价".equals(entrustPriceEdit.getText().toString())) {
            return "2";
        } else if ("排队价".equals(entrustPriceEdit.getText().toString())) {
            return "3";
        } else if ("市价".equals(entrustPriceEdit.getText().toString())) {
            return "5";
        }
        return "4";
    }

    public void setStopLossmap(Map<String, String> stopLossmap) {
        this.stopLossParams = stopLossmap;
    }

    public String getEntrustPrice() {
       return entrustPriceEdit.getText().toString();
    }

    /**
     * Reapplies the skin to the container, then sets the field text colours by hand: dark grey for
     * the "day" skin and near-white for any other.
     */
    public void refreshSkin(){
        SkinManager.getInstance().applySkin(container);
        if(SkinManager.getInstance().getCurrentSkinName().equals("day")){//日间
            entrustPriceEdit.setTextColor(0xff303030);
            triggerPriceEdit.setTextColor(0xff303030);
        }else{
            entrustPriceEdit.setTextColor(0xfff0f0f0);
            triggerPriceEdit.setTextColor(0xfff0f0f0);
        }

    }

    //设置委托类型
    public void setEntrustPriceTypes(String[] prices){
        // The labels go to the custom keyboard. getPricType recognises only four label texts, so
        // any other label chosen here is submitted as price type 4 with that text as fixed_price.
        keyBoard.setPriceLabels(prices);
    }
}
