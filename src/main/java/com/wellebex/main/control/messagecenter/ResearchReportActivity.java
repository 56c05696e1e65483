/*
 * Shows the research-report messages of one message type, taken from the starting intent, and lets
 * the user pin, unpin, delete or open them. Each onResume posts handler code 1, which runs
 * loadMessages: it clears the shared messages list and requests up to 100 items. The response
 * callback parses them and posts code 0, and the handler copies them into messages and switches
 * between the list and the empty-state layout. The swipe menu's pin and delete actions post to the
 * server and, on any reply, post code 1 to reload. Tapping a row marks it read and forwards to the
 * detail screen. All four requests choose between two endpoint sets by one boolean config flag.
 */
package com.wellebex.main.control.messagecenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.center.ControlToolUtils;
import com.wellebex.business.constant.ServerAddr;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;
import com.wellebex.main.control.messagecenter.adapter.SwipeAdapter;
import com.wellebex.main.control.messagecenter.model.MessageCerterData;
import com.wellebex.widget.view.SwipeMenu;
import com.wellebex.widget.view.SwipeMenuCreator;
import com.wellebex.widget.view.SwipeMenuItem;
import com.wellebex.widget.view.SwipeMenuListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 研报消息列表
 */
public class ResearchReportActivity extends AbstractBaseActivity {

    public static final int MIN_CLICK_DELAY_TIME = 1000; //两次点击的最小间隔(毫秒)

    private SwipeMenuListView listView;
    private TextView noMessageText;
    private SwipeAdapter adapter;
    private View noMessageLayout;
    private String centerType;
    private String title;
    /**
     * Filled on the main thread (handler code 0) from each parsed response and read by the
     * adapter; loadMessages empties it before each request, so it is empty until a response parses.
     */
    List<MessageCerterData> messages = new ArrayList<MessageCerterData>();

    /**
     * Zero at start, so the first tap always passes the interval check in onItemClick.
     */
    private long lastClickTime = 0;

