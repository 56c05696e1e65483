/*
 * Adapts ControlHomeIntegrationView to the home page widget lifecycle: getView creates and
 * attaches it, onCreate loads it, and onResume and pull-to-refresh forward to it. getView must run
 * before the other callbacks, because they use the view it creates. Pause, network events and
 * load-more do nothing here.
 */
package com.wellebex.main.control.view;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;

import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.hswidget.DataInterface;
import com.wellebex.widget.pullable.PullDownScrollView;

/**
 * 首页运营区组件（home_model 23）：把 ControlHomeIntegrationView 放进首页。
 */
public class ControlHomeIntegrationWidget extends DataInterface implements PullDownScrollView.RefreshListener {

    private ControlHomeIntegrationView integrationView;

    public ControlHomeIntegrationWidget(Activity activity, Handler handler) {
        super(activity, handler);
    }

    @Override
    public void getView(ViewGroup container) {
        // Built with the activity kept by DataInterface and added to the container given by the
        // home page.
        integrationView = new ControlHomeIntegrationView(activity);
        container.addView(integrationView);
    }

    @Override
    public void onCreate() {
        integrationView.load();
    }

    @Override
    public void onResume() {
        integrationView.onResume();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void receiveData(INetworkEvent event) {
    }

    @Override
    public void onRefresh(PullDownScrollView view) {
        // Pull-to-refresh asks the presenter for new data without redrawing the cached data first.
        integrationView.refresh();
    }

    @Override
    public void onLoadMore(PullDownScrollView view) {
    }
}
