/*
 * Shows a list of warning entries for the current user fetched from a remote service, lets the
 * user select one, delete it or open an edit window for it, and links to two other pages. Every
 * server call first gets an access token through accessToken, whose callback then runs either
 * historyRemindInfo or deleteRemindInfo, depending on the status passed in; onResume starts the
 * list load, and the confirm dialog starts a delete. Network callbacks hand their results to
 * actionHandler by message code (1 when the list is loaded, 2 when a delete is done), which
 * rebuilds dataBeans and checkedStates, two parallel lists indexed by row position, and refreshes
 * the adapter. Tapping a row also looks up that contract's quote through CloudQuoteModel and
 * H5DataCenter, and priceHandler copies the prices into currentStock.
 */
package com.wellebex.quote.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bthvi.uicalulatelibrary.UIUtils;
import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.model.CloudQuoteModel;
import com.wellebex.business.utils.JPushUtils;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.json.JSONArray;
import com.wellebex.common.json.JSONException;
import com.wellebex.common.json.JSONObject;
import com.wellebex.common.model.DataCenterMessage;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Stock;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.AlertTools;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.R;
import com.wellebex.quote.adapter.YuJingAdacpter;
import com.wellebex.quote.dialog.FutureWarningWindow;
import com.wellebex.quote.model.YuJingEntiryCopy;
import com.wellebex.winner.skin_module.SkinManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Response;

public class YuJingManagerActivity extends AbstractBaseActivity implements View.OnClickListener {

    /**
     * Upper bound on token re-requests made after a token response whose body fails JSON parsing;
     * compared against retryCount.
     */
    private static int maxRetryCount = 3;
    private ListView listView;
    private YuJingAdacpter adapter;
    /**
     * Sent as the limit parameter with start 0, so one request asks for at most 100 entries.
     */
    private int pageLimit = 100;
    private String historyRemindUrl;
    private String deleteRemindUrl;
    private String tokenUrl;
    private String alertChannel;
    private String userId;
    private String accessTokenValue;
    /**
     * Holds the latest token response body; it is written from the OkHttp callback thread.
     */
    private String responseBody;
    private YuJingEntiryCopy dataResult;
    private List<YuJingEntiryCopy.DataBean> dataBeans = new ArrayList<>();
    /**
     * Parallel to dataBeans: entry i is the checked flag for row i, and both lists are cleared and
     * refilled together.
     */
    private List<Boolean> checkedStates = new ArrayList<>();
    /**
     * Position of the most recently tapped row, or -1 when none; it is reset to -1 on each reload
     * and after each delete.
     */
    private int selectedIndex = -1;
    private String baseUrl = "";
    private TextView triggeredText;
    private TextView untriggeredText;
    private TextView headerText;
    private ImageView backImage;
    private LinearLayout triggerListLayout;
    private LinearLayout addWarningLayout;
    private ImageButton triggerListButton;
    private ImageButton addWarningButton;
    private List<CodeInfo> codeInfoList;
    private PopupWindow popupWindow;
    private Stock currentStock;
    private YuJingEntiryCopy.DataBean selectedBean;

    @Override
    protected CharSequence getCustomeTitle() {
        return "未触发预警列表";
    }