    /**
     * Message codes: 0 puts the parsed list (msg.obj) into messages and syncs the empty-state
     * layout and adapter with it, 1 reloads from the server, 4 pauses this handler's thread for
     * 666 ms. The handler is bound to the thread that built the activity, so network callbacks
     * post here rather than touching messages or views.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    messages.clear();
                    messages.addAll((List<MessageCerterData>) msg.obj);
                    if (messages.size() > 0) {
                        noMessageLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        noMessageLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    loadMessages();

                    break;
                case 4:
                    try {
                        Thread.sleep(666);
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

    @Override
    protected void onWellebexInitPage() {
        // Lets the layout draw under the status bar and asks for dark status-bar icons.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        listView = (SwipeMenuListView) findViewById(R.id.my_researchview_listview);
        noMessageText = (TextView) findViewById(R.id.nomessage);
        noMessageLayout = findViewById(R.id.ll_no_message);

        Intent intent = getIntent();

        // Sent as msg_type by loadMessages, so it selects which message category the list shows;
        // title is what getCustomeTitle returns for the header in onResume.
        centerType = intent.getStringExtra("center_type_key");
        title = intent.getStringExtra("title");
        // The creator builds each row's swipe menu from that row's view type, and the order in
        // which it adds items fixes the indices handled in onMenuItemClick.
        SwipeMenuCreator creator = createMenuCreator(messages);

        listView.setMenuCreator(creator);

        setListeners();

        // The adapter gets the same list object that the handler clears and refills, so
        // notifyDataSetChanged is enough to show new data.
        adapter = new SwipeAdapter(this, messages);

        listView.setAdapter(adapter);

    }

    private void setListeners() {
        listView
                .setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

                    @Override
                    public void onSwipeStart(int position) {
                    }

                    @Override
                    public void onSwipeReset() {
                    }

                    @Override
                    public void onSwipeEnd(int position) {

                    }
                });
        listView
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(int position, SwipeMenu menu,
                                                   int index) {
                        // The index is the menu item's order: 0 is the pin/unpin item and 1 is
                        // delete, as added in createMenuCreator. List position p maps to message p
                        // / 2, so positions 4 and 5 both act on messages.get(2).
                        switch (index) {
                            case 0:
                                // 已置顶则取消置顶，否则置顶
                                if (messages.get(position / 2).getIs_top().equals("1")) {
                                    setTop(position / 2, "0");
                                } else {
                                    setTop(position / 2, "1");
                                }
                                break;
                            case 1:
                                deleteMessage(position / 2);
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView < ? > parent, View view,
            int position, long id){
                // Taps closer than MIN_CLICK_DELAY_TIME to the last accepted one are dropped: with
                // the last at 10000 ms, a tap at 10800 ms is ignored and one at 11001 ms is
                // handled.
                long currentTime = Calendar.getInstance().getTimeInMillis();
                if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                    lastClickTime = currentTime;
                    // Queues handler code 4, which sleeps 666 ms on the handler's thread when it
                    // is processed.
                    handler.sendEmptyMessage(4);
                    // The read request is fired without waiting for its reply; the forward below
                    // starts at once, carrying the message's id, link, digest and title as extras.
                    markRead(position / 2);
                    Intent intent = new Intent();
                    intent.putExtra("msg_id", messages.get(position / 2).getPush_msg_id());
                    intent.putExtra("link", messages.get(position / 2).getLink());
                    intent.putExtra("digest", messages.get(position / 2).getDigest());
                    intent.putExtra("title", messages.get(position / 2).getTitle());
                    ForwardUtils.forward(ResearchReportActivity.this, "2-22-3", intent);
                }

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        mHeaderView.setTitle(this.getCustomeTitle());
        // Reloads on every resume, including the return from the detail screen, so the list
        // reflects the server's state each time the screen comes back.
        handler.sendEmptyMessage(1);
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup parent) {
        View.inflate(context, R.layout.researchreports, getMainLayout());
    }

    //定义滑动按钮
    private SwipeMenuCreator createMenuCreator(List<MessageCerterData>messages){
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "top" item
                SwipeMenuItem item = new SwipeMenuItem(
                        ResearchReportActivity.this);

                // set item width, background and title color
                item.setWidth(Tool.dpToPx(80.0f));
                // Takes a color resource id, not a resolved color, unlike the title color on the
                // next line.
                item.setBackground(R.color.message_top);
                item.setTitleColor(getResources().getColor(R.color.white_top_text));


                // The row's view type picks the first item's label: type 0 gets the pin label at
                // size 30, type 1 the unpin label at size 20, and any other type gets no title.
                switch (menu.getViewType()) {
                    case 0:
                        // set item title
                        item.setTitle("置顶");
                        item.setTitleSize(30.0f);
                        break;
                    case 1:
                        item.setTitle("取消置顶");
                        item.setTitleSize(20.0f);
                        break;
                }
                // Added first, so it is index 0 in onMenuItemClick; the delete item added below is
                // index 1.
                menu.addMenuItem(item);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        ResearchReportActivity.this);
                // set item width
                deleteItem.setWidth(Tool.dpToPx(80.0f));
                // set item title
                deleteItem.setTitle("删除");
                // set item title color, font size and background

                deleteItem.setTitleColor(getResources().getColor(R.color.white_top_text));
                deleteItem.setTitleSize(30.0f);
                deleteItem.setBackground(R.color.message_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        return creator;}
    /**
     * loadMessages()主要是使用网络请求来获取相关数据
     */
    private void loadMessages() {
        // Emptied before the request so stale rows vanish at once; adapter is null only if this
        // runs before onWellebexInitPage builds it.
        messages.clear();
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
        String url;
        // When the config flag tzyj_operation_managercenter_type_for20 is true, the /msg/v/
        // endpoint is used, otherwise /msg/query; markRead, deleteMessage and setTop choose the
        // same way.
        String mtzyjUrl = ServerAddr.MESSAGE_SERVER + "/msg/query";
        if (HsConfiguration.getInstance().getParamConfig().getBoolean("tzyj_operation_managercenter_type_for20"))
            url = ServerAddr.MESSAGE_SERVER + "/msg/v/queryPushMsgPage";
        else
            url = mtzyjUrl;

        Map<String, String> param = new HashMap<String, String>(5);
        param.put("push_user_id", HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_id2"));
        param.put("msg_type", centerType);
        param.put("start", "0");
        // Only one page of at most 100 messages, starting at 0, is requested; later messages are
        // never fetched.
        param.put("limit", "100");
        param.put("channel", ControlToolUtils.getChannel());
        OkHttpUtils.get(url, param, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    List<MessageCerterData> resultMessage = new ArrayList<>();
                    String result = response.body().string();
                    try {
                        JSONObject jsonData = JSONObject
                                .parseObject(result);
                        String count = jsonData.getString("total_count");
                        JSONArray array = jsonData.getJSONArray("items");
                        // Each item becomes one MessageCerterData with its fields in constructor
                        // order; a missing key gives null from getString rather than an error.
                        for (int i = 0; i < array.size(); i++) {
                            String title = array.getJSONObject(i).getString("push_msg_title");
                            String digest = array.getJSONObject(i).getString("push_msg_digest");
                            String date = array.getJSONObject(i).getString("create_date");
                            String time = array.getJSONObject(i).getString("create_time");
                            String read_flag = array.getJSONObject(i).getString("read_flag");
                            String push_msg_id = array.getJSONObject(i).getString("push_msg_id");
                            String is_top = array.getJSONObject(i).getString("is_top");
                            String link = array.getJSONObject(i).getString("link");
                            resultMessage.add(new MessageCerterData(title, digest, date, time, read_flag, push_msg_id, is_top, link));
                        }
                        // The list is replaced only after every item parses, on the main thread by
                        // code 0; on a JSONException it stays empty and code 0 is never sent.
                        handler.obtainMessage(0, resultMessage).sendToTarget();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Reached for both successful and unsuccessful statuses once no parse exception
                // has escaped, so the response is closed either way.
                response.close();
            }
        });
    }

