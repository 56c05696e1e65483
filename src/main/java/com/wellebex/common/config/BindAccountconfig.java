/*
 * Loads the user's bound accounts over HTTP and turns the replies into runtime flags.
 * queryAccountList and queryWealthCommissioner forward successful response bodies to one Handler
 * as messages 11 and 22. Message 11 rebuilds accountList, posts qualifying accounts on the
 * EventBus and sends a table packet for the first account. That packet's reply comes back to the
 * same Handler as a network event. The Handler alone writes prof_flag, corp_risk_level and
 * selected_assistant into the runtime config, so the requests change state only through it, on the
 * thread whose looper the Handler uses.
 */
package com.wellebex.common.config;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.json.JSONArray;
import com.wellebex.common.json.JSONException;
import com.wellebex.common.json.JSONObject;
import com.wellebex.common.json.JSONUtils;
import com.wellebex.common.model.BindAccountModel;
import com.wellebex.common.network.MacsNetManager;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.Tool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class BindAccountconfig {
	
	private Context context ;
	
	/** 绑定账户列表 */
	public List<BindAccountModel> accountList = new ArrayList<BindAccountModel>();
	
	/**
	 * Network events are checked first and acted on only for function id 840000; other messages
	 * are string replies keyed by what (11 account list, 22 assistant choice). A JSONException
	 * ends handling silently and skips super.handleMessage.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.obj != null && msg.obj instanceof INetworkEvent){
				if(((INetworkEvent)msg.obj).getFunctionId() == 840000){
					TablePacket packet = new TablePacket(((INetworkEvent)msg.obj).getMessageBody());
					packet.moveToFirst();
					
					// Both values are read from the first row of the reply.
					String prof_flag = packet.getInfoByParam("prof_flag");
					String risk_level = packet.getInfoByParam("corp_risk_level");
					
					// Both are kept when prof_flag is 0 or 1 or the risk level is 1 to 5,
					// otherwise both become empty strings; e.g. prof_flag "2" with risk "0" clears
					// both. One accepted value is enough to store the other as received.
					if("0".equals(prof_flag)||"1".equals(prof_flag)||"1".equals(risk_level)||"2".equals(risk_level)||"3".equals(risk_level)||"4".equals(risk_level)||"5".equals(risk_level)){
						HsConfiguration.getInstance().getRuntimeConfig().setConfig("prof_flag", prof_flag);
						HsConfiguration.getInstance().getRuntimeConfig().setConfig("corp_risk_level", risk_level);
					}else{
						HsConfiguration.getInstance().getRuntimeConfig().setConfig("prof_flag", "");
						HsConfiguration.getInstance().getRuntimeConfig().setConfig("corp_risk_level", "");
					}
				}
				// Network events never fall through to the what switch below.
				return;
			}
			
			try{
				switch(msg.what){
				case 11:
					// obj is the raw body text posted by queryAccountList's callback.
					String result = (String)msg.obj;
					JSONArray jsonArray = new JSONArray(result);
					
					// An empty array also clears the risk flags and the list, so a user with no
					// bound accounts ends with no stored flags.
					if(jsonArray.length() >0){
						accountList.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.optJSONObject(i);
							BindAccountModel model = parseAccount(object);
							// The list is cleared before each reply, so it holds only this reply's
							// entries.
							accountList.add(model);
							String fundAccount = model.getFundAccount();
							// One event is posted per type-7 account with a non-blank fund
							// account, so a single reply may post several.
							if("7".equals(model.getAccountType())&& !Tool.isEmpty(fundAccount)
									&& fundAccount.trim().length()>0){
								
								EventAction eventAction = new EventAction("main_module", "set_bindaccount");
								eventAction.setData(model);
								EventBus.getDefault().post(eventAction);
							}
						}
						// The operator query uses the first list entry of this reply.
						if(accountList != null && accountList.size()>0){
							String client_id = accountList.get(0).getAppClientId();
							// The reply returns to this same Handler as function 840000 and sets
							// the risk flags.
							queryOperatorAccount(client_id);
						}
					}else{
						HsConfiguration.getInstance().getRuntimeConfig().setConfig("prof_flag", "");
						HsConfiguration.getInstance().getRuntimeConfig().setConfig("corp_risk_level", "");
						if(accountList != null){
							accountList.clear();
						}
					}
					break;
				// Message 22 carries the wealth-commissioner reply body; its isChoose value is
				// stored unchanged.
				case 22:
					String res = (String)msg.obj;
					JSONObject json = new JSONObject(res);
					String chooseAssistant = JSONUtils.getString(json, "isChoose");
					
					HsConfiguration.getInstance().getRuntimeConfig().setConfig("selected_assistant", chooseAssistant);
					break;
				}
				super.handleMessage(msg);
			}catch (JSONException e) {
			}
		}
	};
	
	public static BindAccountModel currentBindAccount = null;
	public static BindAccountModel defaultBindAccount = null;
	public BindAccountconfig(Context context){
		this.context = context;
	}
	
	/**
	 * Returns the live list, which later replies clear and refill in place, so callers see those
	 * changes.
	 */
	public List<BindAccountModel> getAccountList() {
		return accountList;
	}
	/**
	 * This replaces the list instance, and later replies refill whichever list is current.
	 */
	public void setAccountList(List<BindAccountModel> accountList) {
		this.accountList = accountList;
	}

	/**
	 * Builds the request from the personcenter server address plus client_id2 and the stored phone
	 * from runtime config. Only a successful HTTP reply is forwarded, as message 11, and failures
	 * are ignored, so the list keeps its previous contents.
	 */
	public void queryAccountList() {
		String url = HsConfiguration.getInstance().getParamConfig().getConfig("personcenter_server_addr")
				+"/clienttrans/queryYALC";
		Map<String, String> params = new HashMap<String, String>();
		Map<String, String> headers = new HashMap<String, String>();
		params.put("client_id", HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_id2"));
		params.put("app_type", "115");
		params.put("mobile_tel", HsConfiguration.getInstance().getRuntimeConfig().getUserTelephone());
		headers.put("access_token", HsConfiguration.getInstance().getRuntimeConfig().getConfig("access_tokrn"));
		
		OkHttpUtils.get(url, params, headers, new Callback() {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					// The body is read on OkHttp's callback thread and handed to the Handler, so
					// list and config changes happen on the Handler's thread.
					String result = response.body().string();
					Message message = handler.obtainMessage(11,result);
					handler.sendMessage(message);
				}
				// Closing here releases the response whether or not the status was successful.
				response.close();
			}
			@Override
			public void onFailure(Call call, IOException e) {
			}
		});
	}

	/**
	 * Builds the function-840000 packet for the given client. The operator number and password are
	 * the first two comma-separated parts of operator_no_password, in that order.
	 */
	private void queryOperatorAccount(String client_id) {
		TablePacket packet = new TablePacket(27, 840000);
		packet.setFunctionId(840000);
		packet.setInfoByParam("client_id", client_id);
		packet.setInfoByParam("assetmg_type", "0");
		packet.setInfoByParam("client_status", "0");
		String rawValue = HsConfiguration.getInstance().getParamConfig().getConfig("operator_no_password");
		String[] strs = rawValue.split(",");
		String operatorNo = strs[0];
		String pwd = strs[1];
		packet.setInfoByParam("operator_no", operatorNo);
		packet.setInfoByParam("op_password", pwd);
		packet.setInfoByParam("op_station", HsConfiguration.getInstance().getRuntimeConfig().getUserTelephone());
		packet.setInfoByParam("op_branch_no", "8888");
		packet.setInfoByParam("branch_no", "8888");
		// The reply is delivered to this class's Handler, which reads prof_flag and
		// corp_risk_level from it.
		MacsNetManager.sendTablePacket(packet, handler, false);
	}
	
	/**
	 * Copies nine string fields from one JSON account object into a new model; any other keys in
	 * the object are ignored.
	 */
	public BindAccountModel parseAccount(JSONObject transaction){
		BindAccountModel model = new BindAccountModel();
		model.setAppClientId(JSONUtils.getString(transaction,"app_client_id"));
		model.setFundAccount(JSONUtils.getString(transaction,"fund_account"));
		model.setAppType(JSONUtils.getString(transaction,"app_type"));
		model.setClientName(JSONUtils.getString(transaction,"client_name"));
		model.setIdKind(JSONUtils.getString(transaction,"id_kind"));
		model.setIdNo(JSONUtils.getString(transaction,"id_no"));
		model.setCountType(JSONUtils.getString(transaction,"count_type"));
		model.setAccountType(JSONUtils.getString(transaction,"account_type"));
		model.setTradingDesks(JSONUtils.getString(transaction,"trading_desks"));
		return model;
	}

	/**
	 * Sends the phone both in the JSON body and, passed through Tool.encodeMobile, in the second
	 * header map. A successful reply becomes message 22; failures are dropped, so
	 * selected_assistant keeps its previous value.
	 */
	public void queryWealthCommissioner(){
		HashMap<String, String> header = new HashMap<String,String>();
		HashMap<String, String> headParams = new HashMap<String,String>();
		String yalcCrmHttpAddress = HsConfiguration.getInstance().getParamConfig().getConfig("yalc_crm_http_address");
		headParams.put("mobile_tel", Tool.encodeMobile(HsConfiguration.getInstance().getRuntimeConfig().getUserTelephone()));
		JSONObject body = new JSONObject();
		try {
			body.put("mobile_tel", HsConfiguration.getInstance().getRuntimeConfig().getUserTelephone());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OkHttpUtils.postJson(yalcCrmHttpAddress+"/WealthCommissionerController/selectChooseWealthCommssioner", header,headParams, body,new Callback() {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					String result = response.body().string();
					Message message = handler.obtainMessage(22,result);
					handler.sendMessage(message);
				}
				response.close();
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
			}
		});
	}
}
