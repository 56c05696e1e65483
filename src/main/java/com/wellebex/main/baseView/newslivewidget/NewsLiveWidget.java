/*
 * Home-page widget that shows live news items as rotating pages in a ViewFlipper. getView inflates
 * the layout and starts flipping. onResume and pull-down refresh both call refresh, which, except
 * on the "tzyjhyqh" channel, calls loadNews to POST for the first page of items. The response is
 * parsed in the network callback, where one two-TextView row is built per item. The rows then
 * replace the flipper's pages through mHandler. Every row and the header views share one click
 * listener, so a tap leads to the same place whichever item was touched.
 */
package com.wellebex.main.baseView.newslivewidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.hswidget.DataInterface;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.ServiceConfig;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;
import com.wellebex.widget.pullable.PullDownScrollView;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 首页组件新闻直播
 */
public class NewsLiveWidget extends DataInterface implements PullDownScrollView.RefreshListener {
    /**
     * Shared by every news row and by the title and icon views; it ignores v, so each tap goes to
     * the same destination. For the "tzyjhyqh" channel it checks mobile login first. Logged-in
     * users go straight to "2-16". Others go to "1-50-4", with "2-16" carried in the
     * next_activity_id extra.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            //OEM特殊处理
            if ("tzyjhyqh".equals(Tool.getChannelId())) {
                if (HsConfiguration.getInstance().getRuntimeConfig().isMobileLoggedIn()) {//已登录
                    ForwardUtils.forward(activity, "2-16");
                } else {
                    intent.putExtra("next_activity_id", "2-16");
                    ForwardUtils.forward(activity, "1-50-4", intent);
                }
            } else {
                // Other channels open "1-65" with a title and a URL. The URL is news_live_jump_url
                // plus fixed query parameters, with cloud_channel appended as chnl. If
                // cloud_channel is null, string concatenation appends the text "null".
                intent.putExtra("title_name", "新闻直播");
                intent.putExtra("url", HsConfiguration.getInstance().getParamConfig().getConfig("news_live_jump_url") + "?levelType=0&ModelIdQuery=110002&chnl=" + HsConfiguration.getInstance().getParamConfig().getConfig("cloud_channel"));
                ForwardUtils.forward(activity, "1-65", intent);
            }
        }
    };
    /**
     * Only assigned in getView, yet the runnables posted by loadNews dereference it, so getView
     * must run before any response arrives.
     */
    private ViewFlipper newsFlipper;//新闻直播滚动视图
    /**
     * Read once in the constructor; a null or empty value makes loadNews return without a request.
     */
    private String newsLiveUrl;//新闻直播链接

    public NewsLiveWidget(Activity activity, Handler handler) {
        super(activity, handler);
        newsLiveUrl = HsConfiguration.getInstance().getParamConfig().getConfig("news_live_url");// 配置的新闻直播链接
    }

    /**
     * Entry point for onResume and onRefresh. The "tzyjhyqh" channel never requests news, so its
     * flipper keeps whatever getView produced.
     */
    public void refresh() {
        if ("tzyjhyqh".equals(Tool.getChannelId())) {// OEM
            return;
        }
        //获取组件数据
        loadNews();
    }

