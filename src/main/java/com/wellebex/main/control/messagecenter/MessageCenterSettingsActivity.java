/*
 * Shows the message reminder settings screen, built from two GET requests to the message server
 * whose responses are turned into Handler messages. The settings response fills settingDataList
 * and then sends message 1, which groups the entries by msg_type, and message 0, which reorders
 * each group and builds the adapter. The subscriptions response sends message 2, which replaces
 * msgTypeDateList in place so that the adapter, which holds that same list, redraws with it. One
 * config flag switches both requests to a second pair of endpoints.
 */
package com.wellebex.main.control.messagecenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.center.ControlToolUtils;
import com.wellebex.business.constant.ServerAddr;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;
import com.wellebex.main.control.messagecenter.adapter.MessageAllDateListViewAdapter;
import com.wellebex.main.control.messagecenter.model.MessageCerterMsgTypeDate;
import com.wellebex.main.control.messagecenter.model.MessageCerterSetttingData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 消息提醒设置
 */
public class MessageCenterSettingsActivity extends AbstractBaseActivity {

	ListView messageListView;
	/**
	 * Raw settings in server order; entries are only appended, so the handler re-reads the whole
	 * list each time message 1 runs.
	 */
	List<MessageCerterSetttingData> settingDataList = new ArrayList<>();
	//客户订阅表
	List<MessageCerterMsgTypeDate> msgTypeDateList = new ArrayList<>();
	/**
	 * One list per msg_type value from 1 to 4 that has entries, filled by message 1. Message 0
	 * removes entries from these lists while reordering them.
	 */
	ArrayList<List<MessageCerterSetttingData>> groupedSettings = new ArrayList<>();
	/**
	 * Stays null until message 0 builds it, which is why message 2 checks it before refreshing.
	 */
	protected MessageAllDateListViewAdapter mMessageAllDateListViewAdapter;

	@Override
	protected void onWellebexInitPage() {
		// Requests dark status bar icons and lets the layout extend beneath the status bar.
		this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

		messageListView = (ListView) findViewById(R.id.message_all_listview);

		// Both requests run at the same time and may finish in either order. The adapter is built
		// from whatever msgTypeDateList holds when the settings response is handled, and is
		// refreshed when the subscriptions arrive later.
		loadClientSubscriptions();
		loadMsgTypeSettings();
	}

	@Override
	protected void onSetContentView(Context context, ViewGroup container) {
		// Inflates the settings layout into the base activity's main layout rather than the passed
		// container.
		View.inflate(context, R.layout.message_center_settings, getMainLayout());

	}

