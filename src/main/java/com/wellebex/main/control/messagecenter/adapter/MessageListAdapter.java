package com.wellebex.main.control.messagecenter.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;
import com.wellebex.main.control.messagecenter.model.MessageCerterqueryLastMsgDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能介绍：推送消息栏目列表适配器文件.<br>
 */
public class MessageListAdapter extends BaseAdapter {

    private List<MessageCerterqueryLastMsgDate> messages = new ArrayList<>();
    private int dateState = 0;
    static Map<String, Bitmap> imageCache = new HashMap<>();
    // 控制点击间隔
    private long lastClickTime = 0;
    public static final int CLICK_INTERVAL_MS = 1000;

    public MessageListAdapter(List<MessageCerterqueryLastMsgDate> messages) {
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Viewholder holder;
        View view = null;
        if (convertView == null) {
            holder = new Viewholder();
            view = LayoutInflater.from(HsActivityManager.getInstance().getCurrentActivity()).inflate(
                    R.layout.message_type_list_item, null);
            holder.serviceLayout = (LinearLayout) view
                    .findViewById(R.id.servicenotification);
            holder.imageView = (ImageView) view.findViewById(R.id.img);
            holder.dateView = (TextView) view.findViewById(R.id.date);
            holder.contentView = (TextView) view.findViewById(R.id.content);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.unreadView = (TextView) view.findViewById(R.id.num);
            view.setTag(holder);
        } else {
            holder = (Viewholder) convertView.getTag();
            view = convertView;
        }

        bindItem(holder, position);

        return view;
    }

    private void bindItem(Viewholder holder, final int position) {
        // Sets the dateState field, which the date binding below reads. For an empty or "null"
        // create_date it is left unchanged, but that branch blanks the date anyway.
        updateDateState(messages.get(position).getCreate_date());
        /**
         * 未读个数为0时隐藏未读标识，否则显示未读消息个数（超过99时显示为99+）
         */
        if (Tool.isTrimEmpty(messages.get(position).getPush_msg_title())
                || messages.get(position).getPush_msg_title().equals("null")) {
            holder.unreadView.setVisibility(View.GONE);
            if (Tool.isTrimEmpty(messages.get(position).getCreate_date()))
                holder.contentView.setText("暂无消息");
        } else {
            if (messages.get(position).getUnread_num().equals("0"))
                holder.unreadView.setVisibility(View.GONE);
            else
                holder.unreadView.setVisibility(View.VISIBLE);
            holder.contentView.setText(messages.get(position).getPush_msg_title());
            // unread_num must parse as an integer. Counts above 99, e.g. 150, show "99+" at text
            // size 8.
            if (Integer.parseInt(messages.get(position).getUnread_num()) > 99) {
                holder.unreadView.setText("99+");
                holder.unreadView.setTextSize(8);
            } else {
                holder.unreadView.setText(messages.get(position).getUnread_num());
            }

        }

        Glide.with(HsActivityManager.getInstance().getCurrentActivity())
                .asBitmap()
                .load(messages.get(position).getImg_url())
                .into(holder.imageView);

        holder.titleView.setText(messages.get(position).getMsg_type_name());

        //tag为点击的服务通知item的类型

        holder.serviceLayout.setTag(messages.get(position).getMsg_type());
        //绑定点击事件，点击进入二级页面，获取该item的type，并传入二级页面
        holder.serviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                long currentTime = Calendar.getInstance().getTimeInMillis();
                // 判断是否快速点击
                if (currentTime - lastClickTime > CLICK_INTERVAL_MS) {
                    lastClickTime = currentTime;
                    Intent intent = new Intent();
                    intent.putExtra("center_type_key",
                            messages.get(position).getMsg_type());
                    intent.putExtra("title",
                            messages.get(position).getMsg_type_name());
                    // The next page receives the message type under "center_type_key" and the type
                    // name under "title".
                    ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), "2-22-2", intent);
                }
            }
        });
        //日期更新，绑定日期值
        if (Tool.isTrimEmpty(messages.get(position)
                .getCreate_date())) {
            holder.dateView.setText("");
        } else if (messages.get(position).getCreate_date()
                .equals("null")) {
            holder.dateView.setText("");
        } else {
            // Shows the last six characters of create_time, so create_time must be at least six
            // characters long or substring throws.
            if (dateState == 0)
                holder.dateView.setText(Tool.toDisplayTime(messages.get(position)
                        .getCreate_time().substring(
                                messages.get(position).getCreate_time()
                                        .length() - 6,
                                messages.get(position).getCreate_time()
                                        .length())));
            if (dateState == 1)
                holder.dateView.setText("昨天");
            if (dateState == 2)
                holder.dateView.setText(Tool.toDisplayDate(messages
                        .get(position).getCreate_date()));

        }

    }

    class Viewholder {

        LinearLayout serviceLayout;//点击事件控件 ，绑定item点击事件
        ImageView imageView;//用于加载图标
        TextView dateView;//用于表示日期
        TextView contentView;//用于展示最后一条推送内容
        TextView titleView;//用于展示中间item名字
        TextView unreadView;//用于展示未读消息角标


    }

    // 更新日期的处理

    private void updateDateState(String createdate) {// yyyyMMdd
        if (Tool.isTrimEmpty(createdate) || createdate.equals("null")) {
            return;
        } else {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, hence the +1.
            int month = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DATE);
            StringBuilder nowDate = new StringBuilder("");
            // Month and day are zero-padded to two digits so today forms a yyyyMMdd number
            // comparable with createdate. For example, month 3 and day 7 give the year followed by
            // 0307.
            if (month < 10 && day < 10) {

                String nowDateMon = String.valueOf(year) + "0"
                        + String.valueOf(month);
                nowDate.append(nowDateMon).append("0")
                        .append(String.valueOf(day));

            } else if (month < 10 && day >= 10) {
                String nowDateMon = String.valueOf(year) + "0"
                        + String.valueOf(month);
                nowDate.append(nowDateMon).append(String.valueOf(day));
            } else if (month >= 10 && day < 10) {
                String nowDateMon = String.valueOf(year)
                        + String.valueOf(month);
                nowDate.append(nowDateMon).append("0")
                        .append(String.valueOf(day));
            } else {
                nowDate = nowDate.append(String.valueOf(year)).append(
                        String.valueOf(month)).append(String.valueOf(day));

            }
            // This is a plain numeric difference. 0 means today, 1 yesterday, and 2 or more older.
            // A negative result leaves dateState unchanged, and a non-numeric createdate makes
            // parseInt throw.
            int dayDiff = Integer.parseInt(nowDate.toString()) - Integer.parseInt(createdate);
            if (dayDiff == 0)
                dateState = 0;
            if (dayDiff == 1)
                dateState = 1;
            if (dayDiff >= 2)
                dateState = 2;

        }
    }

    /**
     * 更新指定item的图标
     */
    public void setItemImage(View root, int seq, Bitmap bitmap) {
        if (root == null)
            return;
        Viewholder holder = (Viewholder) root.getTag();
        holder.imageView.setImageBitmap(bitmap);
    }
}
