/*
 * Adapts a list of UserLogData to list rows, showing each entry's date. setDatas replaces the
 * list, using an empty one for null, and refreshes the list. getDatas returns the same list
 * object, so changes made through it show only after notifyDataSetChanged.
 */
package com.wellebex.setting.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellebex.setting.R;
import com.wellebex.setting.bean.UserLogData;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the log upload list: one day's log, shown by its date.
 */
public class UserLogAdapter extends BaseAdapter {

    private final Context context;
    private List<UserLogData> datas = new ArrayList<>();

    public UserLogAdapter(Context context) {
        this.context = context;
    }

    public List<UserLogData> getDatas() {
        return datas;
    }

    public void setDatas(List<UserLogData> datas) {
        // A null list becomes an empty one so getCount and getItem never see null.
        this.datas = datas == null ? new ArrayList<UserLogData>() : datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when rows move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and a new one is inflated only when there is none.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.user_log_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.log_date)).setText(datas.get(position).getDate());
        return convertView;
    }
}
