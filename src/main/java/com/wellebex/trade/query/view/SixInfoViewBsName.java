package com.wellebex.trade.query.view;

import android.content.Context;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;

public class SixInfoViewBsName extends SixTradeView{

	public SixInfoViewBsName(Context context) {
		super(context);
	}
	
	/**
	 * The row colour comes from the buy/sell direction, replaces what the parent set and is given
	 * to the row's text.
	 */
	@Override
	protected void setColor(TradeQuery tradeQuery) {
		super.setColor(tradeQuery);

		color = getColor(tradeQuery, TYPE_BS);
		for (TextView textView : textViews) {
			textView.setTextColor(color);
		}
	}
}
