/*
 * Binds one order row of the entrust list. bindViews looks up the row's text views once, and
 * bindData then repaints the row with the current theme colors and fills it from an EntrustModel.
 * A contract code is shown by its display or plain name when one is found. The price is rounded to
 * a digit count taken from the contract's minimum price step, and a compact time string is split
 * into colon-separated pairs. bindViews must run before bindData, or the view fields are still
 * null.
 */
package com.wellebex.trade.home.view;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.business.hswidget.AutofitTextView;
import com.wellebex.common.model.CodeMessage;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.trade.R;
import com.wellebex.trade.home.model.EntrustModel;
import com.wellebex.trade.home.model.TModel;

/**
 * 委托查询
 */
public class EntrustQueryViewHolder extends TViewHolder {

    /**
     * Filled by bindViews: tv1 to tv8 hold, in order, the name, status, direction, price, entrust
     * amount, deal amount, withdraw amount and time.
     */
    TextView contractNameView;
    TextView statusView;
    TextView directionView;
    TextView priceView;
    TextView entrustAmountView;
    TextView dealAmountView;
    TextView withdrawAmountView;
    TextView entrustTimeView;
    TextView hedgeView;
    RelativeLayout nameLayout;
    /**
     * The root row view is kept so that bindData can repaint the whole row on every bind.
     */
    View itemView;
    private EntrustModel model;
    private TradeQuery query;

    @Override
    public void bindViews(View view) {
        nameLayout = (RelativeLayout) view.findViewById(R.id.name_layout);
        contractNameView = (TextView) view.findViewById(R.id.tv1);
        statusView = (TextView) view.findViewById(R.id.tv2);
        directionView = (TextView) view.findViewById(R.id.tv3);
        priceView = (TextView) view.findViewById(R.id.tv4);
        entrustAmountView = (TextView) view.findViewById(R.id.tv5);
        dealAmountView = (TextView) view.findViewById(R.id.tv6);
        withdrawAmountView = (TextView) view.findViewById(R.id.tv7);
        entrustTimeView = (TextView) view.findViewById(R.id.tv8);
        hedgeView = (TextView) view.findViewById(R.id.tv_hedging);
        itemView = view;
    }

    /**
     * Only the exact texts 买入 and 卖出 change the color. Any other value keeps the plain text color
     * that applyColors set earlier in the same bind, so a reused row does not keep the previous
     * row's buy or sell color.
     */
    private void setBsColor(String value, TextView bsView) {
        if (!Tool.isTrimEmpty(value)) {
            if (value.equals("买入")) {
                bsView.setTextColor(ColorUtils.getBuyColor());
            }
            if (value.equals("卖出")) {
                bsView.setTextColor(ColorUtils.getSellColor());
            }
        }
    }

    /**
     * The row container, selector and root get the divider color, and each cell and the name
     * layout get the item background. The hedge tag uses a drawable resource rather than a color.
     */
    private void applyColors(View view) {
        view.findViewById(R.id.listview_item).setBackgroundColor(ColorUtils.getDividerColor());
        view.findViewById(R.id.selector).setBackgroundColor(ColorUtils.getDividerColor());
        view.setBackgroundColor(ColorUtils.getDividerColor());
        contractNameView.setBackgroundColor(ColorUtils.getItemBackgroundColor());
        statusView.setBackgroundColor(ColorUtils.getItemBackgroundColor());
        directionView.setBackgroundColor(ColorUtils.getItemBackgroundColor());
        priceView.setBackgroundColor(ColorUtils.getItemBackgroundColor());
        entrustAmountView.setBackgroundColor(ColorUtils.getItemBackgroundColor());
        dealAmountView.setBackgroundColor(ColorUtils.getItemBackgroundColor());
        withdrawAmountView.setBackgroundColor(ColorUtils.getItemBackgroundColor());
        entrustTimeView.setBackgroundColor(ColorUtils.getItemBackgroundColor());
        nameLayout.setBackgroundColor(ColorUtils.getItemBackgroundColor());

        contractNameView.setTextColor(ColorUtils.getTextColor());
        statusView.setTextColor(ColorUtils.getTextColor());
        directionView.setTextColor(ColorUtils.getTextColor());
        priceView.setTextColor(ColorUtils.getTextColor());
        entrustAmountView.setTextColor(ColorUtils.getTextColor());
        dealAmountView.setTextColor(ColorUtils.getTextColor());
        withdrawAmountView.setTextColor(ColorUtils.getTextColor());
        entrustTimeView.setTextColor(ColorUtils.getTextColor());

        hedgeView.setTextColor(ColorUtils.getTextColor());
        hedgeView.setBackgroundResource(ColorUtils.getHedgeBackgroundRes());
    }

