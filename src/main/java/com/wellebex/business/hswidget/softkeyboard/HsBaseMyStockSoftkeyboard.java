/*
 * Provides a bottom-anchored input popup in one of two modes: a grid of the user's watch-list
 * stocks, or a numeric pad for a price or quantity. Both modes write into a TextView that the
 * caller must supply first with setInputText. In stock mode, loadStocks requests quotes,
 * dataHandler merges the replies into stockList, and refreshGrid rebuilds the grid, padded to rows
 * of three. Tapping a stock name hands the name and the Stock to the input view and closes the
 * popup. In price mode, keyClickListener edits the input text and steps it by a configured step.
 */
package com.wellebex.business.hswidget.softkeyboard;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.business.R;
import com.wellebex.business.adapter.NineCaseAdapter;
import com.wellebex.business.hswidget.NineCaseGridView;
import com.wellebex.common.model.DataCenterMessage;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.MyStockTool;
import com.wellebex.common.utils.Tool;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的自选键盘
 */
public class HsBaseMyStockSoftkeyboard extends PopupWindow implements OnClickListener{

	private final static int animStyleInputMethod  = android.R.style.Animation_InputMethod;
	public final static int animStyleDialog  = android.R.style.Animation_Dialog;
	private View contentView;
	private LinearLayout stockKeyboardLayout;
	private ImageView hideButton;
	/**
	 * Number of grid cells; refreshGrid rounds it up to a multiple of three and adds matching
	 * placeholder stocks.
	 */
	private int stockCount;
	private NineCaseGridView gridView;
	private ViewGroup itemLayout;
	private Activity activity;
	private int animationStyle = Build.VERSION.RELEASE.startsWith("1.") ? animStyleDialog:animStyleInputMethod;
	/**
	 * Increment for the plus and minus keys, set by setTopTextAndStep; with 0, those keys do
	 * nothing once text is present.
	 */
	private float step = 0;
	public static final int MODE_MY_STOCK         = 0;			/*我的自选*/
	public static final int MODE_PRICE_NUM       = 1;			/*输入价格和手数*/
	private TextView num0Text;
	private TextView num1Text;
	private TextView num2Text;
	private TextView num3Text;
	private TextView num4Text;
	private TextView num5Text;
	private TextView num6Text;
	private TextView num7Text;
	private TextView num8Text;
	private TextView num9Text;
	private TextView pointText;
	private TextView reduceText;
	private TextView plusText;
	private TextView negativePositiveText;
	private ImageButton deleteButton;
	private TextView inputText;
	private TextView noContentText;
	private TextView topText;
	private int mode;
	private ArrayList<Stock> stockList;
	private ArrayList<ViewGroup> itemViews;
	private final static byte[] marker = { 1 };
	
	/**
	 * 数据接收
	 */
	private Handler dataHandler = new Handler() {
	    // msg.obj is cast to DataCenterMessage. Only what=3001 is handled: each realtime record is
	    // compared with every watch-list stock. A match needs the same code and a record type code
	    // containing the stock's type code, and other-foreign-market types are excluded. A
	    // matching stock takes the record's name, prices, open interest, daily change and volume.
	    public void handleMessage(final Message msg) {
	        super.handleMessage(msg);
	        ArrayList<Stock> stockSubs = new ArrayList<Stock>();
	        List<Realtime> realtimeList = (List<Realtime>) ((DataCenterMessage)msg.obj).getData((Object) stockSubs);
	        
	        if(msg.what == 3001){//实时行情
	        	if(realtimeList.size() > 0){

	        		for(int i = 0; i <realtimeList.size();i++){

	        			for(int j = 0;j < stockList.size();j++){


	        				Realtime realtime = realtimeList.get(i);
	        				Stock stock = realtime.getStock();
	        				Stock mStock = stockList.get(j);
	        				HsLog.error("实时包回来了！！！");

	        				// Stocks without new-style code info cannot be matched and are
	        				// skipped.
	        				if(mStock.getmCodeInfoNew() == null)
	        				{
	        					continue;
	        				}
	        				
	        				if (mStock.getmCodeInfoNew().getCode().equals(stock.getCode()) 
	        						&& stock.getStockTypeCode().contains(mStock.getmCodeInfoNew().getStockTypeCode())
	        						&& !Tool.isOtherForeignMarket(mStock.getmCodeInfoNew().getStockTypeCode()))
	        				{


	        					mStock.setStockName(stock.getStockName());
	        					mStock.getmCodeInfoNew().setStockName(stock.getStockName());
	        					mStock.setNewPrice((float) realtime.getNewPrice());
	        					mStock.setPrevClosePrice((float) realtime.getPrevClosePrice());

	        					mStock.setPrevSettlementPrice((float) realtime.getPrevSettlementPrice());

	        					mStock.setAnyPersent(null);


	        					// Open interest is copied only when its string form passes
	        					// Tool.isNumber.
	        					if(Tool.isNumber((realtime.getChiCang()+"")))
	        					{
	        						mStock.setChiCang(realtime.getChiCang());
	        					}


	        					mStock.setRiZeng((realtime.getRiZeng()+""));
	        					mStock.setAmount(realtime.getTotalVolume()+"");
	        					mStock.setZuoChiCangLiang((int)realtime.getZuoChiCangLiang());
	        					
	        					if(Tool.isFuturesType(mStock.getmCodeInfoNew().getStockTypeCode()))
	        					{
	        						mStock.setChiCang((float) realtime.getChiCang());
	        					}

	        				}
	        			}
	        			//实时刷新
	        			refreshGrid();
	        		}
	        	}
	        }}
	    };
		
