/*
 * Renders one DealModel as a row of the deal list. bindViews stores the cell views and must run
 * before bindData, which casts the model, resets the colours, resolves a contract display name and
 * builds a short side label from buy/sell and open/close text. The label is coloured, and price,
 * lots, time and the hedge marker are filled straight from the model.
 */
package com.wellebex.trade.home.view;

import android.view.View;
import android.widget.TextView;

import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.trade.R;
import com.wellebex.trade.home.model.DealModel;
import com.wellebex.trade.home.model.TModel;

/**
 * 成交查询: contract, side with open/close, deal price, lots and time.
 */
public class DealQueryViewHolder extends TViewHolder {
    private View itemView;
    private TextView contractNameView;
    private TextView directionView;
    private TextView priceView;
    private TextView amountView;
    private TextView timeView;
    private TextView hedgeView;

    @Override
    public int getLayoutId() {
        return R.layout.deal_query_item;
    }

    @Override
    public void bindViews(View view) {
        itemView = view;
        contractNameView = (TextView) view.findViewById(R.id.tv1);
        directionView = (TextView) view.findViewById(R.id.tv2);
        priceView = (TextView) view.findViewById(R.id.tv3);
        amountView = (TextView) view.findViewById(R.id.tv4);
        timeView = (TextView) view.findViewById(R.id.tv5);
        hedgeView = (TextView) view.findViewById(R.id.tv_hedging);
    }

    @Override
    public void bindData(TModel model) {
        DealModel deal = (DealModel) model;
        // The row takes the divider colour and each cell paints over it with the item colour, so
        // any space between cells shows the divider colour.
        itemView.setBackgroundColor(ColorUtils.getDividerColor());
        TextView[] cells = {contractNameView, directionView, priceView, amountView, timeView};
        for (TextView cell : cells) {
            cell.setBackgroundColor(ColorUtils.getItemBackgroundColor());
            cell.setTextColor(ColorUtils.getTextColor());
        }
        String name = deal.getContractName();
        // Names containing "&" are kept as given; all others, null included, go through both
        // lookups, and the original stays when both come back blank.
        if (name == null || !name.contains("&")) {
            String display = Tool.getContractDisplayName(name);
            if (Tool.isTrimEmpty(display)) {
                display = Tool.getContractName(name);
            }
            if (!Tool.isTrimEmpty(display)) {
                name = display;
            }
        }
        contractNameView.setText(name);
        String bs = deal.getEntrustBs() == null ? "" : deal.getEntrustBs();
        String direction = deal.getFuturesDirection() == null ? "" : deal.getFuturesDirection();
        // Example: side "买入" with direction "开仓" gives "买开"; a side with neither 买 nor 卖 gives an
        // empty label and the open/close part is skipped.
        String label = bs.contains("买") ? "买" : bs.contains("卖") ? "卖" : "";
        if (!label.isEmpty()) {
            label += direction.contains("开") ? "开" : direction.contains("平") ? "平" : "";
        }
        directionView.setText(label);
        // For other sides the text colour stays as the reset loop left it.
        if (bs.contains("买")) {
            directionView.setTextColor(ColorUtils.getBuyColor());
        } else if (bs.contains("卖")) {
            directionView.setTextColor(ColorUtils.getSellColor());
        }
        priceView.setText(deal.getDealPrice());
        amountView.setText(deal.getDealAmount());
        timeView.setText(deal.getEntrustTime());
        // The hedge marker is shown only for hedge type "1".
        hedgeView.setVisibility("1".equals(deal.getHedgeType()) ? View.VISIBLE : View.GONE);
    }
}
