/*
 * Deal page of the bottom trade area. It reuses the entrust page's list, handler and adapter
 * setup, but inflates its own layout with five header columns. It builds DealModel rows that are
 * bound by DealQueryViewHolder. setTradeDealData stores the query and rebuilds the list.
 */
package com.wellebex.trade.home.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.trade.R;
import com.wellebex.trade.home.adapter.TAdapter;
import com.wellebex.trade.home.model.DealModel;

import java.util.ArrayList;

/**
 * 交易界面底部成交view
 */
public class FutureTradeDealView extends FutureTradeEntrustView {

    /**
     * The parent constructor inflates through getLayoutRes, so the deal layout below is used
     * during super(context).
     */
    public FutureTradeDealView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.future_trade_deal_view_new;
    }

    /**
     * Colors the deal title and the five header cells, tv0 to tv4. The touch listener matches the
     * parent's: it sets the activity's intercept flag to true on move and false on up or cancel.
     * It returns false, so the list still handles the touch.
     */
    @Override
    protected void applyColors() {
        setBackgroundColor(ColorUtils.getListBackgroundColor());
        findViewById(R.id.listview).setBackgroundColor(ColorUtils.getListBackgroundColor());
        findViewById(R.id.deal_title).setBackgroundColor(ColorUtils.getTitleBackgroundColor());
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
        listView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // context is the parent's protected field, and only an AbstractBaseActivity gets
                // the flag.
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

    /**
     * Unlike the parent, a null query removes the adapter instead of leaving the old rows.
     */
    public void setTradeDealData(TradeQuery tq) {
        if (tq == null) {
            listView.setAdapter(null);
            return;
        }
        query = tq;
        setListDataSet(query);
    }

    @Override
    protected void setListDataSet(TradeQuery tq) {
        // Reuses and clears the existing model list, where the parent allocates a new one each
        // time.
        if (models == null) {
            models = new ArrayList<>();
        } else {
            models.clear();
        }
        if (tq.getRowCount() > 0) {
            // setIndex selects row k before that row's fields are read by parameter name.
            for (int k = 0; k < tq.getRowCount(); k++) {
                tq.setIndex(k);
                DealModel dealModel = new DealModel();
                dealModel.setContractName(tq.getInfoByParam("contract_code"));
                dealModel.setFuturesDirection(tq.getInfoByParam("futures_direction"));
                dealModel.setDealPrice(tq.getInfoByParam("futu_business_price"));
                dealModel.setDealAmount(tq.getInfoByParam("business_amount"));
                dealModel.setEntrustTime(tq.getInfoByParam("business_time"));
                dealModel.setEntrustBs(tq.getInfoByParam("entrust_bs"));
                dealModel.setHedgeType(tq.getInfoByParam("hedge_type"));
                models.add(dealModel);
            }
            if (viewHolder == null) {
                viewHolder = new DealQueryViewHolder();
            }
            adapter = new TAdapter(context, models, viewHolder);
            listView.setAdapter(adapter);
        } else {
            // With no rows, an adapter is still built over the empty list, but the list view is
            // given no adapter.
            if (viewHolder == null) {
                viewHolder = new DealQueryViewHolder();
            }
            adapter = new TAdapter(context, models, viewHolder);
            listView.setAdapter(null);
        }
    }
}
