package com.wellebex.widget.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row of an RAdapter. Subclasses carry an RLayout annotation and a public (View) constructor, and
 * show {@code data} in bindAppItem.
 */
public abstract class RViewHolder<T> extends RecyclerView.ViewHolder {
    protected final Context context;
    protected T data;
    protected int position;

    public RViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
    }

    /** Called by the adapter before bindAppItem. */
    public void setData(T data, int position) {
        this.data = data;
        this.position = position;
    }

    public abstract void bindAppItem();
}
