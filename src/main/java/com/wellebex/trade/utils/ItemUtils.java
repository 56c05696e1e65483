/*
 * Builds the detail list for the query's current row: for each display column it makes a
 * horizontal row with the column title on the left and the value right-aligned on the right. It
 * reads whatever row the cursor is on, so the caller must select the row first.
 */
package com.wellebex.trade.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.business.adapter.NineCaseAdapter;
import com.wellebex.common.utils.Tool;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易查询列表的明细：当前行每个显示列一行“标题 值”。
 */
public class ItemUtils {

    public static NineCaseAdapter createDetailAdapter(Context context, TradeQuery tradeQuery) {
        List<View> rows = new ArrayList<>();
        // Rows follow the order of getDisplayIndexes; an empty array gives an empty adapter.
        for (int column : tradeQuery.getDisplayIndexes()) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            // Horizontal padding is 15dp and vertical padding 8dp.
            row.setPadding(Tool.dpToPx(15.0F), Tool.dpToPx(8.0F), Tool.dpToPx(15.0F), Tool.dpToPx(8.0F));
            TextView title = new TextView(context);
            title.setText(tradeQuery.getColumnTitle(column));
            TextView value = new TextView(context);
            value.setText(tradeQuery.getInfoByColumn(column));
            value.setGravity(Gravity.END);
            // Width 0 with weight 1 on both views splits the row into equal halves.
            row.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            row.addView(value, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            rows.add(row);
        }
        return new NineCaseAdapter(context, rows);
    }
}