		/**
		 * In stock mode, loadStocks must run before initViews, because initViews reads
		 * stockList.size().
		 */
		public HsBaseMyStockSoftkeyboard(Activity activity, int mode){
			this.activity = activity;
			this.mode = mode;
			if (mode == MODE_MY_STOCK) {
				loadStocks();
			}
			initViews();
			setAnimationStyle(animationStyle);
		}
		
		/**
		 * Passing the current mode returns at once; a different mode closes the popup and rebuilds
		 * the content view for that mode.
		 */
		public void setMode(int mode) {
			if (this.mode == mode) {
				return;
			}else {
				this.mode = mode;
				dismiss();
				if (mode == MODE_MY_STOCK) {
					loadStocks();
				}
				initViews();
				setAnimationStyle(animationStyle);
			}
		}
		
		/**
		 * 加载自选股信息
		 */
		@SuppressWarnings("unchecked")
		private void loadStocks() {

			// A fresh list on each load; the quote request below is made for this list, and
			// dataHandler updates its entries in place.
			stockList = new ArrayList<Stock>();
			
			List<StockInfoNew> list = MyStockTool.getMyStocks();
			
			List<CodeInfo> codes = new ArrayList<CodeInfo>();
			
			for (int i = 0; i < list.size(); i++) {
				Stock stock = new Stock(list.get(i));
				stock.setCodeInfo(new CodeInfo(list.get(i).getCode(),list.get(i).getCodeType()));
				stockList.add(stock);
				codes.add(stock.getCodeInfo());
			}
			//发送实时消息
			H5DataCenter.getInstance().queryStockQuotes(stockList, dataHandler, "");/*实时*/
		}
			
