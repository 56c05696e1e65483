/*
 * Inflates three entry buttons into the home container and forwards each click by page id through
 * ForwardUtils. The widget itself is the click listener for all three buttons, and onClick tells
 * them apart by view id; a click from any other view does nothing. It keeps no state, so its
 * lifecycle and data callbacks are empty.
 */
package com.wellebex.main.baseView.homeDataCenter;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.hswidget.DataInterface;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.main.R;

/**
 * 首页数据中心（home_model 19）：行情中心 "1-21-31"、期货日历 "2-39"、期货资讯 "1-18" 三个入口。
 */
public class HomeDataCenterWidget extends DataInterface implements View.OnClickListener {

    public HomeDataCenterWidget(Activity activity, Handler handler) {
        super(activity, handler);
    }

    @Override
    public void getView(ViewGroup container) {
        // With the container as root, inflate returns the container itself, so the three
        // findViewById calls search the container and its children.
        View view = activity.getLayoutInflater().inflate(R.layout.home_data_center_layout, container);
        view.findViewById(R.id.data_center_quote).setOnClickListener(this);
        view.findViewById(R.id.data_center_calendar).setOnClickListener(this);
        view.findViewById(R.id.data_center_info).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each id maps to exactly one page id; an unmatched id falls through all branches with no
        // effect.
        int id = v.getId();
        if (id == R.id.data_center_quote) {
            ForwardUtils.forward(activity, "1-21-31");
        } else if (id == R.id.data_center_calendar) {
            ForwardUtils.forward(activity, "2-39");
        } else if (id == R.id.data_center_info) {
            ForwardUtils.forward(activity, "1-18");
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void receiveData(INetworkEvent event) {
    }
}
