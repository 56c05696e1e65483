package com.wellebex.business.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over cells that are already built (the nine-case grids of the keyboards and widgets,
 * the label/value rows of a detail list): position i shows items.get(i) as it is.
 */
public class NineCaseAdapter extends BaseAdapter {
    private List<? extends View> items;

    public NineCaseAdapter(Context ctx, List<? extends View> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getViewAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getViewAt(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewAt(position);
    }

    /** Replaces the cells; call notifyDataSetChanged afterwards. */
    public void setItems(List<? extends View> items) {
        this.items = items;
    }
}
