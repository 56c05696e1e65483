/*
 * A settings dialog for the candlestick chart: it edits three moving-average periods and up to six
 * parameters of a chart index chosen from a drop-down. Each show() reloads stored values from the
 * runtime configuration and rebuilds the index list, and the selection listener fills the
 * parameter spinners for the chosen index. Spinner edits go into a pending map, which submit
 * writes to the configuration before notifying two handlers. Submit expects setIndexHandler to
 * have been called first, while the value handler is optional.
 */
package com.wellebex.quote.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.RuntimeConfig;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.R;
import com.wellebex.quote.interfaces.NumberSpinnerValueChangeListener;
import com.wellebex.quote.model.KlineIndex;
import com.wellebex.quote.view.NumberSpinner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * K线设置对话框
 */

public class KLineSetDialog extends Dialog {

	/**
	 * These three spinners always map to the fixed keys kline_set_ma1, kline_set_ma2 and
	 * kline_set_ma3, independent of the selected index.
	 */
	private NumberSpinner	firstMaSpinner, secondMaSpinner, thirdMaSpinner;
	/**
	 * Spinner i shows the i-th parameter of the selected index, so at most six parameters can be
	 * edited, and keys past the sixth are ignored.
	 */
	private NumberSpinner	paramSpinners[];
	private Spinner			indexSpinner;
	private LinearLayout	paramLayout1, paramLayout2;
	private Handler			valueHandler;
	private Handler			indexHandler;

	public static final int	MODE_NONE	= 0;
	public static final int	MODE_MA		= MODE_NONE + 1;
	public static final int	MODE_INDEX	= MODE_NONE + 2;
	public static final int	MODE_BOTH	= MODE_NONE + 3;

	/**
	 * Stays null until the first show(), which is why both listeners check it before use.
	 */
	private List<KlineIndex> indexList;

