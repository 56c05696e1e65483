/*
 * Runs a bottom popup for placing a conditional futures order from a line drawn on the intraday
 * chart. It has buy, sell, close and reverse buttons and a lot-size field fed by a custom soft
 * keyboard. Each click sets entrustBs, futuresDirection and bullOrBear, relabels the chart's trade
 * label and redraws the line. Showing the panel, pressing buy or sell, and tapping the lot field
 * send an openable-amount query whose reply queryHandler pushes into the keyboard's order tips.
 * Confirm dismisses the panel and passes a parameter map built from the line price and these
 * fields to DrawLineTradeUtils.saveCondition. Callers should set the stock, the position
 * quantities, the position status (through setInputPrice) and the detail activity before the
 * clicks that read them.
 */
package com.wellebex.quote.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.wellebex.armo.sdk.common.busi.trade.futures.FutsEntrustPriceQuery;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.hswidget.softkeyboard.DrawLineLinstener;
import com.wellebex.business.hswidget.softkeyboard.FastKeyBoardListener;
import com.wellebex.business.hswidget.softkeyboard.MySoftKeyBoard;
import com.wellebex.business.inter.StockDetialDrawLineTradeListener;
import com.wellebex.business.utils.DrawLineTradeUtils;
import com.wellebex.business.utils.MobclickAgentUtils;
import com.wellebex.business.utils.textwatcher.TextViewWatcher;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.TradeInfoConfig;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.model.CodeMessage;
import com.wellebex.common.model.Session;
import com.wellebex.common.model.Stock;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.AlertTools;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.ToastTools;
import com.wellebex.common.utils.Tool;
import com.wellebex.common.utils.UserLogUtils;
import com.wellebex.quote.R;
import com.wellebex.quote.activity.MyStockDetail53Activity;
import com.wellebex.quote.trend.FenshiView;
import com.wellebex.winner.skin_module.SkinManager;

import java.util.HashMap;
import java.util.Map;

