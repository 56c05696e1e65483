/*
 * Wraps a reusable screen module around one inflated layout. The constructor inflates
 * getLayoutId() using the container's layout params but does not attach it, then calls initView.
 * initView therefore runs inside the superclass constructor, before subclass field initializers
 * have run. attachToContainer and detachFromContainer add the root view to the hierarchy and take
 * it out again. registerLifecycle subscribes the annotated callbacks to the host activity's
 * lifecycle, and onDestroy unsubscribes them.
 */
package com.wellebex.quote.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.wellebex.business.base.AbstractBaseActivity;

import org.jetbrains.annotations.NotNull;

/**
 * @描述: 封装 Android 中可重用，独立的界面模块
 */

public abstract class AbsViewHolder implements LifecycleObserver {
    protected Context context;
    private boolean firstCall = true;
    protected View rootView;
    protected ViewGroup container;

    public AbsViewHolder(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        // attachToRoot is false, so the container only supplies layout params here; the view joins
        // the hierarchy later through attachToContainer. A null container still inflates, just
        // without parent params.
        rootView = LayoutInflater.from(context).inflate(getLayoutId(), this.container, false);
        initView();
    }

    public AbsViewHolder(Context context, ViewGroup container, Object... args) {
        // initArgs runs before context and container are assigned, so an override sees both as
        // null. It does run before getLayoutId, so the args can decide which layout is inflated.
        this.initArgs(args);
        this.context = context;
        this.container = container;
        rootView = LayoutInflater.from(context).inflate(getLayoutId(), this.container, false);
        initView();
    }

    protected void initArgs(Object... args) {
    }

    protected View findView(int id) {
        return rootView.findViewById(id);
    }

    public View getRootView() {
        return rootView;
    }

    protected abstract int getLayoutId();

    /**
     * 在构造时调用一次
     */
    public abstract void initView();

    /**
     * 将该View添加到层级结构中
     */
    public void attachToContainer() {
        // A null container makes this a no-op. Android's addView throws if rootView already has a
        // parent, so detach before attaching again.
        if (container != null && rootView != null) {
            container.addView(rootView);
        }
    }

    /**
     * 将不再展示的View从层级结构中移除
     */
    public void detachFromContainer() {
        // Removes the view from whatever parent currently holds it, which may not be container,
        // and does nothing when it is unattached; the cast assumes that parent is a ViewGroup.
        ViewParent parent = rootView.getParent();
        if (null != parent) {
            ViewGroup group = (ViewGroup) parent;
            group.removeView(rootView);
        }
    }

    public void onDetach() {
    }

    public void onAttach() {
    }

    /**
     * 仅第一次调用时返回true
     */
    protected boolean isFirstCall() {
        // The flag is per instance and never reset: the first call returns true and every later
        // call returns false.
        if (firstCall) {
            firstCall = false;
            return true;
        }
        return false;
    }

    private String tag = this.getClass().getSimpleName();

    public void registerLifecycle() {
        // Only an AbstractBaseActivity context registers; for any other context this silently does
        // nothing and none of the lifecycle hooks below ever fire.
        if (context instanceof AbstractBaseActivity) {
            ((AbstractBaseActivity) context).getLifecycle().addObserver(this);
        }
    }

    public void unregisterLifecycle() {
        if (context instanceof AbstractBaseActivity) {
            ((AbstractBaseActivity) context).getLifecycle().removeObserver(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate(@NotNull LifecycleOwner owner) {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume(@NotNull LifecycleOwner owner) {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause(@NotNull LifecycleOwner owner) {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop(@NotNull LifecycleOwner owner) {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart(@NotNull LifecycleOwner owner) {

    }

    /**
     * A subclass overriding this must call super, or the observer stays registered after the
     * activity is destroyed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(@NotNull LifecycleOwner owner) {
        unregisterLifecycle();
    }

    public static boolean isActivityGone(Activity activity) {
        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone; a null
        // activity also counts as gone.
        if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            return true;
        } else {
            return false;
        }
    }
}
