/*
 * Lets the user exercise, or abandon exercise of, bought option positions taken from a futures
 * holdings query. Each resume sends the holdings query, and its response is filtered and turned
 * into a parallel list of option codes and row details. That list drives the code picker and the
 * account, type and available-quantity views. The button sends an exercise packet directly; in
 * abandon mode it first queries contract info and sends the abandon packet only when the expiry
 * date equals the session trade date. All responses return to mHandler by function id, where
 * abandonPending, partialExercise and partialAbandon decide whether another packet follows before
 * the result dialog and a fresh holdings query.
 */
package com.wellebex.trade.option.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsExerciseApplyPacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.quote.dialog.BottomDialog;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.event.NetStatusChangeEvent;
import com.wellebex.common.model.CodeMessage;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.trade.R;
import com.wellebex.trade.base.TradeAbstractActivity;
import com.wellebex.trade.network.TradeRequestAPI;
import com.wellebex.trade.option.model.OptionCodeMessage;
import com.wellebex.trade.utils.TradeTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 期权行权 放弃
 */
public class OptionExerciseActivity extends TradeAbstractActivity {

	/** 合约代码 */
	private TextView codeView;
	/** 期货账户 */
	private TextView futuresAccountView;

	/** 品种类型 */
	private TextView productTypeView;

	/** 可行权数量 */
	private TextView enableNumView;
	/**
	 * Requested quantity; both send methods read it as text, and it is cleared after a final
	 * success or a code switch.
	 */
	private EditText numInput;
	private Button exerciseButton;
	/**
	 * Filtered holdings from the latest successful holdings response;
	 * getFutureOptionEnableExerciseCode walks its rows by moving the shared cursor with setIndex.
	 */
	private TradeQuery tradeQuery;
	/**
	 * enable_amount of the selected row as text; the F6/F2 abandon branches subtract the requested
	 * quantity from it, so it must be set before sending.
	 */
	private String enableAmount;
	private BottomDialog bottomDialog;
	/**
	 * Index into enableCodeMessages, and the parallel enableCodes, of the current contract; both
	 * send methods read the row at this index to look up the exchange type.
	 */
	private int selectedIndex;
	private ImageView moreImageView;
	private TextView tipView;
	
	//当前交易日期
	private String tradeDate = "";
	
	//接口返回的到期日期
	private String expireDate = "";
	
	//获取可行权的期权信息
	private List<OptionCodeMessage> enableCodeMessages = new ArrayList<OptionCodeMessage>();
	
	//获取可行权的代码
	private ArrayList<String> enableCodes = new ArrayList<String>();
	
	//用于区分参数传递过来的是行权还是放弃行权逻辑
	private boolean isExerciseMode = true;
	
	//放弃行权要先行权后放弃，此参数用于判断是否需要进行放弃逻辑
	private boolean abandonPending =false;
	
	//部分行权
	private boolean partialExercise = false;
	
	//部分放弃行权
	private boolean partialAbandon = false;
	
	/**
	 * Created lazily on the main looper only for delayed reconnect queries, and emptied in
	 * onDestroy so no query fires after the screen is gone.
	 */
	private Handler mainHandler;
	
	/**
	 * True once a holdings response succeeded and false after one failed; while false, a reconnect
	 * event schedules another holdings query.
	 */
	private boolean queryLoaded = false;
	
	@Override
	protected void onSetContentView(Context context, ViewGroup tabHost) {
		View.inflate(context, R.layout.exercise_option, getMainLayout());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once here; the contract-info response compares it with expire_date by plain string
		// equality, so both must use the same format.
		this.tradeDate = HsConfiguration.getInstance().getTradeInfoConfig().getTradeDate();
        // Guarded because EventBus rejects registering the same subscriber twice; onDestroy
        // unregisters.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		//每次进来页面，都需要进行查询，获取最新数据
		RequestAPI.queryFuturesHold(mHandler);
	}
	