public class HuaXianBottomLayout extends PopupWindow implements
		View.OnClickListener {

	/**
	 * Openable lot count from the last successful price query, truncated to an int; 0 when the
	 * reply's amount is empty, and also used as the quantity shown in reverse-order tips.
	 */
	private int openPrice = 0;
	public static final int dialogAnimStyle = android.R.style.Animation_Dialog;
	private static final int inputMethodAnimStyle = android.R.style.Animation_InputMethod;
	/**
	 * Uses the dialog animation when the Android release string starts with "1.", otherwise the
	 * input-method animation.
	 */
	private int animStyle = Build.VERSION.RELEASE.startsWith("1.") ? dialogAnimStyle
			: inputMethodAnimStyle;
	private Button buyButton, sellButton, pingButton, fanButton;
	private String priceText = "";
	private int priceMode = 2;
	/**
	 * Position status text; onClick overwrites it from inputPrice on every click, and
	 * selectTradeAction compares it with "锁仓平", "平多" and "平空".
	 */
	private String tradeStatus = "";

	// 获取弹出窗口的界面
	private View contentView;
	/**
	 * 1 buy, 2 sell; 0 means no side was chosen, and submitDrawLineOrder then shows a prompt
	 * instead of saving the order.
	 */
	private int entrustBs = 1; //委托买卖
	private int futuresDirection = 1; //开/平
	/**
	 * 0 leaves bull_or_bear out of the order; 1 is set for 反空, 2 for 反多.
	 */
	private int bullOrBear = 0; //多空
	private int expiryDays = 1; //有效期
	public LinearLayout fanLayout, pingLayout;
	/**
	 * Both quantities go through Integer.parseInt when a close is chosen, so they must hold
	 * numeric strings by then or a NumberFormatException is thrown.
	 */
	private String longPositionQty, shortPositionQty, inputPrice = "";
	private String stockTypeCode = "", entrustTypeCode = "";
	private LinearLayout popLayout;
	private int priceType = 4; // 价格类型
	private EditText volumeEdit;

	// 自定义键盘
	public MySoftKeyBoard keyBoard;
	private Activity hostActivity;
	public boolean showing = true;
	private FenshiView fenshiView;
	private Stock stock;
	/**
	 * One-element array handed to every keyboard order-tip update; it holds "" from the
	 * constructor onward.
	 */
	private String[] codeArray;

	/**
	 * Runs after setTradeDirection posts what 1: it resets the close label, copies the chart's lot
	 * count into the field when non-empty, and reselects the button for the current direction.
	 */
	public Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (pingButton != null) {
					pingButton.setText("平");
				}
				if (volumeEdit != null) {
					if (!Tool.isEmpty(fenshiView.getDrawLineHand())) {
						volumeEdit.setText(fenshiView.getDrawLineHand());
					}
				}
				// Example: (1,1) selects buy and (2,1) selects sell; any close direction goes to
				// case 3, whose result depends on the position status.
				if (entrustBs == 1 && futuresDirection == 1) {
					selectTradeAction(1);
				} else if (entrustBs == 2 && futuresDirection == 1) {
					selectTradeAction(2);
				} else if (futuresDirection == 2) {
					selectTradeAction(3);
				}
			}
		}
	};
	@SuppressLint("HandlerLeak")
	public Handler queryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			INetworkEvent iNetworkEvent = (INetworkEvent) msg.obj;
			// On failure an error toast is shown, except for function id 1003, and the tips are
			// refreshed with the previous openPrice.
			if (iNetworkEvent.getReturnCode() != 0) { // 如果没有成功
				int msgType = iNetworkEvent.getFunctionId();
				if (msgType != 1003) {// 委托价格查询失败时不提示
					ToastTools.showToast(hostActivity,
							iNetworkEvent.getErrorInfo());
				}
				keyBoard.updateOrderTips("open", codeArray, openPrice,
						0.0, 0.0, openPrice);
			} else {
				int msgType = iNetworkEvent.getFunctionId();
				byte[] result = iNetworkEvent.getMessageBody();

				// Only a non-null body from function id 1003 is handled; other successful replies
				// are ignored.
				if (result != null && msgType == 1003) { // 获取委托价格查询的返回
					FutsEntrustPriceQuery bean = new FutsEntrustPriceQuery(result);
					if (Tool.isEmpty(bean.getEnableAmount())) {
						openPrice = 0;
					} else {
						// The amount is parsed as a float and truncated, so "12.0" becomes 12; a
						// non-numeric string throws here.
						openPrice = (int) Float.parseFloat(bean.getEnableAmount());
					}
					keyBoard.updateOrderTips("open", codeArray, openPrice,
							0.0, 0.0, openPrice);
				}
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler selectDirectionHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				AlertTools.showMessage(HsActivityManager.getInstance().getCurrentActivity(), "请选择买卖方向");
			}
		};
	};

	/**
	 * 构造函数
	 * 
	 * @param hostActivity 宿主界面
	 * @param fenshiView 画线图
	 */
	public HuaXianBottomLayout(Activity hostActivity, FenshiView fenshiView) {
		this.hostActivity = hostActivity;
		this.fenshiView = fenshiView;
		codeArray = new String[1];
		codeArray[0] = "";
		// 初始化整个PopupWindow的布局以及控件等
		initViews();
	}

	/**
	 * 初始化整个PopupWindow的布局以及控件等
	 */
	protected void initViews() {
		// 加载PopupWindow的界面
		contentView = LayoutInflater.from(hostActivity).inflate(
				R.layout.quote_huaxianxiadan_layout, null);
		// The skin is applied to the freshly inflated tree before any child view is looked up.
		SkinManager.getInstance().applySkin(contentView);
		// 设置窗口的布局尺寸
		this.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setBackgroundDrawable(new BitmapDrawable());
		// 设置弹出窗体动画效果
		this.setAnimationStyle(animStyle);
		this.setHeight(200);
		this.setWidth(300);
		this.setContentView(contentView);
		// The popup takes no focus; the lot field is fed by the MySoftKeyBoard bound below.
		this.setFocusable(false);
		this.setTouchable(true);
		this.setOutsideTouchable(false);
		
		popLayout = (LinearLayout) contentView.findViewById(R.id.huaxian_poplayout);
		// 平仓对话框
		pingLayout = (LinearLayout) this.contentView.findViewById(R.id.hx_ping_layout);
		// 反向对话框
		fanLayout = (LinearLayout) this.contentView.findViewById(R.id.hx_fan_layout);
		// 买入按钮
		buyButton = (Button) contentView.findViewById(R.id.hx_buy);
		buyButton.setOnClickListener(this);

		// 卖出按钮
		sellButton = (Button) contentView.findViewById(R.id.hx_sell);
		sellButton.setOnClickListener(this);

		// 平仓按钮
		pingButton = (Button) contentView.findViewById(R.id.hx_ping);
		pingButton.setOnClickListener(this);

		fanButton = (Button) contentView.findViewById(R.id.hx_fan);
		fanButton.setOnClickListener(this);
		// 确定按钮
		contentView.findViewById(R.id.hx_ok).setOnClickListener(this);
		contentView.findViewById(R.id.hx_pingduo).setOnClickListener(this);
		contentView.findViewById(R.id.hx_pingkong).setOnClickListener(this);
		contentView.findViewById(R.id.fanduo).setOnClickListener(this);
		contentView.findViewById(R.id.hx_fankong).setOnClickListener(this);
		// Buy starts selected, matching the default entrustBs 1 and futuresDirection 1.
		buyButton.setSelected(true);

		volumeEdit = (EditText) contentView.findViewById(R.id.hx_shoushu);
		keyBoard = new MySoftKeyBoard(hostActivity, 4);
		keyBoard.switchKeyboard(4);

		volumeEdit.setTextColor(ColorUtils.getInputTextColor());
		volumeEdit.setBackgroundColor(ColorUtils
				.getInputBackgroundColor());
		volumeEdit.setHintTextColor(ColorUtils.getInputTextColor());
		volumeEdit.setTag("pire");
		keyBoard.bindPriceEdit(volumeEdit);
		// When the custom keyboard shows, the panel is lifted by a bottom margin equal to the
		// keyboard height; when it hides, the margin returns to 0.
		keyBoard.setKeyBoardStatus(new MySoftKeyBoard.KeyBoardStatus() {

			@Override
			public void onKeyboardVisibilityChanged(boolean isShowing) {
				if (isShowing) {
					setBottomMargin(keyBoard.keyboardHeightValue);
				} else {
					setBottomMargin(0);
				}
			}

			@Override
			public View getStatusView() {
				return contentView;
			}
		});

		// The keyboard hands over its FastKeyBoardListener here; until then drawLineListener stays
		// null and text changes skip it.
		keyBoard.setDrawLineListener(new DrawLineLinstener() {

			@Override
			public void setFastKeyBoardListener(FastKeyBoardListener fastKeyBoardListener) {
				drawLineListener = fastKeyBoardListener;
			}
		});

		volumeEdit.addTextChangedListener(new TextViewWatcher(10,
				-1) {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				super.onTextChanged(s, start, before, count);
				// Saves the keyboard height so a later tap on the field can restore the lift when
				// the keyboard is not reported as showing.
				savedMarginBottom = keyBoard.keyboardHeightValue;
				if (drawLineListener != null) {
					drawLineListener.setPriceEdit(volumeEdit);
				}
				// 刷新画线窗口
				fenshiView.refreshDrawLine();
			}

			@Override
			public void afterTextChanged(Editable s) {

				String num = s.toString();
				// 手数编辑框第一位是0时，删除
				if (s.toString().length() == 1 && "0".equals(num)) {
					s.clear();
				}

			}

		});
		// A tap rebinds the field to the keyboard and refreshes the exchange codes; it queries the
		// openable amount only in the open direction.
		volumeEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyBoard.bindPriceEdit(volumeEdit);
				if(stock!=null){
					resolveStockCodes(stock);
				}
				
				if(futuresDirection == 1){
					//查询委托价格
					queryEntrustPrice();
				}
				
				if (!keyBoard.isKeyboardShowing()){
					setBottomMargin(savedMarginBottom);
				}
			}
		});
		// Starts with no margin, then gives the chart view the lot field and this popup.
		setBottomMargin(0);
		fenshiView.setHXEdittext(volumeEdit);
		fenshiView.setHuaxian(this);

	}
	
	public void setStockDetailActivity(MyStockDetail53Activity stockDetailActivity){
		this.stockDetailActivity=stockDetailActivity;
	}
	/**
	 * Must be set before confirm, because the hx_ok branch calls registerGestor on it.
	 */
	private MyStockDetail53Activity stockDetailActivity;
	/**
	 * 设置交易方向并刷新画线下单界面
	 * @param entrustBs 委托买卖
	 * @param futuresDirection 开、平
	 */
	public void setTradeDirection(int entrustBs, int futuresDirection){
		// Stores the direction and updates the status text, then posts a message so refreshHandler
		// does the button selection.
		this.entrustBs = entrustBs;
		this.futuresDirection = futuresDirection;
		updateTradeStatus(entrustBs, futuresDirection);
		Message msg = new Message();
		msg.what = 1;
		refreshHandler.sendMessage(msg);
	}

	/**
	 * Pairs not listed here, such as entrustBs 0, leave tradeStatus unchanged; onClick overwrites
	 * the value on the next click anyway.
	 */
	public void updateTradeStatus(int entrustBs, int futuresDirection){
		if(entrustBs == 1 && futuresDirection == 1){
			tradeStatus = "买开";
		}else if(entrustBs == 2 && futuresDirection == 1){
			tradeStatus = "卖开";
		}else if(entrustBs == 2 && futuresDirection == 2){
			tradeStatus = "平多";
		}else if(entrustBs == 1 && futuresDirection == 2){
			tradeStatus = "平空";
		}
	}

	public void setStock(Stock stock) {
		this.stock = stock;
	}

	public void setLongPositionQty(String qty) {
		this.longPositionQty = qty;
	}

	public void setShortPositionQty(String qty) {
		this.shortPositionQty = qty;
	}
	
	/**
	 * 设置当前持仓状态，点击按钮时据此决定平仓、反向的操作
	 */
	public void setInputPrice(String priceStr) {
		// Holds the position status text; onClick copies it into tradeStatus before handling each
		// click.
		this.inputPrice = priceStr;
	}
	
	private String getInputPrice() {
		return this.inputPrice;
	}
	
	/**
	 * 设置画线下单的监听
	 * @param listener 画线下单监听
	 */
	public void setDrawLineTradeListener(StockDetialDrawLineTradeListener listener) {
		// The listener is stored statically on DrawLineTradeUtils, so every instance shares it.
		DrawLineTradeUtils.setListener(listener);
	}

	@Override
	public void onClick(View v) {
		// 买入/卖出 下单 start
		tradeStatus = getInputPrice();
		int id = v.getId();
		if (id == R.id.hx_ok) {
			UserLogUtils.getInstance().logEvent("画线下单确认");
			// 友盟统计 “画线下单”功能
			MobclickAgentUtils.onEvent(hostActivity, "quote_crossed");
			// The keyboard is closed and the popup dismissed before submitting; any exception from
			// submission is printed and swallowed, and the chart still leaves drawing mode.
			keyBoard.closeAndReset();
			hidePopup();
			HsConfiguration.getInstance().setInitDone(false);
			try {
				submitDrawLineOrder(priceText);
			} catch (Exception e) {
				e.printStackTrace();
			}

			stockDetailActivity.registerGestor();
			fenshiView.setIshx(false);
			fenshiView.setIshxOk(true);

		} else if (id == R.id.hx_buy) {
			selectTradeAction(1);
			fenshiView.refreshDrawLine();
			pingButton.setText("平");
			bullOrBear = 0;
			queryEntrustPrice();
		} else if (id == R.id.hx_sell) {
			selectTradeAction(2);
			fenshiView.refreshDrawLine();
			pingButton.setText("平");
			bullOrBear = 0;
			queryEntrustPrice();
		} else if (id == R.id.hx_fan) {
			// entrustBs is preset to sell, but selectTradeAction(4) overrides it for 平多 and 平空;
			// for 锁仓平 it only shows the reverse sub-options.
			entrustBs = 2;
			bullOrBear = 0;
			selectTradeAction(4);
			fenshiView.refreshDrawLine();
		} else if (id == R.id.hx_ping) {
			// With no position, a toast is shown and nothing changes.
			if (tradeStatus.equals( "无持仓")) {
				Tool.showToast("您无此合约持仓");
				return;
			}
			// While the label is still the plain "平", no side is chosen; entrustBs 0 makes a later
			// confirm show the direction prompt.
			if ("平".equals(pingButton.getText().toString())) {
				entrustBs = 0; // entrustBs为0时提交会提示选择买卖方向
			}
			selectTradeAction(3);
			fenshiView.refreshDrawLine();
			bullOrBear = 0;
		} else if (id == R.id.hx_pingduo) { // 平多
			fenshiView.tradeLabel = "平多";
			pingButton.setText("平多");
			entrustBs = 2;
			bullOrBear = 0;
			futuresDirection = 2;
			pingLayout.setVisibility(View.INVISIBLE);
			fenshiView.refreshDrawLine();
			// Close-long tips use the long quantity; parseInt throws if it was never set or is not
			// numeric.
			keyBoard.updateOrderTips("ping", codeArray, 0.0f,
					0.0, 0.0, Integer.parseInt(longPositionQty));
		} else if (id == R.id.hx_pingkong) {
			fenshiView.tradeLabel = "平空";
			entrustBs = 1;
			pingButton.setText("平空");
			bullOrBear = 0;
			futuresDirection = 2;
			pingLayout.setVisibility(View.INVISIBLE);
			fenshiView.refreshDrawLine();
			// Close-short tips use the short quantity, under the same parse rule.
			keyBoard.updateOrderTips("ping", codeArray, 0.0f,
					0.0, 0.0, Integer.parseInt(shortPositionQty));
		} else if (id == R.id.hx_fankong) {
			fenshiView.tradeLabel = "反空";
			fanButton.setText("反空");
			bullOrBear = 1;
			// Reverse short is sent as sell plus close with bull_or_bear 1, and its tips use
			// openPrice as the quantity.
			entrustBs = 2; //反空entrustBs赋值为卖
			futuresDirection = 2; //反空futuresDirection赋值为平
			fanLayout.setVisibility(View.INVISIBLE);
			fenshiView.refreshDrawLine();
			keyBoard.updateOrderTips("ping", codeArray, 0.0f,
					0.0, 0.0, openPrice);
		} else if (id == R.id.fanduo) {
			fanButton.setText("反多");
			fenshiView.tradeLabel = "反多";
			bullOrBear = 2;
			// Reverse long is sent as buy plus close with bull_or_bear 2.
			futuresDirection = 2; //反多futuresDirection赋值为平
			entrustBs = 1;  //反多entrustBs赋值为买
			fanLayout.setVisibility(View.INVISIBLE);
			fenshiView.refreshDrawLine();
			keyBoard.updateOrderTips("ping", codeArray, 0.0f,
					0.0, 0.0, openPrice);
		}
	}
	
	/**
	 * 画线下单提交订单
	 * @param priceText 价格文本
	 */
	public void submitDrawLineOrder(String priceText) {
		//提交订单
		Map<String, String> params = new HashMap<String, String>();
		
		//1.价格条件(增加价态条件) 
		params.put("price_mode1", ""+resolvePriceMode(fenshiView.getNewPrice(), Tool.parseDouble(fenshiView.linePrice, 0.0)));
		// The price_mode1 value above comes from resolvePriceMode: with latest 3500, a line at
		// 3480 gives 2 and a line at 3520 gives 1. price1 and fixed_price both take
		// fenshiView.linePrice, and the priceText argument is not read.
		params.put("price1", fenshiView.linePrice);
		params.put("price_type", "" + priceType);
		params.put("fixed_price", fenshiView.linePrice);
		// 过期时间
		params.put("expiry_days", "" + expiryDays);
		
		// 委托数量
		// 手数为空,默认一手
		if (Tool.isEmpty(volumeEdit.getText().toString())) {
			// An empty lot field is sent as one lot.
			params.put("amount", "1");
		} else {
			params.put("amount", volumeEdit.getText().toString());
		}
		// futures_direction is always added, while entrust_bs and bull_or_bear go in only when a
		// side is chosen.
		params.put("futures_direction", "" + futuresDirection);
		if (entrustBs != 0) {// 如果委托买卖不是 “平”
			// 委托买卖标识：1：买 2：卖
			params.put("entrust_bs", "" + entrustBs);

			if(bullOrBear != 0){
				// The key is written with a leading "&"; it is added only for reverse orders.
				params.put("&bull_or_bear", "" + bullOrBear);
			}

			// The condition is stored only when a side exists; otherwise nothing is saved and the
			// prompt is shown.
			DrawLineTradeUtils.saveCondition(params);
		} else {
			selectDirectionHandler.sendEmptyMessage(1);
		}
		// 买入/卖出 下单 end
	}
	
	private FastKeyBoardListener drawLineListener;
	private int savedMarginBottom;
	
	public void setBottomMargin(int margin) {
		// The cast requires popLayout to sit in a LinearLayout, or a ClassCastException is thrown.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) popLayout
				.getLayoutParams();
		layoutParams.setMargins(0, 0, 0, margin);
		popLayout.setLayoutParams(layoutParams);
	}
	/**
	 * Show: the chart enters drawing mode and the amount is queried. Hide: drawing mode ends
	 * without the confirmed flag, the margin is reset and the keyboard is closed before
	 * dismissing.
	 */
	public void toggleDisplay(){
		if(!this.isShowing()){
			this.showAtLocation(this.contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			fenshiView.setIshx(true);
			fenshiView.setIshxOk(false);
			fenshiView.refreshDrawLine();
			showing=true;
			//查询委托价格
			queryEntrustPrice();
		}else{
			showing=false;
			fenshiView.setIshx(false);
			fenshiView.setIshxOk(false);
			fenshiView.refreshDrawLine();
			setBottomMargin(0);
			keyBoard.closeAndReset();
			this.dismiss();
		}
	}
	/**
	 * Only dismisses; unlike toggleDisplay it leaves the chart flags, the margin and the keyboard
	 * as they are.
	 */
	public void hidePopup(){
		this.dismiss();
	}
	
	/**
	 * The parameter shadows the field, so this.tradeStatus below means the position status, not
	 * the action number.
	 */
	public void selectTradeAction(int tradeStatus) {

		// Clears every highlight first so that only the button picked below stays selected.
		resetButtonStates();
		switch (tradeStatus) {
		case 1:
			buyButton.setSelected(true);
			pingLayout.setVisibility(View.INVISIBLE);
			fanLayout.setVisibility(View.INVISIBLE);
			fenshiView.tradeLabel = "买";
			entrustBs = 1;
			futuresDirection = 1;
			break;
		case 2:
			sellButton.setSelected(true);
			pingLayout.setVisibility(View.INVISIBLE);
			fanLayout.setVisibility(View.INVISIBLE);
			fenshiView.tradeLabel = "卖";
			futuresDirection = 1;
			entrustBs = 2;
			break;
		case 3:
			fanLayout.setVisibility(View.INVISIBLE);
			pingButton.setSelected(true);
			// A locked position shows the close-long/close-short choices; a one-sided position
			// closes that side directly.
			if (this.tradeStatus.equals("锁仓平")) {

				pingLayout.setVisibility(View.VISIBLE);
			} else if (this.tradeStatus.equals("平多")) {
				fenshiView.tradeLabel = "平多";
				pingButton.setText("平多");
				entrustBs = 2;
				futuresDirection = 2;
				keyBoard.updateOrderTips("ping", codeArray,
						0.0f, 0.0, 0.0, Integer.parseInt(longPositionQty));
			} else if (this.tradeStatus.equals("平空")) {
				fenshiView.tradeLabel = "平空";
				pingButton.setText("平空");
				entrustBs = 1;
				futuresDirection = 2;
				keyBoard.updateOrderTips("ping", codeArray,
						0.0f, 0.0, 0.0, Integer.parseInt(shortPositionQty));
			}
			break;
		case 4:
			fanButton.setSelected(true);
			pingLayout.setVisibility(View.INVISIBLE);
			// A locked position shows the reverse choices; a one-sided position reverses that side
			// directly.
			if ("锁仓平".equals(this.tradeStatus)) {
				fanLayout.setVisibility(View.VISIBLE);
			} else 
				if ("平多".equals(this.tradeStatus)) {
				fenshiView.tradeLabel = "反多";
				fanButton.setText("反多");
				bullOrBear = 2;
				entrustBs = 2;//反多entrustBs赋值为卖
				futuresDirection = 2; //反多futuresDirection赋值为平
				keyBoard.updateOrderTips("ping", codeArray, 0.0f, 0.0, 0.0,
						openPrice);
			} else if ("平空".equals(this.tradeStatus)) {
				fenshiView.tradeLabel = "反空";
				fanButton.setText("反空");
				bullOrBear = 1;
				entrustBs = 1;//反空entrustBs赋值为买
				futuresDirection = 2; //反空futuresDirection赋值为平
				keyBoard.updateOrderTips("ping", codeArray, 0.0f, 0.0, 0.0,
						openPrice);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 查询委托价格
	 */
	private void queryEntrustPrice() {
		// The codes are refreshed from the current stock before each query.
		if(stock!=null){
			resolveStockCodes(stock);
		}

		FutsEntrustPriceQuery priceQuery = new FutsEntrustPriceQuery();
		// A request is sent only when the exchange type is non-empty; otherwise nothing is sent
		// and the tips are not updated.
		if (!(entrustTypeCode == null || entrustTypeCode.equals("") || (entrustTypeCode
				.length() <= 0))) {
			priceQuery.setExchangeType(entrustTypeCode);
			TradeInfoConfig config = HsConfiguration.getInstance().getTradeInfoConfig();
			// Stays null, and is sent as null, when there is no trade config or no current
			// session.
			String stockAccount = null;
			if (null != config) {
				Session session = HsConfiguration.getInstance().getTradeInfoConfig()
						.getCurrentSession();
				if (null != session) {
					stockAccount = session.getFuturesAccount(entrustTypeCode, null);
				}
			}
			priceQuery.setFuturesAccount(stockAccount);

			CodeMessage codeMessage = Tool.getCodeMessage(stock.getCode());
			if (codeMessage != null) {
				priceQuery.setContractCode(codeMessage.getContractCode());
			} else {
				// When no code info is found, F3, F2 and F5 get the code lowercased and every
				// other exchange uppercased.
				if ("F3".equals(entrustTypeCode) || "F2".equals(entrustTypeCode)
						|| "F5".equals(entrustTypeCode)) {
					priceQuery.setContractCode(stock.getCode().toLowerCase());
				} else {
					priceQuery.setContractCode(stock.getCode().toUpperCase());
				}
			}
			// The query always uses fixed "1" values for side, direction and hedge, whatever the
			// current selection, and prices at the stock's latest price.
			priceQuery.setEntrustBs("1");
			priceQuery.setFuturesDirection("1");
			priceQuery.setHedgeType(("1"));
			priceQuery.setFutuEntrustPrice( ""+stock.getNewPriceStr()); // 委托价格
			RequestAPI.sendRequest(priceQuery, queryHandler);
		}
	}
	
	private void resolveStockCodes(Stock stockDetail) {
		CodeMessage item = Tool.getCodeMessage(Tool
				.normalizeContractCode(stockDetail.getCode()));
		if (item != null) {
			// When the lookup fails, the previous exchange type is kept and then normalized.
			entrustTypeCode = item.getExchangeType();
		}
		entrustTypeCode=Tool.normalizeExchangeType(entrustTypeCode);
		
		stockTypeCode = stockDetail.getmCodeInfoNew().getStockTypeCode();
		// Keeps the part before the first dot, so "A.B" becomes "A".
		stockTypeCode = stockTypeCode.split("[.]")[0];
	}

	private void resetButtonStates() {
		buyButton.setSelected(false);
		sellButton.setSelected(false);
		pingButton.setSelected(false);
		fanButton.setSelected(false);
	}

	/**
	 * 根据最新价与画线价格判断价格条件
	 * 
	 * @return 画线价格不高于最新价时为2，否则为1
	 */
	private int resolvePriceMode(double newPrice, double fixedPrice) {

		// Equal prices count as not higher and give 2.
		if (fixedPrice <= newPrice) {
			return 2;
		} else {
			return 1;
		}
	}

}