	/**
	 * Every spinner shares one change listener, which tells them apart by view id. The window is
	 * sized only after setContentView, once the window exists with its content.
	 */
	public KLineSetDialog(Context context) {
		super(context, R.style.centerDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = getLayoutInflater().inflate(R.layout.quote_kline_set_view, null);
		setContentView(view);

		firstMaSpinner = findViewById(R.id.kline_set_ma_first);
		firstMaSpinner.setText(R.string.kline_set_ma_1);
		firstMaSpinner.setNumberSpinnerValueChangeListener(spinnerChangeListener);

		secondMaSpinner = findViewById(R.id.kline_set_ma_second);
		secondMaSpinner.setText(R.string.kline_set_ma_2);
		secondMaSpinner.setNumberSpinnerValueChangeListener(spinnerChangeListener);

		thirdMaSpinner = findViewById(R.id.kline_set_ma_third);
		thirdMaSpinner.setText(R.string.kline_set_ma_3);
		thirdMaSpinner.setNumberSpinnerValueChangeListener(spinnerChangeListener);

		indexSpinner = view.findViewById(R.id.kline_set_ix_spinner);
		indexSpinner.setOnItemSelectedListener(indexSelectedListener);

		Button submitBtn = view.findViewById(R.id.submit_setting);
		submitBtn.setOnClickListener(submitClickListener);

		paramSpinners = new NumberSpinner[6];
		paramSpinners[0] = view.findViewById(R.id.kline_set_ix_1);
		paramSpinners[1] = view.findViewById(R.id.kline_set_ix_2);
		paramSpinners[2] = view.findViewById(R.id.kline_set_ix_3);
		paramSpinners[3] = view.findViewById(R.id.kline_set_ix_4);
		paramSpinners[4] = view.findViewById(R.id.kline_set_ix_5);
		paramSpinners[5] = view.findViewById(R.id.kline_set_ix_6);
		paramSpinners[0].setNumberSpinnerValueChangeListener(spinnerChangeListener);
		paramSpinners[1].setNumberSpinnerValueChangeListener(spinnerChangeListener);
		paramSpinners[2].setNumberSpinnerValueChangeListener(spinnerChangeListener);
		paramSpinners[3].setNumberSpinnerValueChangeListener(spinnerChangeListener);
		paramSpinners[4].setNumberSpinnerValueChangeListener(spinnerChangeListener);
		paramSpinners[5].setNumberSpinnerValueChangeListener(spinnerChangeListener);

		paramLayout1 = view.findViewById(R.id.kline_set_ix_param_1);
		paramLayout2 = view.findViewById(R.id.kline_set_ix_param_2);

		adjustWindowLayout();
	}

	@Override
	public void show() {
		// Loading before super.show() makes the spinners display the stored values each time the
		// dialog opens.
		loadSettings();
		super.show();
	}

	/**
	 * Both setTitle overloads do nothing, so a caller's title never appears. The constructor has
	 * already removed the title bar.
	 */
	@Override
	public void setTitle(int titleId) {
	}

	@Override
	public void setTitle(CharSequence title) {
	}

	private void loadSettings() {
		// 均线参数
		RuntimeConfig config = HsConfiguration.getInstance().getRuntimeConfig();

		int value = config.getConfigInt("kline_set_ma1");
		firstMaSpinner.setValue(value);

		value = config.getConfigInt("kline_set_ma2");
		secondMaSpinner.setValue(value);

		value = config.getConfigInt("kline_set_ma3");
		thirdMaSpinner.setValue(value);

		// 指标初始化
		indexList = new ArrayList<KlineIndex>(12);
		indexList.add(KlineIndex.create("MACD", "MACD"));
		indexList.add(KlineIndex.create("RSI", "RSI"));
		indexList.add(KlineIndex.create("WR", "WR"));
		indexList.add(KlineIndex.create("KDJ", "KDJ"));
		indexList.add(KlineIndex.create("PSY", "PSY"));
		indexList.add(KlineIndex.create("BIAS", "BIAS"));
		indexList.add(KlineIndex.create("BOLL", "BOLL"));
		indexList.add(KlineIndex.create("DMA", "DMA"));
		indexList.add(KlineIndex.create("VR", "VR"));
		indexList.add(KlineIndex.create("DMI", "DMI"));

		List<String> nameList = new ArrayList<String>(indexList.size());
		for (KlineIndex index : indexList) {
			nameList.add(index.getName());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
				R.layout.spinner_item_mktbuy, nameList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		indexSpinner.setAdapter(adapter);
		// Restores the position accepted by the last valid selection. The selection listener then
		// fills the parameter spinners for it.
		indexSpinner.setSelection(selectedIndexPosition);
	}

	/**
	 * Does nothing when no value handler is set. Otherwise it posts what 9995 with both ints in
	 * arg1 and arg2.
	 */
	private void sendValueChange(int newValue1, int newValue2) {
		if (valueHandler == null) {
			return;
		}
		Message message = new Message();
		message.what = 9995;
		message.arg1 = newValue1;
		message.arg2 = newValue2;
		valueHandler.sendMessage(message);
	}

	protected void adjustWindowLayout() {
		setCanceledOnTouchOutside(true);

		Display display = getWindow().getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		lp.y = 0;
		// If Tool.dpToPx(10f) returned 30 on a 1080 px wide screen, the dialog would be 1050 px
		// wide and centred.
		lp.width = screenWidth - Tool.dpToPx(10f);
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);

	}

	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.submit_setting) {
				// Every changed spinner that had a key is written. Nothing is written when no
				// spinner has changed or no key list was available.
				for (Map.Entry<String, Integer> entry : changedValues.entrySet()) {
					HsConfiguration.getInstance().getRuntimeConfig().setConfig(entry.getKey(), String.valueOf(entry.getValue()));
				}
				// Clearing makes the next submit write only edits made after this one.
				changedValues.clear();
				
				// 通知指标切换
				Message msg = new Message();
				// what is left at its default of 0. The receiver gets the position in arg1 and the
				// index name in obj.
				msg.arg1 = selectedIndexPosition;
				msg.obj = indexList.get(selectedIndexPosition).getName();
				// indexHandler is used without a null check, so it must be set before the user can
				// press submit.
				indexHandler.sendMessage(msg);
				dismiss();
				
				// 发送所选指标名称
				if (valueHandler != null) {
					Message message = new Message();
					message.obj = selectedIndexName;
					message.what = 9994;
					valueHandler.sendMessage(message);
				}
			}
		}
	};

	/**
	 * The most recently changed spinner's key and value. Every changed pair is also kept in
	 * changedValues, and submit writes all of them.
	 */
	private String								selectedKey	= null;
	private int									selectedValue;
	private final Map<String, Integer>			changedValues	= new LinkedHashMap<String, Integer>();
	private NumberSpinnerValueChangeListener	spinnerChangeListener= new NumberSpinnerValueChangeListener() {
		@Override
		public void onValueChanged(NumberSpinner spinner) {
			// Keys come from whatever index the drop-down shows now, so a parameter spinner's key
			// depends on the current selection.
			List<String> keyList = (indexList != null) ? indexList.get(indexSpinner
					.getSelectedItemPosition()).getParamKeys() : null;
			int id = spinner.getId();
			if (id == R.id.kline_set_ma_first) {
				selectedKey = "kline_set_ma1";
			} else if (id == R.id.kline_set_ma_second) {
				selectedKey = "kline_set_ma2";
			} else if (id == R.id.kline_set_ma_third) {
				selectedKey = "kline_set_ma3";
			} else if (id == R.id.kline_set_ix_1) {
				selectedKey = (keyList != null) ? keyList.get(0) : null;
			} else if (id == R.id.kline_set_ix_2) {
				selectedKey = (keyList != null) ? keyList.get(1) : null;
			} else if (id == R.id.kline_set_ix_3) {
				selectedKey = (keyList != null) ? keyList.get(2) : null;
			} else if (id == R.id.kline_set_ix_4) {
				selectedKey = (keyList != null) ? keyList.get(3) : null;
			} else if (id == R.id.kline_set_ix_5) {
				selectedKey = (keyList != null) ? keyList.get(4) : null;
			} else if (id == R.id.kline_set_ix_6) {
				selectedKey = (keyList != null) ? keyList.get(5) : null;
			}
			// The map keeps a single entry per key. If ma1 changes to 10 and then to 20, only 20
			// is written, in first-change order.
			selectedValue = (int) spinner.getValue();
			if (selectedKey != null) {
				changedValues.put(selectedKey, selectedValue);
			}
		}
	};

	/**
	 * These defaults match the first list entry, MACD, so a submit before any selection reports
	 * MACD at position 0.
	 */
	private int											selectedIndexPosition	= 0;
	private String										selectedIndexName		= "MACD";

	private AdapterView.OnItemSelectedListener	indexSelectedListener	= new AdapterView.OnItemSelectedListener() {
																	@Override
																	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
																		// The drop-down can report a selection before show()
																		// has built the list. Returning here avoids indexing
																		// a null or empty list.
																		if (indexList == null || indexList.size() == 0) {
																			return;
																		}

																		KlineIndex klineIndex = indexList.get(position);
																		// The name updates before the key and name list
																		// check, but the position updates only after it
																		// passes. A selection with missing lists therefore
																		// changes the name sent with 9994 but not the
																		// position sent to indexHandler.
																		selectedIndexName = klineIndex.getName();
																		List<String> keyList = klineIndex.getParamKeys();
																		List<String> nameList = klineIndex.getParamNames();
																		if (keyList == null || nameList == null) {
																			return;
																		}
																		selectedIndexPosition = position;
																		
																		// With 0 keys both rows hide, with 1 to 3 keys only
																		// the first row shows, and with 4 or more both rows
																		// show.
																		if (keyList.size() < 1) { // 不显示参数
																			paramLayout1.setVisibility(View.GONE);
																			paramLayout2.setVisibility(View.GONE);
																		} else if (keyList.size() < 4) { // 在layout1显示参数
																			paramLayout1.setVisibility(View.VISIBLE);
																			paramLayout2.setVisibility(View.GONE);
																		} else { // 在layout1、layout2显示参数
																			paramLayout1.setVisibility(View.VISIBLE);
																			paramLayout2.setVisibility(View.VISIBLE);
																		}

																		RuntimeConfig config = HsConfiguration.getInstance().getRuntimeConfig();
																		// For an index with two keys, spinners 0 and 1 show
																		// their names and stored values, while spinners 2 to
																		// 5 become INVISIBLE. INVISIBLE keeps their space,
																		// so the row layout does not shift.
																		for (int i = 0; i < paramSpinners.length; i++) {
																			if (i < keyList.size()) {
																				paramSpinners[i].setVisibility(View.VISIBLE);
																				paramSpinners[i].setText(nameList.get(i));
																				paramSpinners[i].setValue(config.getConfigInt(keyList.get(i)));
																			} else {
																				paramSpinners[i].setVisibility(View.INVISIBLE);
																			}
																		}
																	}

																	@Override
																	public void onNothingSelected(AdapterView<?> parent) {
																	}
																};

	/**
	 * Optional: with no value handler, submit skips the 9994 message and sendValueChange does
	 * nothing.
	 */
	public void setValueHandler(Handler handler) {
		this.valueHandler = handler;
	}
	
	/**
	 * Required before submit, since the index-switch message is always sent to this handler.
	 */
	public void setIndexHandler(Handler handler) {
		this.indexHandler = handler;
	}
}
