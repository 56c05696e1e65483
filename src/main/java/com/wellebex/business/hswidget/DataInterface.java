package com.wellebex.business.hswidget;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;

import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;

/**
 * A widget of the native home page (and of pages built the same way): the page adds its view
 * with getView, passes it the page's lifecycle and hands it the trade replies that reach the
 * page's handler.
 */
public abstract class DataInterface {

    protected Activity activity;
    public Handler mHandler;

    public DataInterface(Activity activity, Handler handler) {
        this.activity = activity;
        this.mHandler = handler;
    }

    /** Builds the widget's view into the given container. */
    public abstract void getView(ViewGroup container);

    public abstract void onCreate();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void receiveData(INetworkEvent event);
}