	@Override
	protected void onWellebexInitPage() {
		super.onWellebexInitPage();
		tipView = (TextView) findViewById(R.id.option_trade_tip_01);
		codeView = (TextView) findViewById(R.id.option_codes);
		moreImageView = (ImageView) findViewById(R.id.option_codes_more);
		futuresAccountView = (TextView) findViewById(R.id.option_trade_code);
		productTypeView = (TextView) findViewById(R.id.option_trade_type);
		enableNumView = (TextView) findViewById(R.id.option_trade_enable_num);
		numInput = (EditText) findViewById(R.id.option_exercise_num);
		exerciseButton = (Button) findViewById(R.id.option_exercise_btn);
		// Only the theme value "1" swaps the button background; any other value keeps the layout's
		// default.
		if ("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style"))) {
			exerciseButton.setBackgroundResource(R.drawable.submit_shape_blue);
		}
		exerciseButton.setOnClickListener(clickListener);
		codeView.setOnClickListener(clickListener);
		moreImageView.setOnClickListener(clickListener);

		// Its items are set from enableCodes on each successful holdings response, so dialog index
		// i maps to enableCodes index i.
		bottomDialog = new BottomDialog(this, false);
		Intent intent = getIntent();
		String code = intent.getStringExtra("code");
		String pager = intent.getStringExtra("pager");
		
		// pager picks the mode; with neither value, isExerciseMode keeps its default true and the
		// button and tip keep the layout text.
		if ("exercise".equals(pager)) {
			isExerciseMode = true;
			exerciseButton.setText("确定行权");
			tipView.setText("1、行权只针对买方合约才能行权\n2、股指期权到日期实值自动行权，结算后实时现金了结");
		} else if ("abandon".equals(pager)) {
			isExerciseMode = false;
			exerciseButton.setText("放弃行权");
			tipView.setText("1、大连商品交易所规定：放弃行权为放弃交易所自动行使申请合约执行的权利\n2、郑州、上海商品交易所规定：放弃行权实则为放弃申请合约权利的执行\n3、中国金融期货交易所规定：股指期权到日期虚值自动放弃行权");
		}
		
		//code不为空则需要将其代码设置显示
		if (!Tool.isEmpty(code)) {
			// If the option list has not been filled yet, setFutureOptionMessage matches nothing
			// and only the code text shows until the holdings response calls it again.
			codeView.setText(code);
			//设置合约代码对应的相关信息
			setFutureOptionMessage(code);
		}
	}
	
	/**
	 * 设置期权行权的监听类
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both the code text and its arrow open the picker, which does nothing when no
			// exercisable code was found; the button hides the keyboard, then either sends the
			// exercise packet or, in abandon mode, asks for contract info so the 1510 response can
			// check the expiry date.
			int id = v.getId();
			if (id == R.id.option_codes || id == R.id.option_codes_more) {
				// 选择头寸
				if (enableCodes == null || enableCodes.isEmpty()) {
					return;
				} else {
					BottomDialog.Dialogcallback dialogcallback = new BottomDialog.Dialogcallback() {
						@Override
						public void dialogdo(int index) {
							// selectedIndex is set here and again by setFutureOptionMessage, which
							// finds the same position because both lists are filled in step.
							selectedIndex = index;
							codeView.setText(enableCodes.get(index));
							//切换合约时清空数量
							numInput.setText("");
							//设置合约对应信息
							setFutureOptionMessage(enableCodes.get(index));
						}
					};
					bottomDialog.setCallback(dialogcallback);
					bottomDialog.show();
				}
			} else if (id == R.id.option_exercise_btn) {
				hideKeyboard();
				if (isExerciseMode) {
					sendFutureOptionExercise();
				} else {
					TradeRequestAPI.queryContractInfo(codeView.getText().toString(), mHandler, false);
				}
			}
		}
	};

	/**
	 * Receives every network response for this screen and dispatches on function id: 28030 carries
	 * exercise and abandon results, 1503 is handled as the holdings result and 1510 as contract
	 * info.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			INetworkEvent iNetworkEvent = (INetworkEvent) msg.obj;
			// A non-zero return code shows the error text and resets state so a retry starts over:
			// for 1503 it lets a reconnect requery, for 28030 it clears all chaining flags.
			if (iNetworkEvent.getReturnCode() != 0){
				TradeTools.showToastText(iNetworkEvent.getErrorInfo());
				if (iNetworkEvent.getFunctionId() == 1503) {
					queryLoaded = false;
				} else if (iNetworkEvent.getFunctionId() == 28030) {
					partialExercise = false;
					partialAbandon = false;
					abandonPending = false;
				}
			} else {
				int functionCode = iNetworkEvent.getFunctionId();
				// 行权或放弃行权委托反馈
				byte[] data = iNetworkEvent.getMessageBody();
				if (functionCode == 28030) {
					// abandonPending false means this answers the first abandon packet, which for
					// F6/F2 on counter types 2 and 4 carried apply_amount 0; setting the flag
					// before resending makes the second packet carry the remainder and routes its
					// response to the result branch.
					if (!abandonPending) {
						//此处不处理，表示是行权操作，然后自动转成放弃行权操作
						abandonPending = true;
						sendFutureOptionAbandonExercise();
					} else {//此处表示放弃行权委托反馈
						FutsExerciseApplyPacket futsExerciseApplyPacket = new FutsExerciseApplyPacket(data);
						String exercise_no = futsExerciseApplyPacket.getInfoByParam("exercise_no");
						// The request counts as failed only when error_info is non-empty and
						// error_no is not "0"; an empty error_info is treated as success even with
						// a non-zero error_no.
						if(!Tool.isEmpty(futsExerciseApplyPacket.getInfoByParam("error_info"))&&!"0".equals(futsExerciseApplyPacket
								.getInfoByParam("error_no"))){//下单失败
							FutureTradeDialog.getInstance().createDialog(OptionExerciseActivity.this,8,futsExerciseApplyPacket
									.getInfoByParam("error_info"));
							FutureTradeDialog.getInstance().show();
							// A failed order clears both split flags and the pending flag so the
							// next attempt starts whole. The holdings refresh brings the available
							// amounts back in sync.
							partialExercise = false;
							partialAbandon = false;
							abandonPending = false;
							RequestAPI.queryFuturesHold(mHandler);

							return;
						}
						String message = "行权成功，行权编号为" + futsExerciseApplyPacket.getInfoByParam("exercise_no");
						// abandonPending is cleared only after an abandon success, so the next
						// abandon starts again at the first step; in exercise mode it stays true,
						// which sendFutureOptionExercise sets anyway.
						if (!isExerciseMode) {
							message = "放弃行权成功，行权编号为" + futsExerciseApplyPacket.getInfoByParam("exercise_no");
							abandonPending = false;
						}
						//如果是部分行权
						if (partialExercise) {
							// A split order sends its second part before any dialog: with
							// today_open_amount 5 and a request of 8, the first packet sends 5
							// with direction 4, this call sends the remaining 3 with direction 2,
							// and that response then reaches the dialog.
							sendFutureOptionExercise();
							return;
						}
						//如果是部分放弃
						if (partialAbandon) {
							sendFutureOptionAbandonExercise();
							return;
						}
						// Only the final step shows the result, clears the quantity and refreshes
						// holdings, so the available amounts reflect the executed request.
						FutureTradeDialog.getInstance().createDialog(OptionExerciseActivity.this,8,message);
						FutureTradeDialog.getInstance().show();
						numInput.setText("");
						RequestAPI.queryFuturesHold(mHandler);
					}
				} else if (functionCode == 1503){
					// Set before parsing so a later reconnect does not requery once a response has
					// arrived.
					queryLoaded = true;
					TradeQuery tradeQuery = new TradeQuery(iNetworkEvent.getMessageBody());
					//过滤数量为0的数据
					tradeQuery = removeZeroRows(tradeQuery);
					OptionExerciseActivity.this.tradeQuery = tradeQuery;
					//获取可行权的期权合约代码
					getFutureOptionEnableExerciseCode();
					
					//上一次的代码需要默认
					String lastCode = codeView.getText().toString();
					// A previously shown code that is no longer exercisable is cleared together
					// with its amount, tag and enableAmount, so the views do not keep its numbers.
					if (!Tool.isEmpty(lastCode) && !enableCodes.contains(lastCode)) {
						lastCode = "";
						codeView.setText("");
						enableAmount = null;
						enableNumView.setText("");
						enableNumView.setTag(null);
					}
					if(Tool.isEmpty(lastCode)){
						if (enableCodes.size() > 0) {
							codeView.setText(enableCodes.get(0));
							setFutureOptionMessage(enableCodes.get(0));
						}
					}else{
						codeView.setText(lastCode);
						setFutureOptionMessage(lastCode);
					}
					
					//如果可用代码为空，需要禁止更多按钮
					if (enableCodes.size() == 0) {
						// With no codes the picker is made unclickable; otherwise the dialog gets
						// the new list and the kept or first code is shown again.
						codeView.setClickable(false);
					} else {
						codeView.setClickable(true);
						bottomDialog.setItems(enableCodes);
						if (!Tool.isEmpty(lastCode)) {
							codeView.setText(lastCode);
							setFutureOptionMessage(lastCode);
						} else {
							codeView.setText(enableCodes.get(0));
							setFutureOptionMessage(enableCodes.get(0));
						}
					}
					
					// With an empty lastCode this lookup matches no row and changes nothing.
					setFutureOptionMessage(lastCode);
					HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().setHoldQuery(tradeQuery);
				} else if (functionCode == 1510){
					//获取合约到期日
					TradeQuery queryDate = new TradeQuery(iNetworkEvent.getMessageBody());
					// A response without a data set is ignored, so neither a dialog nor an abandon
					// packet follows.
					if (queryDate.getDataSet() != null) {
						expireDate = queryDate.getInfoByParam("expire_date");
						// Abandon is sent only when expire_date equals the trade date read in
						// onCreate; otherwise a dialog is shown unless the activity is finishing.
						if (!tradeDate.equals(expireDate)) {
							if(!isFinishing()){
								FutureTradeDialog.getInstance().createDialog(OptionExerciseActivity.this,8,"今天不是该合约到期日!");
								FutureTradeDialog.getInstance().show();
							}

							return;
						} else {
							//只有当当前日期和到期日相等时才可以放弃行权
							sendFutureOptionAbandonExercise();
						}
					}
					
				}
			}
		}
	};
	
	/**
	 * 获取可行权的期权合约代码
	 */
	public void getFutureOptionEnableExerciseCode() {
		// Rebuilds enableCodeMessages and enableCodes in parallel, so index i refers to the same
		// holding in both; only rows classified as type "2" with the buy direction are kept.
		enableCodeMessages.clear();
		enableCodes.clear();
		if (tradeQuery != null) {
			for (int i = 0; i < tradeQuery.getRowCount(); i++) {
				tradeQuery.setIndex(i);
				String strContractCode = tradeQuery.getInfoByParam("contract_code");
				String productType = tradeQuery.getInfoByParam("futu_product_type");
				// When futu_product_type is missing, the type is inferred from the code text: a
				// code containing "&" becomes "3", otherwise a length of 6 or less gives "1" and
				// anything longer gives "2", so a 10-character code without "&" is kept as an
				// option row.
				if (Tool.isEmpty(productType) && strContractCode!=null) {
					if (!strContractCode.contains("&")) {
						if (strContractCode.length() <= 6) {
							productType = "1";
						} else {
							productType = "2";
						}
					} else {
						productType = "3";
					}
				}
				//如果是期权
				if ("2".equals(productType)) {
					OptionCodeMessage codeMessage = new OptionCodeMessage();
					codeMessage.setContract_code(tradeQuery.getInfoByParam("contract_code"));//合约代码
					codeMessage.setEntrust_bs(tradeQuery.getInfoByParam("entrust_bs"));//买卖方向
					codeMessage.setEnable_amount(tradeQuery.getInfoByParam("enable_amount"));
					codeMessage.setReal_amount(tradeQuery.getInfoByParam("real_amount"));
					codeMessage.setFutu_last_price(tradeQuery.getInfoByParam("futu_last_price"));
					codeMessage.setFutu_exch_type(tradeQuery.getInfoByParam("futu_exch_type"));
					codeMessage.setContract_name(tradeQuery.getInfoByParam("contract_name"));
					codeMessage.setFutures_account(tradeQuery.getInfoByParam("futures_account"));
					codeMessage.setToday_open_amount(tradeQuery.getInfoByParam("today_open_amount"));
					
					// A row without an exchange type takes it from the code lookup, normalized on
					// counter type "1", and is skipped entirely if the lookup returns null.
					if(Tool.isEmpty(codeMessage.getFutu_exch_type())){
						//如果没有交易所类型，需要去获取交易所类型
						CodeMessage code = Tool.getCodeMessage(codeMessage.getContract_code());
						if(code==null){
							continue;
						}else{
							String marketCode = code.getExchangeType();
							if (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getCounterType().equals("1")) {
								marketCode=Tool.normalizeExchangeType(marketCode);
							}
							codeMessage.setFutu_exch_type(marketCode);
						}
					}

					//只筛选买入的可以行权
					if ("买入".equals(codeMessage.getEntrust_bs())) {
						// The code added is the contract_code read before the type check, the same
						// value stored in the message, which lets setFutureOptionMessage match it
						// by equality.
						enableCodeMessages.add(codeMessage);
						enableCodes.add(strContractCode);
					}
				}
			}
		}
	}
	
	/**
	 * 设置期权行权对应合约代码的信息
	 * @param code
	 */
	public void setFutureOptionMessage(String code) {
		// Scans every row and fills the views for each match, so with duplicate codes the last
		// match wins; an unmatched or empty code leaves selectedIndex and the views unchanged.
		for (int i = 0; i < enableCodeMessages.size(); i++) {
			if (enableCodeMessages.get(i).getContract_code().equals(code)) {
				selectedIndex = i;
				//设置期权合约代码对应的相关信息
				productTypeView.setText("");
				futuresAccountView.setText("");
				futuresAccountView.setText(enableCodeMessages.get(i).getFutures_account());
				// When the code lookup succeeds, the row's account is replaced by the session
				// account for the exchange type, normalized on counter type "1", while the product
				// name uses the raw exchange type.
				CodeMessage codeMessage = Tool.getCodeMessage(enableCodeMessages.get(i).getContract_code());
				
				if (codeMessage != null) {
					String marketCode = codeMessage.getExchangeType();
					if (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getCounterType().equals("1")) {
						marketCode=Tool.normalizeExchangeType(marketCode);
					}
					productTypeView.setText(Tool.getProductTypeName(codeMessage.getExchangeType()));
					futuresAccountView.setText(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getFuturesAccount(marketCode, ""));
				}
				//可用数量设置
				this.enableAmount = enableCodeMessages.get(i).getEnable_amount();
				// The tag holds today_open_amount, which both send methods parse as the first
				// split amount on F3 and F5; the text holds enable_amount, the ceiling checked
				// before sending.
				enableNumView.setTag(enableCodeMessages.get(i).getToday_open_amount());
				enableNumView.setText(enableCodeMessages.get(i).getEnable_amount());
			}
		}

	}
	
	/**
	 * 期权行权
	 */
	public void sendFutureOptionExercise() {
		// Set first so the 28030 response goes to the result branch instead of starting an abandon
		// sequence.
		abandonPending = true;
		if (Tool.isEmpty(codeView.getText().toString())) {
			TradeTools.showToastText("请选择期权合约");
			return;
		}
		
		// Only an empty entry or the exact text "0" is rejected here; values such as "00" pass on
		// to the numeric checks.
		if (Tool.isEmpty(numInput.getText().toString()) || "0".equals(numInput.getText().toString())) {
			TradeTools.showToastText("输入正确的数量");
			return;
		}
		
		String ableNum = enableNumView.getText().toString();
		if (TextUtils.isEmpty(ableNum)) {
			TradeTools.showToastText("未加载到可行权数量，请稍后");
			return;
		}
		String inputNum = numInput.getText().toString();
		if (!Tool.isNumber(ableNum) || !Tool.isNumber(inputNum)){
			TradeTools.showToastText("请输入正确的数量");
			return;
		}
		try {
			// A request above the shown available amount stops here, for example available 3 and
			// input 4.
			if (Double.parseDouble(ableNum) < Double.parseDouble(inputNum)){
				TradeTools.showToastText("可行权数量不足");
				return;
			}
		}catch (Exception e){
		
		}


		FutsExerciseApplyPacket packet = new FutsExerciseApplyPacket();
		packet.setInfoByParam("rights_type", "1");
		packet.setContractCode(codeView.getText().toString());
		CodeMessage message = null;
		try {
			// Indexing throws if selectedIndex is out of range for the current list; that case
			// falls through to the null check and its toast.
			message = Tool.getCodeMessage(enableCodeMessages.get(selectedIndex).getContract_code());
		}catch (Exception e){
		
		}
		if(message == null){
			TradeTools.showToastRes(R.string.contract_code_inexistence);
			return;
		}
		String futuType = message.getExchangeType();
		packet.setFutuExchType(futuType);
		// On F3 and F5 a request up to the tag amount goes out once with direction 4; a larger one
		// sends the tag amount first, sets partialExercise, and the handler's second call sends
		// the rest with direction 2. A tag of 0 or unparsable sends the whole amount with
		// direction 2.
		if ("F3".equals(futuType) || "F5".equals(futuType)) {
			int ablenum = 0;
			try {
				ablenum = Integer.parseInt((String)enableNumView.getTag());
			}catch (Exception e){
			
			}
			int requestNum = 0;
			try {
				requestNum = Integer.parseInt(inputNum);
			}catch (Exception e){
			
			}
			if (ablenum > 0 && !partialExercise) {
				packet.setInfoByParam("futures_direction", "4");
				if (ablenum >= requestNum) {
					packet.setInfoByParam("apply_amount", inputNum);
				} else {
					partialExercise = true;
					packet.setInfoByParam("apply_amount", "" + ablenum);
				}
			} else if (partialExercise) {
				packet.setInfoByParam("futures_direction", "2");
				packet.setInfoByParam("apply_amount", "" + (requestNum - ablenum));//剩余数量除了今仓的部分
				partialExercise = false;
			} else {
				packet.setInfoByParam("futures_direction", "2");
				packet.setInfoByParam("apply_amount", inputNum);
			}
		} else {
			packet.setInfoByParam("futures_direction", "2");
			packet.setInfoByParam("apply_amount", inputNum);
		}

		// These fields match those of every abandon packet; futures_account comes from the view
		// that setFutureOptionMessage filled.
		packet.setInfoByParam("hedge_type", "0");
		packet.setInfoByParam("auto_drop_flag", "1");//自动放弃
		packet.setInfoByParam("apply_reserve_flag", "0");
		packet.setInfoByParam("position_flag", "1");
		packet.setInfoByParam("futures_account", futuresAccountView.getText().toString());
		RequestAPI.sendRequest(packet, mHandler);
	}
	
	/**
	 * 期权放弃 放弃行权
	 */
	public void sendFutureOptionAbandonExercise() {
		// Repeats the exercise checks but compares the amounts only when both are integers, then
		// builds the packet by counter type and exchange type.
		HsLog.debug("test", "dfdsf");
		if (Tool.isEmpty(codeView.getText().toString())) {
			TradeTools.showToastText("请选择期权合约");
			return;
		}
		
		if (Tool.isEmpty(numInput.getText().toString()) || "0".equals(numInput.getText().toString())) {
			TradeTools.showToastText("输入正确的数量");
			return;
		}
		
		String ableNum = enableNumView.getText().toString();
		if (TextUtils.isEmpty(ableNum)) {
			TradeTools.showToastText("未加载到可行权数量，请稍后");
			return;
		}
		String inputNum = numInput.getText().toString();
		// If either amount is not an integer, the comparison is skipped rather than the request
		// rejected.
		if (Tool.isInteger(ableNum) && Tool.isInteger(inputNum)){
			if (Integer.parseInt(ableNum) <  Integer.parseInt(inputNum)){
				TradeTools.showToastText("可行权数量不足");
				return;
			}
		}

		FutsExerciseApplyPacket packet = new FutsExerciseApplyPacket();
		CodeMessage message = null;
		try {
			message = Tool.getCodeMessage(enableCodeMessages.get(selectedIndex).getContract_code());
		}catch (Exception e){
			HsLog.error(e.toString());
		}
		if(message == null){
			TradeTools.showToastRes(R.string.contract_code_inexistence);
			return;
		}
		String futuType = message.getExchangeType();
		// Counter types "1" and "3" set abandonPending at once, so a single response finishes:
		// F3/F5 split as exercise does via partialAbandon, F1 sends the input, and F6/F2 send
		// enable_amount minus the input, e.g. 10 available and 3 entered sends 7.
		if(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getCounterType().equals("3")||
				HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getCounterType().equals("1")){
			abandonPending = true;
			if ("F3".equals(futuType) || "F5".equals(futuType)) {
				int ablenum = 0;
				try {
					ablenum = Integer.parseInt((String)enableNumView.getTag());
				}catch (Exception e){

				}
				if (ablenum > 0 && !partialAbandon) {
					packet.setInfoByParam("futures_direction", "4");
					if (ablenum >= Integer.parseInt(inputNum)) {
						packet.setInfoByParam("apply_amount", inputNum);
					} else {
						partialAbandon = true;
						packet.setInfoByParam("apply_amount", "" + ablenum);
					}
				} else if (partialAbandon) {
					packet.setInfoByParam("futures_direction", "2");
					packet.setInfoByParam("apply_amount", "" + (Integer.parseInt(inputNum) - ablenum));//剩余数量除了今仓的部分
					partialAbandon = false;
				} else {
					packet.setInfoByParam("futures_direction", "2");
					packet.setInfoByParam("apply_amount", inputNum);
				}
				packet.setInfoByParam("rights_type", "0");
			} else if ("F1".equals(futuType)) {
				packet.setInfoByParam("futures_direction", "2");
				packet.setInfoByParam("apply_amount", inputNum);
				packet.setInfoByParam("rights_type", "0");
			} else if ("F6".equals(futuType) || "F2".equals(futuType)) {
				packet.setInfoByParam("futures_direction", "2");
				packet.setInfoByParam("rights_type", "1");
				packet.setInfoByParam("apply_amount", ""+(Integer.parseInt(enableAmount)-Integer.parseInt(inputNum)));//剩余可行权数量
			}
		}
		// Counter types "2" and "4" split F1/F3/F5 the same way, while F6/F2 take two packets:
		// apply_amount "0" while abandonPending is false, then the remainder once the handler sets
		// it; an empty enableAmount leaves apply_amount unset.
		if(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getCounterType().equals("2")||
				HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getCounterType().equals("4")) {
			if ("F1".equals(futuType) || "F3".equals(futuType) || "F5".equals(futuType)) {
				abandonPending = true;
				int ablenum = 0;
				try {
					ablenum = Integer.parseInt((String)enableNumView.getTag());
				}catch (Exception e){

				}
				if (ablenum > 0 && !partialAbandon) {
					packet.setInfoByParam("futures_direction", "4");
					if (ablenum >= Integer.parseInt(inputNum)) {
						packet.setInfoByParam("apply_amount", inputNum);
					} else {
						partialAbandon = true;
						packet.setInfoByParam("apply_amount", "" + ablenum);
					}
				} else if (partialAbandon) {
					packet.setInfoByParam("futures_direction", "2");
					packet.setInfoByParam("apply_amount", "" + (Integer.parseInt(inputNum) - ablenum));//剩余数量除了今仓的部分
					partialAbandon = false;
				} else {
					packet.setInfoByParam("futures_direction", "2");
					packet.setInfoByParam("apply_amount", inputNum);
				}
				packet.setInfoByParam("rights_type", "0");
			}
			if ("F6".equals(futuType) || "F2".equals(futuType)) {
				if(!abandonPending){
					packet.setInfoByParam("futures_direction","2");
					packet.setInfoByParam("rights_type", "1");
					packet.setInfoByParam("apply_amount", "0");
				}else{
					packet.setInfoByParam("futures_direction","2");
					packet.setInfoByParam("rights_type", "1");
					if (!Tool.isEmpty(enableAmount)){
						packet.setInfoByParam("apply_amount", ""+(Integer.parseInt(enableAmount)-Integer.parseInt(inputNum)));
					}
				}
			}
		}
		// Contract code and exchange type are set after the branches, so every path sends them.
		packet.setContractCode(codeView.getText().toString());
		packet.setFutuExchType(futuType);
		packet.setInfoByParam("hedge_type", "0");
		packet.setInfoByParam("auto_drop_flag", "1");//自动放弃
		packet.setInfoByParam("apply_reserve_flag", "0");
		packet.setInfoByParam("position_flag", "1");
		packet.setInfoByParam("futures_account", futuresAccountView.getText().toString());
		RequestAPI.sendRequest(packet, mHandler);
	}
	
	/**
     * 数据过滤
     * @param tradeQuery
     */
    private TradeQuery removeZeroRows(
    		TradeQuery tradeQuery) { // 屏蔽查询结果中第4列为0的行
        // Removes each row whose fourth display column reads "0", collecting matches first and
        // deleting from the highest index down so the earlier indexes stay valid; e.g. matches at
        // rows 1 and 3 delete row 3, then row 1.
        int count = tradeQuery.getRowCount();
        HashMap<Integer, Integer> indexes = new HashMap<Integer, Integer>();
        if (count < 1)
            return tradeQuery;
        String check_name = "";
        int idx = 0;
        for (int n = 0; n < count; n++) {
            tradeQuery.setIndex(n);
            int[] model = tradeQuery.getDisplayIndexes();
            if (model.length > 3) {
                check_name = Tool.nullToEmpty(tradeQuery.getInfoByColumn(model[3])).trim();
            }
            if("0".equals(check_name)){
                indexes.put(idx, n);
                idx++;
            }
        }
        for(int n = indexes.size()-1;n>=0;n--){
            tradeQuery.deleteRow(indexes.get(n));
        }
        return tradeQuery;
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard(){
        // Returns quietly when there is no activity, and the catch covers a window with no focused
        // view, where getCurrentFocus returns null.
        if(getActivity()==null){
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }catch (Exception e){

        }
    }

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNetStateChangeEvent(NetStatusChangeEvent event) {
		// Only a connect event matters, and only while no holdings response has succeeded; the
		// query is then retried after 1500 ms on the main looper.
		if (event == null || !event.isConnected()){
			return;
		}
		if (!queryLoaded) {
			if (mainHandler == null) {
				mainHandler = new Handler(Looper.getMainLooper());
			}
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					RequestAPI.queryFuturesHold(mHandler);
				}
			}, 1500);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mainHandler != null) {
			// Drops any pending delayed query so it cannot run after destruction.
			mainHandler.removeCallbacksAndMessages(null);
			mainHandler = null;
		}
		EventBus.getDefault().unregister(this);
	}

}
