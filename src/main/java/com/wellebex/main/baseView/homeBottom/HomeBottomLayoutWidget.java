/*
 * Inflates a fixed footer layout into the home container and does nothing else: it holds no data,
 * handles no clicks, and its lifecycle and network callbacks are empty.
 */
package com.wellebex.main.baseView.homeBottom;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;

import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.hswidget.DataInterface;
import com.wellebex.main.R;

/**
 * 首页底部（home_model 18）：页尾的提示。首页松手时若它露出，会把它滚回去（HomeConfigView）。
 */
public class HomeBottomLayoutWidget extends DataInterface {

    public HomeBottomLayoutWidget(Activity activity, Handler handler) {
        super(activity, handler);
    }

    @Override
    public void getView(ViewGroup container) {
        // Passing the container as root attaches the footer directly, so the returned view is not
        // needed.
        activity.getLayoutInflater().inflate(R.layout.home_bottom_layout, container);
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
