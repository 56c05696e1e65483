/*
 * Hosts the order-book/trade-detail panel: two tab labels above a ColligatePankouView that shows
 * either the 盘口 or the 明细 mode. A tab click switches the view's mode, records selectedTab and
 * restyles both labels from the skin and the app_theme_style parameter. Choosing 明细 also requests
 * tick deals. Quote updates from outside (updateDetail, setAutoData, setBDSTOCK,
 * setReceiveAutoBDSTOCK) are forwarded straight into pankouView. Tick requests go through
 * H5DataCenter with a RequestTickHandler that remembers the requested stock. Replies with what
 * 6005 are parsed into DealDetails53 and passed on, and a handler that is no longer its owner's
 * current one ignores its replies.
 */
package com.wellebex.quote.view.detail;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bthvi.uicalulatelibrary.UIUtils;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.DataCenterMessage;
import com.wellebex.common.model.DealDetails53;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Stock;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.quote.R;
import com.wellebex.quote.base.StockDetailQuoteBaseView;
import com.wellebex.winner.skin_module.SkinManager;

import java.lang.ref.WeakReference;

/**
 * 盘口明细TAB
 */
public class PanKouMingxi extends LinearLayout implements StockDetailQuoteBaseView {
    private ColligatePankouView pankouView; // 综合盘口View

    /*************************** 盘口明细TAB区 ********************************/
    private TextView pankouText; // 盘口TAB文字
    private TextView mingxiText; // 明细TAB文字

    /**
     * Read by isMingxiSelected and refreshTab; only the values 1 and 2 are ever stored.
     */
    private int selectedTab = 1; // tab选中的tab 默认盘口（1 盘口，2 明细）

    /**
     * Created by requestTickData whenever the stock differs from the last request. It binds to
     * the Looper of the thread that calls that method.
     */
    private Handler tickHandler;
    private Stock stock;


    /**
     * Requests ticks at once, whichever tab is selected.
     */
    public void setStock(Stock stock){
        this.stock = stock;
        requestTickData();
    }

    // 切换盘口明细TAB
    private OnClickListener tabClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Zero means "leave unchanged": the guards after the branches skip any value still at
            // 0. In the default theme style no text colour is chosen, so only backgrounds change.
            int pankouTextColor = 0;
            int pankouBackgroundRes = 0;
            int mingxiTextColor = 0;
            int mingxiBackgroundRes = 0;