		/**
		 * 初始化控件
		 */
		private void initViews() {
			// Stock mode builds the hide button, a no-content label and one grid container as wide
			// as the screen minus 20 dp; price mode looks up every key and routes all of them to
			// keyClickListener.
			if (mode == MODE_MY_STOCK) {
				contentView = LayoutInflater.from(activity).inflate(R.layout.mystock_keyboard, null);
				setWindowLayoutMode(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				setContentView(contentView);
				stockKeyboardLayout = (LinearLayout) contentView.findViewById(R.id.stock_keyboard_layout);
				noContentText = (TextView) contentView.findViewById(R.id.no_content);
				hideButton = (ImageView) contentView.findViewById(R.id.gone_keyboard);
				hideButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				// The grid stays empty until the first quote reply triggers refreshGrid.
				stockCount = stockList.size();
				itemLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_stock_keyboard, null);
				itemLayout.setFocusableInTouchMode(false);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Integer.parseInt(Tool.getScaledScreenSize(activity, 1.00, 1.00).get(0).toString()) - Tool.dpToPx(20), LayoutParams.WRAP_CONTENT);
				itemLayout.setLayoutParams(params);
				gridView = (NineCaseGridView) itemLayout.findViewById(R.id.mysotock_keyboard_item);
				stockKeyboardLayout.addView(itemLayout);
				// An empty watch list shows the no-content text in place of the grid.
				if (MyStockTool.getMyStocks().size() == 0) {
					noContentText.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.GONE);
				}else {
					noContentText.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);
				}
			}else if (mode == MODE_PRICE_NUM) {
				contentView = LayoutInflater.from(activity).inflate(R.layout.num_price_keyboard, null);
				setWindowLayoutMode(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				setContentView(contentView);
				num0Text = (TextView) contentView.findViewById(R.id.num0);
				num1Text = (TextView) contentView.findViewById(R.id.num1);
				num2Text = (TextView) contentView.findViewById(R.id.num2);
				num3Text = (TextView) contentView.findViewById(R.id.num3);
				num4Text = (TextView) contentView.findViewById(R.id.num4);
				num5Text = (TextView) contentView.findViewById(R.id.num5);
				num6Text = (TextView) contentView.findViewById(R.id.num6);
				num7Text = (TextView) contentView.findViewById(R.id.num7);
				num8Text = (TextView) contentView.findViewById(R.id.num8);
				num9Text = (TextView) contentView.findViewById(R.id.num9);
				pointText = (TextView) contentView.findViewById(R.id.point);
				plusText = (TextView) contentView.findViewById(R.id.plus);
				reduceText = (TextView) contentView.findViewById(R.id.reduce);
				topText = (TextView) contentView.findViewById(R.id.keyboard_topText);
				negativePositiveText = (TextView) contentView.findViewById(R.id.negative_positive);
				deleteButton = (ImageButton) contentView.findViewById(R.id.delete);
				num0Text.setOnClickListener(keyClickListener);
				num1Text.setOnClickListener(keyClickListener);
				num2Text.setOnClickListener(keyClickListener);
				num3Text.setOnClickListener(keyClickListener);
				num4Text.setOnClickListener(keyClickListener);
				num5Text.setOnClickListener(keyClickListener);
				num6Text.setOnClickListener(keyClickListener);
				num7Text.setOnClickListener(keyClickListener);
				num8Text.setOnClickListener(keyClickListener);
				num9Text.setOnClickListener(keyClickListener);
				pointText.setOnClickListener(keyClickListener);
				negativePositiveText.setOnClickListener(keyClickListener);
				plusText.setOnClickListener(keyClickListener);
				reduceText.setOnClickListener(keyClickListener);
				deleteButton.setOnClickListener(keyClickListener);
				hideButton = (ImageView) contentView.findViewById(R.id.gone_keyboard);
				hideButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
			}
		}
		
		/**
		 * 设置高键盘的标题和步长
		 * @param topText
		 * @param step
		 */
		public void setTopTextAndStep(String topText, float step) {
			// topText exists only after initViews has run in price mode, so this call belongs to
			// MODE_PRICE_NUM.
			this.topText.setText(topText);
			this.step = step;
		}
		
		/**
		 * Digits after the point used by the plus and minus keys; 0, 1 and 3 are used as given,
		 * and any other value gives 2.
		 */
		private int decimalPlaces = 0;
		
		/**
		 * 设置交易键盘价格或手数数的小数位
		 * @param decimalPlaces       ，小数位,最多3位
		 */
		public void setDecimalPlaces(int decimalPlaces) {
			this.decimalPlaces = decimalPlaces;
		}
		
		/**
		 * 键盘输入监听
		 */
		private OnClickListener keyClickListener = new OnClickListener() {
			// Edits inputText as a string, key by key. From empty text, pressing 0 and then 5
			// gives "5", because a lone "0" is replaced by the next digit. Pressing point first
			// gives "0.", and a second point is ignored.
			@Override
			public void onClick(View v) {

				try {

					int id = v.getId();
					if (id == R.id.num1 || id == R.id.num2 || id == R.id.num3 || id == R.id.num4 || id == R.id.num5
							|| id == R.id.num6 || id == R.id.num7 || id == R.id.num8 || id == R.id.num9) {
						String text = ((TextView) v).getText().toString();
						String oldText = inputText.getText().toString();
						if (Tool.isEmpty(oldText) || "0".equals(oldText)) {
							inputText.setText(text);
						}else {
							String newText = oldText + text;
							inputText.setText(newText);
						}
					} else if (id == R.id.num0) {
						String value = inputText.getText().toString();
						if (Tool.isEmpty(value)) {
							inputText.setText("0");
						}else if ("0".equals(value)) {
							// A lone zero stays a single zero, so leading zeros never build up.
							inputText.setText("0");
						}else {
							value += "0";
							inputText.setText(value);
						}
					} else if (id == R.id.point) {
						String value = inputText.getText().toString();
						if (Tool.isEmpty(value)) {
							inputText.setText("0.");
						}else {
							if (value.contains(".")) {
								return;
							}else {
								value += ".";
								inputText.setText(value);
							}
						}
					} else if (id == R.id.negative_positive) {
						String value = inputText.getText().toString();
						if (Tool.isEmpty(value)) {
							return;
						}else {
							float number = 0;
							if(value.lastIndexOf(".") == value.length()){
								number = Float.parseFloat(value.replace(".", ""));
							}else {
								number = Float.parseFloat(value);
							}
							
							// Zero has no sign to toggle; a positive value gets a leading minus,
							// and a negative value loses every minus sign.
							if (number == 0) {
								return;
							}else if (number > 0) {
								value = "-" + value;
								inputText.setText(value);
							}else {
								value = value.replace("-", "");
								inputText.setText(value);
							}
						}
					} else if (id == R.id.plus) {
						// The formatter is rebuilt on each press, so a change made by
						// setDecimalPlaces applies from the next press.
						DecimalFormat df = null;
						if (decimalPlaces == 3) {
							df = new DecimalFormat("#0.000");
						}else if (decimalPlaces == 0) {
							df = new DecimalFormat("#0");
						}else if (decimalPlaces == 1) {
							df = new DecimalFormat("#0.0");
						}else {
							df = new DecimalFormat("#0.00");
						}
						String value = inputText.getText().toString();
						// Empty input starts at one step, e.g. step 0.2 with two decimals gives
						// "0.20"; zero input jumps there too.
						if (Tool.isEmpty(value)) {
							value = df.format(step);
							inputText.setText(value);
						}else {
							if (step == 0) {
								return;
							}else {
								float number = 0;
								if(value.lastIndexOf(".") == value.length()){
									number = Float.parseFloat(value.replace(".", ""));
								}else {
									number = Float.parseFloat(value);
								}
								if(number == 0) {
									value = df.format(step);
									inputText.setText(value);
									return;
								}
								if (number > 0) {
									// Counts steps, adds one and multiplies back. Example: value
									// 1.0 with step 0.2: 1.0/0.2 = 5, which becomes 6, and 6 × 0.2
									// gives "1.20". For −1.0, −5 becomes −4, giving "-0.80".
									int plusPremultiplier = Integer.parseInt(Tool.formatDecimal(0, (number / step) + ""));
									++plusPremultiplier;
									float result = step * plusPremultiplier;
									value = df.format(result);
									inputText.setText(value);
								}else {
									int plusPremultiplier = Integer.parseInt(Tool.formatDecimal(0, (number / step) + ""));
									++plusPremultiplier;
									float result = step * plusPremultiplier;
									value = df.format(result);
									inputText.setText(value);
								}
							}
						}
					} else if (id == R.id.reduce) {
						DecimalFormat df = null;
						if (decimalPlaces == 3) {
							df = new DecimalFormat("#0.000");
						}else if (decimalPlaces == 0) {
							df = new DecimalFormat("#0");
						}else if (decimalPlaces == 1) {
							df = new DecimalFormat("#0.0");
						}else {
							df = new DecimalFormat("#0.00");
						}
						String value = inputText.getText().toString();
						if (Tool.isEmpty(value)) {
							// Empty input starts at minus one step, e.g. "-0.20" for step 0.2;
							// zero input jumps there too.
							value = "-" + df.format(step);
							inputText.setText(value);
						}else {
							if (step == 0) {
								return;
							}else {
							float number = 0;
							if(value.lastIndexOf(".") == value.length()){
								 number = Float.parseFloat(value.replace(".", ""));
							}else {
								 number = Float.parseFloat(value);
							}
							if(number == 0) {
								value = "-" + df.format(step);
								inputText.setText(value);
								return;
							}
							if (number > 0) {
								// Same step count minus one, e.g. 1.0 with step 0.2: 5 becomes 4,
								// giving "0.80".
								int reducePremultiplier = Integer.parseInt(Tool.formatDecimal(0, (number / step) + ""));
								--reducePremultiplier;
								float result = step * reducePremultiplier;
								value = df.format(result);
								inputText.setText(value);
							}else {
								int reducePremultiplier = Integer.parseInt(Tool.formatDecimal(0, (number / step) + ""));
								--reducePremultiplier;
								float result = step * reducePremultiplier;
								value = df.format(result);
								inputText.setText(value);
							}
							}
						}
					} else if (id == R.id.delete) {
						String value = inputText.getText().toString();
						if (Tool.isEmpty(value)) {
							return;
						}else {
							// Removes the last character, whether it is a digit, the point or the
							// minus sign.
							value = value.substring(0, value.length() -1);
							inputText.setText(value);
						}
					}
				} catch(NumberFormatException e) {
					Tool.showToast("格式错误！");
				}
			}
		};
		
		/**
		 * 重新渲染键盘界面
		 */
		private void refreshGrid() {
			// Posted to the UI thread because it replaces the grid adapter; it does nothing until
			// initViews has built the grid container.
			this.activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					if(itemLayout == null)
					{
						return;
					}
					
					final ArrayList<LinearLayout> itemViews = new ArrayList<LinearLayout>();
					Stock stock = new Stock();
					stock.setStockName("test");
					// Pads to full rows of three with placeholder stocks named "test", e.g. 4
					// stocks become 6 cells. stockCount and stockList grow together, so later
					// refreshes find a multiple of three and add nothing.
					if(stockCount % 3 == 1){
						stockCount += 2;
						stockList.add(stock);
						stockList.add(stock);
					}else if (stockCount % 3 == 2) {
						stockCount += 1;
						stockList.add(stock);
					}
					for (int i = 0; i < stockCount; i++) {
						itemViews.add(createStockItem(i));
					}
					NineCaseAdapter subAdapter = new NineCaseAdapter(activity, itemViews);
					gridView.setAdapter(subAdapter);
				}
			});

		}
		
		
		
		/**
		 * 创建自选股栏位
		 */
		private LinearLayout createStockItem(int position) {
			// Placeholders named "test" get an empty label, which their click handler ignores.
			// Options show their code, and other stocks prefer the name from their code info,
			// falling back to the stock's own name.
			LinearLayout itemLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.layout_stock_keyboard_item, null);

			final TextView stockNameText = (TextView) itemLayout.findViewById(R.id.stock_name);
			
			// Stocks with a null name get neither a label nor a click handler.
			if (stockList.get(position).getStockName() != null) {

				if ("test".equals(stockList.get(position).getStockName()))
				{
					stockNameText.setText("");
				}else
				{
					String name = "";
					
					if(Tool.isOption(stockList.get(position).getStockTypeCode()))
					{
						name = stockList.get(position).getCode();
					}else
					{
						if(stockList.get(position).getmCodeInfoNew() != null)
						{
							name = stockList.get(position).getmCodeInfoNew().getStockName();
							
							if(name == null)
								name = stockList.get(position).getStockName();
						}else
						{
							name = stockList.get(position).getStockName();
						}
					}
					
					stockNameText.setText(name);
				}

				// The position tag lets the click handler find the Stock to hand over.
				stockNameText.setTag(Integer.valueOf(position));
				stockNameText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						TextView text = (TextView) v;
						String newText = text.getText().toString();
						if ("".equals(newText)) {
							return;
						}else {
							// The chosen Stock is set as the input view's tag next to its
							// displayed name, so setInputText must have been called first.
							inputText.setTag(stockList.get((int)stockNameText.getTag()));
							inputText.setText(text.getText().toString());
							dismiss();
						}
					}
				});
			}
			return itemLayout;
		}
		

		/**
		 * Anchored at the bottom centre; calling it while the popup is already showing does
		 * nothing.
		 */
		public void show() {
			if (!isShowing()) {
				showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		}
		
		/**
		 * 设置当前被输入的表
		 *
		 * @param inputText
		 */
		public void setInputText(TextView inputText) {
			this.inputText = inputText;
		}
		
		public void onClick(View view) {
		}
		
		
		
}
