/*
 * Lists a user's triggered price-warning records, lets them sort the list, expand a row, open a
 * quote view for its contract, and delete one record or all of them. Each server operation first
 * fetches an access token in accessToken, whose callback dispatches on an operate code to
 * historyRemindInfo (0), deleteRecord (1) or deleteAll (2). OkHttp callbacks run off the main
 * thread, so they report back through handler messages: 1 carries a loaded list, 2 an error text
 * for a toast, and 3 a finished deletion that rebuilds the adapter. triggerList, checkedList and
 * selectedIndex are shared by the click handlers, the adapter and these callbacks, and they are
 * kept aligned by row index.
 */
package com.wellebex.quote.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bthvi.uicalulatelibrary.UIUtils;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.model.CloudQuoteModel;
import com.wellebex.business.utils.JPushUtils;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.json.JSONArray;
import com.wellebex.common.json.JSONException;
import com.wellebex.common.json.JSONObject;
import com.wellebex.common.model.Stock;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.AlertTools;
import com.wellebex.common.utils.ToastTools;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.R;
import com.wellebex.winner.skin_module.SkinManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

/**
 * Handles only the title-bar controls (back, delete all) through its own onClick; sort headers and
 * row buttons go through itemClickListener instead.
 */
public class TriggeredWarningActivity extends AbstractBaseActivity implements View.OnClickListener {
    private ListView listView;
    private TriggeredAdacpter adapter;
    /**
     * Records from the last successful list query; a row's position is its index here, in
     * checkedList and in the button tags. A load replaces it, a single delete shrinks it, and
     * delete-all swaps in an empty array.
     */
    private JSONArray triggerList;
    private int pageLimit = 100;//请求条数
    private String responseBody;//服务器响应的数据
    private String historyResponse = "";
    private String accessToken, userId, cloudChannel;
    private ImageView backImage;
    private String baseUrl,tokenUrl,deleteUrl,historyUrl,deleteAllUrl;
    /**
     * Sent as the sorkDirection parameter and recomputed on every header click.
     */
    private int sortOrder = 0;//0倒序 1正序
    private String sortField = "yj_trigger_date";//排序的字段 yj_trigger_date触发时间 contract_code合约代码
    /**
     * Parity of this count picks the direction: odd means ascending (1), even means descending
     * (0).
     */
    private int timeSortCount = 0;//用于记录当前点了几次“时间”这个按钮
    private int stockSortCount = 0;//用于记录当前点了几次“名称”这个按钮
    private boolean sortByTime = true;//最后操作的sort是否是按时间排序
    private Stock currentStock;//当前要操作的股票
    private TextView timeView, stockView;//排序域
    /**
     * One flag per row, true meaning the row's button strip is shown; selectedIndex keeps at most
     * one flag true.
     */
    private List<Boolean> checkedList = new ArrayList<>();
    /**
     * -1 means no row has been tapped since the last load.
     */
    private int selectedIndex = -1;

    private LinearLayout deleteAllLayout;
    private ImageButton deleteAllButton;

