/*
 * Shows a futures order query as a list and lets the user cancel an order or change its price.
 * TradeQuery works as a cursor: each method first calls setIndex on a row and then reads that
 * row's fields with getInfoByParam, so a method that moves the cursor changes which row the next
 * read sees. Tapping a row selects it, and the selected row shows a bottom bar with the revoke and
 * change-price buttons. A price change is sent as a cancel request whose request number is stored
 * in pendingModels with the order's details. When handleChangeResult is later called with that
 * number, it sends a confirm packet that places the order again at the new price.
 */
package com.wellebex.trade.home.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsEntrustCancelPacket;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsEntrustConfirmPacket;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.hswidget.AutofitTextView;
import com.wellebex.business.utils.MobclickAgentUtils;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.model.CodeMessage;
import com.wellebex.common.model.Session;
import com.wellebex.common.network.HsHandler;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.common.utils.UserLogUtils;
import com.wellebex.trade.R;
import com.wellebex.trade.home.model.WithDrawModel;
import com.wellebex.trade.home.view.FutureWithdrawView;
import com.wellebex.trade.utils.TradeTools;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The adapter is its own click listener for the row body and for both buttons on every row, and
 * onClick tells them apart by view id.
 */
public class WithDrawAdapter extends BaseAdapter implements View.OnClickListener {
    private final LayoutInflater inflater;
    /**
     * This is the shared cursor over the order rows. getView, onClick, the dialogs and the send
     * methods all move it, so read a row's fields only right after setIndex.
     */
    private TradeQuery query;
    /**
     * Row index of the selected order, or -1 when no row is selected. It decides which row shows
     * the bottom bar and which row revoke and change price act on.
     */
    private int selectedIndex = -1;
    private HsHandler handler;
    private FutureWithdrawView.WithDrawClickCallBack clickCallBack;
    /**
     * Set by tryCancel from the selected row's entrust_no. The revoke branch of onClick uses it to
     * decide whether to show the confirmation dialog and which order to locate again.
     */
    String entrustNo = "";// 委托编号
    private final Context context;

    /**
     * Maps a request number, as a decimal string such as "42", to the WithDrawModel it was sent
     * for. It is filled by the send methods and read by isCancelPending and handleChangeResult.
     */
    private final ConcurrentHashMap<String, WithDrawModel> pendingModels;

