/*
 * Shows a full-width bottom dialog of K-line period buttons and switches a bound StockKlineView to
 * the period the user taps. The constructor wires every period button to one shared listener and
 * records them in a fixed slot order in lstBtnDate. updateStock then loads the configured period
 * names and relabels those slots in order, so a button's text, not its id, decides what a tap
 * does. A tap saves the chosen label under default_kline_date, writes a readable name into the
 * caller's value TextView and closes the dialog. bindKlineView must be called first, or taps have
 * no chart effect.
 */
package com.wellebex.quote.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.Stock;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.R;
import com.wellebex.quote.base.StockDetailQuoteBaseView;
import com.wellebex.quote.kline.StockKlineView;
import com.wellebex.winner.skin_module.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class MyBottomDialog  {

	private Context mContext;
	private Dialog dialog;
	private RelativeLayout allLayout;
	private Stock mStock;
	// 成员属性
	private TextView button1Minute;
	private TextView button3Minute;
	private TextView button5Minute;
	private TextView button10Minute;
	private TextView button15Minute;
	private TextView button30Minute;
	private TextView button1Hour;
	private TextView button2Hour;
	private TextView button3Hour;
	private TextView button4Hour;
	private TextView button1Day; // 日
	private TextView button1Week;
	private TextView button1Month;
	private TextView button1Season;
	private TextView button1Year;
	private TextView addButton;

	private StockKlineView klineView;

	private ImageButton anchor;//下拉按钮
	private TextView value;//周期按钮
	/**
	 * Holds a button label such as "1m" or "1日", the same text the buttons show, so it can be
	 * compared directly with button text.
	 */
	private String currentPeriod = "1日";//当前周期

	private View contentView;

	/**
	 * Slot order of the period buttons, 16 entries with addButton last; updatePeriodButtons gives
	 * slot i the i-th configured period, whatever the button's id suggests.
	 */
	private List<TextView> lstBtnDate = new ArrayList<TextView>();
	/**
	 * Configured names such as "1分钟" or "1日", ending with "+" after loadPeriods; entry i labels
	 * slot i of lstBtnDate.
	 */
	private List<String> hasPeriod = new ArrayList<String>();

	public MyBottomDialog(Context context, TextView value, ImageButton anchor) {
		this.value = value;
		this.anchor = anchor;
		this.mContext = context;

		dialog = new Dialog(context, R.style.MyCustomDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		contentView = layoutInflater.inflate(R.layout.kline_time_layout, null);
		// Replaces the "1日" default with the last saved choice, which periodClickListener writes
		// under the same key.
		currentPeriod = HsConfiguration.getInstance().getRuntimeConfig().getConfig("default_kline_date");
		dialog.setContentView(contentView);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Full width plus bottom gravity makes the dialog sit as a sheet along the bottom edge of
		// the screen.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);


		button1Minute = (TextView) dialog.findViewById(R.id.ktime_1m);
		button1Minute.setOnClickListener(periodClickListener);

		button3Minute = (TextView) dialog.findViewById(R.id.ktime_3m);
		button3Minute.setOnClickListener(periodClickListener);

		button5Minute = (TextView) dialog.findViewById(R.id.ktime_5m);
		button5Minute.setOnClickListener(periodClickListener);

		button10Minute = (TextView) dialog.findViewById(R.id.ktime_10m);
		button10Minute.setOnClickListener(periodClickListener);

		button15Minute = (TextView) dialog.findViewById(R.id.ktime_15m);
		button15Minute.setOnClickListener(periodClickListener);

		button30Minute = (TextView) dialog.findViewById(R.id.ktime_30m);
		button30Minute.setOnClickListener(periodClickListener);

		button1Hour = (TextView) dialog.findViewById(R.id.ktime_1h);
		button1Hour.setOnClickListener(periodClickListener);

		button2Hour = (TextView) dialog.findViewById(R.id.ktime_2h);
		button2Hour.setOnClickListener(periodClickListener);

		button3Hour = (TextView) dialog.findViewById(R.id.ktime_3h);
		button3Hour.setOnClickListener(periodClickListener);

		button4Hour = (TextView) dialog.findViewById(R.id.ktime_4h);
		button4Hour.setOnClickListener(periodClickListener);

		button1Week = (TextView) dialog.findViewById(R.id.ktime_1week);
		button1Week.setOnClickListener(periodClickListener);

		button1Month = (TextView) dialog.findViewById(R.id.ktime_1month);
		button1Month.setOnClickListener(periodClickListener);

		button1Season = (TextView) dialog.findViewById(R.id.ktime_1jidu);
		button1Season.setOnClickListener(periodClickListener);

		button1Year = (TextView) dialog.findViewById(R.id.ktime_1year);
		button1Year.setOnClickListener(periodClickListener);

		button1Day = (TextView) dialog.findViewById(R.id.ktime_1day);
		button1Day.setOnClickListener(periodClickListener);

		allLayout = (RelativeLayout) dialog.findViewById(R.id.ktime_all);

		// An empty listener still makes the view clickable, so it takes taps that land on it and
		// does nothing with them, unlike allLayout below, whose taps dismiss the dialog.
		dialog.findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 阻止关闭
			}
		});

		allLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		addButton = (TextView) dialog.findViewById(R.id.ktime_add);
		addButton.setOnClickListener(periodClickListener);

		lstBtnDate.add(button1Minute);
		lstBtnDate.add(button3Minute);
		lstBtnDate.add(button5Minute);
		lstBtnDate.add(button10Minute);
		lstBtnDate.add(button15Minute);
		lstBtnDate.add(button30Minute);
		lstBtnDate.add(button1Hour);
		lstBtnDate.add(button2Hour);
		lstBtnDate.add(button3Hour);
		lstBtnDate.add(button4Hour);
		lstBtnDate.add(button1Day);
		lstBtnDate.add(button1Week);
		lstBtnDate.add(button1Month);
		lstBtnDate.add(button1Season);
		lstBtnDate.add(button1Year);
		lstBtnDate.add(addButton);
	}

	/**
	 * Works on the button's current text, which updatePeriodButtons may have changed; for example
	 * button3Minute relabelled "1日" selects the daily chart.
	 */
	protected View.OnClickListener periodClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TextView btn = (TextView) v;

			// The label is cleared before the chart check, so with no chart bound a tap leaves it
			// empty and saves nothing.
			value.setText("");

			if (klineView == null) {
				return;
			}

			// Saving happens before the switch, so text that matches no case below is still stored
			// as the default period, while the dialog stays open.
			if (!((TextView) btn).getText().toString().equals("+")) {
				HsConfiguration.getInstance().getRuntimeConfig().setConfig("default_kline_date", ((TextView) btn).getText().toString());
				currentPeriod = ((TextView) btn).getText().toString();
			}

			// Each period case writes the readable name, moves the chart to the matching period
			// resource and cancels the dialog, which also fires any listener set through
			// setOnDismissListener.
			switch (btn.getText().toString()) {
				case "1m":
					value.setText("1分钟");
					klineView.changePeriod(R.string.Period1Minute);
					dialog.cancel();
					break;

				case "3m":
					value.setText("3分钟");
					klineView.changePeriod(R.string.Period3Minute);
					dialog.cancel();
					break;

				case "5m":
					value.setText("5分钟");
					klineView.changePeriod(R.string.Period5Minute);
					dialog.cancel();
					break;

				case "10m":
					value.setText("10分钟");
					klineView.changePeriod(R.string.Period10Minute);
					dialog.cancel();
					break;

				case "15m":
					value.setText("15分钟");
					klineView.changePeriod(R.string.Period15Minute);
					dialog.cancel();
					break;

				case "30m":
					value.setText("30分钟");
					klineView.changePeriod(R.string.Period30Minute);
					dialog.cancel();
					break;

				case "1h":
					value.setText("1小时");
					klineView.changePeriod(R.string.Period60Minute);
					dialog.cancel();
					break;
				case "2h":
					value.setText("2小时");
					klineView.changePeriod(R.string.Period120Minute);
					dialog.cancel();
					break;
				case "3h":
					value.setText("3小时");
					klineView.changePeriod(R.string.Period180Minute);
					dialog.cancel();
					break;
				case "4h":
					value.setText("4小时");
					klineView.changePeriod(R.string.Period240Minute);
					dialog.cancel();
					break;
				case "1日":
					value.setText("日线");
					klineView.changePeriod(R.string.PeriodDay);
					dialog.cancel();
					break;
				case "1周":
					value.setText("周线");
					klineView.changePeriod(R.string.PeriodWeek);
					dialog.cancel();
					break;
				case "1月":
					value.setText("月线");
					klineView.changePeriod(R.string.PeriodMonth);
					dialog.cancel();
					break;
				case "1季":
					value.setText("季线");
					klineView.changePeriod(R.string.PeriodJidu);
					dialog.cancel();
					break;
				case "1年":
					value.setText("年线");
					klineView.changePeriod(R.string.PeriodYear);
					dialog.cancel();
					break;
				case "+":
					// "+" was kept out of the saved setting above, so the stored period is always
					// a period label and never the add button.
					ForwardUtils.forward(mContext, "1-20-6");
					dialog.cancel();
					break;
				default:
					break;
			}

		}
	};

	public boolean isShowing() {
		return dialog.isShowing();
	}

	/**
	 * Call whenever the stock changes: it stores the stock that normalizePeriod reads, reloads the
	 * configured periods and rebuilds labels, visibility and highlight.
	 */
	public void updateStock(Stock stock) {
		this.mStock = stock;
		loadPeriods();
		updatePeriodButtons();
	}

	/**
	 * Only a StockKlineView is kept; any other subtype leaves the previous binding, possibly null,
	 * in place.
	 */
	public void bindKlineView(StockDetailQuoteBaseView mStockKlineView) {
		if (mStockKlineView instanceof StockKlineView) {
			klineView = (StockKlineView) mStockKlineView;
		}

	}

	/**
	 * Slots 0 to 9 (the minute and hour buttons) plus season and year get the skin tag and are
	 * enabled before applySkin; the day, week, month and "+" buttons are not touched here.
	 */
	public void updatePeriodButtons() {
		for (int i = 0; i < 10; i++) {
			setupButton(lstBtnDate.get(i), "skin:tc_151824_FFFFFF:textColor|skin:bg_FFFFFF_1F212D:background", true);
		}
		setupButton(button1Season, "skin:tc_151824_FFFFFF:textColor|skin:bg_FFFFFF_1F212D:background", true);
		setupButton(button1Year, "skin:tc_151824_FFFFFF:textColor|skin:bg_FFFFFF_1F212D:background", true);

		SkinManager.getInstance().applySkin(contentView);
		// For example config names ["1分钟","1日"] become ["1分钟","1日","+"], so button1Minute shows
		// "1m", button3Minute "1日", button5Minute "+", and slots 3 to 15 turn invisible. A name
		// outside the cases keeps the slot's old text, and hasPeriod must not exceed the 16 slots
		// or get(i) throws.
		for (int i = 0; i < hasPeriod.size(); i++) {
			switch (hasPeriod.get(i)) {
				case "1分钟":
					lstBtnDate.get(i).setText("1m");
					break;
				case "3分钟":
					lstBtnDate.get(i).setText("3m");
					break;
				case "5分钟":
					lstBtnDate.get(i).setText("5m");
					break;
				case "10分钟":
					lstBtnDate.get(i).setText("10m");
					break;
				case "15分钟":
					lstBtnDate.get(i).setText("15m");
					break;
				case "30分钟":
					lstBtnDate.get(i).setText("30m");
					break;
				case "1小时":
					lstBtnDate.get(i).setText("1h");
					break;
				case "2小时":
					lstBtnDate.get(i).setText("2h");
					break;
				case "3小时":
					lstBtnDate.get(i).setText("3h");
					break;
				case "4小时":
					lstBtnDate.get(i).setText("4h");
					break;
				case "1日":
					lstBtnDate.get(i).setText("1日");
					break;
				case "1周":
					lstBtnDate.get(i).setText("1周");
					break;
				case "1月":
					lstBtnDate.get(i).setText("1月");
					break;
				case "1季":
					lstBtnDate.get(i).setText("1季");
					break;
				case "1年":
					lstBtnDate.get(i).setText("1年");
					break;
				case "+":
					lstBtnDate.get(i).setText("+");
					break;
				default:
					break;
			}
			if (currentPeriod.equals(lstBtnDate.get(i).getText().toString())) {
				lstBtnDate.get(i).setTextColor(0xFFCA7B04);
			}
			lstBtnDate.get(i).setVisibility(View.VISIBLE);
		}

		// INVISIBLE rather than GONE keeps the unused slots' space, so visible buttons stay in
		// their layout positions.
		for (int i = hasPeriod.size(); i < lstBtnDate.size(); i++) {
			lstBtnDate.get(i).setVisibility(View.INVISIBLE);
		}

	}

	private void setupButton(View btnDate, String skinSpec, boolean clickenable) {
		btnDate.setTag(skinSpec);
		btnDate.setClickable(clickenable);
		btnDate.setEnabled(clickenable);
	}

	/**
	 * Appending "+" puts the add button in the slot right after the last configured period.
	 */
	private void loadPeriods() {
		hasPeriod = new ArrayList<String>();
		hasPeriod = HsConfiguration.getInstance().getRuntimeConfig().getKlineDateList();
		hasPeriod.add("+");
	}

	private void resetHighlight() {
	}

	/**
	 * Maps a readable name such as "日线" or "1分钟" to the button label "1日" or "1m", falling back to
	 * "1日" for unknown names, then colors every button with that text blue when app_theme_style is
	 * "1" and red otherwise.
	 */
	private void highlightPeriod(String period) {
		resetHighlight();
		String result = "1日";

		String selectPeriod = period;
		switch (selectPeriod) {
			case "1分钟":
				result = "1m";
				break;
			case "3分钟":
				result = "3m";
				break;
			case "5分钟":
				result = "5m";
				break;
			case "10分钟":
				result = "10m";
				break;
			case "15分钟":
				result = "15m";
				break;
			case "30分钟":
				result = "30m";
				break;
			case "1小时":
				result = "1h";
				break;
			case "2小时":
				result = "2h";
				break;
			case "3小时":
				result = "3h";
				break;
			case "4小时":
				result = "4h";
				break;
			case "日线":
				result = "1日";
				break;
			case "周线":
				result = "1周";
				break;
			case "月线":
				result = "1月";
				break;
			case "季线":
				result = "1季";
				break;
			case "年线":
				result = "1年";
				break;
			default:
				break;
		}

		for (int i = 0; i < lstBtnDate.size(); i++) {
			if (lstBtnDate.get(i).getText().toString().equals(result)) {
				if ("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style"))) {
					lstBtnDate.get(i).setTextColor(0xFF3491F6);
				} else {
					lstBtnDate.get(i).setTextColor(0xFFEB3349);
				}
			}
		}
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * Replaces the names as given, without appending "+"; buttons change only on the next
	 * updatePeriodButtons call.
	 */
	public void setPeriodNames(List<String> hasPeriod) {
		this.hasPeriod = hasPeriod;
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		dialog.setOnDismissListener(listener);
	}

	/**
	 * Turns a button label like "1周" into the readable name "周线" and returns other text unchanged;
	 * mStock must already be set by updateStock.
	 */
	private String normalizePeriod(String period) {
		String result = period;

		if (Tool.isMinutePeriodUnsupported(mStock.getmCodeInfoNew().getStockTypeCode())) {
			if (("1日").equals(period)) {
				result = "日线";
			} else if (("1周").equals(period)) {
				result = "周线";
			} else if (("1年").equals(period)) {
				result = "年线";
			} else if (("1月").equals(period)) {
				result = "月线";
			} else if (("1季").equals(period)) {
				result = "季线";
			}

			// When Tool.isMinutePeriodUnsupported is true for the stock type, any single-character
			// name 日, 周, 月, 季 or 年 from index 1 onward overrides the mapping, the last such entry
			// winning; entry 0 is not checked.
			for (int i = 1; i < hasPeriod.size(); i++) {
				if (hasPeriod.get(i).equals("日") || hasPeriod.get(i).equals("周") || hasPeriod.get(i).equals("月") || hasPeriod.get(i).equals("季") || hasPeriod.get(i).equals("年")) {
					result = hasPeriod.get(i);
				}
			}

		} else {
			if (("1日").equals(period)) {
				result = "日线";
			} else if (("1周").equals(period)) {
				result = "周线";
			} else if (("1年").equals(period)) {
				result = "年线";
			} else if (("1月").equals(period)) {
				result = "月线";
			} else if (("1季").equals(period)) {
				result = "季线";
			}
		}
		return result;
	}

}
