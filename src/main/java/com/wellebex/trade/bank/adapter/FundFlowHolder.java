/*
 * Binds one record into a list row: date, time, amount, direction and bank name, plus a status
 * text chosen by rules that depend on the session's counter type. The row's outcome is stored as
 * its root view tag, "0" or "1", so onPartialBind can switch between expanded and collapsed looks
 * without the item. A full bind expands the reason area only at the adapter's selected position.
 * Rows tagged "1" also get an up or down arrow beside the status.
 */
package com.wellebex.trade.bank.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.Tool;
import com.wellebex.trade.R;
import com.wellebex.trade.bank.model.FundFlowInfo;
import com.wellebex.widget.adapter.RLayout;

import java.util.List;

/**
 * The adapter inflates the layout named here by resource lookup and builds the holder through its
 * single View constructor, so both must keep this form.
 */
@RLayout(layoutName = "jt_item_fund_transfer_flow")
public class FundFlowHolder extends FundFlowRViewHolder<FundFlowInfo> {

    private TextView transactionDateTv;
    private TextView transactionTimeTv;
    private TextView transactionAmountTv;
    private TextView transactionDirectionTv;
    private TextView bankTypeTv;
    private FrameLayout failReasonLayout;
    private TextView statusTv;
    private TextView failReasonTv;

    public FundFlowHolder(View itemView) {
        super(itemView);
        transactionDateTv = itemView.findViewById(R.id.transaction_date_tv);
        transactionTimeTv = itemView.findViewById(R.id.transaction_time_tv);
        transactionAmountTv = itemView.findViewById(R.id.transaction_amount_tv);
        transactionDirectionTv = itemView.findViewById(R.id.transaction_direction_tv);
        bankTypeTv = itemView.findViewById(R.id.transaction_banktype_tv);
        failReasonLayout = itemView.findViewById(R.id.transaction_fail_reason_layout);
        statusTv = itemView.findViewById(R.id.transaction_status_tv);
        failReasonTv = itemView.findViewById(R.id.transaction_fail_reason_tv);
    }

    @Override
    public void bindView() {
        // currDate goes through Tool.toDisplayDate; the other fields are shown as received.
        String tradeDate = Tool.toDisplayDate(item.currDate);
        transactionDateTv.setText(tradeDate);
        transactionTimeTv.setText(item.entrustTime);
        transactionAmountTv.setText(item.occurBalance);
        transactionDirectionTv.setText(item.extTransType);
        bankTypeTv.setText(item.bankName);

        // With counter type "3", the outcome is decided by bankErrorNo equal to "0"; otherwise by
        // bktransStatus equal to "2" or "成功". Either way a match tags the row "0" with the first
        // status string, and anything else tags it "1" with the second.
        if (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getCounterType().equals("3")) {
            if (TextUtils.equals("0", item.bankErrorNo)) {
                rootView.setTag("0");
                statusTv.setText(context.getString(R.string.trade_future_transfer_flow_successful_status));
                statusTv.setTextColor(Color.parseColor("#222222"));
            } else {
                rootView.setTag("1");
                statusTv.setText(context.getString(R.string.trade_future_transfer_flow_scrap_status));
                statusTv.setTextColor(Color.parseColor("#E3454B"));
            }
        } else {
            if (TextUtils.equals("2", item.bktransStatus) || "成功".equals(item.bktransStatus)) {
                rootView.setTag("0");
                statusTv.setText(context.getString(R.string.trade_future_transfer_flow_successful_status));
                statusTv.setTextColor(Color.parseColor("#222222"));
            } else {
                rootView.setTag("1");
                statusTv.setText(context.getString(R.string.trade_future_transfer_flow_scrap_status));
                statusTv.setTextColor(Color.parseColor("#E3454B"));
            }
        }

        // The reason text is set on every bind, even while its layout stays hidden, so a later
        // expansion through onPartialBind shows this item's text.
        failReasonTv.setText(item.cancelInfo);
        // Both branches set visibility, arrow and background because holders are recycled; leaving
        // one out would carry a previous row's look over.
        if (position == selectedPosition) {
            failReasonLayout.setVisibility(View.VISIBLE);
            Drawable drawable = null;
            if (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getCounterType().equals("3")) {
                // Repeats the outcome test from above. Only rows that took the "1" branch get the
                // up arrow; others get null, which clears any arrow left from recycling.
                if (!TextUtils.equals("0", item.bankErrorNo)) {
                    drawable = ContextCompat.getDrawable(context, R.drawable.trade_icon_btn_list_up);
                }
            } else {
                if (!TextUtils.equals("2", item.bktransStatus) && !"成功".equals(item.bktransStatus)) {
                    drawable = ContextCompat.getDrawable(context, R.drawable.trade_icon_btn_list_up);
                }
            }
            statusTv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.trade_bg_common_list_selected));
        } else {
            failReasonLayout.setVisibility(View.GONE);
            Drawable drawable = null;
            if (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getCounterType().equals("3")) {
                if (!TextUtils.equals("0", item.bankErrorNo)) {
                    drawable = ContextCompat.getDrawable(context, R.drawable.trade_icon_btn_list_down);
                }
            } else {
                if (!TextUtils.equals("2", item.bktransStatus) && !"成功".equals(item.bktransStatus)) {
                    drawable = ContextCompat.getDrawable(context, R.drawable.trade_icon_btn_list_down);
                }
            }
            statusTv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.trade_bg_common_list));
        }
    }

    @Override
    public void onPartialBind(int pos, List<Object> payloads) {
        // Only the first payload is read, and it must be an Integer view visibility. The arrow
        // is shown only on failed rows, read from the root view's tag set in bindView.
        int visibility = (Integer) payloads.get(0);
        failReasonLayout.setVisibility(visibility);
        Drawable drawable;
        boolean failed = "1".equals(rootView.getTag());
        // Visibility is read back after setting, so any payload other than VISIBLE, whether GONE
        // or INVISIBLE, takes the collapsed branch.
        if (failReasonLayout.getVisibility() == View.VISIBLE) {
            drawable = failed ? ContextCompat.getDrawable(context, R.drawable.trade_icon_btn_list_up) : null;
            statusTv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.trade_bg_common_list_selected));
        } else {
            drawable = failed ? ContextCompat.getDrawable(context, R.drawable.trade_icon_btn_list_down) : null;
            statusTv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.trade_bg_common_list));
        }
    }
}