    /**
     * 加载新闻数据
     */
    public void loadNews() {
        if (newsLiveUrl == null || newsLiveUrl.length() == 0) {// 没有配置新闻链接,不展示
            return;
        }
        // Always asks for page 1 with 20 items, but the inner loop turns at most the first five
        // into pages.
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageNo", "1");// 页码
        params.put("pageSize", "20");// 一页展示多少条数据
        params.put("channel", HsConfiguration.getInstance().getParamConfig().getConfig("cloud_channel"));// 渠道号
        // Asynchronous: the call returns at once and onResponse builds the views later. onFailure
        // is empty, so a network error leaves the current pages untouched.
        OkHttpUtils.post(newsLiveUrl, params, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check, for success and error replies alike.
                String result = response.body().string();
                if (response.isSuccessful()) {
                    try {
                        // Expected shape is {data:{data:{rows:[...]}}}. If either data level is
                        // missing, nothing changes on screen. A present but empty rows array
                        // clears the flipper through the else branch.
                        JSONObject resultJObject = JSONObject.parseObject(result);
                        JSONObject dataObjects = resultJObject.getJSONObject("data");
                        if (dataObjects != null) {
                            JSONObject dataJObject = dataObjects.getJSONObject("data");
                            if (dataJObject != null) {
                                JSONArray info = dataJObject.getJSONArray("rows");
                                if (info != null && info.size() > 0) {
                                    for (int i = 0; i < info.size(); i++) {
                                        final List<LinearLayout> layouts = new ArrayList<LinearLayout>();//拿到添加的View
                                        // j <= 4 caps the rows at five: 12 items give 5 pages, 3
                                        // items give 3. createTime is stored as the MarqueeData id
                                        // and content as its title.
                                        for (int j = 0; j < info.size() && j <= 4; j++) {
                                            JSONObject dat = info.getJSONObject(j);
                                            MarqueeData data = new MarqueeData(dat.getString("createTime"), dat.getString("content"));
                                            LinearLayout parent = new LinearLayout(activity);
                                            // Shared by both TextViews: the width wraps the text
                                            // and the height fills the row.
                                            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                            // createTime must be a numeric string. Otherwise
                                            // Long.valueOf throws NumberFormatException, which the
                                            // JSONException handler below does not catch.
                                            TextView child1 = new TextView(activity);
                                            //将时间戳转换成时间显示
                                            child1.setText(Tool.formatTime(Long.valueOf(data.getId())));
                                            child1.setMaxLines(1);
                                            child1.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tool.getDimension(R.dimen.font_smaller));
                                            child1.setGravity(Gravity.CENTER_VERTICAL);
                                            child1.setTextColor(0xFF89898B);
                                            // A 10 dp right padding separates the time from the
                                            // content text.
                                            child1.setPadding(0, 0, Tool.dpToPx(10.0F), 0);
                                            parent.addView(child1, params);
                                            TextView child2 = new TextView(activity);
                                            child2.setMaxLines(1);
                                            child2.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tool.getDimension(R.dimen.font_smaller));
                                            child2.setGravity(Gravity.CENTER_VERTICAL);
                                            child2.setTextColor(0xFF000000);

                                            //直播内容只显示content的值
                                            child2.setText(data.getTitle());
                                            parent.setTag(data);
                                            parent.setOnClickListener(itemClickListener);
                                            parent.addView(child2, params);
                                            layouts.add(parent);
                                        }

                                        if (layouts.size() > 0) {
                                            // Views are swapped through mHandler rather than
                                            // inside the network callback. removeAllViews runs
                                            // first, so a refresh replaces the pages instead of
                                            // appending to them.
                                            mHandler.post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    newsFlipper.removeAllViews();
                                                    for (LinearLayout l : layouts) {
                                                        // Each row is MATCH_PARENT in both directions, so
                                                        // the flipper shows one row per page.
                                                        newsFlipper.addView(l, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                                    }
                                                }
                                            });
                                        }

                                    }

                                } else {
                                    // No rows: post a clear so stale items from an earlier refresh
                                    // disappear.
                                    mHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            newsFlipper.removeAllViews();
                                        }
                                    });
                                }
                            }
                        }


                    } catch (JSONException e) {
                        // Malformed JSON is only logged; the displayed pages stay as they were.
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Alternative source: GETs the URL resolved from the news_live_marquee_url service entry and
     * builds the same row views from its List array. It uses date1 as the time text, ID as the id
     * and InfoTitle as the title.
     */
    private void loadMarquee() {
        ServiceConfig serHelper = HsConfiguration.getInstance().getServiceConfig();//获取配置的新闻直播链接
        String url = Tool.resolveUrl(activity, serHelper.getUrl("news_live_marquee_url"));
        if (url == null || url.length() == 0) {
            return;
        }
        OkHttpUtils.get(url, null, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();

                    try {
                        JSONObject resultJObject = JSONObject.parseObject(result);
                        JSONArray info = resultJObject.getJSONArray("List");
                        if (info != null) {

                            final List<LinearLayout> layouts = new ArrayList<LinearLayout>();
                            // At most five rows (i <= 4), and the bound info.size() - 1 leaves out
                            // the last entry. A list of 3 gives rows for indices 0 and 1; a list
                            // of 1 gives no rows, so nothing is posted.
                            for (int i = 0; i < info.size() - 1 && i <= 4; i++) {
                                JSONObject dat = info.getJSONObject(i);
                                MarqueeData data = new MarqueeData(dat.getString("ID"), dat.getString("InfoTitle"));
                                LinearLayout parent = new LinearLayout(activity);
                                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                TextView child1 = new TextView(activity);
                                child1.setText(dat.getString("date1"));
                                child1.setMaxLines(1);
                                child1.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tool.getDimension(R.dimen.font_smaller));
                                child1.setGravity(Gravity.CENTER_VERTICAL);
                                child1.setTextColor(0xFF89898B);
                                child1.setPadding(0, 0, Tool.dpToPx(10.0F), 0);
                                parent.addView(child1, params);
                                TextView child2 = new TextView(activity);
                                child2.setMaxLines(1);
                                child2.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tool.getDimension(R.dimen.font_smaller));
                                child2.setGravity(Gravity.CENTER_VERTICAL);
                                child2.setTextColor(0xFF000000);
                                child2.setText(data.getTitle());
                                parent.setTag(data);
                                parent.setOnClickListener(itemClickListener);

                                parent.addView(child2, params);
                                layouts.add(parent);
                            }

                            if (layouts.size() > 0) {
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        newsFlipper.removeAllViews();
                                        for (LinearLayout l : layouts) {
                                            newsFlipper.addView(l, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                        }

                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Closed whether or not the reply succeeded; a JSONException is caught above, so
                // it does not skip this line.
                response.close();
            }
        });
    }

    /**
     * Serializable holder attached to each row as its tag. id carries createTime in loadNews and
     * ID in loadMarquee; title is the text of the second TextView.
     */
    static class MarqueeData implements Serializable {
        private String id;
        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public MarqueeData() {
        }

        public MarqueeData(String id, String title) {
            this.id = id;
            this.title = title;
        }
    }

    @Override
    public void getView(ViewGroup parent) {
        // Two-argument inflate with a non-null root attaches the layout to parent and returns
        // parent, so the ids are looked up inside it.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.home_newslive_flipper_layout, parent);

        newsFlipper = (ViewFlipper) v.findViewById(R.id.vf_home_news_live);
        v.findViewById(R.id.tv_news_live_title).setOnClickListener(itemClickListener);
        v.findViewById(R.id.iv_news_live).setOnClickListener(itemClickListener);
        //OEM特殊处理
        if ("tzyjhyqh".equals(Tool.getChannelId())) {
            ((ImageView) v.findViewById(R.id.iv_news_live)).setImageResource(R.drawable.start_kaihu);
            // The "tzyjhyqh" channel also swaps the icon and shows the marquee text view, which
            // leads to the same destination when tapped.
            v.findViewById(R.id.marqueetv_news_live).setVisibility(View.VISIBLE);
            v.findViewById(R.id.marqueetv_news_live).setOnClickListener(itemClickListener);
        }
        // Flipping starts before any page exists; pages added later by loadNews join the rotation.
        newsFlipper.startFlipping();
    }

    @Override
    public void onCreate() {

    }

    /**
     * A return to the screen reloads the news, the same as a pull-down refresh.
     */
    @Override
    public void onResume() {
        refresh();

    }

    @Override
    public void onPause() {

    }


    @Override
    public void receiveData(INetworkEvent event) {

    }


    @Override
    public void onRefresh(PullDownScrollView view) {
        refresh();
    }

    /**
     * Nothing is paged beyond the first request, so load-more does nothing.
     */
    @Override
    public void onLoadMore(PullDownScrollView view) {

    }
}
