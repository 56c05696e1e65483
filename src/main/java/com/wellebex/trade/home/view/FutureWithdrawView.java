/*
 * Lists the account's pending orders through WithDrawAdapter and reacts to the trade server's
 * replies for order entry and cancellation. setWithdrawData supplies or replaces the query behind
 * the list, and it gives the adapter this view's handler and a click check that defers to the
 * middle listener set by setFv. Replies arrive through the handler. Errors and non-zero return
 * codes end in a toast, while successful bodies are decoded by function id 1004 or 1005, reported
 * by toast or dialog, and followed by a refresh request to the middle listener. setFv and
 * setWithdrawData are expected to have run before any reply arrives, since the listener and
 * adapter are used without null checks.
 */
package com.wellebex.trade.home.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsEntrustCancelPacket;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsEntrustConfirmPacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.constant.Keys;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.model.Session;
import com.wellebex.common.network.HsHandler;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.trade.R;
import com.wellebex.trade.home.adapter.WithDrawAdapter;
import com.wellebex.trade.home.inter.FutureTradeMiddleListener;
import com.wellebex.trade.utils.TradeTools;
import com.wellebex.widget.dialog.HsAlertDialog;
import com.wellebex.widget.toast.HsToast;

/**
 * 未成交
 */

public class FutureWithdrawView extends LinearLayout {
    private final Context context;
    /**
     * Set through setFv and used for click checks, trade events and refresh requests.
     */
    private FutureTradeMiddleListener middleListener;

    private ListView listView;
    /**
     * Created on the first setWithdrawData call; later calls reuse it.
     */
    private WithDrawAdapter adapter;
    private ViewGroup contentView;

