/*
 * Base holder that the adapter fills with the adapter reference, item, position and selected
 * position before each full bind, then calls bindView. Subclasses such as FundFlowHolder read
 * these fields instead of querying the adapter.
 */
package com.wellebex.trade.bank.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class FundFlowRViewHolder<T> extends RecyclerView.ViewHolder {
    public View rootView;

    protected FundFlowRAdapter<T> adapter;

    protected T item;
    protected int position;
    protected int selectedPosition = RecyclerView.NO_POSITION;

    protected Context context;

    public FundFlowRViewHolder(View itemView) {
        super(itemView);
        // rootView is the item view itself, and context is taken from it for resources.
        rootView = itemView;
        context = itemView.getContext();
    }

    public void setAdapter(FundFlowRAdapter<T> adapter) {
        this.adapter = adapter;
    }

    public void setItem(T item) {
        this.item = item;
    }
    public void setPosition(int position) {
        this.position = position;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public abstract void bindView();

    /**
     * The default ignores payloads, so a partial bind leaves the row unchanged unless a subclass
     * overrides this.
     */
    public void onPartialBind(int pos, List<Object> payloads) {

    }
}
