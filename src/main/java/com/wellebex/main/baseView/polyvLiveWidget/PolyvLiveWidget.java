/*
 * Home-page live widget: getView inflates polyv_live_layout into the given parent and turns its
 * marquee text view into a button that forwards to the "polyvlive" target. No data is loaded, so
 * the lifecycle and receiveData callbacks have nothing to do.
 */
package com.wellebex.main.baseView.polyvLiveWidget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.hswidget.DataInterface;
import com.wellebex.business.hswidget.MarqueeTextView;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.main.R;

/**
 * 首页直播组件
 */
public class PolyvLiveWidget extends DataInterface {
    public PolyvLiveWidget(Activity activity, Handler handler) {
        super(activity, handler);
    }

    @Override
    public void getView(ViewGroup parent) {
        LayoutInflater inflate = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflate.inflate(R.layout.polyv_live_layout, parent);
        //跑马灯控件
        MarqueeTextView marqueeTextView = (MarqueeTextView) view.findViewById(R.id.polyv_live);
        // The listener is attached on each getView call, and each call inflates another copy of
        // the layout into parent.
        marqueeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保利威视直播跳转
                ForwardUtils.forward(activity, "polyvlive");
            }
        });
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void receiveData(INetworkEvent event) {

    }
}