    @Override
    public void bindData(TModel model) {
        // Colors are reapplied on each bind so that a theme change also reaches rows that are
        // reused.
        applyColors(itemView);
        this.model = (EntrustModel) model;
        String name = this.model.getContractName();
        // 含 "&" 的合约名直接显示，否则按代码查找名称
        if (name == null || !name.contains("&")) {
            // The display name is preferred, and the plain contract name is the fallback. If both
            // are blank, the raw code stays. A null name also goes through these lookups.
            String displayName = Tool.getContractDisplayName(name);
            if(Tool.isTrimEmpty(displayName)){
                displayName = Tool.getContractName(name);
            }
            if(!Tool.isTrimEmpty(displayName)){
                name = displayName;
            }
        }

        // Only a hedge type of exactly "1" shows the tag. Null or any other value hides it with
        // GONE, so it takes no space.
        if("1".equals(this.model.getHedge_type())){
            hedgeView.setVisibility(View.VISIBLE);
        }else{
            hedgeView.setVisibility(View.GONE);
        }

        // Long names shrink to fit, but not below 12 dp converted to pixels.
        if (contractNameView instanceof AutofitTextView) {
            ((AutofitTextView) contractNameView).setMinTextSize(Tool.dpToPx(12.0F));
        }
        contractNameView.setText(name);
        statusView.setText(this.model.getStatus());
        directionView.setText(getBsLabel(this.model, this.model.getFuturesDirection()));
        // The price is formatted by the raw contract code, not by the display name chosen above.
        priceView.setText(formatPrice(this.model.getContractName(), this.model.getEntrustPrice()));
        entrustAmountView.setText(this.model.getEntrustAmount());
        dealAmountView.setText(this.model.getDealAmount());
        withdrawAmountView.setText(this.model.getWithdrawAmount());
        entrustTimeView.setText(formatTime(this.model.getEntrustTime()));
        // The buy or sell color is applied last, so it overrides the plain color that applyColors
        // set.
        setBsColor(this.model.getEntrustBs(), directionView);
    }

    /**
     * Joins one buy/sell character with one open/close character. For example, 买入 with 平今仓 gives
     * 买平, and 卖出 with 开仓 gives 卖开. An unknown direction gives just 买 or 卖, and an unknown side
     * gives an empty string even when the direction is known.
     */
    private String getBsLabel(EntrustModel model, String direction) {
        String text = "";
        if ("买入".equals(model.getEntrustBs())) {
            text = "买";
            if ("开仓".equals(direction)) {
                text += "开";
            } else if ("平仓".equals(direction) || "平今仓".equals(direction)) {
                text += "平";
            }

        } else if ("卖出".equals(model.getEntrustBs())) {
            text = "卖";
            if ("开仓".equals(direction)) {
                text += "开";
            } else if ("平仓".equals(direction) || "平今仓".equals(direction)) {
                text += "平";
            }
        }
        return text;
    }

    public void setQuery(TradeQuery query) {
        this.query = query;
    }

    /**
     * The digit count comes from the minimum price step: below 0.01 gives 3, below 0.1 gives 2,
     * below 1 gives 1, and anything else gives 0. For example, a step of 0.2 gives 1 digit. A
     * price of "0" or an unknown code returns the input unchanged, and a price that cannot be
     * parsed is logged and returned as it was.
     */
    private String formatPrice(String code, String price) {
        CodeMessage amountBillList = Tool.getCodeMessage(code);
        if (amountBillList != null && !"0".equals(price)) {
            int digit = 0;
            if (amountBillList.getMinPriceStep() < 0.01) {
                digit = 3;
            } else if (amountBillList.getMinPriceStep() < 0.1) {
                digit = 2;
            } else if (amountBillList.getMinPriceStep() < 1) {
                digit = 1;
            }
            try {
                price = Tool.formatDecimal(Double.parseDouble(price), digit);
            } catch (Exception e) {
                HsLog.error(e);
            }
        }

        return price;
    }


    public int openSide = 0x00;
    public int closeSide = 0x01;

    /**
     * 按买卖方向返回文字颜色，非 openSide 时为黑色
     */
    public int getBsColor(TradeQuery query, int side) {
        // Only openSide reads the query's current row. It takes entrust_bs, falls back to bs_name
        // when that is blank, and accepts a code of 1 or 2 or text containing 买 or 卖. If that
        // value is empty, entrust_bs_name must be exactly 买入 or 卖出.
        if (side == openSide) {
            String bsColumn = query.getInfoByParam("entrust_bs");
            if (Tool.isTrimEmpty(bsColumn)) {
                bsColumn = query.getInfoByParam("bs_name");
            }
            if (!Tool.isEmpty(bsColumn)) {
                if ("1".equals(bsColumn) || (bsColumn.contains("买"))) {
                    return 0xFFF71717;
                } else if ("2".equals(bsColumn) || (bsColumn.contains("卖"))) {
                    return 0xFF1FB125;
                }
            } else {
                bsColumn = query.getInfoByParam("entrust_bs_name");
                if (!Tool.isEmpty(bsColumn)) {
                    if ("买入".equals(bsColumn)) {
                        return 0xFFF71717;
                    } else if ("卖出".equals(bsColumn)) {
                        return 0xFF1FB125;
                    }
                }
            }
        }
        return Color.BLACK;
    }

    protected double tolerance = 0.000001;

    /**
     * A string that already contains a colon passes through. A five-character time gets a leading
     * zero, a colon is inserted after each pair, and the trailing colon is dropped. For example,
     * "93005" becomes "093005", then "09:30:05". Null or anything shorter than five characters
     * gives 00:00:00.
     */
    private static String formatTime(String strTime) {
        if (strTime != null && strTime.length() >= 5) {
            if (strTime.contains(":")) {
                return strTime;
            }
            if (strTime.length() == 5) {
                strTime = "0" + strTime;
            }
            strTime = strTime.replaceAll("(.{2})", "$1:");
            return strTime.subSequence(0, strTime.length() - 1).toString();
        } else {
            return "00:00:00";
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.entrust_query_item;
    }
}
