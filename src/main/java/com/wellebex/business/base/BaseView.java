/*
 * Base for page objects that are not Views themselves but own a rootView that a host screen
 * displays. The constructor stores the context, page name and arguments, creates an inflater and
 * calls initData; subclasses must assign rootView before getRootView or findView are used. Page
 * start, end and destroy are reported to UserLogUtils under pageName. The remaining hooks do
 * nothing or answer false, except onTouch, which consumes every touch.
 */
package com.wellebex.business.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.wellebex.common.model.Stock;
import com.wellebex.common.utils.UserLogUtils;

/**
 * 页面视图的基类
 */
public abstract class BaseView implements View.OnClickListener, View.OnTouchListener{

    /**
     * Static, so one handler set through setHandler is shared by every page.
     */
    protected static Handler handler;

    protected Context context;
    protected ViewGroup rootView;
    protected LayoutInflater inflater;
    protected String pageName;
    protected Bundle arguments;

    public static void setHandler(Handler _handler){
        handler = _handler;
    }

    public BaseView(Context context, String pageName, Bundle arguments){
        this.context = context;
        this.pageName = pageName;
        this.arguments = arguments;
        inflater = LayoutInflater.from(context);
        // initData runs inside this constructor, before any subclass field initializers, so values
        // set by those initializers are not yet in place.
        initData();
    }

    public View getRootView(){
        // Gives the root view match-parent layout params when it has none.
        if(rootView.getLayoutParams() == null){
            rootView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return rootView;
    }


    public String getPageName() {
        return pageName;
    }

    protected View findView(int id){
        return rootView.findViewById(id);
    }


    public void onPageShow() {
        logPageShow(false);
    }

    /**
     * Reports the page start by pageName.
     */
    public void logPageShow(boolean isSimuStock) {
        UserLogUtils.getInstance().onPageStart(pageName);
    }

    public void onPageHide() {
        UserLogUtils.getInstance().onPageEnd(pageName);
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public void logPageDestroy() {
        UserLogUtils.getInstance().onPageDestroy(pageName);
    }

    protected abstract void initData();

    /**
     * Not called here; subclasses or hosts must invoke it.
     */
    protected abstract void initView();


    public void onMessage(String value) {
    }

    /**
     * 处理传入的证券
     *
     * @param stock
     *            传入的证券
     */
    public void handleStock(Stock stock) {
    }

    public void onHide() {
    }

    public void onShow() {
    }

    public void onRefresh() {
    }

    /** A page that must be built again when its screen comes back answers true (then reload runs). */
    public boolean needReload() {
        return false;
    }

    public void reload(boolean force) {
    }

    public void handleIntent(Intent intent) {

    }

    /**
     * 是否处于后退状态
     *
     * @return true，后退中，false
     */
    public boolean canGoBack() {
        return false;
    }

    /**
     * 是否在加载中
     */
    public boolean isLoading() {
        return false;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Answers true, so every touch on a view using this listener is consumed.
        return true;
    }

    /**
     * 处理键盘事件
     *
     * @param keycode 键值
     * @param event   事件参数
     * @return 返回是否被子视图消费
     */
    public boolean handleKeyEvent(int keycode, KeyEvent event) {
        return false;
    }


}
