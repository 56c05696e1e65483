/*
 * Builds the outer list of the message-settings screen: each row is one group of
 * MessageCerterSetttingData, drawn by a nested ListView. The nested list's adapter also receives
 * the shared msgTypes subscription list. The child list is sized by Tool.setListViewHeight after
 * every bind, so each row grows to fit all of its children.
 */
package com.wellebex.main.control.messagecenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;
import com.wellebex.main.control.messagecenter.model.MessageCerterMsgTypeDate;
import com.wellebex.main.control.messagecenter.model.MessageCerterSetttingData;

import java.util.List;

/**
 * 消息提醒设置页的一级列表：每个消息类型一行，行内是该类型的标题行和各子类型的订阅、推送开关
 * （MessageChildDateListViewAdapter），子列表按内容撑开高度。
 */
public class MessageAllDateListViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * One inner list per outer row, in display order; its size is the row count.
     */
    private List<List<MessageCerterSetttingData>> groups;
    /**
     * Not split per group: every child adapter receives the whole list.
     */
    private List<MessageCerterMsgTypeDate> msgTypes;

    public MessageAllDateListViewAdapter(Context context, List<List<MessageCerterSetttingData>> groups,
                                         List<MessageCerterMsgTypeDate> msgTypes) {
        this.context = context;
        this.groups = groups;
        this.msgTypes = msgTypes;
    }

    @Override
    public int getCount() {
        // One row per group; groups must be non-null here.
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflated against parent but not attached, because the ListView attaches the row
            // itself.
            view = LayoutInflater.from(context).inflate(R.layout.message_all_date_list_item, parent, false);
        }
        ListView childList = (ListView) view.findViewById(R.id.message_child_listview);
        // A new child adapter is made on every bind, recycled rows included, so the nested list
        // shows groups.get(position) and not the group that last used this view.
        childList.setAdapter(new MessageChildDateListViewAdapter(context, groups.get(position), msgTypes));
        // Runs after setAdapter so the height is measured from the new child rows.
        Tool.setListViewHeight(childList);
        return view;
    }
}
