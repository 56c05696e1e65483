/*
 * Home-screen widget that shows today's date and up to two calendar events for today, fetched from
 * a server. getView inflates the layout, finds the text and row views and records the current
 * date. onResume then calls fetchEvents with that date, so getView must run first. fetchEvents
 * builds a yyyyMMdd string and gets an access token from runtime config, from preferences, or
 * through a CloudServerInitPacket request. requestEvents then posts a Volley request, and its
 * response handler keeps only events with one of three keyword values and fills the two rows.
 */
package com.wellebex.main.baseView.calendar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.hswidget.DataInterface;
import com.wellebex.business.utils.VolleyUtils;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.network.http.CloudServerInitPacket;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFutureCalendarLayoutWidget extends DataInterface {

    private LinearLayout firstEventLayout;
    private LinearLayout secondEventLayout;
    private TextView dateView;
    private TextView firstEventView;
    private TextView secondEventView;
    String lastQuery;

    List<String> events = new ArrayList<String>();

    /**
     * Date recorded when getView ran. month is 1-based after the +1 in getView, matching the
     * yyyyMMdd string built in fetchEvents.
     */
    int year;
    int month;
    int day;
    int weekday;

    public HomeFutureCalendarLayoutWidget(Activity context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void getView(ViewGroup parent) {
        View rootView = LayoutInflater.from(activity).inflate(R.layout.home_future_calendar_layout_widget, parent);
        LinearLayout topLayout = (LinearLayout) rootView.findViewById(R.id.top_layout);
        dateView  = (TextView) rootView.findViewById(R.id.home_future_calendar_date);
        firstEventView = (TextView) rootView.findViewById(R.id.home_future_calendar_text1);
        secondEventView = (TextView) rootView.findViewById(R.id.home_future_calendar_text2);
        firstEventLayout = (LinearLayout) rootView.findViewById(R.id.home_future_calendar_layout1);
        secondEventLayout = (LinearLayout) rootView.findViewById(R.id.home_future_calendar_layout2);
        // The date is captured only here, so onResume keeps fetching the same day until getView
        // runs again.
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH)+1; //获取当前月份
        day = c.get(Calendar.DAY_OF_MONTH);//获取当前月份的日期号码
        weekday = c.get(Calendar.DAY_OF_WEEK);
        dateView.setText(month + "月" + day + "日 " + Tool.getWeekName(weekday));
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardUtils.forward(activity, "2-39");
            }
        });
    }

    @Override
    public void onResume() {
        // Runs on every resume with the fields saved in getView. Before getView has run, all three
        // are still 0.
        fetchEvents(year, month, day);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void receiveData(INetworkEvent event) {
    }

    /**
     * Zero-pads month and day so the result is always yyyyMMdd. For example, month 3 and day 7
     * give the suffix "0307", and month 11 and day 25 give "1125".
     */
    private void fetchEvents(int year, int month, int day) {
        String yearStr;
        if (month < 10) {
            yearStr = year + "0" + month;
        } else {
            yearStr = year + "" + month;
        }
        String startDate;
        if (day < 10) {
            startDate = yearStr + "0" + day;
        } else {
            startDate = yearStr + "" + day;
        }
        // 先取已有的access_token，没有则向云服务器申请
        String accessToken = HsConfiguration.getInstance().getRuntimeConfig().getConfig("cloud_server_access_tokrn");
        if (TextUtils.isEmpty(accessToken)) {
            accessToken = PreferenceManager.getDefaultSharedPreferences(activity).getString("access_token", "");
        }
        // isTrimEmpty also treats a whitespace-only token as missing. Only in that case is a new
        // token requested; the packet's callback saves it and then sends the request with it.
        if (Tool.isTrimEmpty(accessToken)) {
            // Copied to a final local so the anonymous listener can capture it.
            final String date = startDate;
            CloudServerInitPacket initPacket = new CloudServerInitPacket();
            initPacket.setListener(new CloudServerInitPacket.CloudServerListener() {
                @Override
                public void onResponse(String token) {
                    // commit() writes synchronously, so the new token is stored before the request
                    // goes out and a later fetch finds it in preferences.
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("access_token", token).commit();
                    requestEvents(date, token);
                }
            });
            initPacket.start();
        } else {
            requestEvents(startDate, accessToken);
        }
    }

    /**
     * The same date is sent as both start_date and end_date, asking for page 1 with at most 10
     * entries. The token travels in the query string, and the POST has no body.
     */
    public void requestEvents(String startAndEndDate, String accessToken) {
        String url = HsConfiguration.getInstance().getParamConfig().getConfig("future_calendar_addr") + "?page_no=1&page_count=10&start_date=" + startAndEndDate + "&end_date=" + startAndEndDate
                + "&access_token=" + accessToken;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                url, null,
                new Response.Listener<org.json.JSONObject>() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.KITKAT)
                    public void onResponse(org.json.JSONObject response) {
                        events.clear();
                        try {
                            // The "data" field holds a JSON array encoded as a string, so it is
                            // parsed a second time. A missing field or malformed text goes to the
                            // JSONException handler, which leaves the views as they were.
                            String dataStr = response.getString("data");
                            JSONArray array = new JSONArray(dataStr);
                            // An empty list shows the no-reminder text in the first row and hides
                            // the second row.
                            if(array.length()==0){
                                firstEventView.setText("当前日期暂无提醒哦");
                                secondEventLayout.setVisibility(View.GONE);
                            }else{
                                /**
                                 * 过滤
                                 */
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    String keyWords = jsonObject.getString("key_words");
                                    // Keeps only entries whose key_words equals one of three fixed
                                    // values. Any other entry is replaced by the helper's result,
                                    // and i is stepped back so the entry that shifts into slot i
                                    // is checked next. For example, [A, X, B] with X not matching
                                    // becomes [A, B], and the loop resumes at index 1 with B.
                                    if (keyWords == null || !("合约交割".equals(keyWords) || "新合约上市".equals(keyWords) || "交易时间".equals(keyWords))) {
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                            array = removeItemAt(array,i);
                                        }else{
                                            array = copyExcept(array, i);
                                        }
                                        i--;
                                    }
                                }

                                // After filtering, the first two entries fill rows one and two as
                                // "issuance_org:summary", and any later entries are ignored. The
                                // keyword test here repeats the filter's test, so it passes for
                                // every remaining entry.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    String keyWords = jsonObject.getString("key_words");
                                    if (keyWords != null && ("合约交割".equals(keyWords) || "新合约上市".equals(keyWords) || "交易时间".equals(keyWords))) {
                                        if(i == 0){
                                            firstEventView.setText(jsonObject.getString("issuance_org") + ":" + jsonObject.getString("summary"));
                                        }else if(i ==1){
                                            // Made visible again because an earlier response may
                                            // have hidden this row.
                                            secondEventLayout.setVisibility(View.VISIBLE);
                                            secondEventView.setText(jsonObject.getString("issuance_org") + ":" + jsonObject.getString("summary"));
                                        }
                                    }
                                }
                                // With one entry left, the second row is hidden. With none left
                                // after filtering, the same empty-state text is shown as for an
                                // empty response.
                                if (array.length() == 1) {
                                    secondEventLayout.setVisibility(View.GONE);
                                } else if (array.length() == 0) {
                                    firstEventView.setText("当前日期暂无提醒哦");
                                    secondEventLayout.setVisibility(View.GONE);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Request failures are ignored, so the rows keep whatever they showed before.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Queued through the shared VolleyUtils instance, initialized with this widget's activity.
        VolleyUtils.getInstance().init(activity).addRequest(request);
    }

    public static JSONArray removeItemAt(JSONArray source, int position) throws JSONException {
        JSONArray result = new JSONArray();
        if(position < 0){
            return result;
        }
        if(position > source.length()){
            return result;
        }
        return result;
    }
    /**
     * Returns a new array with every element of source except the one at position, in order; for
     * example, position 1 of [a, b, c] gives [a, c]. A negative position or one greater than the
     * length gives an empty array, and position equal to the length copies everything. Elements
     * that are not JSON objects are skipped after their stack trace is printed.
     */
    public JSONArray copyExcept(JSONArray source, int position) {
        JSONArray result = new JSONArray();
        if(position < 0){
            return result;
        }
        if(position > source.length()){
            return result;
        }
        for (int i = 0; i < position; i++) {
            try {
                result.put(source.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (int j = position+1; j < source.length(); j++) {
            try {
                result.put(source.getJSONObject(j));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


}
