/*
 * Shows operation-center notices one at a time in a ViewFlipper on the home page. onCreate draws
 * the JSON saved under manager_center_notice in the default SharedPreferences. onResume and
 * pull-to-refresh fetch the list again from the configured host, save the raw body and redraw on
 * the UI thread. The saved copy and a fresh response both go through parse and showNotices.
 * getView must run first, because both drawing steps use its views.
 */
package com.wellebex.main.control.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.hswidget.DataInterface;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.main.R;
import com.wellebex.main.control.data.MarqueeData;
import com.wellebex.widget.pullable.PullDownScrollView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 首页公告（home_model 15）：运营管理中心的公告（{tzyj_operation_managercenter_addr}/info/pressrelease/query，
 * 参数包更新时也存入 manager_center_notice）逐条滚动显示；点击打开公告详情 "2-22-3"。
 */
public class HomeNoticeWidget extends DataInterface implements PullDownScrollView.RefreshListener {

    private ViewFlipper noticeFlipper;
    private View noticeLayout;

    public HomeNoticeWidget(Activity activity, Handler handler) {
        super(activity, handler);
    }

    @Override
    public void getView(ViewGroup container) {
        View view = activity.getLayoutInflater().inflate(R.layout.home_notice_widget, container);
        noticeLayout = view.findViewById(R.id.home_notice_layout);
        noticeFlipper = (ViewFlipper) view.findViewById(R.id.home_notice_flipper);
    }

    @Override
    public void onCreate() {
        // 先显示参数包更新时存下的公告
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Cached notices appear before any request finishes.
        showNotices(parse(preferences.getString("manager_center_notice", "")));
    }

    @Override
    public void onResume() {
        loadNotices();
    }

    private void loadNotices() {
        String host = HsConfiguration.getInstance().getParamConfig().getConfig("tzyj_operation_managercenter_addr");
        // With no configured host, no request is made and the cached notices stay.
        if (host == null || host.length() == 0) {
            return;
        }
        // OkHttp runs this callback off the UI thread, which is why drawing is posted through
        // runOnUiThread.
        OkHttpUtils.get(host + "/info/pressrelease/query", null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a successful status is parsed and saved; any other response is just closed.
                if (response.isSuccessful()) {
                    // The body can be read once, so the same string is both parsed and stored.
                    String body = response.body().string();
                    final List<MarqueeData> notices = parse(body);
                    // Stores the raw body rather than the parsed list, so onCreate parses it the
                    // same way next time. apply writes asynchronously.
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("manager_center_notice", body).apply();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNotices(notices);
                        }
                    });
                }
                response.close();
            }
        });
    }

    /** 公告：id、title、content，可带 link（http 或 richtext://） */
    private List<MarqueeData> parse(String json) {
        List<MarqueeData> notices = new ArrayList<>();
        try {
            JSONArray array = JSONArray.parseArray(json);
            // The null check means a null parse result gives an empty list.
            for (int i = 0; array != null && i < array.size(); i++) {
                JSONObject item = array.getJSONObject(i);
                // Missing keys become null values in MarqueeData rather than errors.
                notices.add(new MarqueeData(item.getString("title"), item.getString("id"), item.getString("link"),
                        item.getString("content"), item.getString("content")));
            }
        } catch (Exception e) {
            // On any parse error, the notices added so far are kept and returned.
            HsLog.error("HomeNoticeWidget", "bad notices: " + e.getMessage());
        }
        return notices;
    }

    private void showNotices(List<MarqueeData> notices) {
        // Stopped and emptied first so a redraw replaces the rows instead of appending to them.
        noticeFlipper.stopFlipping();
        noticeFlipper.removeAllViews();
        // An empty list hides the whole notice bar.
        noticeLayout.setVisibility(notices.isEmpty() ? View.GONE : View.VISIBLE);
        for (final MarqueeData notice : notices) {
            // Inflated without attaching; the addView call below attaches it.
            TextView row = (TextView) activity.getLayoutInflater().inflate(R.layout.home_notice_item, noticeFlipper, false);
            row.setText(notice.getTitle());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Extras for page 2-22-3: msg_id taken from the notice id, plus title, link
                    // and digest.
                    intent.putExtra("msg_id", notice.getMsgId());
                    intent.putExtra("title", notice.getTitle());
                    intent.putExtra("link", notice.getLink());
                    intent.putExtra("digest", notice.getDigest());
                    ForwardUtils.forward(activity, "2-22-3", intent);
                }
            });
            noticeFlipper.addView(row);
        }
        // A single notice stays still; flipping starts only with two or more.
        if (notices.size() > 1) {
            noticeFlipper.startFlipping();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void receiveData(INetworkEvent event) {
    }

    @Override
    public void onRefresh(PullDownScrollView view) {
        loadNotices();
    }

    @Override
    public void onLoadMore(PullDownScrollView view) {
    }
}
