package com.wellebex.trade.query.view;

import android.content.Context;

import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;

public class SixInfoViewBsName extends SixTradeView{

	public SixInfoViewBsName(Context context) {
		super(context);
	}
	
	/**
	 * The row colour comes from the buy/sell direction and replaces what the parent set.
	 */
	@Override
	protected void setColor(TradeQuery tradeQuery) {
		super.setColor(tradeQuery);

		color = getColor(tradeQuery, TYPE_BS);
	}
}