    @Override
    protected void onWellebexInitPage() {
        PreferenceManager.getDefaultSharedPreferences(HsConfiguration.getInstance().getContext()).getInt("SKIN_TYPE", 1);
        SkinManager.getInstance().applySkin(this);
        listView = (ListView) findViewById(R.id.triggered_list);

        timeView = (TextView) findViewById(R.id.trig_time);
        stockView = (TextView) findViewById(R.id.trig_stock);
        timeView.setOnClickListener(itemClickListener);
        stockView.setOnClickListener(itemClickListener);
        //从配置文件里获取token的url
        tokenUrl = HsConfiguration.getInstance().getParamConfig().getConfig("warning_token_url");
        baseUrl = HsConfiguration.getInstance().getParamConfig().getConfig("warning_base_url");
        //将config里获取的预警所需参数传递进去
        cloudChannel = HsConfiguration.getInstance().getParamConfig().getConfig("cloud_channel");

        deleteUrl = baseUrl + "pushInfoDelSingleRecord";
        historyUrl = baseUrl + "pushInfoListQuery";
        deleteAllUrl = baseUrl + "pushInfoDelAllRecord";

        // The user id is the "regId" string stored in the preferences file named by the push id,
        // or an empty string when it is absent.
        userId = getSharedPreferences(JPushUtils.getInstance().getPushId(), Context.MODE_PRIVATE).getString("regId", "");

        currentStock = new Stock();

        /**
         * 开启子线程获取token
         */
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This thread only starts the asynchronous token post; the list query follows in
                // the token callback, so nothing is shown until both requests return.
                accessToken(0, -1);//access 获取相关信息的请求（日志查询/删除记录/删除全部），需要先获得accessToken
            }
        }).start();

        /**
         * 分割线
         */
        listView.setDivider(new ColorDrawable(ColorUtils.getDividerColor()));
        // The divider height is scaled by UIUtils rather than set as raw pixels.
        listView.setDividerHeight(UIUtils.getInstance().getHeight(3));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HsLog.debug("test","预警列表！！" + String.valueOf(checkedList.get(position)));
                // Collapses the previously expanded row before toggling the tapped one, so only
                // one row is open at a time. The remove-then-add pair at the same index replaces
                // the flag without changing the list size.
                if (selectedIndex != position && selectedIndex != -1) {
                    checkedList.remove(selectedIndex);
                    checkedList.add(selectedIndex, false);
                }

                // Toggles the tapped row, so tapping the same row twice collapses it again.
                if (checkedList.get(position)) {
                    checkedList.remove(position);
                    checkedList.add(position, false);
                } else {
                    checkedList.remove(position);
                    checkedList.add(position, true);
                }

                selectedIndex = position;
                HsLog.debug("test","预警列表！！" + String.valueOf(checkedList.get(position)));
                adapter.setCheckedList(checkedList);
                adapter.notifyDataSetChanged();

                //获取对应合约
                if (triggerList != null && triggerList.length() > position) {
                    // The bounds check guards against a tap arriving after triggerList has shrunk.
                    try {
                        JSONObject jsonObj = (JSONObject) triggerList.get(position);
                        currentStock.setStockName(jsonObj.getString("contractName"));
                        // currentStock first takes the name and code from the record;
                        // requestQuoteToken may then replace it with a fully parsed Stock.
                        currentStock.setCodeAndType(jsonObj.getString("contractCode"), jsonObj.getString("marketType"));
                        //由于发送的是事件对应的合约，这里需要对要查询的stock做一次校正：检测该合约是否为支持的行情品种
                        requestQuoteToken(currentStock.getStockName());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup viewGroup) {
        // Inflates the content into the base class's main layout; createTitleView later inserts
        // the title above it.
        View.inflate(this, R.layout.triggered_layout_day, getMainLayout());
    }

    @Override
    protected void createTitleView() {
        preCreateTitleView();
        View v = getLayoutInflater().inflate(
                R.layout.trigger_warning_title_layout, null);
        // Index 0 places the title above the content inflated in onSetContentView; bindViews must
        // run afterwards because the back and delete-all views exist only once this layout is
        // inflated.
        getMainLayout().addView(v, 0);
        setImmersive(v);
        bindViews();
    }

    private void bindViews() {
        backImage = (ImageView)findViewById(R.id.back_img);
        backImage.setOnClickListener(this);
        deleteAllLayout = (LinearLayout) findViewById(R.id.delete_all_layout);
        deleteAllLayout.setOnClickListener(this);
        deleteAllButton = (ImageButton) findViewById(R.id.delete_all);
        deleteAllButton.setOnClickListener(this);
    }

    /**
     * 按合约名称查询行情品种，找到代码一致的合约后请求其行情
     * @param alias
     */
    public synchronized void requestQuoteToken(String alias) {
        // Searches by contract name and takes the first result whose code equals currentStock's
        // code. That result replaces currentStock and triggers its quote request, and the loop
        // then stops. If nothing matches, or the body is not the expected JSON, currentStock keeps
        // the values copied from the record.
        new CloudQuoteModel().queryStock(alias, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HsLog.debug(call.toString() + "--");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String result = response.body().string();
                        HsLog.debug("result" + "---" + result);
                        JSONObject responseJson = new JSONObject(result);
                        String data = responseJson.getString("data");
                        JSONArray dataListArr = new JSONArray(data);
                        Stock stock = null;
                        for (int i = 0; i < dataListArr.length(); i++) {
                            stock = Tool.parseStock((JSONObject) dataListArr.get(i));
                            if (currentStock.getmCodeInfoNew().getCode().equals(stock.getmCodeInfoNew().getCode())) {
                                currentStock = stock;
                                H5DataCenter.getInstance().queryStockQuote(currentStock, mHandler, "");
                                break;
                            }
                        }
                    } catch (JSONException e) {
                    }
                } else {
                    // A non-successful response is only closed; no message is shown to the user.
                    response.close();
                }
            }
        });
    }

    /**
     * The row buttons carry their row index in the view tag set by bindHolder; the header clicks
     * change the sort and reload through a fresh token.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            //时间排序
            if (id == R.id.trig_time) {
                // Repeated clicks on the active time header flip the direction, while switching
                // from name sorting resets the count. Example: sorting by time with count 0, one
                // click makes it 1, so the direction is ascending; a second click makes it 2,
                // descending.
                if (sortByTime) {
                    timeSortCount++;
                } else {
                    stockView.setText("合约名称");
                    sortByTime = true;
                    timeSortCount = 0;
                }
                sortField = "yj_trigger_date";
                if (timeSortCount % 2 == 1) {
                    sortOrder = 1;
                    timeView.setText("触发时间↑");
                } else {
                    timeView.setText("触发时间↓");
                    sortOrder = 0;
                }
                // A new token is fetched for every re-sort because the list query is chained only
                // after the token callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        accessToken(0, -1);
                    }
                }).start();

                //合约名称排序
            } else if (id == R.id.trig_stock) {
                // Switching to name sorting resets the count to 0, so the first click sorts
                // descending and the next one (count 1) sorts ascending.
                if (sortByTime) {
                    timeView.setText("触发时间");
                    sortByTime = false;
                    stockSortCount = 0;
                } else {
                    stockSortCount++;
                }
                sortField = "contract_code";
                if (stockSortCount % 2 == 1) {
                    sortOrder = 1;
                    stockView.setText("合约名称↑");
                } else {
                    stockView.setText("合约名称↓");
                    sortOrder = 0;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        accessToken(0, -1);
                    }
                }).start();

                //盘口按钮
            } else if (id == R.id.btn_pankou) {
                if (currentStock != null) {
                    // The three row buttons start the same activity with the same stock and differ
                    // only in curPosition: 1, 2 or 3.
                    Intent intent = new Intent(TriggeredWarningActivity.this, MyStockDetail53Activity.class);
                    intent.putExtra("stock_key", currentStock);
                    intent.putExtra("curPosition", 0x01);
                    startActivity(intent);
                }

                //分时按钮
            } else if (id == R.id.btn_Fenshi) {
                if (currentStock != null) {
                    Intent intent = new Intent(TriggeredWarningActivity.this, MyStockDetail53Activity.class);
                    intent.putExtra("stock_key", currentStock);
                    intent.putExtra("curPosition", 0x02);
                    startActivity(intent);
                }

                //k线按钮
            } else if (id == R.id.btn_Kline) {
                if (currentStock != null) {
                    Intent intent = new Intent(TriggeredWarningActivity.this, MyStockDetail53Activity.class);
                    intent.putExtra("stock_key", currentStock);
                    intent.putExtra("curPosition", 0x03);
                    startActivity(intent);
                }

                // 删除按钮
            } else if (id == R.id.btn_delete) {
                AlertTools.showDialog(TriggeredWarningActivity.this, "提示", "确认要删除此条预警日志吗？",
                        "取消", null, "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //执行删除操作
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The tag is the row index from bindHolder, read on the
                                        // worker thread and passed as the record index with
                                        // operate 1.
                                        int position = (int) v.getTag();
                                        HsLog.debug("test", "tag   i = " + v.getTag());
                                        //第一形参为约定符号（自定义），第二形参，如果是删除，则传递索引值
                                        accessToken(1, position);
                                    }
                                }).start();
                                dialogInterface.dismiss();
                            }
                        });
            }
        }
    };

    /**
     * Row count comes from the data array passed in, while bindHolder reads the activity's
     * triggerList; the handler always builds the adapter with triggerList, so the two are the same
     * array.
     */
    public class TriggeredAdacpter extends ArrayAdapter<Object> {
        private Activity activity;
        private JSONArray data;
        private View.OnClickListener clickListener;
        private List<Boolean> checkedList = new ArrayList<>();

        public TriggeredAdacpter(@NonNull Context context, Activity activity, JSONArray data, View.OnClickListener listener) {
            super(context, R.layout.item_list_yujing);
            this.activity = activity;
            this.data = data;
            this.clickListener = listener;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // A new row view is inflated on every call instead of reusing convertView, so every
            // view is bound from scratch.
            ViewHolder viewHolder = new ViewHolder();
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            convertView = layoutInflater.inflate(R.layout.item_list_trigg_day, viewGroup, false);
            SkinManager.getInstance().applySkin(convertView);
            UIUtils.getInstance(getContext());
            UIUtils.getInstance().adaptView(convertView);

            viewHolder.timeView = (TextView) convertView.findViewById(R.id.trig_time);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.trig_date);
            viewHolder.stockView = (TextView) convertView.findViewById(R.id.trig_stock);
            viewHolder.reasonView = (TextView) convertView.findViewById(R.id.trig_reason);
            viewHolder.topLayout = (LinearLayout) convertView.findViewById(R.id.top_layout);
            viewHolder.goneLayout = (LinearLayout) convertView.findViewById(R.id.trig_gone);
            viewHolder.pankouButton = (TextView) convertView.findViewById(R.id.btn_pankou);
            viewHolder.fenshiButton = (TextView) convertView.findViewById(R.id.btn_Fenshi);
            viewHolder.klineButton = (TextView) convertView.findViewById(R.id.btn_Kline);
            viewHolder.deleteButton = (TextView) convertView.findViewById(R.id.btn_delete);
            viewHolder.pankouButton.setOnClickListener(clickListener);
            viewHolder.fenshiButton.setOnClickListener(clickListener);
            viewHolder.klineButton.setOnClickListener(clickListener);
            viewHolder.deleteButton.setOnClickListener(clickListener);

            // The value is in pixels and is not scaled by UIUtils.
            convertView.setMinimumHeight(60);
            bindHolder(viewHolder, position);
            return convertView;
        }

        @Override
        public int getCount() {
            return data.length();
        }

        public void setCheckedList(List<Boolean> checkedList) {
            this.checkedList = checkedList;
        }

        public void setData(JSONArray data) {
            this.data = data;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        /**
         * yjTriggerDate is parsed as epoch milliseconds and formatted twice, once as a date and
         * once as a time of day, in the device's default time zone.
         */
        private void bindHolder(ViewHolder holder, int i) {
            try {
                JSONObject jsonObject = (JSONObject) triggerList.get(i);
                String triggerDateStr = jsonObject.getString("yjTriggerDate");
                SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm:ss");
                //日期
                String dateInfo = sdf_date.format(Long.parseLong(triggerDateStr));
                String timeInfo = sdf_time.format(Long.parseLong(triggerDateStr));
                holder.dateView.setText(dateInfo);
                holder.timeView.setText(timeInfo);
                //名称
                holder.stockView.setText(jsonObject.getString("contractName"));
                //触发原因
                holder.reasonView.setText(jsonObject.getString("yjTriggerCause"));

                // The row index is stored on each button so that itemClickListener can find the
                // record.
                holder.pankouButton.setTag(i);
                holder.fenshiButton.setTag(i);
                holder.klineButton.setTag(i);
                holder.deleteButton.setTag(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // checkedList must hold an entry for every row index, or this lookup throws.
            if (checkedList.get(i)) {
                holder.goneLayout.setVisibility(View.VISIBLE);
                holder.topLayout.setSelected(true);
                holder.timeView.setSelected(true);
                holder.dateView.setSelected(true);
                holder.stockView.setSelected(true);
                holder.reasonView.setSelected(true);
            } else {
                holder.topLayout.setSelected(false);
                holder.stockView.setSelected(false);
                holder.dateView.setSelected(false);
                holder.stockView.setSelected(false);
                holder.reasonView.setSelected(false);
                holder.goneLayout.setVisibility(View.GONE);
            }
        }

        private class ViewHolder {
            TextView timeView;
            TextView dateView;
            TextView stockView;
            TextView reasonView;
            LinearLayout topLayout;
            LinearLayout goneLayout;
            TextView pankouButton;
            TextView fenshiButton;
            TextView klineButton;
            TextView deleteButton;
        }
    }

    /**
     * Created as a field, so it binds to the main looper and handleMessage runs on the UI thread
     * for every network callback.
     */
    private Handler handler = new Handler() {
        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String result = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        HsLog.info("sysp", "success=" + jsonObject.optString("success"));
                        HsLog.info("sysp", "msg=" + jsonObject.getString("msg"));
                        // optString turns a boolean true into "true", so either a JSON boolean or
                        // the string passes this check.
                        if("true".equals(jsonObject.optString("success"))){
                            String data = jsonObject.getString("data");
                            triggerList = new JSONArray(data);

                            // Flags are reset and refilled, so checkedList matches triggerList
                            // after a load. Rows read it by index only.
                            checkedList.clear();
                            selectedIndex = -1;
                            for (int i = 0; i < triggerList.length(); i++) {
                                checkedList.add(false);
                            }

                            // A new adapter is built on each load, so sort changes show the
                            // server's order directly.
                            adapter = new TriggeredAdacpter(HsConfiguration.getInstance().getContext(), TriggeredWarningActivity.this, triggerList, itemClickListener);
                            adapter.setCheckedList(checkedList);
                            adapter.setClickListener(itemClickListener);

                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                // The message object is the text to show, either a fixed network-failure string or
                // the server's msg field.
                case 2:
                    String errorMsg = (String) msg.obj;
                    ToastTools.showToast(TriggeredWarningActivity.this, errorMsg);
                    break;
                //删除记录成功
                case 3:
                    ToastTools.showToast(TriggeredWarningActivity.this, "删除成功！");
                    // Rebuilds the adapter from the current triggerList, which at this point is
                    // already shortened or emptied by the delete callback. checkedList is reused
                    // as it stands.
                    adapter = new TriggeredAdacpter(HsConfiguration.getInstance().getContext(), TriggeredWarningActivity.this, triggerList, itemClickListener);
                    adapter.setCheckedList(checkedList);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * @param operate 约定符号
     *                约定是：0：查询  1：删除某一条日志  2：全部删除
     * @param i  一旦是删除单条操作，必须传递该条删除记录的索引
     */
    public String accessToken(int operate, int i) {
        //获取全局请求参数
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The MAC input joins the fields in a fixed order (userId, alertChannel, timestamp,
        // mackey). The mackey goes only into the hash and is never sent as a parameter.
        String mackey = HsConfiguration.getInstance().getParamConfig().getConfig("warning_mackey");
        //构造mac_code
        String strToCode = "userId=" + userId + "&alertChannel=" + cloudChannel + "&timestamp=" + timestamp + "&mackey=" + mackey;

        String mac_code = Tool.getMacCode(strToCode);

        //构造accessToken请求参数
        Map<String, String> params = new TreeMap<String, String>();
        // TreeMap iterates its keys in sorted order: alertChannel, macCode, timestamp, userId.
        params.put("userId", userId);
        params.put("alertChannel", cloudChannel);
        params.put("timestamp", timestamp);
        params.put("macCode", mac_code);

        // The post is asynchronous, so this method returns null at once. The accessToken field is
        // written later, on the OkHttp callback thread.
        OkHttpUtils.post(tokenUrl, params,
                new okhttp3.Callback(){

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Message message = new Message();
                        message.obj = "网络请求失败";
                        message.what = 2;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(Call call, okhttp3.Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // responseBody here is local to this callback.
                            final String responseBody = response.body().string();
                            try {
                                if (responseBody == null) {
                                    return;
                                }
                                JSONObject jsonObject = new JSONObject(responseBody);
                                JSONObject tokenJson = jsonObject.getJSONObject("data");
                                accessToken = tokenJson.getString("accessToken");

                                // Any operate value other than 0, or 1 with a real index, falls
                                // through to deleteAll. Example: accessToken(1, -1) deletes all
                                // records.
                                if (operate == 0) {
                                    historyRemindInfo();
                                } else if(operate == 1 && i != -1) {
                                    deleteRecord(i);
                                } else {
                                    deleteAll();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            response.close();
                        }
                    }
                });

        return null;
    }



    /**
     * 删除记录
     * @param i 列表中被删除记录的索引
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void deleteRecord(final int i) {
        //查询所传递过来的i对应着的该条记录的yjTriggerId;
        String yjTriggerId = "";
        // The index comes from a button tag, so triggerList must still hold that record when the
        // token returns.
        try {
            JSONObject jsonObject = triggerList.getJSONObject(i);
            yjTriggerId = jsonObject.getString("yjTriggerId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //构造删除参数Map
        Map<String, String> params = new HashMap<>();
        params.put("userId",userId);
        params.put("yjTriggerId",yjTriggerId);
        params.put("accessToken", accessToken);
        params.put("yjChannel",cloudChannel);

        // The body is parsed without checking the HTTP status; a non-JSON body ends silently in
        // the JSONException catch.
        OkHttpUtils.post(deleteUrl, params,
                new okhttp3.Callback(){
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Message message = new Message();
                        message.obj = "网络请求失败";
                        message.what = 2;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(Call call, okhttp3.Response response) throws IOException {
                        Message message;
                        responseBody = response.body().string();
                        try {
                            final JSONObject jsonObject = new JSONObject(responseBody);
                            if ("true".equals(jsonObject.getString("success"))) {
                                // The removal is posted to the main thread before message 3 is
                                // sent, so it runs before case 3 rebuilds the adapter. The
                                // remove-then-add on checkedList keeps its size and clears the
                                // flag at i.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        triggerList.remove(i);
                                        checkedList.remove(i);
                                        checkedList.add(i, false);
                                    }
                                });
                                message = new Message();
                                message.what = 3;
                                handler.sendEmptyMessage(3);
                            } else {
                                message = new Message();
                                message.obj = jsonObject.getString("msg");
                                message.what = 2;
                                handler.sendMessage(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 删除全部日志
     */
    private void deleteAll(){
        Map<String, String> params = new HashMap<>();
        params.put("userId",userId);
        params.put("accessToken", accessToken);
        params.put("yjChannel",cloudChannel);
        OkHttpUtils.post(deleteAllUrl, params,
                new okhttp3.Callback(){

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Message message = new Message();
                        message.obj = "网络请求失败";
                        message.what = 2;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(Call call, okhttp3.Response response) throws IOException {
                        Message message;
                        responseBody = response.body().string();
                        try {
                            final JSONObject jsonObject = new JSONObject(responseBody);
                            if ("true".equals(jsonObject.getString("success"))) {
                                message = new Message();
                                // triggerList is replaced here on the callback thread before
                                // message 3, so case 3 builds an empty adapter.
                                triggerList = new JSONArray();
                                message.what = 3;
                                handler.sendEmptyMessage(3);
                            } else {
                                message = new Message();
                                message.obj = jsonObject.getString("msg");
                                message.what = 2;
                                handler.sendMessage(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 查看预警历史信息
     */
    public void historyRemindInfo(){
        Map<String, String> params = new HashMap<>();
        params.put("userId",userId);
        params.put("accessToken", accessToken);
        params.put("yjChannel",cloudChannel);
        params.put("start", String.valueOf(0));
        // start is always 0 and limit is pageLimit, so only the first 100 records in the chosen
        // order are requested.
        params.put("sorkDirection", sortOrder + "");//0倒序 否则正序
        params.put("sorkField", sortField);
        params.put("limit", pageLimit + "");
        //进行网络请求
        OkHttpUtils.post(historyUrl, params, new okhttp3.Callback(){

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Message message = new Message();
                message.obj = "网络请求失败";
                message.what = 2;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // Every response, whatever its status, goes to case 1, which ignores bodies whose
                // success field is not "true".
                historyResponse = response.body().string();
                Message msg = new Message();
                msg.obj = historyResponse;
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_img) {
            finish();
        } else if (id == R.id.delete_all || id == R.id.delete_all_layout) {
            // An empty or not-yet-loaded list shows a toast and skips both the confirmation and
            // the request.
            if (triggerList == null || triggerList.length() == 0) {
                ToastTools.showToast(TriggeredWarningActivity.this, "已触发列表为空");
            } else {
                AlertTools.showDialog(this, "提示", "是否删除全部已触发预警日志？", "取消",
                        null, "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int x) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // operate 2 selects deleteAll in the token callback.
                                        accessToken(2, -1);
                                    }
                                }).start();

                                dialogInterface.dismiss();
                            }
                        });
            }
        }
    }

    @Override
    protected CharSequence getCustomeTitle() {
        return "已触发历史记录";
    }
}
