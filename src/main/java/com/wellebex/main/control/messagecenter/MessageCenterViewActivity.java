package com.wellebex.main.control.messagecenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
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
import com.wellebex.business.hswidget.header.HeaderTypeName;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.main.R;
import com.wellebex.main.baseView.home.NotificationsSettingManager;
import com.wellebex.main.control.messagecenter.adapter.BitmapCallBack;
import com.wellebex.main.control.messagecenter.adapter.MessageListAdapter;
import com.wellebex.main.control.messagecenter.model.MessageCerterqueryLastMsgDate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 消息中心
 */
public class MessageCenterViewActivity extends AbstractBaseActivity {

    private ListView listView;
    protected ViewGroup container;
    /**
     * Filled from the network callback and handed to the adapter. It is reloaded on every resume.
     */
    private List<MessageCerterqueryLastMsgDate> lastMsgList = new ArrayList<>();
    private MessageListAdapter messageListAdapter ;

    @Override
    protected void onWellebexInitPage() {
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        listView = (ListView) findViewById(R.id.message_type_list);
        // Only asks for notification permission. Both outcomes leave this screen unchanged.
        NotificationsSettingManager
                .check(MessageCenterViewActivity.this, new NotificationsSettingManager.NotificationsSettingCallback() {
                    @Override
                    public void onContinue() {
                    }

                    @Override
                    public void onRefused() {
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from settings or another page shows fresh last
        // messages and unread counts.
        loadLastMessages();
    }


    @Override
    protected void onSetContentView(Context context, ViewGroup container) {
        View.inflate(context, R.layout.message_center_view, getMainLayout());
    }

    private void loadLastMessages() {
        String requestUrl = ServerAddr.MESSAGE_SERVER + "/msg/last/query";
        if (HsConfiguration.getInstance().getParamConfig().getBoolean("tzyj_operation_managercenter_type_for20")){
            requestUrl = ServerAddr.MESSAGE_SERVER + "/msg/v/queryUserLastMsg";
        }
        Map<String, String> param = new HashMap<>(5);
        param.put("push_user_id", HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_id2"));
        param.put("channel", ControlToolUtils.getChannel());
        OkHttpUtils.get(requestUrl, param, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Cleared before the status check. A failed status sends nothing to the handler.
                lastMsgList.clear();
                if (response.isSuccessful()) {
                    final String responseStr = response.body().string();
                    try {
                        JSONArray jsonarray = JSONArray.parseArray(responseStr);
                        for (int i = 0; i < jsonarray.size(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonarray.get(i);
                            String msg_type = jsonObject.getString("msg_type");//消息类型
                            // The key here is msgtypename without underscores, unlike the
                            // msg_type_name key used by the settings endpoint.
                            String msg_type_name = jsonObject.getString("msgtypename");//消息类名称
                            String push_msg_title = jsonObject.getString("push_msg_title");//消息标题
                            String create_date = jsonObject.getString("create_date");//消息日期
                            String create_time = jsonObject.getString("create_time");//消息时间
                            String unread_num = jsonObject.getString("unread_num");//未读消息条数
                            String img_url = jsonObject.getString("img_url");//图标
                            MessageCerterqueryLastMsgDate messageCerterqueryLastMsgDate = new MessageCerterqueryLastMsgDate(msg_type, msg_type_name, push_msg_title, create_date, create_time, unread_num, img_url);
                            lastMsgList.add(messageCerterqueryLastMsgDate);
                        }
                        // The adapter is rebuilt and attached through the handler, on the thread
                        // the handler was created on.
                        handler.sendEmptyMessage(1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                response.close();
            }
        });
    }


    /**
     * The anonymous handler holds the activity. It is bound to the main looper because the field
     * is set while the activity is constructed.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    messageListAdapter = new MessageListAdapter(lastMsgList);

                    listView.setAdapter(messageListAdapter);

                    break;
                case 0:
                    messageListAdapter= new MessageListAdapter(lastMsgList);
                    break;

            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void createTitleView() {
        super.createTitleView();
        // 添加设置按钮
        mHeaderView.addHeaderItems(1, new HeaderTypeName[]{new HeaderTypeName("head_btn_set", R.drawable.my_setting)});
    }


    /**
     * Opens the settings page for the button added in createTitleView. Other keys go to the base
     * class.
     */
    @Override
    public void onHeaderClick(String btnKey) {
        if (btnKey.equals("head_btn_set")) {// headBtnId与之前传入一致
            ForwardUtils.forward(MessageCenterViewActivity.this, "2-22-1");
        } else {
            super.onHeaderClick(btnKey);
        }
    }

    @Override
    public CharSequence getCustomeTitle() {
        return "消息中心";
    }



    static Map<String,Bitmap> bitmapCache = new HashMap<>();
    //图片下载
    public  void getHttpBitmap(String url, final int position){

        OkHttpUtils.downloadBitmap(url, new BitmapCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

            }

            @Override
            public void onBitmapLoaded(Call call, final  Bitmap bitmap) throws IOException {
                if (bitmap != null) {
                    // Posted to the handler so the row update runs on the main thread.
                    handler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    View childAt = listView.getChildAt(position);
                                    messageListAdapter.setItemImage(childAt,position,bitmap);
                                }
                            });

                }

            }
        });





    }


}
