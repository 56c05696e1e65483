/*
 * Shows fund transfer flows grouped by day in a RecyclerView, with one date header row placed
 * before the rows of each group. setGroups stores the groups and records each group's first
 * initDate as its header date. The position helpers then map a flat adapter position back to a
 * header or to a flow entry. A click on a flow row goes to the default listener, which requests
 * partial rebinds with a payload of View.VISIBLE (0) or View.GONE (8). bindItemWithPayload applies
 * that value to the fail reason area, while a full bindItem always draws the row collapsed.
 */
package com.wellebex.trade.bank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wellebex.common.utils.Tool;
import com.wellebex.trade.R;
import com.wellebex.trade.bank.model.FundFlowInfo;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HistoryFlowAdapter extends RecyclerView.Adapter {
    /**
     * View type for header rows. Flow rows use their own position as their view type, so -1 cannot
     * clash with them.
     */
    public static final int DATE_TYPE = -1;

    private Context context;
    /**
     * Adapter position of the row last expanded or collapsed by the default click listener; -1
     * until the first accepted click.
     */
    private int selectedPosition = -1;
    /**
     * Whether the row at selectedPosition currently shows its fail reason; it only has meaning
     * together with selectedPosition.
     */
    private boolean detailsShown = false;
    private List<List<FundFlowInfo>> groups;
    private List<String> dates;
    /**
     * The tag checked here is the row's bankErrorNo, set in bindItem; a null or "0" tag means the
     * row never expands.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            if(itemView.getTag()==null || "0".equals(itemView.getTag())){
                return;
            }
            // Clicking the same row again flips it: it is collapsed with GONE (8) if it is open,
            // otherwise opened with VISIBLE (0).
            if(selectedPosition == position){//存在展开项而且是收起状态
                if(detailsShown){
                    notifyItemChanged(position,8);
                }else {
                    notifyItemChanged(position,0);
                }
            }else {//展开项不是单一的，如果存在 先收起展开项，重新展开
                // For a different row, the old row is collapsed and the new one opened, and
                // detailsShown is set to false so the toggle below leaves it true.
                notifyItemChanged(selectedPosition,8);
                notifyItemChanged(position,0);
                selectedPosition = position;
                detailsShown = false;
            }
            // Runs after both branches, so after any accepted click detailsShown matches the state
            // just requested.
            detailsShown = !detailsShown;
        }
    };

    public HistoryFlowAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Each flow row returns its own position, so RecyclerView keeps a separate view type, and
        // so a separate holder pool, for every flow row. createItemViewHolder treats any type
        // other than DATE_TYPE as a flow row.
        if (isDatePosition(position)) {
            return DATE_TYPE;
        } else {
            return position;
        }

    }

    @NonNull
    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder only returns BaseViewHolder subclasses.
        bindItem((BaseViewHolder)holder,position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        bindItemWithPayload((BaseViewHolder)holder,position,payloads);
    }

    @NonNull
    public BaseViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType){
        if (viewType == DATE_TYPE) {
            View dateView = LayoutInflater.from(context).
                    inflate(R.layout.viewholder_history_flow_date_item, parent, false);
            return new DateViewHolder(dateView);
        } else {
            View flowItemView = LayoutInflater.from(context).
                    inflate(R.layout.jt_item_fund_transfer_flow, parent, false);
            return new  FlowItemViewHolder(flowItemView);
        }
    }

    /**
     * Full bind: fills the header text from dates, or the flow fields from the matching
     * FundFlowInfo, then resets the row to its collapsed look. A position that maps to no entry
     * leaves the flow holder untouched.
     */
    public void bindItem(@NonNull @NotNull BaseViewHolder holder, final int position){
        if (holder instanceof DateViewHolder) {
            DateViewHolder dateHolder = (DateViewHolder) holder;
            // getDateIndex turns the header's position into its group index, which is also the
            // index into dates.
            dateHolder.dateView.setText(Tool.toDisplayDate(dates.get(getDateIndex(position))));
        } else if (holder instanceof FlowItemViewHolder) {
            FlowItemViewHolder flowHolder = (FlowItemViewHolder) holder;
            FundFlowInfo flowInfo = getFlowItem(position);
            if (flowInfo != null){
                flowHolder.timeView.setText(flowInfo.entrustTime);
                flowHolder.amountView.setText(flowInfo.occurBalance);
                flowHolder.directionView.setText(flowInfo.extTransType);
                flowHolder.bankTypeView.setText(flowInfo.bankName);
                flowHolder.failReasonView.setText(flowInfo.cancelInfo);
                // The tag carries bankErrorNo so the click listener can decide whether the row may
                // expand.
                flowHolder.itemView.setTag(flowInfo.bankErrorNo);
                // The listener captures the position from this bind, and a later full rebind
                // replaces it.
                flowHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(v, position);
                    }
                });
                // Status code "2" or the text 成功 counts as success; any other value, including
                // null, shows the scrapped status.
                if("2".equals(flowInfo.bktransStatus) || "成功".equals(flowInfo.bktransStatus)){
                    flowHolder.statusView.setText(context.getString(R.string.trade_future_transfer_flow_successful_status));
                }else {
                    flowHolder.statusView.setText(context.getString(R.string.trade_future_transfer_flow_scrap_status));
                }
                // Fail reason hidden, white background and no arrow: a full bind always draws the
                // collapsed state, whatever selectedPosition holds.
                flowHolder.failReasonLayout.setVisibility(View.GONE);
                flowHolder.itemView.setBackgroundResource(R.color.white_list_bg);
                flowHolder.statusView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            }
        }
    }

    /**
     * Partial bind: only the first payload is read, and it must be an Integer, which is used
     * directly as the View visibility of the fail reason area. A value of 0 (VISIBLE) adds the up
     * arrow and the selected background, and 8 (GONE) the down arrow and the white background. An
     * empty payload list, or a header holder, falls back to a full bindItem.
     */
    public void bindItemWithPayload(@NonNull @NotNull BaseViewHolder holder, int position, @NonNull List<Object> payloads){
        if(holder instanceof FlowItemViewHolder){
            FlowItemViewHolder flowHolder = (FlowItemViewHolder) holder;
            if(payloads!=null && payloads.size()>0){
                int flag = (int) payloads.get(0);
                flowHolder.failReasonLayout.setVisibility(flag);
                if (flag == 0) {//展开
                    flowHolder.statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.trade_icon_btn_list_up, 0);
                    flowHolder.itemView.setBackgroundResource(R.color.trade_bg_common_list_selected);
                } else if (8 == flag) {//收起
                    flowHolder.statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.trade_icon_btn_list_down, 0);
                    flowHolder.itemView.setBackgroundResource(R.color.white_list_bg);
                }
            }else {
                bindItem((BaseViewHolder)holder,position);
            }

        }else {
            bindItem((BaseViewHolder)holder,position);
        }

    }

    @Override
    public int getItemCount() {
        // Each group adds one header row plus its entries; for groups of sizes 2 and 3 the count
        // is 5 + 2 = 7.
        if (groups == null) {
            return 0;
        }
        int itemCount = 0;
        for (List<FundFlowInfo> group : groups) {
            itemCount += group.size();
        }
        itemCount += groups.size();
        return itemCount;
    }

    /**
     * A header position is the sum of the previous group sizes plus one for each previous header;
     * for sizes 2 and 3 the headers are at 0 and 3.
     */
    private boolean isDatePosition(int position) {
        if (groups == null) {
            return false;
        }
        int pos = 0;
        for (List<FundFlowInfo> group : groups) {
            if (pos != position) {
                pos += group.size() + 1;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the index of the group whose range [pos, pos + size) contains position. For a
     * header, position equals pos, so this matches whenever the group is non-empty. If nothing
     * matches, the result is 0.
     */
    private int getDateIndex(int position) {
        int pos = 0;
        for (List<FundFlowInfo> group : groups) {
            if (position < pos + group.size() && position >= pos) {
                return groups.indexOf(group);
            }
            pos += group.size() + 1;
        }
        return 0;
    }

    /**
     * Skips one header slot per group, then checks that group's entries. For sizes 2 and 3,
     * positions 1–2 map to group 0 and positions 4–6 to group 1, while header positions return
     * null.
     */
    private FundFlowInfo getFlowItem(int position) {
        int pos = 0;
        for (List<FundFlowInfo> group : groups) {
            pos++;
            for (int i = 0; i < group.size(); i++) {
                if (position == pos + i) {
                    return group.get(i);
                }
            }
            pos += group.size();
        }

        return null;
    }


    public List<List<FundFlowInfo>> getGroups() {
        return groups;
    }

    /**
     * groups must be non-null and every group non-empty, because each group's first entry supplies
     * its header date through initDate. The dates list is reused and refilled in group order.
     */
    public void setGroups(List<List<FundFlowInfo>> groups) {
        this.groups = groups;
        if (dates == null) {
            dates = new ArrayList<>();
        }
        dates.clear();
        for (List<FundFlowInfo> group : groups) {
            dates.add(group.get(0).initDate);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder{

        public BaseViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);
        }
    }

    public static class DateViewHolder extends BaseViewHolder {
        private TextView dateView;

        public DateViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.date_tv);
        }
    }

    public static class FlowItemViewHolder extends BaseViewHolder {
        private TextView timeView;
        private TextView amountView;
        private TextView directionView;
        private TextView bankTypeView;
        private TextView statusView;
        private TextView failReasonView;
        private FrameLayout failReasonLayout;

        public FlowItemViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.transaction_time_tv);
            amountView = itemView.findViewById(R.id.transaction_amount_tv);
            directionView = itemView.findViewById(R.id.transaction_direction_tv);
            bankTypeView = itemView.findViewById(R.id.transaction_banktype_tv);
            statusView = itemView.findViewById(R.id.transaction_status_tv);
            failReasonView = itemView.findViewById(R.id.transaction_fail_reason_tv);
            failReasonLayout = itemView.findViewById(R.id.transaction_fail_reason_layout);
        }
    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }
}