            if (R.id.pankou_text == v.getId()) {
                pankouView.set(ColligatePankouView.MODE_PANKOU);
                selectedTab = 1;
                String theme = SkinManager.getInstance().getCurrentSkinName();
                // Style "1" gives the selected tab blue text, and the other tab dark text on the
                // day skin or white text otherwise.
                if ("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style"))) {
                    pankouTextColor = getResources().getColor(R.color._3491f6);
                    pankouBackgroundRes = theme.equals("day") ? R.drawable.bg_quote_selected_day_gt : R.drawable.bg_quote_pankou_slected_night_gt;
                    mingxiTextColor = theme.equals("day") ? getResources().getColor(R.color._333333) : getResources().getColor(R.color._ffffff);
                    mingxiBackgroundRes = theme.equals("day") ? R.drawable.bg_quote_pankou_unselect_day : R.drawable.bg_quote_pankou_unselect_night;
                } else {
                    pankouBackgroundRes = theme.equals("day") ? R.drawable.bg_quote_pankou_select_day : R.drawable.bg_quote_pankou_select_night;
                    mingxiBackgroundRes = theme.equals("day") ? R.drawable.bg_quote_pankou_unselect_day : R.drawable.bg_quote_pankou_unselect_night;
                }

            } else if (R.id.mingxi_text == v.getId()) {
                pankouView.set(ColligatePankouView.MODE_MINGXI);
                selectedTab = 2;
                String theme = SkinManager.getInstance().getCurrentSkinName();
                if ("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style"))) {
                    mingxiTextColor = getResources().getColor(R.color._3491f6);
                    mingxiBackgroundRes = theme.equals("day") ? R.drawable.bg_quote_selected_day_gt : R.drawable.bg_quote_pankou_slected_night_gt;
                    pankouTextColor = theme.equals("day") ? getResources().getColor(R.color._333333) : getResources().getColor(R.color._ffffff);
                    pankouBackgroundRes = theme.equals("day") ? R.drawable.bg_quote_pankou_unselect_day : R.drawable.bg_quote_pankou_unselect_night;
                } else {
                    mingxiBackgroundRes = theme.equals("day") ? R.drawable.bg_quote_pankou_select_day : R.drawable.bg_quote_pankou_select_night;
                    pankouBackgroundRes = theme.equals("day") ? R.drawable.bg_quote_pankou_unselect_day : R.drawable.bg_quote_pankou_unselect_night;
                }
                // 点击之后去请求逐笔成交数据;
                requestTickData();
            }
            if (pankouTextColor != 0) {
                pankouText.setTextColor(pankouTextColor);
            }
            if (mingxiTextColor != 0) {
                mingxiText.setTextColor(mingxiTextColor);
            }
            if (pankouBackgroundRes != 0) {
                pankouText.setBackgroundResource(pankouBackgroundRes);
            }
            if (mingxiBackgroundRes != 0) {
                mingxiText.setBackgroundResource(mingxiBackgroundRes);
            }
            // postInvalidate is the thread-safe form of invalidate, so it works from any thread.
            PanKouMingxi.this.postInvalidate();

        }
    };

    public PanKouMingxi(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Inflating with this as root attaches the layout's views to this LinearLayout.
        View panKouView = LayoutInflater.from(getContext()).inflate(R.layout.pankouviewlayout, this);
        // UI适配
        UIUtils.getInstance(getContext());
        UIUtils.getInstance().adaptView(panKouView);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        panKouView.setLayoutParams(lp);
        panKouView.setBackgroundColor(ColorUtils.getBackgroundColor());

        /*************************** 盘口明细TAB区 ********************************/
        // 盘口明细TAB内容区
        LinearLayout pankouContentLayout = (LinearLayout) panKouView
                .findViewById(R.id.pankou_content);


        // 盘口TAB文字
        pankouText = (TextView) panKouView.findViewById(R.id.pankou_text);
        pankouText.setOnClickListener(tabClickListener);
        // 明细TAB文字
        mingxiText = (TextView) panKouView.findViewById(R.id.mingxi_text);
        mingxiText.setOnClickListener(tabClickListener);
        String theme = SkinManager.getInstance().getCurrentSkinName();
        // Initial styling marks 盘口 as selected, matching selectedTab's starting value of 1. Text
        // colours are left as the layout defines them.
        int unselectedBackgroundRes = 0;
        int selectedTextBackgroundRes = 0;
        if ("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style"))) {
            selectedTextBackgroundRes = theme.equals("day") ? R.drawable.bg_quote_selected_day_gt : R.drawable.bg_quote_pankou_slected_night_gt;
            unselectedBackgroundRes = theme.equals("day") ? R.drawable.bg_quote_pankou_unselect_day : R.drawable.bg_quote_pankou_unselect_night;
        } else {
            selectedTextBackgroundRes = theme.equals("day") ? R.drawable.bg_quote_pankou_select_day : R.drawable.bg_quote_pankou_select_night;
            unselectedBackgroundRes = theme.equals("day") ? R.drawable.bg_quote_pankou_unselect_day : R.drawable.bg_quote_pankou_unselect_night;
        }
        pankouText.setBackgroundResource(selectedTextBackgroundRes);
        mingxiText.setBackgroundResource(unselectedBackgroundRes);

        // 添加综合盘口View
        pankouView = new ColligatePankouView(getContext());
        pankouContentLayout.addView(pankouView);
    }


    /**
     * 请求tick 数据
     */
    public void requestTickData() {
        // Stocks are compared by reference, so an equal but distinct Stock object also gets a new
        // handler. Replacing tickHandler makes the old handler drop any late replies through its
        // check in handleMessage. For example, after requesting A and then B, A's reply arrives at
        // A's handler, which is no longer current and ignores it.
        if (tickHandler == null || ((RequestTickHandler) tickHandler).requestStock != stock) {
            RequestTickHandler handler = new RequestTickHandler(this);
            handler.requestStock = stock;
            tickHandler = handler;
        }
        // The reply is delivered to whichever handler is current at this point.
        H5DataCenter.getInstance().queryDealDetails(stock, 0, 15, tickHandler, null);
    }

    @Override
    public void refresh() {

    }

    @Override
    public void updateDetail(Stock stock, Realtime realtime) {
        this.stock = stock;
        // The stock is set on pankouView before the realtime data that is shown against it.
        pankouView.setStock(stock);
        pankouView.set53RealTimeData(realtime);
        pankouView.setMingxiAutoData53(realtime);
    }


    @Override
    public void setAutoData(Realtime bdrealTime) {
        pankouView.set53RealTimeData(bdrealTime);
        pankouView.setMingxiAutoData53(bdrealTime);
    }

    /**
     * 设置5，10档数据
     */
    public void setBDSTOCK(Stock bdStk) {
        if (bdStk == null)
            return;
        // Passes false, where the push path below passes true.
        pankouView.updateStockPrice(bdStk, false);
    }

    /**
     * 设置推送的5，10档数据
     *
     * @param bdStk 股票
     */
    public void setReceiveAutoBDSTOCK(Stock bdStk) {
        if (bdStk == null)
            return;
        pankouView.updateStockPrice(bdStk, true);
    }

    /**
     * 是否选中明细
     */
    public boolean isMingxiSelected() {
        return selectedTab == 2;
    }

    /**
     * 刷新盘口/明细TAB
     *
     */
    public void refreshTab() {
        if (2 == selectedTab) {
            pankouView.set(ColligatePankouView.MODE_MINGXI);
            // 重新请求逐笔数据
            requestTickData();
        } else {
            // The literal 1 here selects the 盘口 mode.
            pankouView.set(1);
        }
    }

    /**
     * 取消逐笔数据请求
     */
    public void cancelTickRequests() {
        // Only queued messages are removed; the handler stays current, so a later request for the
        // same stock reuses it.
        if (tickHandler != null) {
            tickHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 请求逐笔成交的6005推送,获得数据的回调
     */
    private static class RequestTickHandler extends Handler {
        /**
         * Held weakly so pending messages do not keep the view alive.
         */
        private WeakReference<PanKouMingxi> ownerRef;
        /**
         * Stored with each request, so a reply is parsed for the stock that was asked for, not
         * whatever stock the view shows now.
         */
        private Stock requestStock;

        public RequestTickHandler(PanKouMingxi ref) {
            ownerRef = new WeakReference<>(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops the reply if the view is gone, the message has no payload, or a newer handler
            // has replaced this one.
            if (ownerRef.get() == null || msg.obj == null || ownerRef.get().tickHandler != this) {
                return;
            }
            if (6005 == msg.what) { // 收到6005响应
                DealDetails53 details = ((DataCenterMessage) msg.obj).getData(new DealDetails53());
                // Parses the reply against the stock the request was made for.
                ownerRef.get().pankouView.updateDetails(requestStock, details);
            }
        }
    }
}
