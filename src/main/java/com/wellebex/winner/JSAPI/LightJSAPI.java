/*
 * Bridges calls from a hybrid web page to native features: the "我的自选" watchlist (add, remove,
 * query, list with quotes), jumps to native pages, user, device and channel info, a private
 * key-value store, light-app config download, dialogs, native data lookups and trade logout. Every
 * reply goes back through the single static IPluginCallback via sendSuccess or sendFail, and both
 * do nothing while no callback is set. Adding a stock, opening a stock detail and listing the
 * watchlist are asynchronous: they query H5DataCenter with a StockHandler bound to the main
 * looper, which later sends the reply. Config loading runs LightConfigRunnable on a new thread,
 * which hands its result to LightHandler on the main looper.
 */
package com.wellebex.winner.JSAPI;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.business.center.CenterControlData;
import com.wellebex.business.center.CenterControlUtils;
import com.wellebex.business.open.OpenAPIOpenDialogEvent;
import com.wellebex.business.processor.OpenAPIProcessor;
import com.wellebex.business.utils.MobclickAgentUtils;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.model.DataCenterMessage;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.DeviceUuidFactory;
import com.wellebex.common.utils.FileUtils;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.LightUtils;
import com.wellebex.common.utils.MyStockTool;
import com.wellebex.common.utils.Tool;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.plugin.WellebexJSBridgeCallback;
import com.wellebex.winner.factory.OpenAPIFactory;
import com.wellebex.winner.skin_module.SkinManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LightJSAPI {
	private static final String FAILED_VALUE = "failed";
	private static final String KEY_RESULT = "result";
	private static final String KEY_DETAIL = "detail";
	private static final String PREF_NAME = "light_winner_pref";
	private static final String ACTION_ADD = "add";
	private static final String ACTION_DETAIL = "detail";
	/**
	 * Message code set by LightConfigRunnable; LightHandler only sends a config reply for this
	 * code, though a null obj fails whatever the code.
	 */
	private static final int MSG_WHAT_CONFIG = 1;
	private static final String KEY_STOCK_CODE = "stockCode";
	private static final String KEY_PAGE_ID = "pageId";
	/**
	 * Joins a stock code and an action into a request tag such as "ABC#add", which StockHandler
	 * splits back into two parts; a code that itself contains "#" splits into more parts and gets
	 * the internal-error reply.
	 */
	private static final String SEPARATOR_HASH = "#";
	private static final String CODE_FAILED = "-1";
	private static final String ERROR_INVALID_PARAM_MSG = "未输入有效参数";
	private static final String MY_STOCK_GROUP = "我的自选";
	private static final String SEARCH_WINDOW_TARGET = "searchWindow";
	/**
	 * Created on the first getSelfStockList call, then cleared and refilled on each later call.
	 */
	private CopyOnWriteArrayList<StockInfoNew> selfStockList;
	/**
	 * Reused across calls: cleared and refilled by getSelfStockList and passed by reference to the
	 * StockHandler, whose quote branch can remove entries from this same list.
	 */
	private ArrayList<Stock> stockList = new ArrayList<Stock>();
	/**
	 * Static, so it is shared by all instances and by the nested handlers; replies, including late
	 * asynchronous ones, go to whichever callback was set most recently.
	 */
	private static IPluginCallback pluginCallback;

	/**
	 * @param callback 插件接口
	 */
	public static void setPluginCallback(IPluginCallback callback) {
		// A null callback turns sendSuccess and sendFail into no-ops.
		pluginCallback = callback;
	}

	/**
	 * 添加自选股
	 * @param data 入参
	 */
	public void addSelfStock(JSONObject data) {
		// optString yields an empty string for an absent key, so a null argument and a missing
		// code both get the "-1" invalid-parameter reply.
		if (data == null || TextUtils.isEmpty(data.optString(KEY_STOCK_CODE))) {
			try{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(KEY_DETAIL, "参数为空");
				jsonObject.put(KEY_RESULT, FAILED_VALUE);
				sendFail(jsonObject, CODE_FAILED, ERROR_INVALID_PARAM_MSG);
			}catch (Exception e){
				e.printStackTrace();
			}
			return;
		}
		// Upper-cased once so the request tag and the later match in StockHandler use one form.
		String stockCode = normalizeStockCode(data.optString(KEY_STOCK_CODE));
		// Checked against the local watchlist before any query; an existing code replies with code
		// 107 and starts no request.
		if (containsStock(stockCode)) {
			try {
				JSONObject jo = new JSONObject();
				jo.put(KEY_DETAIL, "添加失败");
				jo.put(KEY_RESULT, FAILED_VALUE);
				sendFail(jo,"107","合约已存在");
			} catch (Exception e) {
				HsLog.error(e);
			}
		} else {
			// For example, code "ABC" gives the tag "ABC#add", which StockHandler reads back as
			// the request tag to choose the add action.
			String tag = stockCode + SEPARATOR_HASH + ACTION_ADD;
			// No reply is sent here; the StockHandler sends it when the filtered search answers.
			H5DataCenter.getInstance().queryStockListFiltered(stockCode, true, 0, new StockHandler(Looper.getMainLooper()), tag);
		}
	}

	/**
	 *获取自选股列表
	 * @param data 入参
	 */
	public void getSelfStockList(JSONObject data) {
		// Clearing drops whatever an earlier call left in the list, so the list always reflects
		// the current call only.
		if(selfStockList == null) {
			selfStockList = new CopyOnWriteArrayList<>();
		}else{
			selfStockList.clear();
		}
		ArrayList<StockInfoNew> stocks = MyStockTool.getMyStocks(MY_STOCK_GROUP);
		if (stocks != null) {
			// Rebuilds the list in watchlist order: an entry already present by equals is removed
			// before reinsertion, and insertion at index i happens only while i does not exceed
			// the size. For example, stocks [A, B] insert A at 0 and then B at 1, giving [A, B].
			for (int i = 0; i < stocks.size(); i++) {
				if (selfStockList.contains(stocks.get(i))) {
					selfStockList.remove(stocks.get(i));
				}
				if (i <= selfStockList.size()) {
					selfStockList.add(i, stocks.get(i));
				}
			}
		}
		// An empty watchlist answers at once with code 103 and sends no quote request.
		if(selfStockList != null && selfStockList.size()!= 0){
			stockList.clear();
			for (int i = 0 ; i < selfStockList.size() ; i++){
				StockInfoNew stockInfoNew = selfStockList.get(i);
				// Each Stock keeps the original StockInfoNew through setmCodeInfoNew, because the
				// StockHandler matches quotes against getmCodeInfoNew().getCode().
				CodeInfo codeInfo = new CodeInfo(selfStockList.get(i).getCode(), selfStockList.get(i).getCodeType());
				Stock stock = new Stock(stockInfoNew);
				stock.setCodeInfo(codeInfo);
				stock.setmCodeInfoNew(stockInfoNew);
				stockList.add(stock);
			}
			// The reply comes from the StockHandler's realtime-quote branch, which filters this
			// same list; the empty tag is not read on that path.
			H5DataCenter.getInstance().queryStockQuotes(stockList, new StockHandler(Looper.getMainLooper(), stockList), "");
		}else {
			try{
				JSONObject jo = new JSONObject();
				jo.put("selfStocklist", "");
				sendFail(jo,"103","未获取到自选股列表");
			}catch(JSONException e){
				HsLog.error(e);
			}
		}
	}

	/**
	 * 删除自选股
	 * @param data 入参
	 */
	public void delSelfStock(JSONObject data) {
		if(data == null || TextUtils.isEmpty(data.optString(KEY_STOCK_CODE))){
			try {
				JSONObject jo = new JSONObject();
				jo.put(KEY_DETAIL, "参数为空");
				jo.put(KEY_RESULT, FAILED_VALUE);
				sendFail(jo, CODE_FAILED, ERROR_INVALID_PARAM_MSG);
			}catch (Exception e){
				HsLog.error(e);
			}
			return;
		}
		// Removal and reply both happen synchronously on the calling thread; a code not in the
		// watchlist answers with code 108.
		String stockCode = normalizeStockCode(data.optString(KEY_STOCK_CODE));
		if(containsStock(stockCode)) {
			MyStockTool.removeMyStock(stockCode);
			try {
				JSONObject jo = new JSONObject();
				jo.put(KEY_DETAIL, "删除成功");
				jo.put(KEY_RESULT, "success");
				sendSuccess(jo);
			} catch (JSONException e) {
				HsLog.error(e);
			}
		}else{
			try {
				JSONObject jo = new JSONObject();
				jo.put(KEY_DETAIL, "删除失败");
				jo.put(KEY_RESULT, FAILED_VALUE);
				sendFail(jo,"108","合约不存在");
			}catch (Exception e){
				HsLog.error(e);
			}
		}
	}

	/**
	 *判断合约是否在自选股中
	 * @param data 入参
	 */
	public void isContainInSelfStockList(JSONObject data) {
		if(data == null || TextUtils.isEmpty(data.optString(KEY_STOCK_CODE))){
			try{
				JSONObject jo = new JSONObject();
				jo.put(KEY_DETAIL, "参数为空");
				jo.put(KEY_RESULT, FAILED_VALUE);
				sendFail(jo, CODE_FAILED, ERROR_INVALID_PARAM_MSG);
			}catch (Exception e){
				HsLog.error(e);
			}
			return;
		}
		String stockCode = normalizeStockCode(data.optString(KEY_STOCK_CODE));
		try{
			JSONObject jo = new JSONObject();
			boolean isContained = containsStock(stockCode);
			// The flag is sent as the string "1" or "0", not a JSON boolean, and any valid code
			// gets a success reply.
			jo.put("isContain", isContained ? "1" : "0");
			sendSuccess(jo);
		} catch (JSONException e) {
			HsLog.error(e);
		}
	}

	/**
	 *跳转至自选页面
	 * @param data 入参
	 */
	public void toSelfStockListPage(JSONObject data) {
		// Unwinds the hybrid page stack and returns to the main activity first; the runnable looks
		// the current activity up again, so the jump and the empty success reply run on the UI
		// thread after the unwinding calls.
		HybridCore.getInstance().getPageManager().backForward(999);
		HsActivityManager.getInstance().backToMainActivity();
		final CenterControlData centerControlData = new CenterControlData();
		centerControlData.setEvt("native://1-21-31?login_flag=0");
		HsActivityManager.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
			public void run() {
				CenterControlUtils.handleIconClick(centerControlData, HsActivityManager.getInstance().getCurrentActivity());
				sendSuccess(new JSONObject());
			}
		});
	}

	/**
	 *跳转至个股页面
	 * @param data 入参
	 */
	public void toStockDetailPage(JSONObject data) {
		if(data == null || TextUtils.isEmpty(data.optString(KEY_STOCK_CODE))){
			try{
				JSONObject jo = new JSONObject();
				jo.put(KEY_DETAIL, "参数为空");
				jo.put(KEY_RESULT, FAILED_VALUE);
				sendFail(jo, CODE_FAILED, ERROR_INVALID_PARAM_MSG);
			}catch (Exception e){
				HsLog.error(e);
			}
			return;
		}
		String stockCode = normalizeStockCode(data.optString(KEY_STOCK_CODE));
		// For example, "ABC" becomes "ABC#detail"; the StockHandler then opens either a native
		// page or an H5 quote page for the matched stock.
		String tag = stockCode + SEPARATOR_HASH + ACTION_DETAIL;
		H5DataCenter.getInstance().queryStockListFiltered(stockCode, true, 0, new StockHandler(Looper.getMainLooper()), tag);
	}

	/**
	 *跳转至个人中心页面
	 * @param data 入参
	 */
	public void toUserCenterPage(JSONObject data) {
		// Same unwind-then-dispatch order as toSelfStockListPage, with a different event string.
		HybridCore.getInstance().getPageManager().backForward(999);
		HsActivityManager.getInstance().backToMainActivity();
		final CenterControlData centerControlData = new CenterControlData();
		centerControlData.setEvt("native://2-30-1?login_flag=0");
		HsActivityManager.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
			public void run() {
				CenterControlUtils.handleIconClick(centerControlData, HsActivityManager.getInstance().getCurrentActivity());
				sendSuccess(new JSONObject());
			}
		});
	}

	/**
	 * 获取用户信息
	 * @param data 入参
	 */
	public void getUserInfo(JSONObject data) {
		// The phone number is returned only for a mobile login; otherwise the reply is code 101
		// with an empty "mobile".
		if (HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {
			String phone = HsConfiguration.getInstance().getRuntimeConfig().getUserTelephone();
			try{
				JSONObject jo = new JSONObject();
				jo.put("mobile", phone);
				sendSuccess(jo);
			} catch (JSONException e) {
				HsLog.error(e);
			}
		} else {
			try {
				JSONObject jo = new JSONObject();
				jo.put("mobile","");
				sendFail(jo, "101", "未获取到手机号码");
			}catch (JSONException e) {
				HsLog.error(e);
			}
		}
	}

	/**
	 * 获取设备信息
	 * @param data 入参
	 */
	public void getDeviceInfo(JSONObject data) {
		String udid = DeviceUuidFactory.getInstance(HsConfiguration.getInstance().getContext()).getDeviceUuid();
		// An empty id fails with code 102 instead of sending an empty udid as success.
		if(!TextUtils.isEmpty(udid)){
			try{
				JSONObject jo = new JSONObject();
				jo.put("udid", udid);
				sendSuccess(jo);
			} catch (JSONException e) {
				HsLog.error(e);
			}
		}else{
			try {
				JSONObject jo = new JSONObject();
				jo.put("udid","");
				sendFail(jo,"102","未获取到udid");
			}catch (JSONException e) {
				HsLog.error(e);
			}
		}
	}

	/**
	 *获取渠道
	 * @param data 入参
	 */
	public void getChannel(JSONObject data) {
		try{
			JSONObject jo = new JSONObject();
			jo.put("channel", Tool.getChannelId());
			sendSuccess(jo);
		} catch (JSONException e) {
			HsLog.error(e);
		}
	}

	/**
	 * 跳转至交易页面
	 * @param data 入参
	 */
	public void toEntrustPage(JSONObject data) {
		if (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession() == null) {
			HybridCore.getInstance().getPageManager().backForward(999);
			HsActivityManager.getInstance().backToMainActivity();
			HsActivityManager.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
				public void run() {
					ForwardUtils.forward(
							HsActivityManager.getInstance()
									.getCurrentActivity(), "1-21-1");
					sendSuccess(new JSONObject());
				}
			});
		} else {
			HybridCore.getInstance().getPageManager().backForward(999);
			HsActivityManager.getInstance().backToMainActivity();
			final CenterControlData centerControlData = new CenterControlData();
			centerControlData.setEvt("native://trade?login_flag=0");
			HsActivityManager.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
				public void run() {
					CenterControlUtils.handleIconClick(centerControlData, HsActivityManager.getInstance().getCurrentActivity());
					sendSuccess(new JSONObject());
				}
			});
		}
	}

	/**
	 *页面跳转
	 * @param data 入参
	 */
	public void forwardPage(JSONObject data) {
		// Either pageId or client_jump_url is enough; only when both are empty does the call fail
		// with code -1.
		if (data == null || (TextUtils.isEmpty(data.optString(KEY_PAGE_ID))
				&& TextUtils.isEmpty(data.optString("client_jump_url")))) {
			try {
				JSONObject jo = new JSONObject();
				jo.put(KEY_DETAIL, "参数为空");
				jo.put(KEY_RESULT, FAILED_VALUE);
				sendFail(jo, CODE_FAILED, ERROR_INVALID_PARAM_MSG);
			} catch (Exception e) {
				HsLog.error(e);
			}
			return;
		}
		String pageId = data.optString(KEY_PAGE_ID);
		// pageId takes precedence, so client_jump_url is ignored whenever pageId is present.
		if (!TextUtils.isEmpty(pageId)) {
			MobclickAgentUtils.onEvent(HsActivityManager.getInstance().getCurrentActivity(), "sudoku");
			CenterControlData centerControlData = new CenterControlData();
			centerControlData.setEvt("native://" + pageId);
			CenterControlUtils.handleIconClick(centerControlData, HsActivityManager.getInstance().getCurrentActivity());
			sendSuccess(new JSONObject());
			return;
		}

		String JumpUrl = data.optString("client_jump_url");
		// This target opens the soft keyboard through an EventBus event instead of navigating.
		if (SEARCH_WINDOW_TARGET.equals(JumpUrl)) {
			EventAction eventAction = new EventAction();
			eventAction.setAction("open_softkeyboard");
			EventBus.getDefault().post(eventAction);
			sendSuccess(new JSONObject());
			return;
		}
		// Either value may be an empty string; both are passed through unchanged to the control
		// data and to the analytics event.
		String login_auth_type = data.optString("login_auth_type");
		String icon_name = data.optString("icon_name");

		CenterControlData cdata = new CenterControlData();
		cdata.setEvt(JumpUrl);
		cdata.setNeedLogin(login_auth_type);
		cdata.setText(icon_name);

		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put("icon_name", icon_name);
		eventParams.put("client_jump_url", JumpUrl);
		MobclickAgentUtils.onEventWithParams(
				HsActivityManager.getInstance()
						.getCurrentActivity(),
				"sudoku", eventParams);

		CenterControlUtils.handleIconClick(cdata, HsActivityManager.getInstance()
				.getCurrentActivity());
		sendSuccess(new JSONObject());
	}

	/**
	 * 获取轻应用控制模块配置
	 * @param data 入参
	 */
	public void getLightConfig(JSONObject data) {
		if (data == null || TextUtils.isEmpty(data.optString("module"))) {
			try {
				JSONObject json = new JSONObject();
				json.put(KEY_DETAIL, "参数为空");
				json.put(KEY_RESULT, FAILED_VALUE);
				sendFail(json, CODE_FAILED, ERROR_INVALID_PARAM_MSG);
			} catch (Exception e) {
				HsLog.error(e);
			}
			return;
		}

		String control_url = null;
		String module = data.optString("module");
		try {
			// The module must split on "-" into exactly two parts. For example, "quote-menu" gives
			// the path "quote.vhost.light.com/control/menu" and the module name "menu"; "a-b-c"
			// gives three parts, leaves the URL null and fails.
			String[] Configs = module.split("-");
			if (2 == Configs.length) {
				String path = String.format(
						"%s.vhost.light.com/control/%s",
						Configs[0], Configs[1]);
				control_url = resolveLightUrl(path, Configs[1]);
			}
		} catch (Exception e) {
			HsLog.error(e);
		}

		// Also reached when resolveLightUrl returns null or the formatting throws.
		if (control_url == null) {
			try {
				JSONObject json = new JSONObject();
				json.put(KEY_DETAIL, "错误的参数");
				json.put(KEY_RESULT, FAILED_VALUE);
				sendFail(json, CODE_FAILED, ERROR_INVALID_PARAM_MSG);
			} catch (Exception e) {
				HsLog.error(e);
			}
			return;
		}
		// The download or file read runs off the calling thread; LightHandler sends the reply
		// later on the main looper.
		new Thread(new LightConfigRunnable(control_url)).start();
	}

	/**
	 * 数据写入本地
	 * @param data 入参
	 */
	public void writeData(JSONObject data) {
		// Both key and value must be non-empty, so an empty string can never be stored.
		if (data == null || TextUtils.isEmpty(data.optString("key"))
				|| TextUtils.isEmpty(data.optString("value"))) {
			try {
				JSONObject json = new JSONObject();
				json.put(KEY_DETAIL, "参数为空");
				json.put(KEY_RESULT, FAILED_VALUE);
				sendFail(json, CODE_FAILED, ERROR_INVALID_PARAM_MSG);
			} catch (Exception e) {
				HsLog.error(e);
			}
			return;
		}

		try {
			Context context = HsActivityManager.getInstance().getCurrentActivity();
			// The same private preferences file that readData reads.
			SharedPreferences sp = context.getSharedPreferences(
					PREF_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(data.optString("key"), data.optString("value"));
			// apply() writes in the background, so success is sent without waiting for the write;
			// an exception is only logged and success is still sent.
			editor.apply();
		} catch (Exception e) {
			HsLog.error(e);
		}
		sendSuccess(new JSONObject());
	}

	/**
	 *获取本地数据
	 * @param data 入参
	 */
	public void readData(JSONObject data) {
		if (data == null || TextUtils.isEmpty(data.optString("key"))) {
			try {
				JSONObject json = new JSONObject();
				json.put(KEY_DETAIL, "参数为空");
				json.put(KEY_RESULT, FAILED_VALUE);
				sendFail(json, CODE_FAILED, ERROR_INVALID_PARAM_MSG);
			} catch (Exception e) {
				HsLog.error(e);
			}
			return;
		}

		JSONObject value = new JSONObject();
		try {
			Context context = HsActivityManager.getInstance().getCurrentActivity();
			SharedPreferences sp = context.getSharedPreferences(
					PREF_NAME, Context.MODE_PRIVATE);
			// A missing key yields null, and JSONObject.put with a null value leaves "value" out,
			// so the reply is an empty object.
			value.put("value", sp.getString(data.optString("key"), null));
		} catch (Exception e) {
			HsLog.error(e);
		}
		sendSuccess(value);
	}

	/**
	 *打开对话框
	 * @param data 入参
	 */
	public void openDialog(JSONObject data) {
		if (data == null || TextUtils.isEmpty(data.optString("content"))) {
			try {
				JSONObject json = new JSONObject();
				json.put(KEY_DETAIL, "参数为空");
				json.put(KEY_RESULT, FAILED_VALUE);
				sendFail(json, CODE_FAILED, ERROR_INVALID_PARAM_MSG);
			} catch (Exception e) {
				HsLog.error(e);
			}
			return;
		}

		String key = null;
		// When the callback is the JS bridge callback, the web view's tag replaces any pageid the
		// caller passed; the cast assumes the tag is a String or null.
		if (pluginCallback instanceof WellebexJSBridgeCallback)
			key = (String) ((WellebexJSBridgeCallback) pluginCallback)
					.getmWebView().getTag();
		try {
			if (!TextUtils.isEmpty(key)) {
				data.put("pageid", key);
			}
		} catch (Exception ignore) {
		}
		// The receiving side gets the resolved pageid together with the full original data.
		EventBus.getDefault().post(new OpenAPIOpenDialogEvent(data.optString("pageid"), data));
		sendSuccess(new JSONObject());
	}

	/**
	 *获取原生数据
	 * @param data 入参
	 */
	public void getNativeData(JSONArray data) {
		if ( data == null || data.length() == 0) {
			try {
				JSONObject jo = new JSONObject();
				jo.put(KEY_DETAIL, "参数为空");
				jo.put(KEY_RESULT, FAILED_VALUE);
				sendFail(jo, CODE_FAILED, ERROR_INVALID_PARAM_MSG);
			} catch (Exception e) {
				HsLog.error(e);
			}
			return;
		}

		String key = null;
		OpenAPIFactory factory = new OpenAPIFactory();
		OpenAPIProcessor processor = (OpenAPIProcessor) factory.createProcessor("NativeData");
		JSONObject result = new JSONObject();
		// Each array entry is a key looked up through the "NativeData" processor; a key that
		// throws is skipped, and a repeated key keeps its last result. Success is sent even when
		// no key resolved.
		for (int i = 0; i < data.length(); i++) {
			key = data.optString(i);
			try {
				result.put(key, processor.process(key, null));
			} catch (Exception ignore) {
			}
		}
		sendSuccess(result);
	}

	/**
	 *登出账户
	 * @param data 入参
	 */
	public void logoutTradeAccount(JSONObject data) {
		if (data == null || TextUtils.isEmpty(data.optString("tradeAccount"))) {
			try {
				JSONObject json = new JSONObject();
				json.put(KEY_DETAIL, "参数为空");
				json.put(KEY_RESULT, FAILED_VALUE);
				sendFail(json, CODE_FAILED, ERROR_INVALID_PARAM_MSG);
			} catch (Exception e) {
				HsLog.error(e);
			}
			return;
		}

		String tradeAccount = data.optString("tradeAccount");
		OpenAPIFactory factory = new OpenAPIFactory();
		OpenAPIProcessor processor = (OpenAPIProcessor) factory
				.createProcessor("TradeOperation");
		// The processor answers with strings; Boolean.parseBoolean treats anything other than
		// "true" (ignoring case) as false.
		boolean isLogin = Boolean.parseBoolean(processor
				.process("check",
						tradeAccount));
		if (isLogin) {
			JSONObject result = new JSONObject();
			try {
				// The logout call gets no account argument; the account is only used for the login
				// check before it.
				result.put("result", Boolean.parseBoolean(processor.process("logout",
						null)));
			} catch (Exception ignore) {
			}
			sendSuccess(result);
		} else {
			try {
				JSONObject json = new JSONObject();
				json.put(KEY_DETAIL, "当前用户并未登录");
				json.put(KEY_RESULT, FAILED_VALUE);
				// A user who is not logged in gets the same code -1 and message as an invalid
				// parameter, with a different detail.
				sendFail(json, CODE_FAILED, ERROR_INVALID_PARAM_MSG);
			} catch (Exception e) {
				HsLog.error(e);
			}
		}
	}

	/**
	 * 判断是否包含自选股
	 * @param stockCode 合约
	 * @return 结果
	 */
	private boolean containsStock(String stockCode) {
		ArrayList<StockInfoNew> stocks = MyStockTool.getMyStocks(MY_STOCK_GROUP);
		if(stocks == null || stocks.size()==0) return false;

		for (StockInfoNew stock : stocks) {
			// Codes are compared ignoring case; callers pass a non-empty code, so stockCode is
			// never null here.
			if(stockCode.equalsIgnoreCase(stock.getCode())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 合约统一转换为大写
	 * @param stockCode 合约
	 * @return 结果
	 */
	private String normalizeStockCode(String stockCode) {
		if (!TextUtils.isEmpty(stockCode)) {
			// A null or empty code is returned unchanged.
			return stockCode.toUpperCase();
		}
		return stockCode;
	}

	private String resolveLightUrl(String path,String module) {
		// The remote URL is computed first and replaced by a local control-file path when the
		// runtime config selects local files; LightConfigRunnable tells the two apart by the
		// "http" prefix.
		String fileUrl=LightUtils.getRealUrl(path);

		if(HsConfiguration.getInstance().getRuntimeConfig().isUseLocalLightFile()){
			fileUrl=LightUtils.getControlFilePath(HsActivityManager.getInstance().getCurrentActivity(), module);
		}
		return fileUrl;
	}

	/**
	 * 发送成功信息
	 * @param jsonObject 返回参数
	 */
	private static void sendSuccess(JSONObject jsonObject) {
		// With no callback set, the reply is dropped silently.
		if (pluginCallback != null)
			pluginCallback.sendSuccessInfoJavascript(jsonObject);
	}

	/**
	 * 发送失败信息
	 * @param jsonObject 返回参数
	 * @param code 错误码
	 * @param errorInfo 错误信息
	 */
	private static void sendFail(JSONObject jsonObject, String code, String errorInfo) {
		if (pluginCallback != null)
			pluginCallback.sendFailInfoJavascript(jsonObject, code, errorInfo);
	}

	/**
	 * Runs on the main looper and turns a finished config load into a reply: a null obj means the
	 * load failed and answers code -1.
	 */
	static class LightHandler extends Handler {
		public LightHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message message) {
			if (message.obj == null) {
				try {
					JSONObject jo = new JSONObject();
					jo.put(KEY_DETAIL, "内部错误");
					jo.put(KEY_RESULT, FAILED_VALUE);
					sendFail(jo, CODE_FAILED, "内部错误");
				} catch (Exception e) {
					HsLog.error(e);
				}
				return;
			}

			if (message.what == MSG_WHAT_CONFIG) {
				try{
					JSONObject jo = new JSONObject();
					// The config is sent as the raw text body, not parsed into JSON.
					jo.put("config", message.obj);
					sendSuccess(jo);
				} catch (JSONException e) {
					HsLog.error(e);
				}
			}
		}
	}

	static class LightConfigRunnable implements Runnable {
		private final String configUrl;

		public LightConfigRunnable(String configUrl){
			this.configUrl = configUrl;
		}

		public void run() {
			StringBuilder result = new StringBuilder();
			boolean failed = false;
			// The "http" prefix also covers https URLs; any other non-null value is treated as a
			// local file path.
			if (configUrl != null && configUrl.startsWith("http")) {
				try {
					Request request = new Request.Builder()
							.url(configUrl)
							.build();
					Response response = OkHttpUtils.getClient()
							.newCall(request)
							.execute();
					// Reading body().string() consumes the body; on an unsuccessful response the
					// body is closed explicitly instead.
					if (response.isSuccessful() && response.body() != null) {
						result.append(response.body().string());
					} else {
						failed = true;
						if (response.body() != null) {
							response.body().close();
						}
					}
				} catch (Exception e) {
					failed = true;
					HsLog.error(e);
				}
			} else if (configUrl != null) {
				// A null URL leaves the result empty, so an empty config string is sent as success
				// rather than as a failure.
				result.append(FileUtils.readFile(configUrl));
			}

			Handler handler = new LightHandler(Looper.getMainLooper());
			Message msg = handler.obtainMessage();
			msg.what = MSG_WHAT_CONFIG;
			// A null obj makes LightHandler send the internal-error reply.
			msg.obj = failed ? null : result.toString();
			handler.sendMessage(msg);
		}
	}

	/**
	 * Built in two ways: with a stock list for the quote reply of getSelfStockList, or without one
	 * for the tagged add and detail searches; only the quote branch reads stocks.
	 */
	static class StockHandler extends Handler {
		private ArrayList<Stock> stocks;

		public StockHandler(Looper looper) {
			super(looper);
		}

		public StockHandler(Looper looper, ArrayList<Stock> stocks) {
			super(looper);
			this.stocks = stocks;
		}

		public void handleMessage(Message message) {
			if(3001 == message.what) {
				// Matches each quote against the saved stocks by code. A match whose quote name is
				// "--" or blank is dropped from the list; any other match adds {stockCode,
				// stockCodeType}, so the output follows the order of the quotes.
				List<Realtime> realtimes = ((DataCenterMessage) message.obj).getData(new ArrayList<Realtime>());
				JSONArray arr = new JSONArray();
				for(int i = 0;i<realtimes.size();i++){
					for(int j = 0;j<stocks.size();j++){
						Stock stock = realtimes.get(i).getStock();
						Stock myStock = stocks.get(j);
						if(myStock.getmCodeInfoNew().getCode().equals(stock.getCode())){
							if("--".equals(stock.getStockName()) || Tool.isTrimEmpty(stock.getStockName())){
								stocks.remove(j);
								// Stepping back after a removal keeps the next element, which has
								// shifted into index j, from being skipped.
								j--;
							}else {
								try {
									JSONObject object = new JSONObject();
									object.put("stockCode", myStock.getmCodeInfoNew().getCode());
									object.put("stockCodeType", myStock.getmCodeInfoNew().getStockTypeCode());
									arr.put(object);
								} catch (Exception e) {
									HsLog.error(e);
								}
							}
						}
					}
				}
				try{
					JSONObject jo = new JSONObject();
					jo.put("selfStocklist", arr);
					sendSuccess(jo);
				} catch (JSONException e) {
					HsLog.error(e);
				}
				return;
			}
			// This branch carries the filtered search result, and the request tag comes back as
			// set by addSelfStock or toStockDetailPage.
			if(3002 == message.what && message.obj != null) {
				DataCenterMessage dcm = (DataCenterMessage) message.obj;
				String tag = (String) dcm.getRequestTag();//合约代码#操作类型
				List<Stock> realtimes = dcm.getData(new ArrayList<Stock>());
				if (tag == null || realtimes == null || realtimes.size() == 0) {
					try {
						JSONObject jo = new JSONObject();
						jo.put(KEY_DETAIL, "未获取到自选股列表");
						jo.put(KEY_RESULT, FAILED_VALUE);
						sendFail(jo,CODE_FAILED,"未获取到自选股列表");
					} catch (Exception e) {
						HsLog.error(e);
					}
					return;
				}
				//解析合约代码和操作类型
				String[] keys = tag.split(SEPARATOR_HASH);
				if(keys.length!= 2){
					try {
						JSONObject jo = new JSONObject();
						jo.put(KEY_DETAIL, "内部错误");
						jo.put(KEY_RESULT, FAILED_VALUE);
						sendFail(jo, CODE_FAILED,"内部错误");
					} catch (Exception e) {
						HsLog.error(e);
					}
					return;
				}
				String stockCode = keys[0];
				String operationName = keys[1];
				boolean matched = false;
				// The first result with an empty code stops the loop with code 104; each result
				// whose code matches ignoring case runs the requested action.
				for(Stock stock : realtimes) {
					String code = stock.getCode();
					if(TextUtils.isEmpty(code)){
						try {
							JSONObject jo = new JSONObject();
							jo.put(KEY_DETAIL, "未查到合约代码");
							jo.put(KEY_RESULT, FAILED_VALUE);
							sendFail(jo,"104","未查到合约代码");
						} catch (Exception e) {
							HsLog.error(e);
						}
						return;
					}
					if(stockCode.equalsIgnoreCase(code)) {
						matched = true;
						switch (operationName) {
						case ACTION_ADD: {
							MyStockTool.addMyStock(stock.getmCodeInfoNew());
							try {
								JSONObject jo = new JSONObject();
								jo.put(KEY_DETAIL, "添加成功");
								jo.put(KEY_RESULT, "success");
								sendSuccess(jo);
							} catch (JSONException e) {
								HsLog.error(e);
							}
							break;
						}
						case ACTION_DETAIL: {
							String stockTypeCode = null;
							if (stock.getmCodeInfoNew() != null) {
								stockTypeCode = stock.getmCodeInfoNew().getStockTypeCode();
							}
							// Futures and foreign-market codes open the native page "1-6" with the
							// Stock attached; other types use the H5 quote page.
							if (Tool.isFuturesType(stockTypeCode) || Tool.isForeignFuture(stockTypeCode) || Tool.isOtherForeignMarket(stockTypeCode)) {
								Intent intent = new Intent();    //非H5行情的合约跳转原生页面
								intent.putExtra("stock_key", stock);
								ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), "1-6", intent);
							} else {
								// With a null type code no page is opened, but the success reply
								// below is still sent.
								if (stockTypeCode != null) {
									Intent intent = new Intent();
									String stockMarket = "";
									// The type code picks the market suffix: "XSHG" gives ".SS",
									// "XSHE" gives ".SZ", and anything else adds none. For
									// example, code "ABC" with an XSHG type becomes
									// stock_code=ABC.SS.
									if (stockTypeCode.contains("XSHG")) {
										stockMarket = ".SS";
									} else if (stockTypeCode.contains("XSHE")) {
										stockMarket = ".SZ";
									}

									// Syncs the name both ways; a non-empty name from the
									// StockInfoNew wins and is then copied back.
									if(stock.getmCodeInfoNew() != null && !TextUtils.isEmpty(stock.getmCodeInfoNew().getStockName())){
										stock.setStockName(stock.getmCodeInfoNew().getStockName());
									}
									if (!TextUtils.isEmpty(stock.getStockName()) && stock.getmCodeInfoNew() != null) {
										stock.getmCodeInfoNew().setStockName(stock.getStockName());
									}
									String stockCodeValue = stock.getmCodeInfoNew() != null ? stock.getmCodeInfoNew().getCode() : "";
									// The skin named "day" maps to skinColor=white, and any other
									// skin maps to black.
									intent.putExtra("URL",
											HsConfiguration.getInstance().getParamConfig().getConfig(
													"web_stock_market_url")
													+ "?prod=tzyjhtml5&chnl="
													+ Tool.getChannelId()
													+ "&stock_code="
													+ stockCodeValue
													+ stockMarket
													+ "&user_impType=android&openid="
													+ HsConfiguration.getInstance().getRuntimeConfig().getDeviceId()
													+ "&skinColor="
													+ (SkinManager.getInstance().getCurrentSkinName().equals("day") ? "white" : "black")
									);
									intent.putExtra("stock_code", stock.getCode());
									intent.putExtra("title", stock.getStockName());
									intent.putExtra("stock_key", stock);
									ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), "1-21-31-10", intent);
								}
							}
							sendSuccess(new JSONObject());
							break;
						}
						default:
							break;
						}
					}
				}
				// No result matched the requested code, so code 104 is sent.
				if (!matched) {
					try {
						JSONObject jo = new JSONObject();
						jo.put(KEY_DETAIL, "未查到合约代码");
						jo.put(KEY_RESULT, FAILED_VALUE);
						sendFail(jo,"104","未查到合约代码");
					} catch (Exception e) {
						HsLog.error(e);
					}
				}

			}else {
				// Reached for any other message code, and for the search branch when obj is null.
				try {
					JSONObject jo = new JSONObject();
					jo.put(KEY_DETAIL, "内部错误");
					jo.put(KEY_RESULT, FAILED_VALUE);
					sendFail(jo,"-1","内部错误");
				} catch (Exception e) {
					HsLog.error(e);
				}
			}
		}
	}


}
