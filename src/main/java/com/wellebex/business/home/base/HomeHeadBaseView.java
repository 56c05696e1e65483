package com.wellebex.business.home.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Header bar of a main-screen page (quote, trade, info). Subclasses build their content in
 * initView, which runs from every constructor once context is set.
 */
public abstract class HomeHeadBaseView extends LinearLayout {

    protected Context context;

    public HomeHeadBaseView(Context context) {
        super(context);
        init(context);
    }

    public HomeHeadBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HomeHeadBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        initView();
    }

    protected abstract void initView();
}
