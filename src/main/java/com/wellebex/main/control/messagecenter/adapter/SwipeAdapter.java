/*
 * Feeds a message list in which every MessageCerterData takes two consecutive rows: even positions
 * show the formatted date and time, and odd positions show the title, digest and pin marker.
 * Positions map back to messages through position / 2. Both rows of a message report the same view
 * type, taken from its is_top flag, so the swipe menu matches the pin state.
 */
package com.wellebex.main.control.messagecenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;
import com.wellebex.main.control.messagecenter.model.MessageCerterData;

import java.util.List;

/**
 * 消息列表（SwipeMenuListView）的适配器：每条消息占两行，先是日期时间行，再是标题和摘要行，
 * 所以第 position 行属于第 position / 2 条消息。行的类型是侧滑菜单的类型：0 未置顶，1 已置顶。
 */
public class SwipeAdapter extends BaseAdapter {
    private Context context;
    private List<MessageCerterData> messages;

    public SwipeAdapter(Context context, List<MessageCerterData> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        // Two rows per message: for example, 3 messages give 6 rows.
        return messages.size() * 2;
    }

    @Override
    public Object getItem(int position) {
        // Rows 4 and 5 both return messages.get(2).
        return messages.get(position / 2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any is_top other than the string "1", null included, counts as not pinned (type 0).
        return "1".equals(messages.get(position / 2).getIs_top()) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageCerterData message = messages.get(position / 2);
        boolean timeRow = position % 2 == 0;
        int layout = timeRow ? R.layout.message_swipe_time_item : R.layout.message_swipe_item;
        View view = convertView;
        // The view type follows the pin state, not the layout, so a recycled view may hold the
        // other layout. The layout id stored in the tag is compared, and the row is inflated again
        // when it differs.
        if (view == null || !Integer.valueOf(layout).equals(view.getTag())) {
            view = LayoutInflater.from(context).inflate(layout, parent, false);
            view.setTag(layout);
        }
        if (timeRow) {
            String time = message.getCreate_time();
            // Keeps only the last six characters: a value of 8 characters is cut to its final 6.
            // Values of 6 or fewer characters, and null, pass to Tool.toDisplayTime unchanged.
            if (time != null && time.length() > 6) {
                time = time.substring(time.length() - 6);
            }
            ((TextView) view.findViewById(R.id.message_time)).setText(
                    Tool.toDisplayDate(message.getCreate_date()) + " " + Tool.toDisplayTime(time));
        } else {
            TextView title = (TextView) view.findViewById(R.id.message_title);
            title.setText(message.getTitle());
            // 未读消息标题加粗，置顶消息显示置顶标记
            title.getPaint().setFakeBoldText(!"1".equals(message.getRead_flag()));
            ((TextView) view.findViewById(R.id.message_digest)).setText(message.getDigest());
            // Set on every bind so a recycled row does not keep another message's marker.
            view.findViewById(R.id.message_top_flag).setVisibility("1".equals(message.getIs_top()) ? View.VISIBLE : View.GONE);
        }
        return view;
    }
}
