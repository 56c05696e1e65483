/*
 * Entrust page of the bottom trade area. It inflates a list layout, turns each row of a TradeQuery
 * into an EntrustModel and shows the rows through a TAdapter with an EntrustQueryViewHolder. Data
 * comes either from setTradeEntrustData with a cached query or from network messages on the
 * handler, where a successful reply for function id 1504 or 1506 is parsed into a new query.
 * Subclasses change the page by overriding getLayoutRes, applyColors and setListDataSet.
 * getLayoutRes is called from the constructor, so an override must not rely on subclass fields.
 */
package com.wellebex.trade.home.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.trade.R;
import com.wellebex.trade.home.adapter.TAdapter;
import com.wellebex.trade.home.model.EntrustModel;
import com.wellebex.trade.home.model.TModel;
import com.wellebex.trade.utils.TradeTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易界面底部委托view
 */
public class FutureTradeEntrustView extends LinearLayout {

    /**
     * Shared with subclasses: query is the last data set, and models holds the rows built from it.
     * viewHolder is created on the first data and reused by each new adapter.
     */
    protected Context context;
    protected ListView listView;
    protected TAdapter adapter;
    protected List<TModel> models;
    protected TViewHolder viewHolder;
    protected TradeQuery query;

    /**
     * initView runs here, so listView exists when construction ends. applyColors reads listView,
     * so it must be called after construction.
     */
    public FutureTradeEntrustView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    protected void applyColors() {
        findViewById(R.id.entrust_title).setBackgroundColor(ColorUtils.getTitleBackgroundColor());
        setBackgroundColor(ColorUtils.getListBackgroundColor());
        listView.setBackgroundColor(ColorUtils.getListBackgroundColor());
        ((TextView) findViewById(R.id.tv0)).setBackgroundColor(ColorUtils.getHeaderBackgroundColor());
        ((TextView) findViewById(R.id.tv1)).setBackgroundColor(ColorUtils.getHeaderBackgroundColor());
        ((TextView) findViewById(R.id.tv2)).setBackgroundColor(ColorUtils.getHeaderBackgroundColor());
        ((TextView) findViewById(R.id.tv3)).setBackgroundColor(ColorUtils.getHeaderBackgroundColor());
        ((TextView) findViewById(R.id.tv4)).setBackgroundColor(ColorUtils.getHeaderBackgroundColor());
        ((TextView) findViewById(R.id.tv5)).setBackgroundColor(ColorUtils.getHeaderBackgroundColor());
        ((TextView) findViewById(R.id.tv6)).setBackgroundColor(ColorUtils.getHeaderBackgroundColor());
        ((TextView) findViewById(R.id.tv7)).setBackgroundColor(ColorUtils.getHeaderBackgroundColor());
        ((TextView) findViewById(R.id.tv0)).setTextColor(ColorUtils.getHeaderTextColor());
        ((TextView) findViewById(R.id.tv1)).setTextColor(ColorUtils.getHeaderTextColor());
        ((TextView) findViewById(R.id.tv2)).setTextColor(ColorUtils.getHeaderTextColor());
        ((TextView) findViewById(R.id.tv3)).setTextColor(ColorUtils.getHeaderTextColor());
        ((TextView) findViewById(R.id.tv4)).setTextColor(ColorUtils.getHeaderTextColor());
        ((TextView) findViewById(R.id.tv5)).setTextColor(ColorUtils.getHeaderTextColor());
        ((TextView) findViewById(R.id.tv6)).setTextColor(ColorUtils.getHeaderTextColor());
        ((TextView) findViewById(R.id.tv7)).setTextColor(ColorUtils.getHeaderTextColor());
        listView.setDivider(new ColorDrawable(ColorUtils.getDividerColor()));
        listView.setDividerHeight(1);
        listView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AbstractBaseActivity baseActivity = null;
                if (context instanceof AbstractBaseActivity) {
                    baseActivity = (AbstractBaseActivity) context;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP: // 滑动结束
                    case MotionEvent.ACTION_CANCEL:
                        if (baseActivity != null) {
                            baseActivity.setInterceptTouch(false);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (baseActivity != null) {
                            baseActivity.setInterceptTouch(true);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    protected int getLayoutRes() {
        return R.layout.future_trade_entrust_view_new;
    }

    /**
     * Inflates the layout as children of this view, then requests focus for the list, including
     * focus in touch mode.
     */
    private void initView() {
        inflate(context, getLayoutRes(), this);
        listView = (ListView) findViewById(R.id.listview);
        listView.setTextFilterEnabled(false);
        listView.requestFocus();
        listView.requestFocusFromTouch();
    }

    /**
     * 对handler返回信息进行处理
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message's obj must be an INetworkEvent, because onNetworkMessage casts it
            // without a check.
            onNetworkMessage(msg);
        }
    };

    protected void onNetworkMessage(Message msg) {
        INetworkEvent event = (INetworkEvent) msg.obj;
        // A nonzero return code shows the error text with a fixed suffix and stops. A null body is
        // ignored, and other function ids are dropped.
        if (event.getReturnCode() != 0) {
            TradeTools.showToastText(event.getErrorInfo() + "TradeEntrast");
            return;
        }
        int funcID = event.getFunctionId();
        byte[] data = event.getMessageBody();
        if (data == null) {
            return;
        }
        // 查询类数据
        if (funcID == 1504 || funcID == 1506) {
            // The reply body replaces the stored query and rebuilds the list.
            query = new TradeQuery(data);
            setListDataSet(query);
        }
    }

    public void setTradeEntrustData(TradeQuery tq) {
        // A null query leaves the current list unchanged.
        if (tq == null) {
            return;
        }
        query = tq;
        setListDataSet(query);
    }

    protected void setListDataSet(TradeQuery tq) {
        // 将数据结构转为实体集合
        models = new ArrayList<TModel>();
        if (tq.getRowCount() > 0) {
            for (int k = 0; k < tq.getRowCount(); k++) {
                // setIndex selects row k before that row's fields are read by parameter name.
                tq.setIndex(k);
                EntrustModel entrustModel = new EntrustModel();
                entrustModel.setContractName(tq.getInfoByParam("contract_code"));
                entrustModel.setStatus(tq.getInfoByParam("entrust_status"));
                entrustModel.setFuturesDirection(tq.getInfoByParam("futures_direction"));
                entrustModel.setEntrustPrice(tq.getInfoByParam("futu_entrust_price"));
                entrustModel.setEntrustAmount(tq.getInfoByParam("entrust_amount"));
                entrustModel.setDealAmount(tq.getInfoByParam("business_amount"));
                entrustModel.setWithdrawAmount(tq.getInfoByParam("cancel_amount"));
                entrustModel.setEntrustTime(tq.getInfoByParam("entrust_time"));
                entrustModel.setEntrustBs(tq.getInfoByParam("entrust_bs"));
                entrustModel.setHedge_type(tq.getInfoByParam("hedge_type"));
                models.add(entrustModel);
            }
            // viewHolder is cast to EntrustQueryViewHolder below, so a subclass that stores
            // another holder type must override this method, as the deal page does.
            if (viewHolder == null) {
                viewHolder = new EntrustQueryViewHolder();
            }

            ((EntrustQueryViewHolder) viewHolder).setQuery(tq);

            adapter = new TAdapter(context, models, viewHolder);
            listView.setAdapter(adapter);
        } else {
            // An empty result removes the adapter, so no old rows stay on screen.
            listView.setAdapter(null);
        }
    }

    public static ArrayList<Integer> getNeededTitleIndex() {
        return null;
    }
}