    //面板标题
    @Override
    public CharSequence getCustomeTitle () {
        // Null if the starting intent carried no title extra.
        return title;
    }

    //消息已读
    private void markRead ( int i){

        String url;
        String mtzyjUrl = ServerAddr.MESSAGE_SERVER + "/msg/read";
        if (HsConfiguration.getInstance().getParamConfig().getBoolean("tzyj_operation_managercenter_type_for20"))
            url = ServerAddr.MESSAGE_SERVER + "/msg/v/doReadPushMsg";
        else
            url = mtzyjUrl;

        Map<String, String> param = new HashMap<>(5);
        // The "" + concatenation turns a null id into the text "null".
        param.put("push_msg_id", "" + messages.get(i).getPush_msg_id());
        param.put("push_user_id", HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_id2"));
        param.put("channel", ControlToolUtils.getChannel());
        // The reply is only closed; the local read flag is not updated and changes only when the
        // next loadMessages runs.
        OkHttpUtils.post(url, param, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.isSuccessful();
                response.close();
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    //清除单条消息
    private void deleteMessage ( int i){
        String url;
        String mtzyjUrl = ServerAddr.MESSAGE_SERVER + "/msg/remove";
        if (HsConfiguration.getInstance().getParamConfig().getBoolean("tzyj_operation_managercenter_type_for20"))
            url = ServerAddr.MESSAGE_SERVER + "/msg/v/doRemovePushMsg";
        else
            url = mtzyjUrl;

        Map<String, String> param = new HashMap<>(5);
        param.put("push_msg_id", "" + messages.get(i).getPush_msg_id());
        param.put("push_user_id", HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_id2"));
        param.put("channel", ControlToolUtils.getChannel());

        // Any HTTP reply, with a success status or not, posts code 1 to reload; a failed call
        // posts nothing and the row stays.
        OkHttpUtils.post(url, param, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handler.sendEmptyMessage(1);
                response.close();
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    //置顶

    /**
     * 使用setTop()方法来设置置顶
     * @param i 消息在列表中的位置
     * @param is_top "1"置顶，"0"取消置顶
     */
    private void setTop ( int i, String is_top){
        String url;
        String mtzyjUrl = ServerAddr.MESSAGE_SERVER + "/msg/top/set";
        if (HsConfiguration.getInstance().getParamConfig().getBoolean("tzyj_operation_managercenter_type_for20"))
            url = ServerAddr.MESSAGE_SERVER + "/msg/v/doSetPushMsgTop";
        else
            url = mtzyjUrl;

        Map<String, String> param = new HashMap<>(5);
        param.put("push_msg_id", "" + messages.get(i).getPush_msg_id());
        param.put("push_user_id", HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_id2"));
        param.put("is_top", is_top);
        param.put("channel", ControlToolUtils.getChannel());
        // As in deleteMessage, any reply triggers a reload, so the pin state shown always comes
        // from the server.
        OkHttpUtils.post(url, param, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handler.sendEmptyMessage(1);
                response.close();
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }
}