    @Override
    protected void onWellebexInitPage() {
        // Light status-bar icons are requested only for the "day" skin.
        if (SkinManager.getInstance().getCurrentSkinName().equals("day")) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        SkinManager.getInstance().register(this);
        UIUtils.getInstance((Context) this);
        UIUtils.getInstance().bindActivity(this);

        tokenUrl = HsConfiguration.getInstance().getParamConfig().getConfig("warning_token_url");
        baseUrl = HsConfiguration.getInstance().getParamConfig().getConfig("warning_base_url");
        historyRemindUrl = baseUrl + "historyRemindInfo";
        alertChannel = Tool.getChannelId();
        deleteRemindUrl = baseUrl + "deleteRemindInfo";
        // The shared-preferences file name is the push id; a missing "regId" yields an empty
        // userId, which is still sent in every request.
        userId = getSharedPreferences(JPushUtils.getInstance().getPushId(), Context.MODE_PRIVATE).getString("regId", "");
        currentStock = new Stock();
        listView = (ListView) findViewById(R.id.yujing_list);

        listView.setDivider(new ColorDrawable(ColorUtils.getDividerColor()));
        listView.setDividerHeight(UIUtils.getInstance().getHeight(3));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                HsLog.error("test", "预警列表！！" + checkedStates.get(position));
                // Unchecks the previously tapped row so that only one row can be checked, while
                // tapping the same row again just toggles it. With three rows: tap 0 gives
                // [true,false,false]; tap 2 clears row 0 and sets row 2, giving
                // [false,false,true]; tapping 2 again gives [false,false,false].
                if (selectedIndex != position && selectedIndex != -1) {
                    checkedStates.remove(selectedIndex);
                    checkedStates.add(selectedIndex, false);
                }
                // Each remove-then-add at the same index replaces the flag in place, keeping the
                // list's size and order aligned with dataBeans.
                if (checkedStates.get(position)) {
                    checkedStates.remove(position);
                    checkedStates.add(position, false);
                } else {
                    checkedStates.remove(position);
                    checkedStates.add(position, true);
                }
                selectedIndex = position;
                HsLog.error("test", "预警列表！！" + checkedStates.get(position));
                adapter.setCheckedStates(checkedStates);
                adapter.notifyDataSetChanged();
                listView.postInvalidate();
                // currentStock gets the row's name and code with an empty type; requestQuoteToken
                // later replaces it with a full Stock if the lookup returns a matching code.
                currentStock.setStockName(dataBeans.get(position).getContractName());
                currentStock.setCodeAndType(dataBeans.get(position).getContractCode(),"");
                requestQuoteToken(dataBeans.get(position).getContractCode());
            }

        });
    }

    /**
     * Shared by the adapter's row buttons: delete reads the row position from the view's tag,
     * while change uses selectedIndex and currentStock from the last tapped row.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (v.getId() == R.id.delete) {
                AlertTools.showDialog(YuJingManagerActivity.this, "提示", "是否需要删除此条预警？",
                        "取消", null, "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The token request starts on a worker thread; on success its
                                // chain ends by sending message 2 to actionHandler.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The tag is cast to int, so the adapter has to set an
                                        // Integer tag on the delete view or this cast throws.
                                        int i = (int) v.getTag();
                                        HsLog.error("test", "tag   i = " + v.getTag());
                                        accessToken(DELETE_TYPE, dataBeans.get(i));
                                    }
                                }).start();
                                dialog.dismiss();
                            }
                        });
            } else if (v.getId() == R.id.change) {
                // Opens the edit window with currentStock, which holds whatever row was last
                // tapped, plus that row's warning id and data.
                FutureWarningWindow window = new FutureWarningWindow(YuJingManagerActivity.this, currentStock, 1);
                window.setWarningId("" + dataBeans.get(selectedIndex).getYjId());
                window.showWarningData(dataBeans.get(selectedIndex));
                window.toggle();
            }
        }
    };

    private static final int DELETE_TYPE = 1;

    /**
     * Builds a new adapter on every call and hands it the shared checkedStates list, so row flags
     * and list data come from the same parallel lists.
     */
    private void refreshList(List<YuJingEntiryCopy.DataBean> list) {

        adapter = new YuJingAdacpter(HsConfiguration.getInstance().getContext(), this, list, itemClickListener);
        listView.setAdapter(adapter);
        adapter.setCheckedStates(checkedStates);
        listView.postInvalidate();
        adapter.notifyDataSetChanged();
    }

    /**
     * Inserts a custom header at index 0 of the main layout and binds its views right away,
     * because those views live in the header rather than in the content layout.
     */
    @Override
    protected void createTitleView() {
        preCreateTitleView();
        View headerView = getLayoutInflater().inflate(R.layout.yujing_manager_title_layout, null);
        getMainLayout().addView(headerView, 0);
        setImmersive(headerView);
        initViews();
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.back_img);
        backImage.setOnClickListener(this);
        triggerListLayout = (LinearLayout) findViewById(R.id.trigger_list_layout);
        triggerListLayout.setOnClickListener(this);
        addWarningLayout = (LinearLayout) findViewById(R.id.addwarning_layout);
        addWarningLayout.setOnClickListener(this);
        triggerListButton = (ImageButton) findViewById(R.id.trigger_list_btn);
        triggerListButton.setOnClickListener(this);
        addWarningButton = (ImageButton) findViewById(R.id.add_warning_btn);
        addWarningButton.setOnClickListener(this);
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup container) {
        View.inflate(this, R.layout.yujing_manager_day, this.getMainLayout());
    }

    /**
     * Reloads the list on every return to the page; the token request is started from a worker
     * thread.
     */
    @Override
    public void onResume() {
        super.onResume();
        new Thread(new Runnable() {
            @Override
            public void run() {
                accessToken(HISTORY_TYPE, null);
            }
        }).start();
    }

    /**
     * Queries the contract code, scans the returned array for the stock whose code equals
     * currentStock's, and on the first match replaces currentStock and asks H5DataCenter for its
     * quote with priceHandler as the receiver. Unsuccessful responses are closed and JSON errors
     * are ignored, leaving currentStock as set by the row tap.
     */
    public synchronized void requestQuoteToken(String quoteToken) {
        new CloudQuoteModel().queryStock(quoteToken, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HsLog.error(call.toString() + "--");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String result = response.body().string();
                        HsLog.error("result---" + result);
                        String data = new JSONObject(result).optString("data");
                        JSONArray jsonArray = new JSONArray(data);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            Stock stock = Tool.parseStock(jsonObject);
                            // Returns on the first match, so at most one quote request is made per
                            // lookup.
                            if (currentStock.getmCodeInfoNew().getCode().equals(stock.getmCodeInfoNew().getCode())) {
                                currentStock = stock;
                                H5DataCenter.getInstance().queryStockQuote(currentStock, priceHandler, "");
                                return;
                            }
                        }
                    } catch (JSONException e) {
                    }

                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * Handles message 3001 from H5DataCenter; prices are copied only when the realtime stock's
     * name equals currentStock's, so a reply for a different stock leaves currentStock unchanged.
     */
    private Handler priceHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3001:
                    DataCenterMessage data = (DataCenterMessage) msg.obj;
                    Realtime real = data.getData(new Realtime());
                    Stock stock = real.getStock();
                    if (currentStock.getStockName().equals(stock.getStockName())) {
                        currentStock.setPrevClosePrice(real.getPrevClosePrice());
                        currentStock.setPrevSettlementPrice(real.getPrevSettlementPrice());
                        currentStock.setNewPrice(real.getNewPrice());
                        currentStock.setAnyPersent(null);
                    }
                    break;
            }
        }
    };
    /**
     * Created on the activity's thread, so list and adapter changes coming from network callbacks
     * run there. Codes: 0 redraws, 1 parses a list body, 2 applies a finished delete, 3 only
     * notifies the adapter.
     */
    private Handler actionHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    refreshList(dataBeans);
                    break;
                case 1: {
                    String message = (String) msg.obj;
                    // A null body skips parsing and only redraws the current list.
                    if (message != null) {
                        // Both lists and the selection are cleared together before the refill, so
                        // they stay parallel. When data is null, the emptied list is shown and
                        // the method returns.
                        checkedStates.clear();
                        selectedIndex = -1;
                        dataBeans.clear();
                        dataResult = JSON.parseObject(message, YuJingEntiryCopy.class);
                        if(dataResult.getData()==null){
                            refreshList(dataBeans);
                            return;
                        }
                        // Each entry gets a false flag, so a freshly loaded list starts with no
                        // row checked.
                        for (int j = 0; dataResult.getData().size() > j; j++) {
                            YuJingEntiryCopy.DataBean itemData = dataResult.getData().get(j);
                            dataBeans.add(itemData);
                            checkedStates.add(false);
                        }
                    }
                    refreshList(dataBeans);
                }
                break;
                case 2:
                    AlertTools.showMessage(YuJingManagerActivity.this, "删除预警成功！");
                    // Removes the row at selectedIndex from both parallel lists and clears the
                    // selection, then updates the existing adapter in place instead of rebuilding
                    // it.
                    dataBeans.remove(selectedIndex);
                    checkedStates.remove(selectedIndex);
                    selectedIndex = -1;
                    adapter.setData(dataBeans);
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    private static final int HISTORY_TYPE = 0;

    /* 拿到token，把token传给后面的请求 */
    public String accessToken(int status, YuJingEntiryCopy.DataBean data) {
        final String timeLong = String.valueOf(System.currentTimeMillis());
        String mackey = HsConfiguration.getInstance().getParamConfig().getConfig("warning_mackey");
        // 拼接字符串算出macCode
        String md5Str = "userId=" + userId + "&alertChannel=" + alertChannel + "&timestamp="
                + timeLong + "&mackey=" + mackey;
        String macCode = Tool.getMacCode(md5Str);
        // TreeMap sends the form fields in key order.
        Map<String, String> params = new TreeMap<>();
        params.put("userId", userId);
        params.put("alertChannel", alertChannel);
        params.put("timestamp", timeLong);
        params.put("macCode", macCode);
        OkHttpUtils.post(tokenUrl, params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failure callbacks arrive off the main thread, so the message is posted to
                // actionHandler to be shown there.
                actionHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertTools.showMessage(YuJingManagerActivity.this, "网络请求失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    responseBody = response.body().string();
                    try {
                        if (responseBody != null) {
                            org.json.JSONObject jsonObject = new org.json.JSONObject(responseBody).getJSONObject("data");
                            accessTokenValue = jsonObject.getString("accessToken");
                            if (status == HISTORY_TYPE) {
                                historyRemindInfo();
                            } else if (status == DELETE_TYPE) {
                                if (data != null) {
                                    deleteRemindInfo(data);
                                }
                            }
                        }
                    } catch (org.json.JSONException e) {
                        e.printStackTrace();
                        // A body that fails to parse starts a new token request with the same
                        // arguments; retryCount is a field that nothing here resets, so the
                        // retries are counted across all calls on this activity.
                        if (retryCount < maxRetryCount) {
                            retryCount++;
                            accessToken(status, data);
                        }
                    }
                } else {
                    response.close();
                }
            }
        });
        return null;
    }

    /**
     * Counts token re-requests and is compared against maxRetryCount.
     */
    private int retryCount = 0;

    /**
     * Requests entries for this user with yjStatus 1, start 0, sort 1 and limit pageLimit, using
     * the token stored by accessToken, so it has to run after a token has arrived. A successful
     * body is sent to actionHandler as message 1, and failures are only logged.
     */
    public void historyRemindInfo() {
        Map<String, String> historyRemindParams = new HashMap<>();
        HsLog.error("test", "发送请求！！！");
        historyRemindParams.put("userId", userId);
        historyRemindParams.put("yjStatus", "1");
        historyRemindParams.put("alertChannel", alertChannel);
        historyRemindParams.put("start", "0");
        historyRemindParams.put("sort", "1");
        historyRemindParams.put("limit", "" + pageLimit);
        historyRemindParams.put("accessToken", accessTokenValue);
        OkHttpUtils.post(historyRemindUrl, historyRemindParams, new okhttp3.Callback() {
            public void onFailure(Call call, IOException e) {
                System.out.println("请求失败：" + e.toString());
            }

            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    Message message = new Message();
                    message.obj = responseBody;
                    message.what = 1;
                    actionHandler.sendMessage(message);
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * Deletes by yjId with the stored token; a successful response is sent as message 2, and
     * actionHandler then removes the selected row locally.
     */
    public void deleteRemindInfo(YuJingEntiryCopy.DataBean data) {
        Map<String, String> deleteRemindParams = new HashMap<>();
        HsLog.error("test", "发送请求！！！");
        deleteRemindParams.put("userId", userId);
        deleteRemindParams.put("yjId", "" + data.getYjId());
        deleteRemindParams.put("alertChannel", alertChannel);
        deleteRemindParams.put("accessToken", accessTokenValue);
        HsLog.info("userId的返回值是：", data.getUserId());
        HsLog.info("yiId的返回值是：", "" + data.getYjId());
        OkHttpUtils.post(deleteRemindUrl, deleteRemindParams, new okhttp3.Callback() {
            public void onFailure(Call call, IOException e) {
                System.out.println("请求失败：" + e.toString());
            }

            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    Message message = new Message();
                    message.obj = responseBody;
                    message.what = 2;
                    actionHandler.sendMessage(message);
                } else {
                    response.close();
                }
            }
        });

    }

    /**
     * Both navigation helpers forward to another page by a route code.
     */
    protected void trigered() {
        ForwardUtils.forward(this, "2-8-20");
    }

    protected void addWarning() {
        ForwardUtils.forward(this, "2-8-18");
    }

    /**
     * The header's layout and its button lead to the same action, so either tap area works.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_img) {
            finish();
        } else if (v.getId() == R.id.trigger_list_layout || v.getId() == R.id.trigger_list_btn) {
            trigered();
        } else if (v.getId() == R.id.addwarning_layout || v.getId() == R.id.add_warning_btn) {
            addWarning();
        }
    }
}