	/**
	 * Fetches every message type and sub type. The config flag picks the other endpoint. Results
	 * are appended to settingDataList, and this is called only from onWellebexInitPage.
	 */
	private void loadMsgTypeSettings() {
		String requestUrl = ServerAddr.MESSAGE_SERVER + "/msg/type/query";
		// Both loaders read the same flag, so the two requests always go to endpoints of the same
		// family.
		if (HsConfiguration.getInstance().getParamConfig().getBoolean("tzyj_operation_managercenter_type_for20")){
			requestUrl = ServerAddr.MESSAGE_SERVER + "/msg/v/queryMsgType";
		}
		Map<String, String> param = new HashMap<>(5);
		param.put("show_flag", "1");
		param.put("channel", ControlToolUtils.getChannel());
		OkHttpUtils.get(requestUrl, param, new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					// The body can be read only once, so it is kept as a string before parsing.
					final String responseStr = response.body().string();
					try {
						JSONArray jsonarray = JSONArray.parseArray(responseStr);
						for (int i = 0; i < jsonarray.size(); i++) {
							JSONObject jsonObject = (JSONObject) jsonarray.get(i);
							String msg_type = jsonObject.getString("msg_type");//消息类型
							String msg_sub_type = jsonObject.getString("msg_sub_type");//消息子类型
							String msg_type_name = jsonObject.getString("msg_type_name");//消息类型名称
							String set_flag = jsonObject.getString("set_flag");//消息接收标志
							MessageCerterSetttingData messageCerterSetttingData = new MessageCerterSetttingData(msg_type, msg_sub_type, msg_type_name, set_flag);
							settingDataList.add(messageCerterSetttingData);
						}
						// Message 1 is queued before message 0, and the handler runs them in that
						// order, so the groups exist before they are reordered. Swapped, message 0
						// would find groupedSettings empty and show nothing.
						handler.sendEmptyMessage(1);
						handler.sendEmptyMessage(0);
					} catch (JSONException e) {
						// A parse error sends no message, so the list is never shown, though
						// entries parsed before the error stay in settingDataList.
						e.printStackTrace();
					}
				}
				// Closed on every path that gets this far, including unsuccessful responses.
				response.close();
			}
		});
	}

	private void loadClientSubscriptions() {
		String requestUrl = ServerAddr.MESSAGE_SERVER + "/msg/type/client/query";
		if (HsConfiguration.getInstance().getParamConfig().getBoolean("tzyj_operation_managercenter_type_for20")){
			requestUrl = ServerAddr.MESSAGE_SERVER + "/msg/v/queryUnPushMsgTypeSubscribe";
		}
		Map<String, String> param = new HashMap<>(5);
		// The user id is read from the runtime config key client_id2.
		param.put("push_user_id", HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_id2"));
		param.put("channel", ControlToolUtils.getChannel());
		OkHttpUtils.get(requestUrl, param, new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Sent to the main thread (2) whatever the status, so a failed response
				// leaves an empty subscription list.
				List<MessageCerterMsgTypeDate> subscriptions = new ArrayList<>();
				if (response.isSuccessful()) {
					final String responseStr = response.body().string();
					try {
						JSONArray jsonarray = JSONArray.parseArray(responseStr);
						for (int i = 0; i < jsonarray.size(); i++) {
							JSONObject jsonObject = (JSONObject) jsonarray.get(i);
							String msg_type = jsonObject.getString("msg_type");//消息类型
							String msg_sub_type = jsonObject.getString("msg_sub_type");//消息子类型
							String is_order = jsonObject.getString("is_order");//是否订阅
							String is_push = jsonObject.getString("is_push");//是否推送
							MessageCerterMsgTypeDate messageCerterMsgTypeDate = new MessageCerterMsgTypeDate(msg_type, msg_sub_type, is_order, is_push);
							subscriptions.add(messageCerterMsgTypeDate);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The list travels as the message object and is copied into msgTypeDateList on the
				// main thread.
				handler.obtainMessage(2, subscriptions).sendToTarget();

				response.close();
			}
		});
	}


	/**
	 * Created while the activity is constructed on the main thread, so every step runs there and
	 * may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Only msg_type values 1 to 4 are kept. Each value becomes a group when at
					// least one entry matches it, and the groups follow ascending type order.
					for (int i = 1; i < 5; i++) {
						List<MessageCerterSetttingData> messageCerterSetttingDataList = new ArrayList<>();
						for (int j = 0; j < settingDataList.size(); j++) {
							String msg_type = settingDataList.get(j).getMsg_type();//消息类型
							String msg_sub_type = settingDataList.get(j).getMsg_sub_type();//消息子类型
							String msg_type_name = settingDataList.get(j).getMsg_type_name();//消息类型名称
							String set_flag = settingDataList.get(j).getSet_flag();//消息接收标志
							// msg_type must parse as an integer, since a NumberFormatException is
							// not caught here.
							if (Integer.parseInt(msg_type) == i) {
								MessageCerterSetttingData messageCenterSettingsDate = new MessageCerterSetttingData(msg_type, msg_sub_type, msg_type_name, set_flag);
								messageCerterSetttingDataList.add(messageCenterSettingsDate);
							}
						}
						if (messageCerterSetttingDataList.size()>0) {
							groupedSettings.add(messageCerterSetttingDataList);
						}
					}
					break;

				case 0:
					if (groupedSettings.size()>0) {
						ArrayList<List<MessageCerterSetttingData>> allGroupedSettings = new ArrayList<>();
						for (int i = 0; i < groupedSettings.size(); i++) {
							List<MessageCerterSetttingData> messageCerterSetttingDataList = new ArrayList<>();
							for (int j = 0; j < groupedSettings.get(i).size(); j++) {
								// A one-character sub type moves to the front of the group, and
								// the rest follow in their order. Example: [A "10", B "1", C "11"]
								// gives B, removes it to leave [A, C], and yields [B, A, C]. A
								// group with no one-character sub type yields an empty list.
								if (groupedSettings.get(i).get(j).getMsg_sub_type().length()==1){
									messageCerterSetttingDataList.add(groupedSettings.get(i).get(j));
									groupedSettings.get(i).remove(j);
									for (int n = 0; n < groupedSettings.get(i).size(); n++) {
										messageCerterSetttingDataList.add(groupedSettings.get(i).get(n));
									}
								}
							}
							allGroupedSettings.add(messageCerterSetttingDataList);
						}
						// The adapter gets a reference to msgTypeDateList, so later changes to
						// that list reach it without rebuilding.
						mMessageAllDateListViewAdapter = new MessageAllDateListViewAdapter(MessageCenterSettingsActivity.this, allGroupedSettings, msgTypeDateList);
						messageListView.setAdapter(mMessageAllDateListViewAdapter);
						Tool.setListViewHeight(messageListView);
						mMessageAllDateListViewAdapter.notifyDataSetChanged();
					}

					break;

				// Replaces the subscriptions and, once the adapter is built, redraws the switches.
				case 2:
					// Cleared and refilled instead of reassigned, because the adapter holds this
					// same list object.
					msgTypeDateList.clear();
					msgTypeDateList.addAll((List<MessageCerterMsgTypeDate>) msg.obj);
					if (mMessageAllDateListViewAdapter != null) {
						mMessageAllDateListViewAdapter.notifyDataSetChanged();
					}
					break;

			}
			super.handleMessage(msg);
		}
	};

}
