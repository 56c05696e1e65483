/*
 * Serves as the abstract LinearLayout base for home-page quote modules. Subclasses supply
 * initViews, initListeners and refreshData, while onStart, onStop and setBDStock are empty hooks
 * to override. The active and pending flags are only initialised here for subclasses to use.
 */
package com.wellebex.quote.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 首页行情模块父类
 */
public abstract class HomeQuoteBaseView extends LinearLayout {

    protected boolean active = true;
    protected boolean pending = false;
    public HomeQuoteBaseView(Context context) {
        super(context);
    }

    /**
     * The context, attrs and defStyle are passed on to LinearLayout, so they are applied by
     * these constructors.
     */
    public HomeQuoteBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeQuoteBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void initViews();

    public abstract void initListeners();

    public abstract void refreshData();

    public void onStop() {

    }

    public void onStart() {

    }

    public void setBDStock(String bdStockMarketCode) {

    }

}
