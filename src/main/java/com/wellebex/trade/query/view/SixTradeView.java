/*
 * List row that shows up to six fields of a TradeQuery in a three-row layout and colours them.
 * setDataSetRow stores the packet and moves its cursor to the row. It then fills the text views
 * from the query's display columns and hides unused layout rows. Last it calls the empty setColor
 * hook, which subclasses override, using getColor to pick a colour from the buy/sell direction or
 * the profit sign.
 */
package com.wellebex.trade.query.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.Tool;
import com.wellebex.trade.R;

/**
 * 查询列表项，最多显示六个字段。
 */
public class SixTradeView  extends DataSetTableView{

	protected TextView[] textViews;

	public static final int VIEW_COUNT = 6;

	public static final int TYPE_BS = 0;
	public static final int TYPE_PROFIT = 1;
	protected static final double EPSILON = 0.000001;

	protected int color;
	
	protected LinearLayout secondLinear, thirdLinear;

	public SixTradeView(Context context) {
		super(context);
		// Allocated before initViews, which writes into it; because initViews runs from the
		// constructor, an override runs before a subclass's own field initializers.
		textViews = new TextView[6];
		color = Color.BLACK;
		initViews(context);
	}
	
	protected void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.trade_sixinfo_list_item, this, true);
		
		secondLinear = (LinearLayout)findViewById(R.id.sixinfo_secondlinear);
		thirdLinear = (LinearLayout)findViewById(R.id.sixinfo_thirdlinear);
		
		textViews[0] = (TextView)findViewById(R.id.tv0);
		textViews[1] = (TextView)findViewById(R.id.tv1);
		textViews[2] = (TextView)findViewById(R.id.tv2);
		textViews[3] = (TextView)findViewById(R.id.tv3);
		textViews[4] = (TextView)findViewById(R.id.tv4);
		textViews[5] = (TextView)findViewById(R.id.tv5);
	}

	@Override
	public void setDataSetRow(TablePacket dataSet, int row) {
		super.setDataSetRow(dataSet, row);

		// The packet must be a TradeQuery, or this cast throws ClassCastException. getDataSet moves
		// its cursor to the bound row, so the fields and colour below are read from that row.
		final TradeQuery tradeQuery = (TradeQuery) getDataSet();

		fillViews(tradeQuery, textViews);
		
		setColor(tradeQuery);
	}

	public void fillViews(TradeQuery tradeQuery, TextView[] textViews) {
		int[] cons = tradeQuery.getDisplayIndexes();
		// Only the first min(6, cons.length) display columns are shown, and the count of non-null
		// values picks the layout: e.g. 2 values hide the second and third rows with GONE, 3 or 4
		// make the third row INVISIBLE so its space is kept, and 5 or more change nothing.
		int visibleColCount = 0;
		for (int i = 0; i < textViews.length; i++) {
			if (i >= cons.length)
				break;
			String fieldValue = tradeQuery.getInfoByColumn(cons[i]);
			textViews[i].setText(Tool.nullToEmpty(fieldValue).trim());

			if (fieldValue != null) {
				fieldValue = fieldValue.trim();
				textViews[i].setText(fieldValue);
				visibleColCount++;
			}
			// The second field gets 16sp text unless its column title ends with 码.
			if (i == 1) {
				String fieldName = tradeQuery.getColumnTitle(cons[i]);
				if (fieldName != null && !fieldName.endsWith("码")) {
					textViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				}
			}

		}
		
		if(visibleColCount <= 2){
			secondLinear.setVisibility(View.GONE);
			thirdLinear.setVisibility(View.GONE);
		}else if(visibleColCount <= 4){
			thirdLinear.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 *
	 * @param tableResponse
	 * @param type
	 *            查询获取color的类型
	 * @return color
	 */
	public int getColor(TradeQuery tableResponse, int type) {
		// For TYPE_PROFIT the value comes from income_balance; if that is empty, hold_profit_float
		// is used only when it is non-empty and the product type is "future", otherwise
		// hold_profit.
		if (type == TYPE_PROFIT) {

			String value = tableResponse.getInfoByParam("income_balance");
			if (value == null || value.length() == 0) {

				if (tableResponse.getInfoByParam("hold_profit_float") == null || "".equals(tableResponse.getInfoByParam("hold_profit_float"))||!HsConfiguration.getInstance().getRequirementConfig().getProductType().equals("future")) {
					value = tableResponse.getInfoByParam("hold_profit");
				} else {
					value = tableResponse.getInfoByParam("hold_profit_float");
				}
			}

			// Example: "12.5" is above EPSILON and gives 0xFFF71717, "-3" gives 0xFF1FB125, and
			// "0.0000005" lies within EPSILON and gives black; an unparsable value is decided by a
			// leading minus sign alone.
			if (value != null && value.length() != 0) {
				double profit;
				try {
					profit = Double.parseDouble(value);
				} catch (NumberFormatException ex) {
					if (value.startsWith("-")) {
						return 0xFF1FB125;
					}
					return 0xFFF71717;
				}

				if (profit > EPSILON) {
					return 0xFFF71717;
				} else if (profit < -EPSILON) {
					return 0xFF1FB125;
				} else {
					return Color.BLACK;
				}
			}
		} else if (type == SixTradeView.TYPE_BS) {
			// 区别是买还是卖
			String bs = tableResponse.getInfoByParam("entrust_bs");
			// For TYPE_BS, entrust_bs is read first and bs_name when it is blank. "1" or text
			// containing 买 gives 0xFFF71717, "2" or text containing 卖 gives 0xFF1FB125, and any
			// other non-empty value falls through to black.
			if (Tool.isTrimEmpty(bs)) {
				bs = tableResponse.getInfoByParam("bs_name");
			}
			if (!Tool.isEmpty(bs)) {
				if("1".equals(bs) || bs.contains("买")){
					return 0xFFF71717;
				}else if("2".equals(bs) || bs.contains("卖")){
					return 0xFF1FB125;
				}
			} else {
				// Reached only when both codes are empty; here an exact match on 买入 or 卖出 is
				// required.
				bs = tableResponse.getInfoByParam("entrust_bs_name");
				if(!Tool.isEmpty(bs)){
					if("买入".equals(bs)){
						return 0xFFF71717;
					}else if("卖出".equals(bs)){
						return 0xFF1FB125;
					}
				}
			}

		}
		return Color.BLACK;
	}
	/**
	 * Does nothing here; setDataSetRow calls it after fillViews, so overrides can recolour the
	 * already filled textViews.
	 */
	protected void setColor(TradeQuery tradeQuery) {
	}
}
