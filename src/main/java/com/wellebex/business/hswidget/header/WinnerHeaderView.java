/*
 * Builds the title bar by inflating winner_header_view into itself and filling the left and right
 * rows with items made by createItem. Each item id may appear only once in the whole header,
 * because the duplicate check searches every tag in the view tree. Callers find an item again by
 * its id through setItemVisibility, getItemView or findViewWithTag.
 */
package com.wellebex.business.hswidget.header;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.business.R;

/**
 * Title bar of the pages: a centred title with an optional child title, items on the left
 * (side 0, the back button "head_btn_back" by default) and on the right (side 1). Each item is
 * a RelativeLayout tagged with its id holding a TextView or an ImageView tagged id + "_button";
 * a tap reports the id to the listener.
 */
public class WinnerHeaderView extends RelativeLayout {

    public interface OnWinnerHeaderListener {
        void onHeaderClick(String id);
    }

    private final LinearLayout leftLayout;
    private final LinearLayout rightLayout;
    private final TextView titleView;
    private final TextView childTitleView;
    private OnWinnerHeaderListener listener;

    public WinnerHeaderView(Context context) {
        this(context, null);
    }

    public WinnerHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this view makes the layout's children part of the header, so the
        // findViewById calls below find the four views.
        LayoutInflater.from(context).inflate(R.layout.winner_header_view, this, true);
        leftLayout = (LinearLayout) findViewById(R.id.header_left);
        rightLayout = (LinearLayout) findViewById(R.id.header_right);
        titleView = (TextView) findViewById(R.id.header_title);
        childTitleView = (TextView) findViewById(R.id.header_child_title);
        // The null text picks the (String, String) constructor, so the item has neither text nor
        // icon and gets the back icon from defaultIcon. Because ids are not added twice, a later
        // request to add "head_btn_back" is ignored; to hide it, call setItemVisibility with that
        // id.
        addHeaderItems(0, new HeaderTypeName("head_btn_back", null));
    }

    public void setOnWinnerHeaderListener(OnWinnerHeaderListener listener) {
        this.listener = listener;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setChildTitle(CharSequence childTitle) {
        childTitleView.setText(childTitle);
        // A null or empty child title removes the line from the layout instead of leaving a blank
        // gap.
        childTitleView.setVisibility(TextUtils.isEmpty(childTitle) ? GONE : VISIBLE);
    }

    public TextView getTitleView() {
        return titleView;
    }

    /** The first item of a side (0 left, 1 right), or null when the side has none. */
    public View getItemView(int side) {
        // Any side other than 0 goes to the right row, so 1, 2 or -1 all mean right.
        LinearLayout parent = side == 0 ? leftLayout : rightLayout;
        return parent.getChildCount() == 0 ? null : parent.getChildAt(0);
    }

    /** Adds the items to a side; an id already in the header is not added twice. */
    public void addHeaderItems(int side, HeaderTypeName... items) {
        LinearLayout parent = side == 0 ? leftLayout : rightLayout;
        for (HeaderTypeName item : items) {
            // The tag search covers the whole header, not only this side, so one id on the left
            // blocks the same id on the right.
            if (item == null || findViewWithTag(item.id) != null) {
                continue;
            }
            parent.addView(createItem(item), new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    public void setItemVisibility(String id, int visibility) {
        // Matches the container tagged with the id, so the padding and the tap area are hidden
        // together with the content.
        View item = findViewWithTag(id);
        if (item != null) {
            item.setVisibility(visibility);
        }
    }

    private View createItem(final HeaderTypeName item) {
        RelativeLayout container = new RelativeLayout(getContext());
        container.setTag(item.id);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        container.setPadding(padding, 0, padding, 0);
        View content;
        // Text wins over an icon. The text constructor leaves iconRes at 0, and the icon
        // constructor leaves text null.
        if (item.text != null) {
            TextView text = new TextView(getContext());
            text.setText(item.text);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            text.setTextColor(getResources().getColor(R.color.bizwidgets_header_text));
            text.setTag(R.id.skin_tag_id, "skin:bizwidgets_header_text:textColor");
            content = text;
        } else {
            ImageView icon = new ImageView(getContext());
            // An iconRes of 0 falls back to the standard icon of the id.
            icon.setImageResource(item.iconRes != 0 ? item.iconRes : defaultIcon(item.id));
            content = icon;
        }
        // The inner view gets a separate tag, so it can be found without matching its container.
        content.setTag(item.id + "_button");
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_VERTICAL);
        container.addView(content, lp);
        container.setGravity(Gravity.CENTER_VERTICAL);
        // The listener sits on the padded container, so the tap area includes the 12dp padding on
        // each side.
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHeaderClick(item.id);
                }
            }
        });
        return container;
    }

    private static int defaultIcon(String id) {
        if ("head_btn_back".equals(id)) {
            return R.drawable.bizwidgets_header_back;
        } else if ("head_share".equals(id)) {
            return R.drawable.bizwidgets_header_share;
        }
        // Every id other than back and share gets the add icon.
        return R.drawable.bizwidgets_header_add;
    }
}
