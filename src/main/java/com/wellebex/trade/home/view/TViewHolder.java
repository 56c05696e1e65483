package com.wellebex.trade.home.view;

import android.view.View;

import com.wellebex.trade.home.model.TModel;

/**
 * Binds one kind of row of TAdapter: its layout, the views looked up in a row and the model shown.
 * One holder serves every row, so bindViews runs for each row before bindData.
 */
public abstract class TViewHolder {

    public abstract int getLayoutId();

    public abstract void bindViews(View view);

    public abstract void bindData(TModel model);
}
