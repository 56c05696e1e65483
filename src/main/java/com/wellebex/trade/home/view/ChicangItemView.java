/*
 * Fills one position row from a shared TradeQuery cursor and shows or hides the row's action bar.
 * bind points the query at its row, reads contract code, side, hedge type and product type,
 * resolves a display name, and writes the six cells. Floating profit comes from the profits map
 * when it has the row's key, otherwise from hold_profit. Which action buttons appear depends on
 * whether the row is a combination or an option, and on how many listeners the caller passes.
 */
package com.wellebex.trade.home.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.trade.R;
import com.wellebex.trade.query.view.DataSetTableView;

import java.util.List;
import java.util.Map;

/**
 * A row of the positions tab: contract, long/short, lots held and free, average price and floating
 * profit; below it (second child) the row's actions, shown while the row is expanded.
 */
public class ChicangItemView extends DataSetTableView {
    /**
     * Index i here, in the visible array of bind and in the buttons list all refer to the same
     * action, so the three must stay in the same order.
     */
    private static final int[] BUTTON_IDS = {R.id.btn_fanshou, R.id.btn_condition, R.id.btn_stop_profit,
            R.id.btn_exercise, R.id.btn_abandon, R.id.btn_arbitrage};
    /**
     * Filled in bind in index order: name, side, real_amount, enable_amount, av_position_price,
     * profit.
     */
    private final TextView[] cells = new TextView[6];
    private final TextView hedgeView;
    private final View actionBar;
    private final TextView operateView;

    public ChicangItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // The layout is attached to this view, so findViewById on this finds its children;
        // vertical orientation puts the row above the action bar.
        LayoutInflater.from(context).inflate(R.layout.chicang_item_view, this);
        int[] ids = {R.id.tv0, R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5};
        for (int i = 0; i < ids.length; i++) {
            cells[i] = (TextView) findViewById(ids[i]);
        }
        hedgeView = (TextView) findViewById(R.id.tv_hedging);
        actionBar = findViewById(R.id.chicang_actions);
        operateView = (TextView) findViewById(R.id.btn_operate);
    }

    /**
     * Shows row of query. profits holds the floating profit by upper-case contract code + side +
     * hedge type; buttons are the actions in the order 反手, 条件单, 止盈止损, 行权, 放弃, 套利说明.
     */
    public void bind(TradeQuery query, int row, boolean expanded, Map<String, Double> profits,
                     View.OnClickListener operateListener, String operateTitle, List<View.OnClickListener> buttons) {
        // The query is a cursor shared by every row, so setIndex must run before any
        // getInfoByParam read; otherwise values come from whichever row was selected last.
        setDataSetRow(query, row);
        query.setIndex(row);
        String code = query.getInfoByParam("contract_code");
        String bs = Tool.nullToEmpty(query.getInfoByParam("entrust_bs"));
        String hedge = query.getInfoByParam("hedge_type");
        String productType = query.getInfoByParam("futu_product_type");
        String name = code;
        // Codes containing "&" keep the raw code as their name; other codes try the display name,
        // then the contract name, and fall back to the code when both are blank.
        if (code != null && !code.contains("&")) {
            name = Tool.getContractDisplayName(code);
            if (Tool.isTrimEmpty(name)) {
                name = Tool.getContractName(code);
            }
            if (Tool.isTrimEmpty(name)) {
                name = code;
            }
        }
        // Long when entrust_bs contains 买 or is exactly "1"; any other value, including null (made
        // empty above), shows 空.
        boolean isLong = bs.contains("买") || "1".equals(bs);
        cells[0].setText(name);
        cells[1].setText(isLong ? "多" : "空");
        cells[2].setText(query.getInfoByParam("real_amount"));
        cells[3].setText(query.getInfoByParam("enable_amount"));
        cells[4].setText(query.getInfoByParam("av_position_price"));
        Double profit = null;
        if (code != null && profits != null) {
            String futureCode = Tool.getFutureCode(code.toUpperCase());
            // Key is the upper-cased future code (or the code when that is null), then the raw
            // entrust_bs, then hedge_type; for example a null future code, code "ag2406", side "1"
            // and hedge "0" give "AG240610", and a null part is appended as "null".
            profit = profits.get((futureCode == null ? code : futureCode).toUpperCase() + query.getInfoByParam("entrust_bs") + hedge);
        }
        // A map entry takes precedence over hold_profit; when there is none, hold_profit is parsed
        // with 0 as the default given to Tool.parseDouble.
        double shown = profit != null ? profit : Tool.parseDouble(query.getInfoByParam("hold_profit"), 0d);
        cells[5].setText(Tool.formatDecimal(shown, 0));
        // Every cell's colours are reset first; the side and profit cells then get their own
        // colours below.
        for (TextView cell : cells) {
            cell.setBackgroundColor(ColorUtils.getItemBackgroundColor());
            cell.setTextColor(ColorUtils.getTextColor());
        }
        cells[1].setTextColor(isLong ? ColorUtils.getBuyColor() : ColorUtils.getSellColor());
        // Profit colour follows the sign of the value shown: above 0 up, below 0 down, exactly 0
        // equal.
        cells[5].setTextColor(shown > 0 ? ColorUtils.getUpColor() : shown < 0 ? ColorUtils.getDownColor() : ColorUtils.getEqualColor());
        hedgeView.setVisibility("1".equals(hedge) ? View.VISIBLE : View.GONE);

        boolean combo = (code != null && code.contains("&")) || "3".equals(productType);
        boolean option = "2".equals(productType);
        // Example: product type "2" leaves only 行权 and 放弃 visible; a code with "&" leaves 反手 and
        // 套利说明; any other row shows 反手, 条件单 and 止盈止损.
        boolean[] visible = {!option, !option && !combo, !option && !combo, option, option, combo};
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            View button = findViewById(BUTTON_IDS[i]);
            // A button shows only when its flag is set and the list has an entry at i; a null or
            // shorter list hides the remaining buttons and clears their listeners.
            button.setVisibility(visible[i] && buttons != null && i < buttons.size() ? View.VISIBLE : View.GONE);
            button.setOnClickListener(buttons != null && i < buttons.size() ? buttons.get(i) : null);
        }
        operateView.setText(operateTitle);
        // The row index rides on the tag so that one shared operateListener can tell which row was
        // tapped.
        operateView.setTag(row);
        operateView.setOnClickListener(operateListener);
        actionBar.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }
}
