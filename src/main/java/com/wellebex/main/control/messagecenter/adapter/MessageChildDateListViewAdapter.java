/*
 * Backs a two-level message-settings list. Row 0 shows a title, and every later row shows one
 * message sub type with a subscribe switch and a push switch. getView sets each switch from the
 * matching record in msgTypes and records push-enabled sub types in the shared static
 * pushSubTypeList. A toggle goes through updateSwitchState, which flips the stored flag, replaces
 * the record in msgTypes and calls postPushSetting. A successful post sends message 1001 to the
 * handler, which passes the deduplicated sub types to HsPushProxy as tags under the client_id2
 * alias, while queryMsgTypes reloads msgTypes and reports through message 3.
 */
package com.wellebex.main.control.messagecenter.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.wellebex.business.center.ControlToolUtils;
import com.wellebex.business.constant.ServerAddr;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;
import com.wellebex.main.control.messagecenter.SwitchView;
import com.wellebex.main.control.messagecenter.model.MessageCerterMsgTypeDate;
import com.wellebex.main.control.messagecenter.model.MessageCerterSetttingData;
import com.wellebex.main.control.messagecenter.requeathttps.ExampleUtil;
import com.wellebex.push.HsPushProxy;
import com.wellebex.push.HsTagAliasCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 功能介绍：二级页面适配器文件.<br>
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class MessageChildDateListViewAdapter extends BaseAdapter {
    // Static, so every adapter instance and every getView call append to the same list. Entries
    // repeat because rows are drawn many times, and the push-switch listeners and message 1001
    // remove the repeats before use.
    public static List<String> pushSubTypeList = new ArrayList<>();//存推送开启项
    // One entry per row. Entry 0 supplies only the title row's name, and each other entry is
    // matched to msgTypes by msg_sub_type.
    private List<MessageCerterSetttingData> settings;
    // Per-sub-type flags is_order and is_push held as strings. getView reads them to set the
    // switches, updateSwitchState replaces a record after each toggle, and queryMsgTypes clears
    // and refills the list.
    private List<MessageCerterMsgTypeDate> msgTypes;
    // Set while one row is scanned when msgTypes holds any record for the row's sub type. It is
    // reset to false right after, so it never carries over to the next row.
    boolean hasPushFlag = false;
    // Becomes true in updateSwitchState only when a stored record matched. It picks between
    // toggling that record's flags and the fixed fallback values, and is reset after use.
    boolean changed;//决定是否要变化开关
    private Context context;

    public MessageChildDateListViewAdapter(Context context, List<MessageCerterSetttingData> setttings,
                                           List<MessageCerterMsgTypeDate> msgTypes) {
        this.context = context;
        this.changed = false;
        this.settings = setttings;
        this.msgTypes = msgTypes;
    }

    @Override
    public int getCount() {
        return settings.size();
    }

    @Override
    public Object getItem(int position) {
        return settings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep recycling apart. A convertView handed back for position 0 is a title
        // layout whose holder has titleView set, and other rows get a switch layout; without this,
        // the holder fields read below could be null.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        View contentView = null;

        // A view is inflated only when none is recycled. Its holder is stored as the tag, so the
        // findViewById lookups run once per view.
        if (convertView == null) {
            // 获取list_item布局文件的视图
            listItemView = new ListItemView();
            if (position == 0) {
                contentView = LayoutInflater.from(context).inflate(R.layout.message_child_modle_title_item, null);
                listItemView.titleView = (TextView) contentView.findViewById(R.id.child_title_name);
            } else {
                contentView = LayoutInflater.from(context).inflate(R.layout.message_child_modle_item, null);
                listItemView.itemTitleView = (TextView) contentView.findViewById(R.id.child_item_title_name);
                listItemView.orderSwitch = (SwitchView) contentView.findViewById(R.id.dingyue);
                listItemView.pushSwitch = (SwitchView) contentView.findViewById(R.id.tuisong);
            }
            //设置控件集到contentView
            contentView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
            contentView = convertView;
        }

        if (position == 0) {
            listItemView.titleView.setText(settings.get(position).getMsg_type_name());
        } else {
            // Sub types whose record has is_push "1" are appended to pushSubTypeList, and any
            // matching record, "1" or "0", sets hasPushFlag. Example: with no record for sub type
            // "A", the flag stays false and "A" is appended below.
            for (int i = 0; i < msgTypes.size(); i++) {

                if (msgTypes.get(i).getMsg_sub_type().equals(settings.get(position).getMsg_sub_type())) {
                    if ("1".equals(msgTypes.get(i).getIs_push())) {
                        MessageChildDateListViewAdapter.pushSubTypeList.add(settings.get(position).getMsg_sub_type());
                        hasPushFlag = true;
                    }
                }

                if (msgTypes.get(i).getMsg_sub_type().equals(settings.get(position).getMsg_sub_type())) {

                    if ("0".equals(msgTypes.get(i).getIs_push())) {
                        hasPushFlag = true;
                    }
                }
            }
            if (hasPushFlag) {


                hasPushFlag = false;


            } else {
                // Only a sub type with no stored record gets here. Its push counts as on, matching
                // the switch default set further down.
                MessageChildDateListViewAdapter.pushSubTypeList.add(settings.get(position).getMsg_sub_type());
            }
            listItemView.itemTitleView.setText(settings.get(position).getMsg_type_name());

            // The listeners are set again on every getView call, with the current position
            // captured, so they read settings for that row.
            final SwitchView orderSwitch = listItemView.orderSwitch;
            final SwitchView pushSwitch = listItemView.pushSwitch;
            // onClosed() takes the switch off and onOpened() turns it on. A row whose set_flag is "0" is locked:
            // the switch is put back and a warning is shown instead of sending anything.
            orderSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

                @Override
                public void onClosed() {
                    if (!settings.get(position).getSet_flag().equals("0")) {
                        orderSwitch.setState(false);
                        updateSwitchState(position, "order");
                    } else {
                        orderSwitch.setState(true);
                        Tool.showToast("禁止选择");
                    }

                }

                @Override
                public void onOpened() {

                    if (!settings.get(position).getSet_flag().equals("0")) {
                        orderSwitch.setState(true);
                        updateSwitchState(position, "order");
                    } else {
                        orderSwitch.setState(false);
                        Tool.showToast("禁止选择");
                    }

                }
            });

            pushSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                @Override
                public void onClosed() {
                    // The list is deduplicated into temp before this sub type is removed. temp
                    // replaces pushSubTypeList only when the sub type was found; otherwise the
                    // shared list keeps its repeats. Example: ["A","B","A"] closing "A" gives temp
                    // ["A","B"], then ["B"].
                    if (!settings.get(position).getSet_flag().equals("0")) {
                        pushSwitch.setState(false);
                        List<String> temp = new ArrayList<String>();
                        for (int i = 0; i < pushSubTypeList.size(); i++) {
                            if (!temp.contains(pushSubTypeList.get(i))) {//去重  去掉多个重复的子类型
                                temp.add(pushSubTypeList.get(i));
                            }
                        }
                        for (int j = 0; j < temp.size(); j++) {
                            if (temp.get(j).equals(settings.get(position).getMsg_sub_type())) {
                                temp.remove(j);
                                pushSubTypeList = temp;
                                break;
                            }
                        }

                        updateSwitchState(position, "push");
                    } else {
                        pushSwitch.setState(true);
                        Tool.showToast("禁止选择");
                    }

                }

                @Override
                public void onOpened() {

                    // The deduplicated list always replaces pushSubTypeList and the sub type is
                    // appended. It can therefore appear twice if it was already there, which the
                    // set built for message 1001 absorbs.
                    if (!settings.get(position).getSet_flag().equals("0")) {
                        pushSwitch.setState(true);
                        List<String> temp = new ArrayList<String>();
                        for (int i = 0; i < pushSubTypeList.size(); i++) {
                            if (!temp.contains(pushSubTypeList.get(i))) {//去重  去掉多个重复的子类型
                                temp.add(pushSubTypeList.get(i));
                            }
                        }
                        pushSubTypeList = temp;
                        pushSubTypeList.add(settings.get(position).getMsg_sub_type());
                        updateSwitchState(position, "push");
                    } else {
                        pushSwitch.setState(false);
                        Tool.showToast("禁止选择");
                    }
                }
            });
            // Both switches start on and are turned off only by a matching record holding 0, so a
            // row with no record stays fully on. A flag that is not an integer string makes
            // Integer.parseInt throw NumberFormatException.
            orderSwitch.setState(true);
            pushSwitch.setState(true);
            for (int i = 0; i < msgTypes.size(); i++) {
                if (msgTypes.get(i).getMsg_sub_type().equals(settings.get(position).getMsg_sub_type())) {
                    if (Integer.parseInt(msgTypes.get(i).getIs_order()) == 0) {//不是0即选中
                        orderSwitch.setState(false);
                    }
                    if (Integer.parseInt(msgTypes.get(i).getIs_push()) == 0) {//不是0即选中
                        pushSwitch.setState(false);
                    }
                }
            }

        }
        return contentView;
    }

    // 定义控件集//一条item
    public final class ListItemView {
        public ListView listView;
        /**
         * Set only for the title layout at position 0.
         */
        public TextView titleView;
        /**
         * This field and the two switches are set only for the sub-type layout.
         */
        public TextView itemTitleView;
        public SwitchView orderSwitch;
        public SwitchView pushSwitch;
    }

    // 计算要修改的订阅和推送的值（默认都是1），更新本地列表并向服务器发送
    private void updateSwitchState(int position, String switchname) {
        // Both flags start at "1" and are recomputed from the stored record for the row's sub
        // type. Example: toggling the order switch on a record with is_order "1" and is_push "0"
        // gives subscribe "0" and push "0"; with is_order "0" it gives subscribe "1".
        String subscribeFlag = "1";
        String pushFlag = "1";

        for (int i = 0; i < msgTypes.size(); i++) {
            if (msgTypes.get(i).getMsg_sub_type().equals(settings.get(position).getMsg_sub_type())) {
                // For the order switch only is_order flips, and is_push is copied when it is 0,
                // otherwise left at "1". The push branch mirrors this with the roles swapped.
                if ("order".equals(switchname)) {
                    // The parsed number and the exact text must both agree, so a value such as
                    // "00" or "2" matches neither test and leaves subscribeFlag at "1".
                    if (Integer.parseInt(msgTypes.get(i).getIs_order()) == 0 && "0".equals(msgTypes.get(i).getIs_order())) {
                        subscribeFlag = "1";
                    }
                    if (Integer.parseInt(msgTypes.get(i).getIs_order()) == 1 && "1".equals(msgTypes.get(i).getIs_order())) {
                        subscribeFlag = "0";
                    }
                    if (Integer.parseInt(msgTypes.get(i).getIs_push()) == 0) {//不是0即选中
                        pushFlag = msgTypes.get(i).getIs_push();
                    }
                    changed = true;
                } else {
                    if (Integer.parseInt(msgTypes.get(i).getIs_push()) == 0 && "0".equals(msgTypes.get(i).getIs_push())) {
                        pushFlag = "1";
                    }
                    if (Integer.parseInt(msgTypes.get(i).getIs_push()) == 1 && "1".equals(msgTypes.get(i).getIs_push())) {
                        pushFlag = "0";
                    }
                    if (Integer.parseInt(msgTypes.get(i).getIs_order()) == 0) {//不是0即选中
                        subscribeFlag = msgTypes.get(i).getIs_order();
                    }
                    changed = true;
                }
            }

        }

        MessageCerterMsgTypeDate msgTypedate = null;
        // When no record matched, fixed values are sent instead of a toggle. Order sends is_order
        // "0" with is_push "1", and push sends is_order "1" with is_push "0". Either way the
        // toggled switch goes off, since a missing record was shown as on.
        if ("order".equals(switchname)) {
            if (changed) {
                msgTypedate = new MessageCerterMsgTypeDate(
                        settings.get(position).getMsg_type(),
                        settings.get(position).getMsg_sub_type(),
                        subscribeFlag, pushFlag);
                postPushSetting(settings.get(position).getMsg_type(), settings.get(position).getMsg_sub_type(),
                        subscribeFlag, pushFlag);

                changed = false;
            } else {
                msgTypedate = new MessageCerterMsgTypeDate(
                        settings.get(position).getMsg_type(),
                        settings.get(position).getMsg_sub_type(), "0", "1");
                postPushSetting(settings.get(position).getMsg_type(),
                        settings.get(position).getMsg_sub_type(), "0", "1");
            }

        } else {
            if (changed) {

                msgTypedate = new MessageCerterMsgTypeDate(
                        settings.get(position).getMsg_type(),
                        settings.get(position).getMsg_sub_type(),
                        subscribeFlag, pushFlag);
                postPushSetting(settings.get(position).getMsg_type(), settings.get(position).getMsg_sub_type(),
                        subscribeFlag, pushFlag);


                changed = false;
            } else {

                msgTypedate = new MessageCerterMsgTypeDate(
                        settings.get(position).getMsg_type(),
                        settings.get(position).getMsg_sub_type(), "1", "0");
                postPushSetting(settings.get(position).getMsg_type(),
                        settings.get(position).getMsg_sub_type(), "1", "0");
            }
        }


        // The stored record for this sub type is dropped and the new one appended. The next toggle
        // of either switch then flips from the values just sent rather than the earlier ones.
        // msgTypedate is non-null here because every branch above assigns it.
        for (int i = 0; i < msgTypes.size(); i++) {
            if (msgTypedate.getMsg_sub_type().equals(msgTypes.get(i).getMsg_sub_type())) {
                msgTypes.remove(i);
            }
        }
        msgTypes.add(msgTypedate);

    }

    private void postPushSetting(String msg_type, String msg_sub_type,
                                 String is_order, String is_push) {
        // The endpoint depends on the tzyj_operation_managercenter_type_for20 parameter flag, and
        // the same flag chooses the query endpoint in queryMsgTypes.
        String url = ServerAddr.MESSAGE_SERVER + "/msg/type/client/set";
        if (HsConfiguration.getInstance().getParamConfig().getBoolean("tzyj_operation_managercenter_type_for20")) {
            url = ServerAddr.MESSAGE_SERVER + "/msg/v/doSetPushMsgType";
        }
        final Map<String, String> params = new HashMap<>(5);

        // push_user_id，msg_type，msg_sub_type，is_order，is_push，channel
        params.put("push_user_id",
                HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_id2"));
        params.put("msg_type", msg_type);
        params.put("msg_sub_type", msg_sub_type);
        params.put("is_order", is_order);
        params.put("is_push", is_push);

        params.put("channel", ControlToolUtils.getChannel());
        // The body carries the six fields listed above. The headers carry the access_tokrn and
        // client_id2 runtime values, built with an anonymous HashMap initializer.
        OkHttpUtils.post(url, params, new HashMap<String, String>() {
            {
                put("access_token", HsConfiguration.getInstance().getRuntimeConfig().getConfig("access_tokrn"));
                put("client_id", HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_id2"));
            }
        }, new Callback() {
            // Network failures are ignored. The switch and the msgTypes record keep the new value
            // even though the server never got it.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // OkHttp runs this callback off the main thread, so tag registration is handed to
                // the handler. Message 1001 carries the client_id2 value used as the push alias.
                if (response.isSuccessful()) {
                    // 通知设置推送别名和标签
                    handler.sendMessage(handler.obtainMessage(
                            1001,
                            HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_id2")));
                }
                // Closing the response releases its connection whether or not the call succeeded.
                response.close();
            }
        });
    }

    private void queryMsgTypes() {
        String url = ServerAddr.MESSAGE_SERVER + "/msg/type/client/query";
        if (HsConfiguration.getInstance().getParamConfig().getBoolean("tzyj_operation_managercenter_type_for20")) {
            url = ServerAddr.MESSAGE_SERVER + "/msg/v/queryUnPushMsgTypeSubscribe";
        }
        final Map<String, String> params = new HashMap<>(1);
        params.put("push_user_id",
                HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_id2"));
        params.put("channel", ControlToolUtils.getChannel());

        OkHttpUtils.get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The list is emptied before the status check. An unsuccessful response therefore
                // leaves msgTypes empty, and every row then shows both switches on.
                msgTypes.clear();    //重新查询数据，清空原有数据
                if (response.isSuccessful()) {
                    String responseString = response.body().string();
                    JSONArray msgTypeArray = null;
                    String msgType;
                    String msgSubType;
                    String isOrder;
                    String isPush;
                    MessageCerterMsgTypeDate msgTypedate;
                    try {
                        // The body must be a JSON array of objects with msg_type, msg_sub_type,
                        // is_order and is_push. On a JSONException, records parsed before it stay
                        // in the list and message 3 is not sent.
                        msgTypeArray = JSONArray.parseArray(responseString);
                        for (int i = 0; i < msgTypeArray.size(); i++) {
                            JSONObject dateJson = (JSONObject) msgTypeArray.get(i);
                            msgType = dateJson.getString("msg_type");
                            msgSubType = dateJson.getString("msg_sub_type");
                            isOrder = dateJson.getString("is_order");
                            isPush = dateJson.getString("is_push");
                            msgTypedate = new MessageCerterMsgTypeDate(msgType, msgSubType, isOrder, isPush);
                            msgTypes.add(msgTypedate);
                        }

                        handler.sendEmptyMessage(3);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                response.close();
            }
        });
    }

    // A no-argument Handler binds to the Looper of the thread that builds the adapter, so all
    // messages are handled there. Message 1001 sets push tags, 3 reports a finished query and 4
    // sleeps.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    // A HashSet collapses the repeats in pushSubTypeList, so each push-enabled sub
                    // type is sent once as a tag under the alias in msg.obj.
                    Set<String> sets = new HashSet<>();
                    for (int j = 0; j < pushSubTypeList.size(); j++) {
                        sets.add(pushSubTypeList.get(j));
                    }

                    HsPushProxy.setAliasAndTags(context, (String) msg.obj, sets, aliasCallback);
                    break;
                case 3:
                    ArrayList<String> distinctSubTypes = new ArrayList<>();
                    for (int m = 0; m < pushSubTypeList.size(); m++) {
                        if (!distinctSubTypes.contains(pushSubTypeList.get(m))) {
                            distinctSubTypes.add(pushSubTypeList.get(m));
                        }
                    }
                    // Shown after queryMsgTypes has refilled msgTypes from the server response.
                    Tool.showToast("succuses!");
                    break;
                case 4:
                    try {
                        // This blocks the handler's thread, the one that created the adapter, for
                        // 500 ms.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // Receives the result of each setAliasAndTags call made for message 1001.
    private final HsTagAliasCallback aliasCallback =
            new HsTagAliasCallback() {
                @Override
                public void onTagAliasResult(int code, String alias, Set<String> tags) {
                    // Code 6002 re-posts message 1001 with the same alias after 60 * 1000 ms (one
                    // minute), as long as ExampleUtil.isConnected(context) returns true. Each retry rebuilds
                    // the tags from the list as it is then. Code 0 and any other code end here.
                    switch (code) {
                        case 0:
                            break;
                        case 6002:
                            if (ExampleUtil.isConnected(context)) {
                                handler.sendMessageDelayed(handler.obtainMessage(1001, alias), 60 * 1000);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
}
