/*
 * Lists warning entries in a ListView, inflating a fresh row on each getView call and filling in
 * the contract name and the text built by conditions. The change and delete buttons of every row
 * share the one click listener given at construction and carry the position as their tag, so the
 * listener reads the tag to find the row. checkedStates is set from outside and indexed by
 * position. setData and setCheckedStates only swap references, so the caller must notify the list
 * itself.
 */
package com.wellebex.quote.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellebex.common.utils.Tool;
import com.wellebex.quote.R;
import com.wellebex.quote.model.YuJingEntiryCopy;
import com.wellebex.winner.skin_module.SkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the untriggered warnings: the contract and the limits in use. A checked row shows its
 * change and delete buttons; the delete button carries the row index as its tag.
 */
public class YuJingAdacpter extends BaseAdapter {

    private final Context context;
    private final Activity activity;
    private List<YuJingEntiryCopy.DataBean> data;
    private final View.OnClickListener clickListener;
    /**
     * Starts empty, so every row shows unchecked until states are set; the list may be shorter
     * than the data.
     */
    private List<Boolean> checkedStates = new ArrayList<>();

    public YuJingAdacpter(Context context, Activity activity, List<YuJingEntiryCopy.DataBean> data,
                          View.OnClickListener clickListener) {
        this.context = context;
        this.activity = activity;
        this.data = data;
        this.clickListener = clickListener;
    }

    public void setCheckedStates(List<Boolean> checkedStates) {
        this.checkedStates = checkedStates;
    }

    public void setData(List<YuJingEntiryCopy.DataBean> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // Null data counts as zero rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused: each call inflates a new row and applies the skin to it.
        View row = activity.getLayoutInflater().inflate(R.layout.item_list_yujing, parent, false);
        SkinManager.getInstance().applySkin(row);
        YuJingEntiryCopy.DataBean bean = data.get(position);
        ((TextView) row.findViewById(R.id.yj_stock)).setText(bean.getContractName());
        ((TextView) row.findViewById(R.id.yj_condition)).setText(conditions(bean));
        View change = row.findViewById(R.id.change);
        View delete = row.findViewById(R.id.delete);
        // The tag is the position, boxed as an Integer.
        change.setTag(position);
        delete.setTag(position);
        change.setOnClickListener(clickListener);
        delete.setOnClickListener(clickListener);
        // A position past the end of the states list reads as unchecked, so a shorter list does
        // not throw.
        boolean checked = position < checkedStates.size() && checkedStates.get(position);
        // yj_gone is shown only for a checked row and is GONE otherwise, taking no space;
        // yj_top_layout's selected state follows the same flag.
        row.findViewById(R.id.yj_gone).setVisibility(checked ? View.VISIBLE : View.GONE);
        row.findViewById(R.id.yj_top_layout).setSelected(checked);
        return row;
    }

    /** The limits in use, one a line, prices in the contract's precision: "价格上限 3100". */
    static String conditions(YuJingEntiryCopy.DataBean bean) {
        // Prices use the precision looked up by contract code; the ranges are appended as they
        // come, followed by a percent sign.
        int scale = Tool.getPricePrecision(bean.getContractCode());
        StringBuilder sb = new StringBuilder();
        // A limit is listed only when its flag is exactly the string "1"; any other value, null
        // included, leaves it out.
        if ("1".equals(bean.getUseUpPrice())) {
            sb.append("价格上限 ").append(Tool.formatDecimal(scale, bean.getUpPrice())).append('\n');
        }
        if ("1".equals(bean.getUseDownPrice())) {
            sb.append("价格下限 ").append(Tool.formatDecimal(scale, bean.getDownPrice())).append('\n');
        }
        if ("1".equals(bean.getUseUpRange())) {
            sb.append("涨幅上限 ").append(bean.getUpRange()).append("%\n");
        }
        if ("1".equals(bean.getUseDownRange())) {
            sb.append("涨幅下限 ").append(bean.getDownRange()).append("%\n");
        }
        // trim drops the last newline, and with no limit in use the result is empty; with the
        // up-price and down-range flags set, two lines come out, the second ending in "%".
        return sb.toString().trim();
    }
}