    public FutureWithdrawView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public FutureWithdrawView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public FutureWithdrawView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // Attached to this view, so contentView is this view itself.
        contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.future_trade_withdraw_view_new, this);
        listView = (ListView) contentView.findViewById(android.R.id.list);
    }

    public void setFv(FutureTradeMiddleListener middleListener) {
        this.middleListener = middleListener;
    }


    @SuppressLint("ClickableViewAccessibility")
    public void applyTheme() {
        contentView.setBackgroundColor(ColorUtils.getListBackgroundColor());
        listView.setBackgroundColor(ColorUtils.getListBackgroundColor());
        findViewById(R.id.withdraw_title).setBackgroundColor(ColorUtils.getTitleBackgroundColor());

        ((TextView) findViewById(R.id.tv0)).setBackgroundColor(ColorUtils.getHeaderBackgroundColor());
        ((TextView) findViewById(R.id.tv1)).setBackgroundColor(ColorUtils.getHeaderBackgroundColor());
        ((TextView) findViewById(R.id.tv2)).setBackgroundColor(ColorUtils.getHeaderBackgroundColor());
        ((TextView) findViewById(R.id.tv3)).setBackgroundColor(ColorUtils.getHeaderBackgroundColor());
        ((TextView) findViewById(R.id.tv4)).setBackgroundColor(ColorUtils.getHeaderBackgroundColor());

        ((TextView) findViewById(R.id.tv0)).setTextColor(ColorUtils.getHeaderTextColor());
        ((TextView) findViewById(R.id.tv1)).setTextColor(ColorUtils.getHeaderTextColor());
        ((TextView) findViewById(R.id.tv2)).setTextColor(ColorUtils.getHeaderTextColor());
        ((TextView) findViewById(R.id.tv3)).setTextColor(ColorUtils.getHeaderTextColor());
        ((TextView) findViewById(R.id.tv4)).setTextColor(ColorUtils.getHeaderTextColor());

        listView.setDivider(new ColorDrawable(ColorUtils.getDividerColor()));
        listView.setDividerHeight(1);
        // The touch listener is installed here rather than in initView, so touch interception with
        // the host activity only starts once applyTheme has run.
        listView.setOnTouchListener((v, event) -> onListTouch(v, event));
    }

    /**
     * A move asks the host activity to intercept touches, and only ACTION_UP or ACTION_CANCEL clears that again.
     * The event is never consumed, so the list still scrolls.
     */
    private boolean onListTouch(View view, MotionEvent event) {
        // Touches pass through with no effect when the view's context is not an
        // AbstractBaseActivity.
        AbstractBaseActivity baseActivity = null;
        if (context instanceof AbstractBaseActivity) {
            baseActivity = (AbstractBaseActivity) context;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if(baseActivity != null) {
                    baseActivity.setInterceptTouch(true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // 抬起时取消拦截
                if(baseActivity != null) {
                    baseActivity.setInterceptTouch(false);
                }
                break;
            default:
                break;
        }
        // 不消费事件
        return false;
    }

    public void setWithdrawData(TradeQuery query) {
        // Later calls keep the same adapter and only swap its query.
        if (adapter == null) {
            adapter = new WithDrawAdapter(context, query);
        } else {
            adapter.setQuery(query);
        }
        // The handler and click check are set again on every call, and the adapter is then set on
        // the list again, which makes the ListView rebuild its rows.
        adapter.setHandler(handler);
        adapter.setWithDrawClickCallBack(price -> checkCanClick(price));
        listView.setAdapter(adapter);
    }

    /**
     * 验证外层的点击事件是否有效
     */
    private boolean checkCanClick(String strPrice) {
        // The adapter passes a price string, and the middle listener's answer is returned to it
        // unchanged.
        return middleListener.isOrderAllowed(strPrice);
    }

    /**
     * 清除 ListView 的选中状态
     */
    public void clearSelection() {
        if (adapter != null) {
            // Passes -1 to the adapter and notifies it so the rows redraw.
            adapter.setSelectedIndex(-1);
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("HandlerLeak")
    protected HsHandler handler = new HsHandler() {

        @Override
        public void handleResponse(Message msg) {
            FutureWithdrawView.this.onHandlerMessage(msg);
        }

        @Override
        public void handleErrorCode(INetworkEvent error) {
            FutureWithdrawView.this.onNetworkEvent(error);
        }

        @Override
        public void onFinish() {
        }

    };

    protected void onNetworkEvent(INetworkEvent error) {
        // The foreground activity's progress dialog is dismissed first, so it closes even when the
        // toast below is suppressed.
        if (HsActivityManager.getInstance().getCurrentActivity() instanceof AbstractBaseActivity) {
            ((AbstractBaseActivity) HsActivityManager.getInstance().getCurrentActivity()).dismissProgressDialog();
        }
        // No toast is shown for an empty error text or for the single error number listed here.
        if (Tool.isEmpty(error.getErrorInfo()) || "-1090".equals(error.getErrorNo())) {
            return;
        }
        HsToast.makeText(context, error.getErrorInfo(), HsToast.LENGTH_SHORT).show();
    }
    /**
     * Both button callbacks only dismiss the dialog; they are static so they can be passed as
     * method references.
     */
    private static void onConfirmClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void onDismissClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    protected void onHandlerMessage(Message msg) {
        // msg.obj is expected to hold an INetworkEvent.
        INetworkEvent event = (INetworkEvent) msg.obj;
        // A non-zero return code ends with a toast of the error text and no refresh.
        if (event.getReturnCode() != 0) {
            if (HsActivityManager.getInstance().getCurrentActivity() instanceof AbstractBaseActivity) {
                ((AbstractBaseActivity) HsActivityManager.getInstance().getCurrentActivity()).dismissProgressDialog();
            }
            TradeTools.showToastText(event.getErrorInfo());
        } else {
            int packetType = event.getFunctionId();
            byte[] btsData = event.getMessageBody();
            // An empty body ends here with no toast, dialog or refresh.
            if (btsData == null) {
                return;
            }
            switch (packetType) {
                case 1004:
                    // 期货开平仓提交
                    FutsEntrustConfirmPacket entrustPacket = new FutsEntrustConfirmPacket(btsData);
                    // A reply with no data set is ignored entirely, including the refresh.
                    if (entrustPacket.getDataSet() == null) {
                        break;
                    }
                    String entrustReturnCode = entrustPacket.getErrorNo();
                    StringBuilder resultMessage;
                    // An error number of "0" or empty counts as success, and only then is
                    // ENTRUST_SUCCESS reported to the middle listener. The toast and refresh below
                    // run for success and failure alike.
                    if ("0".equals(entrustReturnCode) || Tool.isEmpty(entrustReturnCode)) {
                        resultMessage = new StringBuilder();
                        resultMessage.append("委托成功").append("\n").append("委托编号：" + entrustPacket.getEntrustNo());
                        middleListener.onTradeEvent(Keys.ENTRUST_SUCCESS);
                    } else {
                        String errorInfo = entrustPacket.getErrorInfo();
                        resultMessage = new StringBuilder();
                        resultMessage.append("委托失败").append("\n").append(errorInfo);

                    }

                    TradeTools.showToastText(resultMessage.toString());
                    middleListener.onRefresh();
                    break;
                case 1005:
                    // 期货开平仓撤单
                    FutsEntrustCancelPacket cancelEntrustPacket = new FutsEntrustCancelPacket(
                            btsData);
                    String cancelReturnCode = cancelEntrustPacket.getErrorNo();
                    // Only an exact "0" or an empty string count as success here, so a null error
                    // number takes the failure branch.
                    if ("0".equals(cancelReturnCode) || "".equals(cancelReturnCode)) {
                        //成功
                        if (adapter.isCancelPending("" + event.getEventId())) {
                            adapter.handleChangeResult("" + event.getEventId());
                            return;
                        } else {
                            if (HsActivityManager.getInstance().getCurrentActivity() instanceof AbstractBaseActivity) {
                                ((AbstractBaseActivity) HsActivityManager.getInstance().getCurrentActivity()).dismissProgressDialog();
                            }
                            String resultText = "\n委托提交成功！ "
                                    + (Tool.isEmpty(cancelEntrustPacket.getEntrustNo()) ? "" : " 委托编号：" + cancelEntrustPacket.getEntrustNo()) +
                                    "\n\n是否撤单成功可前往成交列表中刷新查看";
                            SpannableStringBuilder spannableStringBuilder = SpannableStringBuilder.valueOf(resultText);
                            AbsoluteSizeSpan hintSizeSpan = new AbsoluteSizeSpan(14, true);
                            // The 14dp span covers the last 18 characters, which are exactly the
                            // hint sentence after the two newlines, so editing that sentence means
                            // changing 18 too.
                            spannableStringBuilder.setSpan(hintSizeSpan, spannableStringBuilder.length() - 18, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            HsAlertDialog.Builder builder = new HsAlertDialog.Builder(context)
                                    .setCancelable(false)
                                    .setTitle("提示").setMessage(new SpannedString(spannableStringBuilder));
                            builder.setPositiveButton("确定", FutureWithdrawView::onConfirmClick)
                                    .show();
                        }
                        // The refresh runs after the dialog only for replies the adapter does not
                        // track.
                        middleListener.onRefresh();
                    } else {
                        if (HsActivityManager.getInstance().getCurrentActivity() instanceof AbstractBaseActivity) {
                            ((AbstractBaseActivity) HsActivityManager.getInstance().getCurrentActivity()).dismissProgressDialog();
                        }
                        // Expects a current session. The list is reloaded from that session's
                        // entrust query before the failure dialog is shown.
                        Session session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
                        String accountKey = session.getFundAccount() + session.getAccountType();
                        TradeQuery myAssetInfo = session.getEntrustQuery(accountKey);

                        setWithdrawData(myAssetInfo);
                        String error_info = cancelEntrustPacket.getErrorInfo();
                        //提示dialog
                        HsAlertDialog.Builder builder = new HsAlertDialog.Builder(context)
                                .setCancelable(false)
                                .setTitle("提示").setMessage("\n委托提交失败！ " + error_info);
                        builder.setPositiveButton("确定", FutureWithdrawView::onDismissClick)
                                .show();
                        middleListener.onRefresh();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void release(){

    }

    /**
     * Matches the lambda in setWithdrawData, which forwards the string unchanged to the middle
     * listener's isOrderAllowed.
     */
    public interface WithDrawClickCallBack {
        /**
         * 判断用户是否可以点击某一列表项目
         */
        boolean canClick(String position);
    }
}
