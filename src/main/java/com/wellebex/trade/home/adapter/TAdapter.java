/*
 * Shows a list of TModel rows through one TViewHolder that owns the layout and the binding.
 * getView inflates the holder's layout only when no recycled view is given, then points the holder
 * at that view and fills it from the row's model.
 */
package com.wellebex.trade.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.wellebex.trade.home.model.TModel;
import com.wellebex.trade.home.view.TViewHolder;

import java.util.List;

/** List adapter of the orders and deals tabs: rows of the holder's layout bound by the holder. */
public class TAdapter extends BaseAdapter {
    private final Context context;
    private final List<TModel> models;
    private final TViewHolder viewHolder;

    public TAdapter(Context context, List<TModel> models, TViewHolder viewHolder) {
        this.context = context;
        this.models = models;
        this.viewHolder = viewHolder;
    }

    @Override
    public int getCount() {
        return models == null ? 0 : models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(viewHolder.getLayoutId(), parent, false);
        }
        // The single holder is shared by all rows, so bindViews must run before bindData on every
        // call; otherwise it would still point at the previous row's views.
        viewHolder.bindViews(view);
        viewHolder.bindData(models.get(position));
        return view;
    }
}