    public WithDrawAdapter(Context context, TradeQuery query) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.query = query;
        pendingModels = new ConcurrentHashMap<>();
    }

    @Override
    public int getCount() {
        // With no query, the list shows no rows.
        if (query == null) {
            return 0;
        }
        return query.getRowCount();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Standard ViewHolder reuse: a recycled row keeps its holder in the view tag, so
        // findViewById only runs when a row is first inflated.
        ViewHolder viewHodler = null;
        if (convertView == null) {
            viewHodler = new ViewHolder();
            convertView = inflater.inflate(R.layout.future_trade_witndraw_item_layout, null);
            viewHodler.contractView = (TextView) convertView.findViewById(R.id.tv0);
            viewHodler.nameLayout = (RelativeLayout) convertView.findViewById(R.id.name_layout);
            viewHodler.itemLayout = (LinearLayout) convertView.findViewById(R.id.withdraw_item);
            viewHodler.directionView = (TextView) convertView.findViewById(R.id.tv1);
            viewHodler.priceView = (TextView) convertView.findViewById(R.id.tv2);
            viewHodler.amountView = (TextView) convertView.findViewById(R.id.tv3);
            viewHodler.businessAmountView = (TextView) convertView.findViewById(R.id.tv4);
            viewHodler.bottomLayout = (RelativeLayout) convertView.findViewById(R.id.bottom_layout);
            viewHodler.changePriceButton = (Button) convertView.findViewById(R.id.change_price);
            viewHodler.revokeButton = (Button) convertView.findViewById(R.id.revoke);
            // The row body's tag holds its position, and onClick reads it back to know which row
            // was tapped.
            viewHodler.itemLayout.setTag(Integer.valueOf(position));
            viewHodler.hedgingView = (TextView) convertView.findViewById(R.id.tv_hedging);

            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHolder) convertView.getTag();
            // A recycled view may now show a different row, so its position tag has to be set
            // again on every bind.
            viewHodler.itemLayout.setTag(Integer.valueOf(position));
        }
        convertView.findViewById(R.id.withdraw_item).setBackgroundColor(ColorUtils.getListItemBgColor());
        convertView.findViewById(R.id.selector).setBackgroundColor(ColorUtils.getSelectorColor());
        /** 修改委托价格按钮显示控制 */
        if (HsConfiguration.getInstance().getParamConfig().getBoolean("is_show_change_entrust_price")) {
            viewHodler.changePriceButton.setVisibility(View.VISIBLE);
        } else {
            viewHodler.changePriceButton.setVisibility(View.GONE);
        }
        // Data is bound before styling, and styling reads entrust_bs from the cursor that
        // setViewHolderData has just placed on this row.
        setViewHolderData(viewHodler, position);
        applyRowStyle(query, viewHodler, position);
        return convertView;
    }

    private void setViewHolderData(ViewHolder viewHodler, int position) {

        // Positions at or past the row count leave the holder's old contents in place.
        if (position < query.getRowCount()) {
            query.setIndex(position);
            String contractCode = query.getInfoByParam("contract_code");
            String contractName = contractCode;
            // Codes containing "&" are shown as they are. Other codes try the display name, then
            // the contract name, and fall back to the raw code if both are empty.
            if (contractName == null || !contractName.contains("&")) {
                contractName = Tool.getContractDisplayName(contractCode);
                if (Tool.isEmpty(contractName)) {
                    contractName = Tool.getContractName(contractCode);
                }
            }
            if (Tool.isEmpty(contractName)) {
                contractName = contractCode;
            }
            if (viewHodler.contractView instanceof AutofitTextView) {
                ((AutofitTextView) viewHodler.contractView).setMinTextSize(Tool.dpToPx(12.0F));
            }
            viewHodler.contractView.setText(contractName);
            String entrustDirection = query.getInfoByParam("entrust_bs");
            String futuresDirection = query.getInfoByParam("futures_direction");//开仓、平仓，平今仓
            String dir = getDirectionText(entrustDirection, futuresDirection);
            viewHodler.directionView.setText(dir);
            String price = query.getInfoByParam("futu_entrust_price");
            viewHodler.priceView.setText(formatPrice(contractCode, price));
            String hedging = query.getInfoByParam("hedge_type");//投保标志
            if("1".equals(hedging)){
                viewHodler.hedgingView.setVisibility(View.VISIBLE);
            }else{
                viewHodler.hedgingView.setVisibility(View.GONE);
            }
            String entrustAmount = query.getInfoByParam("entrust_amount");
            viewHodler.amountView.setText(entrustAmount);
            entrustAmount = query.getInfoByParam("entrust_amount");
            String businessAmount = query.getInfoByParam("business_amount");
            // The quantity column shows the unfilled amount, entrust_amount minus business_amount,
            // not the filled amount.
            String legalAmount = Tool.subtract(entrustAmount, businessAmount, 0);
            viewHodler.businessAmountView.setText(legalAmount);
            // Listeners are set again on each bind. Because they all point to this adapter, reuse
            // never leaves a row with a stale listener.
            viewHodler.changePriceButton.setOnClickListener(this);
            viewHodler.revokeButton.setOnClickListener(this);
            viewHodler.itemLayout.setOnClickListener(this);

        }

    }

    /**
     * The price step sets the decimals: a step of 0.005 gives 3, 0.05 gives 2, 0.2 gives 1, and 1
     * or more gives 0. A price of "0" or a contract with no CodeMessage returns the text
     * unchanged.
     */
    private String formatPrice(String contractCode, String price) {
        CodeMessage codeMessage = Tool.getCodeMessage(contractCode);
        if (codeMessage != null && !"0".equals(price)) {
            int decimal = 0;
            if (codeMessage.getMinPriceStep() < 0.01) {
                decimal = 3;
            } else if (codeMessage.getMinPriceStep() < 0.1) {
                decimal = 2;
            } else if (codeMessage.getMinPriceStep() < 1) {
                decimal = 1;
            }
            // If the price text does not parse, the error is logged and the raw string is
            // returned.
            try {
                price = Tool.formatDecimal(Double.parseDouble(price), decimal);
            } catch (Exception e) {
                HsLog.error(e);
            }
        }
        return price;
    }

    /**
     * Holds the views of one inflated row. getView keeps it in the row's tag so that reused rows
     * skip their view lookups.
     */
    private static class ViewHolder {
        private TextView contractView;

        private TextView directionView;

        private TextView priceView;

        private TextView amountView;
        private TextView businessAmountView;
        private RelativeLayout nameLayout;
        private RelativeLayout bottomLayout;
        private LinearLayout itemLayout;
        private Button changePriceButton;
        private Button revokeButton;

        private TextView hedgingView;
    }

    /**
     * Only the selected row gets the selected background, which uses the light variant when
     * app_theme_style is "1", and shows the bottom bar with the buttons. Every other row gets the
     * item background with the bar hidden.
     */
    private void applyRowStyle(TradeQuery query, ViewHolder viewHodler, int position) {
       
        if (position == selectedIndex) {
            String app_theme_style = HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style");
            if ("1".equals(app_theme_style)) {
                viewHodler.contractView.setBackgroundColor(ColorUtils.getSelectedItemLightBgColor());
                viewHodler.directionView.setBackgroundColor(ColorUtils.getSelectedItemLightBgColor());
                viewHodler.priceView.setBackgroundColor(ColorUtils.getSelectedItemLightBgColor());
                viewHodler.amountView.setBackgroundColor(ColorUtils.getSelectedItemLightBgColor());
                viewHodler.businessAmountView.setBackgroundColor(ColorUtils.getSelectedItemLightBgColor());
                viewHodler.nameLayout.setBackgroundColor(ColorUtils.getSelectedItemLightBgColor());
            } else {
                viewHodler.contractView.setBackgroundColor(ColorUtils.getSelectedItemBgColor());
                viewHodler.directionView.setBackgroundColor(ColorUtils.getSelectedItemBgColor());
                viewHodler.priceView.setBackgroundColor(ColorUtils.getSelectedItemBgColor());
                viewHodler.amountView.setBackgroundColor(ColorUtils.getSelectedItemBgColor());
                viewHodler.businessAmountView.setBackgroundColor(ColorUtils.getSelectedItemBgColor());
                viewHodler.nameLayout.setBackgroundColor(ColorUtils.getSelectedItemBgColor());
            }

            viewHodler.contractView.setTextColor(ColorUtils.getTextColor());
            viewHodler.bottomLayout.setVisibility(View.VISIBLE);
        } else {

            viewHodler.contractView.setBackgroundColor(ColorUtils.getItemBackgroundColor());
            viewHodler.directionView.setBackgroundColor(ColorUtils.getItemBackgroundColor());
            viewHodler.priceView.setBackgroundColor(ColorUtils.getItemBackgroundColor());
            viewHodler.amountView.setBackgroundColor(ColorUtils.getItemBackgroundColor());
            viewHodler.businessAmountView.setBackgroundColor(ColorUtils.getItemBackgroundColor());
            viewHodler.nameLayout.setBackgroundColor(ColorUtils.getItemBackgroundColor());

            viewHodler.bottomLayout.setVisibility(View.GONE);
        }
        viewHodler.revokeButton.setBackgroundResource(ColorUtils.getRevokeButtonBg());
        viewHodler.changePriceButton.setBackgroundResource(ColorUtils.getChangePriceButtonBg());
        // Direction text is reset to the plain color first. In a dark theme the selected row keeps
        // that color, while all other rows are recolored by buy or sell.
        viewHodler.contractView.setTextColor(ColorUtils.getTextColor());
        viewHodler.directionView.setTextColor(ColorUtils.getTextColor());// 统一方向的颜色
        if (ColorUtils.isLightTheme() || selectedIndex != position) {
            setDirectionColor(query, viewHodler.directionView);
        }
        viewHodler.hedgingView.setTextColor(ColorUtils.getTextColor());//投保标志
        viewHodler.hedgingView.setBackgroundResource(ColorUtils.getHedgeBackgroundRes());
        viewHodler.priceView.setTextColor(ColorUtils.getTextColor());
        viewHodler.amountView.setTextColor(ColorUtils.getTextColor());
        viewHodler.businessAmountView.setTextColor(ColorUtils.getTextColor());
    }

    /**
     * A null or unknown buy/sell value gives "", and a null or unknown open/close value gives just
     * "买" or "卖". Both 平仓 and 平今仓 show as "平".
     */
    private String getDirectionText(String entrustDirection, String futuresDirection) {
        String dir = "";
        if ("买入".equals(entrustDirection)) {
            dir = "买";
            if ("开仓".equals(futuresDirection)) {
                dir += "开";
            } else if ("平仓".equals(futuresDirection) || "平今仓".equals(futuresDirection)) {
                dir += "平";
            }
        } else if ("卖出".equals(entrustDirection)) {
            dir = "卖";
            if ("开仓".equals(futuresDirection)) {
                dir += "开";
            } else if ("平仓".equals(futuresDirection) || "平今仓".equals(futuresDirection)) {
                dir += "平";
            }
             
        }
        return dir;
    }



    @Override
    public void onClick(View v) {
        // There are three kinds of click: the change-price button, the revoke button and the row
        // body.
        int id = v.getId();
        if (id == R.id.change_price)// 改价
        {
            /** 改价用户行为日志收集 */
            UserLogUtils.getInstance().logEvent("改价");
            showChangePriceDialog();
        } else if (id == R.id.revoke) {
            /** 撤单用户行为日志收集 */
            UserLogUtils.getInstance().logEvent("撤单");
            // A plain revoke stores needResend false, so isCancelPending reports false for it and
            // no new order is placed after the cancel.
            WithDrawModel model = new WithDrawModel();
            model.setNeedResend(false);
            // tryCancel returns true when it has already sent the cancel because trade_confirm is
            // off. In that case nothing more happens here.
            boolean needConfirm = tryCancel(selectedIndex, model);
            // 是否需要弹出确认框
            if (!needConfirm) {
                // 确认弹出框
                if (entrustNo != null && entrustNo.trim().length() > 0) {
                    FutureTradeDialog.getInstance().createDialog(context, 18, "是否撤单?");
                    FutureTradeDialog.getInstance().show();
                }

                // The entrust number is captured now so that the confirm button cancels the order
                // that was selected when the dialog opened, even if the list changes meanwhile.
                final String cancelEntrustNo = entrustNo;
                FutureTradeDialog.getInstance().getConfirmButton().setOnClickListener(arg0 -> {
                    MobclickAgentUtils.onEvent(context, "tradeCancel");		
                    FutureTradeDialog.getInstance().dismiss();
                    // The cursor is moved back to the captured order by its entrust number, since
                    // it may have moved while the dialog was open. If no row matches any more,
                    // nothing is sent.
                    if (moveToEntrust(cancelEntrustNo)) {
                        sendCancelPacket(model);
                    }
                });
                FutureTradeDialog.getInstance().show();
            }
        } else if (id == R.id.withdraw_item) {
            // 为了保持Bottomer显示效果 选中条目颜色。
            int position = (Integer) v.getTag();
            // The cursor is placed on the tapped row so the callback can read that row's
            // hedge_type.
            query.setIndex(position);
            // 快期三键，点击撤报单，弹出提示：请在三键下单界面交易保值单
            if (clickCallBack != null) {

                // The callback can veto selection by hedge type. A veto shows a toast and leaves
                // the current selection unchanged.
                boolean goNext = clickCallBack.canClick(query.getInfoByParam("hedge_type"));
                if (!goNext) {
                    Tool.showToast("请在三键下单界面交易保值单");
                    return;
                }
            }
            // Tapping the selected row again clears the selection, and tapping another row moves
            // the selection to it. Both cases redraw the list.
            if (getSelectedIndex() == position) {
 
                setSelectedIndex(-1);
            } else {
                setSelectedIndex(position);
            }
            notifyDataSetChanged();
        }

    }

    public void setHandler(HsHandler handler) {
        this.handler = handler;
    }

    public void setWithDrawClickCallBack(FutureWithdrawView.WithDrawClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    /** 初始化撤单数据 */
    private boolean tryCancel(int position, WithDrawModel model) {
        // This leaves the cursor on the selected row, which sendCancelPacket reads from next.
        query.setIndex(position);
        entrustNo = query.getInfoByParam("entrust_no");// 委托编号
        // When trade_confirm is false, the cancel is sent at once and true is returned. When it is
        // true, nothing is sent and false tells the caller to send after the user confirms.
        boolean isConfirm = HsConfiguration.getInstance().getRuntimeConfig().getBoolean("trade_confirm");
        boolean needConfirm;
        if (!isConfirm) {
            // 直接取消委托
            sendCancelPacket(model);
            needConfirm = true;
        } else {
            needConfirm = false;
        }

        return needConfirm;
    }

    /** Moves the cursor to the row with the given entrust number, returning false if none has it. */
    private boolean moveToEntrust(String no) {
        // This is a linear scan from row 0. On success the cursor stays on the matching row for
        // the caller's next read, and a null number matches nothing.
        for (int i = 0; i < query.getRowCount(); i++) {
            query.setIndex(i);
            if (no != null && no.equals(query.getInfoByParam("entrust_no"))) {
                return true;
            }
        }
        return false;
    }

    private void sendCancelPacket(WithDrawModel model) {

        // Every field comes from the cursor's current row, so callers must place the cursor before
        // calling. A blank entrust_no sends nothing and only shows a toast.
        String recNo = query.getInfoByParam("entrust_no");
        if (recNo != null && recNo.trim().length() > 0) {
            String entrustNo = query.getInfoByParam("entrust_no");// 委托编号
            String exchType = query.getInfoByParam("futu_exch_type");// 交易所
            String seatNo = query.getInfoByParam("seat_no");
            String entrustSeatNo = query.getInfoByParam("entrust_seat_no");
            if (entrustNo != null && entrustNo.trim().length() > 0) {
                FutsEntrustCancelPacket cancelPacket = new FutsEntrustCancelPacket();
                cancelPacket.setEntrustNo(entrustNo);
                cancelPacket.setExchType(exchType);
                cancelPacket.setSeatNo(seatNo);
                cancelPacket.setInfoByParam("entrust_seat_no", entrustSeatNo);
                // A progress dialog is shown only when the foreground activity is an
                // AbstractBaseActivity.
                if (HsActivityManager.getInstance().getCurrentActivity() instanceof AbstractBaseActivity) {
                    ((AbstractBaseActivity) HsActivityManager.getInstance().getCurrentActivity()).showProgressDialog("");
                }
                // The request number returned here is the key that later links the server reply
                // back to the model.
                int reqNo = RequestAPI.sendRequest(cancelPacket, handler);
                if (model != null) {

                    // A null model sends the cancel without recording it, so isCancelPending and
                    // handleChangeResult never see that request.
                    pendingModels.put(reqNo + "", model);
                }
            } else {
                TradeTools.showToastText("委托编号为空！");
            }
        } else {
            TradeTools.showToastText("数据错误！缺少委托号");
        }

    }

    private void showChangePriceDialog() {
        // The dialog reads the selected row. Its confirm handler sets the cursor again later,
        // because the list may redraw while the dialog is open.
        query.setIndex(selectedIndex);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        View view = View.inflate(context, R.layout.change_price_layout, null);
        dialog.setView(view, 0, 0, 0, 0);
        // set behaviour of dialog
        dialog.setCanceledOnTouchOutside(false);
        // Neither the back key nor an outside touch closes the dialog, so only the cancel and
        // change buttons dismiss it.
        dialog.setCancelable(false);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        WindowManager.LayoutParams dialogLayoutParams = dialogWindow.getAttributes();
        Drawable background = context.getResources().getDrawable(R.drawable.dialog_bg);
        dialogWindow.setBackgroundDrawable(background);
        dialogLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // The dialog sits near the top, 300 px down and centered horizontally, and
        // SOFT_INPUT_ADJUST_RESIZE lets the keyboard shrink the window instead of covering it.
        dialogLayoutParams.y = 300;
        String contractCode = Tool.getContractName(query.getInfoByParam("contract_code"));
        String entrustAmount = query.getInfoByParam("entrust_amount");// 委托数量
        String businessAmount = query.getInfoByParam("business_amount");// 成交数量
        // get the layout component
        TextView hand_num_tv = (TextView) view.findViewById(R.id.hand_num_tv);
        TextView dirction_tv = (TextView) view.findViewById(R.id.direction_tv);
        EditText price_tv = (EditText) view.findViewById(R.id.price_et);
        TextView cancel_tv = (TextView) view.findViewById(R.id.cancel_tv);
        TextView change_tv = (TextView) view.findViewById(R.id.change_tv);

        // The dialog offers only the unfilled lots, which are entrust_amount minus
        // business_amount, as in the list.
        String legalAmount = Tool.subtract(entrustAmount, businessAmount, 0);
        hand_num_tv.setText(contractCode + "，" + legalAmount + "手");
        String entrustDirection = query.getInfoByParam("entrust_bs");
        String futuresDirection = query.getInfoByParam("futures_direction");
        String price = query.getInfoByParam("futu_entrust_price");
        CodeMessage codeMessage = Tool.getCodeMessage(query.getInfoByParam("contract_code"));
        int number;
        // The edit field uses as many decimals as Tool.getDecimalDigits finds in the contract's
        // formatted minimum price step.
        if (codeMessage != null) {
            number = Tool.getDecimalDigits(Tool.formatNumber(codeMessage.getMinPriceStep() + ""));
        } else {
            number = Tool.getDecimalDigits("");
        }
        if (!Tool.isEmpty(price)) {
            price = Tool.formatDecimal(Double.parseDouble(price), number);
        }
        price_tv.setText(price);
        // The caret goes to the end of the prefilled price so the user can edit from there.
        price_tv.setSelection(price.length());
        dirction_tv.setText(getDirectionText(entrustDirection, futuresDirection));
        // 设置背景色
        setDirectionBackground(entrustDirection, dirction_tv);
        // The unfilled amount is also kept as a number so the confirm handler can refuse a change
        // when no lots remain.
        double currentHand = Tool.subtractToDouble(entrustAmount, businessAmount);
        // 取消单击
        cancel_tv.setOnClickListener(v -> {
            // The dialog is dismissed first, and the keyboard is toggled off only if it is still
            // showing.
            dialog.dismiss();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (Tool.isSoftInputShowing()) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
        // 确认改价单击

        change_tv.setOnClickListener(v -> {
            dialog.dismiss();
            MobclickAgentUtils.onEvent(context, "tradeChangePrice");		
            String realPrice = price_tv.getText().toString();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (Tool.isSoftInputShowing()) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
            // With an empty or zero remaining amount the dialog just closes, and no cancel or new
            // order is sent.
            if (Tool.isEmpty(legalAmount) || currentHand == 0)// 剩余手数为空或为零时不改价
            {
                return;
            }
            // The cursor is set again before reading because it may have moved while the dialog
            // was open.
            query.setIndex(selectedIndex);
            WithDrawModel model = new WithDrawModel();
            model.setContractCode(query.getInfoByParam("contract_code"));
            // Text fields are turned into codes here: the open/close text becomes the offset flag
            // and the buy/sell text becomes "1" or "2". handleChangeResult copies these codes into
            // the confirm packet as they are.
            model.setFuturesDirection(getOffsetFlag(query.getInfoByParam("futures_direction")));
            model.setEntrustAmount(legalAmount);
            model.setEntrustBs(getEntrustBsCode(query.getInfoByParam("entrust_bs")));

            model.setPrice(price_tv.getText().toString());
            model.setTimeCondition(query.getInfoByParam("time_condition"));
            model.setEntrustProp(query.getInfoByParam("entrust_prop"));
            model.setExchType(query.getInfoByParam("futu_exch_type"));
            model.setSeatNo(query.getInfoByParam("seat_no"));
            model.setHedgeType(query.getInfoByParam("hedge_type"));
            // The futures account is looked up for this exchange and hedge type in the current
            // session. It stays null when there is no trade info config or no session.
            String sessionNo = null;
            if (HsConfiguration.getInstance().getTradeInfoConfig() != null) {
                Session session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
                if (session != null) {
                    sessionNo = session.getFuturesAccount(query.getInfoByParam("futu_exch_type"), query.getInfoByParam("hedge_type"));
                }
            }
            model.setFuturesAccount(sessionNo);

            // needResend becomes true only for a non-empty, numeric, non-zero price. An empty,
            // zero or non-numeric price gives a plain cancel that isCancelPending reports as
            // false.
            if (Tool.isEmpty(realPrice)) {
                model.setNeedResend(false);
            } else {
                if (Tool.isNumber(realPrice)) {
                    double dbMinPrice = Double.parseDouble(realPrice);
                    if (dbMinPrice == 0) {
                        model.setNeedResend(false);
                    } else {
                        model.setNeedResend(true);
                    }
                }
            }
            // The model rides along with the cancel. If trade_confirm is off, tryCancel has
            // already sent it, and otherwise it is sent here directly without a second prompt.
            boolean needConfirm = tryCancel(selectedIndex, model);
            if (!needConfirm) {
                sendCancelPacket(model);
            }
        });

        if (!dialog.isShowing()) {
            dialog.show();
        }
        // After 100 ms the price field gets focus and the keyboard is requested, so the dialog is
        // already on screen when the keyboard opens.
        handler.postDelayed(() -> {
            price_tv.setFocusable(true);
            price_tv.setFocusableInTouchMode(true);
            price_tv.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(price_tv, 0);
        }, 100);

    }

    /**
     * The side is matched by substring. If a value held both 买 and 卖, the sell color would win
     * because it is applied last, and an empty value leaves the color unchanged.
     */
    private void setDirectionColor(TradeQuery qry, TextView view) {
        if (qry != null) {
            String directionstr = qry.getInfoByParam("entrust_bs");

            if (Tool.isEmpty(directionstr)) {
                return;
            } else {
                if (directionstr.contains("买")) {
                    view.setTextColor(ColorUtils.getBuyColor());
                }
                if (directionstr.contains("卖")) {
                    view.setTextColor(ColorUtils.getSellColor());
                }
            }
        }
    }

    /**
     * A buy order gets the red field background and a sell order the green one. An empty direction
     * leaves the background as it is.
     */
    private void setDirectionBackground(String directionstr, TextView view) {
        if (!Tool.isEmpty(directionstr)) {
            if (directionstr.contains("买")) {
                view.setBackgroundResource(R.drawable.trade_edittext_red_bg);
            }
            if (directionstr.contains("卖")) {
                view.setBackgroundResource(R.drawable.trade_edittext_green_bg);
            }
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * The selection is cleared only when both the old and new queries exist and their row counts
     * differ. With equal counts the same index stays selected.
     */
    public void setQuery(TradeQuery qry) {
        if (this.query != null && qry != null) {
            if (qry.getRowCount() != this.query.getRowCount()) {
                selectedIndex = -1;
            }
        }
        this.query = qry;
    }

  
    /**
     * A value containing 买 gives "1", any other non-blank value gives "2", and a null or blank
     * value defaults to "1".
     */
    private String getEntrustBsCode(String entrustBs) {
        if (entrustBs == null || entrustBs.trim().length() <= 0) {
            return "1";
        }
        if (entrustBs.contains("买")) {
            return "1";
        } else {
            return "2";
        }
    }

    /**
     * 开仓 gives "1", 平仓 gives "2", and 平今仓 or 平今 gives "4". 平今仓 does not contain 平仓 as a run of
     * characters, so it reaches the third test. Blank or unknown values default to "1".
     */
    private String getOffsetFlag(String futuresDirection) {
        if (futuresDirection == null || futuresDirection.trim().length() <= 0) {
            return "1";
        }
        if (futuresDirection.contains("开仓")) {
            return "1";
        } else if (futuresDirection.contains("平仓")) {
            return "2";
        } else if (futuresDirection.contains("平今仓") || futuresDirection.contains("平今")) {
            return "4";
        } else {
            return "1";
        }
    }

    /**
     * This is called with the request number of a finished request. Each entry is removed before
     * use, so a given number is acted on at most once. A number with no entry, or one already
     * handled, does nothing.
     */
    public void handleChangeResult(String reqNo) {
        WithDrawModel model = pendingModels.get(reqNo);
        pendingModels.remove(reqNo);
        if (model == null) {
            return;
        }
        String priceStr = model.getPrice();

        if (TextUtils.isEmpty(priceStr)) {
            TradeTools.showToastRes(R.string.priceisnull);
            return;
        }

        if (TextUtils.isEmpty(priceStr)) {
            TradeTools.showToastRes(R.string.priceisnull);
            return;
        }

        // The parse only checks that the price is numeric, and its value is not used. A
        // non-numeric price shows priceiserror and sends no order.
        try {
            Double.parseDouble(priceStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            TradeTools.showToastRes(R.string.priceiserror);
            return;
        }

        if (Tool.isInvalidPrice(priceStr)) {
            TradeTools.showToastRes(R.string.priceiserror);
            return;
        }

        // The new order copies the fields saved from the cancelled row and uses the user's price.
        // opposite_flag is fixed at "0".
        FutsEntrustConfirmPacket packet = new FutsEntrustConfirmPacket();
        packet.setInfoByParam("opposite_flag", "0");
        packet.setContractCode(model.getContractCode());
        packet.setInfoByParam("time_condition", model.getTimeCondition());
        packet.setInfoByParam("entrust_prop", model.getEntrustProp());
        packet.setEntrustBs(model.getEntrustBs());
        packet.setFuturesDirection(model.getFuturesDirection());
        packet.setHedgeType(model.getHedgeType());
        packet.setEntrustAmount(model.getEntrustAmount());
        packet.setFutuEntrustPrice(priceStr);
        packet.setFuturesAccount(model.getFuturesAccount());
        packet.setSeatNo(model.getSeatNo());

        int reqno;
        // The delay comes from gaijia_delay_time in param config and is given to postDelayed in
        // milliseconds. If reading it throws, the error is logged and the delay stays 0.
        int gaijiaDelayTime = 0;
        try {
            gaijiaDelayTime = HsConfiguration.getInstance().getParamConfig().getInt("gaijia_delay_time");
        } catch (Exception e) {
            HsLog.error(e);
        }
        // With no delay the confirm is sent now. In both paths its request is stored with
        // needResend false, so its own reply is never taken for a cancel that needs a new order.
        if (gaijiaDelayTime == 0) {
            reqno = RequestAPI.sendRequest(packet, handler);
            WithDrawModel confirmModel = new WithDrawModel();
            confirmModel.setNeedResend(false);
            pendingModels.put(reqno + "", confirmModel);
        } else {
            handler.postDelayed(() -> sendConfirmPacket(packet), gaijiaDelayTime);
        }

    }

    /**
     * This is the delayed path of handleChangeResult. The confirm request is recorded with
     * needResend false, just as in the immediate path.
     */
    private void sendConfirmPacket(FutsEntrustConfirmPacket packet) {
        int reqno = RequestAPI.sendRequest(packet, handler);
        WithDrawModel confirmModel = new WithDrawModel();
        confirmModel.setNeedResend(false);
        pendingModels.put(reqno + "", confirmModel);
    }

    /**
     * This is true only for a request stored with needResend true, which is a price-change cancel
     * with a valid non-zero price. It is false for unknown numbers, plain revokes and confirm
     * requests, and it does not remove the entry.
     */
    public boolean isCancelPending(String reqNo) {
        WithDrawModel model = pendingModels.get(reqNo);
        if (model == null) {
            return false;
        }
        return model.isNeedResend();
    }





}
