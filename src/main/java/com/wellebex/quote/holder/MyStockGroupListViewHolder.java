/*
 * Binds one watchlist group name in the group popup list and marks it when it equals the static
 * currentGroupName of MyStockGroupListPopWindow. The RLayout annotation names the row layout the
 * holder is built from.
 */
package com.wellebex.quote.holder;

import android.view.View;
import android.widget.TextView;

import com.wellebex.common.utils.ColorUtils;
import com.wellebex.quote.R;
import com.wellebex.quote.dialog.MyStockGroupListPopWindow;
import com.wellebex.widget.adapter.RLayout;
import com.wellebex.widget.view.RViewHolder;

/**
 * A watchlist group in the group popup; the group shown now is marked.
 */
@RLayout(layoutName = "mystock_group_list_item")
public class MyStockGroupListViewHolder extends RViewHolder<String> {
    private final TextView nameText;

    public MyStockGroupListViewHolder(View itemView) {
        super(itemView);
        nameText = itemView.findViewById(R.id.mystock_group_name);
    }

    @Override
    public void bindAppItem() {
        nameText.setText(data);
        // A null name is never current; the selected state and the choice between theme and plain
        // text color follow the same test, so currentGroupName must be set before rows bind.
        boolean current = data != null && data.equals(MyStockGroupListPopWindow.currentGroupName);
        nameText.setSelected(current);
        nameText.setTextColor(current ? ColorUtils.getThemeColor() : ColorUtils.getTextColor());
    }
}
