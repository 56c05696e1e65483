/*
 * Fills one quote list row from a QuoteListModel. The stock's type code gives the price precision,
 * and a reference price decides both the change and the color. The model's riskFlag chooses an
 * absolute or percent change, and its amountFlag chooses what the last column shows.
 */
package com.wellebex.quote.holder;

import android.view.View;
import android.widget.TextView;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.Stock;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.R;
import com.wellebex.quote.model.QuoteListModel;
import com.wellebex.widget.adapter.RLayout;
import com.wellebex.widget.view.RViewHolder;

/**
 * A row of QuoteListView: name and code, latest price, change (or change %) and the chosen volume column.
 */
@RLayout(layoutName = "quote_list_item")
public class QuoteListViewHolder extends RViewHolder<QuoteListModel> {
    private final TextView nameText;
    private final TextView codeText;
    private final TextView priceText;
    private final TextView riskText;
    private final TextView amountText;

    public QuoteListViewHolder(View itemView) {
        super(itemView);
        nameText = itemView.findViewById(R.id.quote_item_name);
        codeText = itemView.findViewById(R.id.quote_item_code);
        priceText = itemView.findViewById(R.id.quote_item_price);
        riskText = itemView.findViewById(R.id.quote_item_risk);
        amountText = itemView.findViewById(R.id.quote_item_amount);
    }

    @Override
    public void bindAppItem() {
        Stock stock = data.stock;
        String typeCode = stock.getmCodeInfoNew().getStockTypeCode();
        // One digit count serves both the price and the absolute change.
        int digits = H5DataCenter.getInstance().getPricePrecision(typeCode);
        String name = stock.getStockName();
        // Falls back to the code when the name is empty.
        nameText.setText(Tool.isEmpty(name) ? stock.getCode() : name);
        nameText.setTextColor(ColorUtils.getStockNameColor());
        codeText.setText(stock.getCode());
        // the change is measured from the previous settlement, or the previous close when so set
        double reference = "昨收".equals(HsConfiguration.getInstance().getRuntimeConfig().getConfig("funck_price_compare"))
                && stock.getPrevClosePrice() != 0 ? stock.getPrevClosePrice() : stock.getPrevSettlementPrice();
        // A zero reference falls back to the previous close; when that is also 0, the reference
        // stays 0.
        if (reference == 0) {
            reference = stock.getPrevClosePrice();
        }
        boolean noPrice = stock.getNewPrice() == 0;
        int color = noPrice ? ColorUtils.getEqualColor() : ColorUtils.getUpDownColor(stock.getNewPrice(), reference);
        priceText.setText(noPrice ? "--" : Tool.formatDecimal(stock.getNewPrice(), digits));
        priceText.setTextColor(color);
        // A zero latest price or zero reference shows "--", which also keeps the percent case from
        // dividing by zero.
        if (noPrice || reference == 0) {
            riskText.setText("--");
        } else if (data.riskFlag == 1) {
            // For example, latest 3100 and reference 3000 give 100 / 3000 * 100 = 3.33, shown as
            // "3.33%".
            riskText.setText(Tool.formatDecimal((stock.getNewPrice() - reference) / reference * 100, 2) + "%");
        } else {
            // Otherwise the change is in price units, e.g. 100 with the contract's digits.
            riskText.setText(Tool.formatDecimal(stock.getNewPrice() - reference, digits));
        }
        riskText.setTextColor(color);
        amountText.setText(amountValue(stock));
    }

    private String amountValue(Stock stock) {
        // 1 formats getAmount, 2 formats getRiZeng, 3 gives the percent change of getChiCang
        // against getZuoChiCangLiang, and any other flag formats getChiCang itself.
        switch (data.amountFlag) {
            case 1:
                return Tool.formatVolume(stock.getAmount());
            case 2:
                return Tool.formatVolume(stock.getRiZeng());
            case 3:
                int previous = stock.getZuoChiCangLiang();
                // For example, 1200 against a previous 1000 gives 20.00, with no percent sign
                // appended; a previous 0 shows "--".
                return previous == 0 ? "--"
                        : Tool.formatDecimal((stock.getChiCang() - previous) * 100.0 / previous, 2);
            default:
                // The value is truncated to a whole number before formatting.
                return Tool.formatVolume(String.valueOf((long) stock.getChiCang()));
        }
    }
}
