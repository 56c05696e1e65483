/*
 * Popup that lists the fields of one row of a TradeQuery, with a close button and an optional
 * search button. showDetail moves the query to a row and hands it to a detail adapter. bindIntent
 * shows the search button and makes it forward the bound intent to the function named in its
 * extras.
 */
package com.wellebex.trade.query.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.business.adapter.NineCaseAdapter;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.trade.R;
import com.wellebex.trade.utils.ItemUtils;

public class TradeListItemDetailWindow extends PopupWindow {

    public static final float HEIGHT = 440;

    public static final float WIDTH = 300;

    private TextView titleText;

    private ListView detailList;

    private Button closeButton;

    private Button searchButton;

    private TradeQuery tradeQuery;

    private Intent intent;
    
    private Context context;

    public TradeListItemDetailWindow(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        // HEIGHT and WIDTH go through Tool.dpToPx before they are applied.
        setHeight(Tool.dpToPx(HEIGHT));

        setWidth(Tool.dpToPx(WIDTH));

        View contentView = View.inflate(context, R.layout.trade_list_item_detail_window, null);

        setContentView(contentView);

        titleText = (TextView) contentView.findViewById(R.id.title_tv);

        titleText.setText("详情");

        detailList = (ListView) contentView.findViewById(R.id.detail_list);

        closeButton = (Button) contentView.findViewById(R.id.close_btn);

        searchButton = (Button) contentView.findViewById(R.id.search_btn);

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setTouchable(true);
    }

    /**
     * The intent must not be null, since its extras are read right away. The label comes from
     * search_fuction_name when that is non-empty, else the layout's text stays; the button becomes
     * visible on every call.
     */
    public void bindIntent(Intent intent) {
        this.intent = intent;
        if (!TextUtils.isEmpty(this.intent.getStringExtra("search_fuction_name"))) {
            searchButton.setText(this.intent.getStringExtra("search_fuction_name"));
        }
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra is read from the field at click time, so a later bindIntent changes
                // what a click does; with no search_id the click does nothing and the window stays
                // open.
                String functionId = TradeListItemDetailWindow.this.intent.getStringExtra("search_id");
                if (!TextUtils.isEmpty(functionId)) {
                    ForwardUtils.forward(context, functionId, TradeListItemDetailWindow.this.intent);
                    dismiss();
                }
            }
        });
    }

    public void showDetail(TradeQuery tradeQuery, int row) {
        // A null query or a row outside 0..rowCount-1 returns early and leaves the previous list
        // shown; e.g. rowCount 3 accepts rows 0 to 2 only.
        if (tradeQuery == null || tradeQuery.getRowCount() <= row || row < 0) {
            return;
        }
        // The cursor is set before the adapter is built, so the adapter is created while the query
        // points at this row.
        tradeQuery.setIndex(row);
        this.tradeQuery = tradeQuery;
        NineCaseAdapter adapter = ItemUtils.createDetailAdapter(context, tradeQuery);
        detailList.setAdapter(adapter);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setTitleRes(int titleRes) {
        titleText.setText(titleRes);
    }
}
