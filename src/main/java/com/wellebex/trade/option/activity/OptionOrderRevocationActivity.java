/*
 * Lists exercise request records from the server and lets the user cancel one of them. Network
 * replies arrive in mHandler, which turns a 1602 reply into tradeQuery and hands it to
 * ScrollAdapter, which draws one row per record. A tap on a row's cancel button goes through
 * MyClickListener to clickListener, which asks for confirmation and then sends a cancel request
 * built from that row. The 28031 reply shows the outcome and, once confirmed, queries the list
 * again. tradeQuery's row cursor is shared by the adapter and the request builder, so each of them
 * sets the cursor before reading fields.
 */
package com.wellebex.trade.option.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsExerciseCancelApplyPacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.Session;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.trade.R;
import com.wellebex.trade.base.TradeAbstractActivity;

import java.util.List;

public class OptionOrderRevocationActivity extends TradeAbstractActivity {

    ListView optionListView;
    /**
     * Latest table from a 1602 reply; the adapter, the row dialog and the cancel request all read
     * it through its row cursor.
     */
    TradeQuery tradeQuery;
    /**
     * Created on the first 1602 reply; later replies only swap its data, so the list keeps the
     * same adapter.
     */
    ScrollAdapter scrollAdapter;
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message is taken to carry an INetworkEvent; the function id picks which packet
            // type the body is parsed as.
            final INetworkEvent event = (INetworkEvent) msg.obj;
            int function = event.getFunctionId();
            byte[] data = event.getMessageBody();
            // A non-zero return code skips all parsing and only shows the event's error text.
            if (event.getReturnCode() == 0) {
                if (function == 1602) {
                    tradeQuery = new TradeQuery(data);
                    // The first reply binds the adapter to the list; later replies reuse it, and
                    // notifyDataSetChanged redraws rows from the new table.
                    if (scrollAdapter == null) {
                        scrollAdapter = new ScrollAdapter(OptionOrderRevocationActivity.this, tradeQuery, clickListener);
                        optionListView.setAdapter(scrollAdapter);
                    } else {
                        scrollAdapter.setData(tradeQuery);
                        scrollAdapter.notifyDataSetChanged();
                    }
                } else if (function == 28031) {
                    FutsExerciseCancelApplyPacket futsExerciseSendApplyPacket = new FutsExerciseCancelApplyPacket(
                            data);
                    String errorNo = futsExerciseSendApplyPacket.getErrorNo();
                    String errorInfo = futsExerciseSendApplyPacket.getErrorInfo();
                    // A cancel counts as successful when the error number is "0" or no error text
                    // came back, so an empty error text with a non-zero number still reports
                    // success.
                    if ("0".equals(errorNo) || Tool.isEmpty(errorInfo)) {
                        futsExerciseSendApplyPacket.getSerialNo();
                        // The reply to this query comes back through the same handler; on a 1503
                        // reply it is stored as the session's hold query.
                        RequestAPI.queryFuturesHold(mHandler);
                        FutureTradeDialog.getInstance().showDialog(OptionOrderRevocationActivity.this, 8, "撤销成功！");
                        FutureTradeDialog.getInstance().hideCancelButton();
                        // The list is queried again only when the success dialog is confirmed, and
                        // the dialog is made non-cancelable so that confirm is the way out.
                        FutureTradeDialog.getInstance().getConfirmButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FutureTradeDialog.getInstance().dismiss();
                                sendFutsApplyFlowQuery();
                            }
                        });
                        FutureTradeDialog.getInstance().setNotCancelable();
                    } else {
                        FutureTradeDialog.getInstance().showDialog(OptionOrderRevocationActivity.this, 8, "撤销失败：" + errorInfo);
                        FutureTradeDialog.getInstance().hideCancelButton();

                    }
                } else if (function == 1503) {
                    TradeQuery codeQuery = new TradeQuery(event.getMessageBody());
                    // The parsed hold table replaces the one on the current session, where other
                    // trade screens can read it.
                    HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().setHoldQuery(codeQuery);
                }
            } else {
                FutureTradeDialog.getInstance().showDialog(OptionOrderRevocationActivity.this, 0, event.getErrorInfo());
                FutureTradeDialog.getInstance().hideCancelButton();
            }
        }
    };
    /**
     * Shared by every row's cancel button; it receives the position that getView stored in the
     * button's tag.
     */
    private MyClickListener clickListener = new MyClickListener() {
        @Override
        public void onRowClick(int position, View view) {
            // tradeQuery is the same object the adapter reads, and getView moves this same cursor.
            // sendFutsExerciseCancelApplyPacket reads whatever row the cursor is on when confirm
            // is pressed, so confirm points the cursor of this query back at this row first.
            tradeQuery.getDataSet().setIndex(position);
            // The query and row are captured now, because a refresh can replace tradeQuery, and
            // getView can move the cursor, before confirm is pressed.
            final TradeQuery rowQuery = tradeQuery;
            final int rowPosition = position;
            String mString = "确认撤销行权请求？\n合约代码:" + tradeQuery.getInfoByParam("contract_code") + "\n行权编号:" + tradeQuery.getInfoByParam("exercise_no");
            // Turns literal backslash-n sequences in the field values into real line breaks for
            // the dialog.
            String dialogString = mString.replace("\\n", "\n");
            FutureTradeDialog.getInstance().showDialog(OptionOrderRevocationActivity.this, 18, dialogString);
            FutureTradeDialog.getInstance().getConfirmButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // tradeQuery is swapped to the captured query only while the request is built,
                    // then restored, so a list that refreshed meanwhile stays in place.
                    TradeQuery currentQuery = tradeQuery;
                    rowQuery.getDataSet().setIndex(rowPosition);
                    tradeQuery = rowQuery;
                    sendFutsExerciseCancelApplyPacket();
                    tradeQuery = currentQuery;
                }
            });
        }
    };

    @Override
    protected void onWellebexInitPage() {
        super.onWellebexInitPage();
        optionListView = (ListView) findViewById(R.id.option_list);

    }

    @Override
    protected void onSetContentView(Context context, ViewGroup container) {
        // Places the page layout inside the base activity's main layout; onWellebexInitPage then
        // finds option_list in it.
        View.inflate(context, R.layout.revocation_option_order, this.getMainLayout());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Queries on every resume, so the list is current each time the page comes back into view.
        sendFutsApplyFlowQuery();
    }

    public void sendFutsApplyFlowQuery() {
        RequestAPI.queryFutsApplyFlow(mHandler);
    }

    /**
     * Builds the cancel request from whichever row tradeQuery's cursor is on, so callers must
     * position the cursor first.
     */
    public void sendFutsExerciseCancelApplyPacket() {
        FutsExerciseCancelApplyPacket futsExerciseCancelApplyPacket = new FutsExerciseCancelApplyPacket();
        futsExerciseCancelApplyPacket.setInfoByParam("exercise_no", tradeQuery.getInfoByParam("exercise_no"));
        futsExerciseCancelApplyPacket.setInfoByParam("contract_code", tradeQuery.getInfoByParam("contract_code"));
        // A seat number is attached only when the session flags seat support with "1" and exactly
        // one seat is listed for the row's exchange type; with none or several, the request goes
        // without one.
        if ("1".equals(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getSeatSupportFlag())) {
            List<Session.SeatModel> list = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession()
                    .getSeatList(tradeQuery.getInfoByParam("futu_exch_type"));
            if (list != null && list.size() == 1) {
                futsExerciseCancelApplyPacket.setInfoByParam("seat_no", list.get(0).getSeatNo());
            }
        }
        RequestAPI.sendRequest(futsExerciseCancelApplyPacket, mHandler);
    }

    /**
     * Caches a row's five views in the row view's tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView contractCodeView;
        TextView applyAmountView;
        TextView rightsTypeView;
        TextView statusView;
        TextView cancelButton;
    }

    class ScrollAdapter extends BaseAdapter {
        /**
         * Read through its shared row cursor; getView moves that cursor, which is the same object
         * as tradeQuery after setData.
         */
        private TablePacket data;
        private MyClickListener clickListener;

        public ScrollAdapter(Context context, TablePacket data, MyClickListener clickListener) {
            this.data = data;
            this.clickListener = clickListener;
        }

        public void setData(TablePacket data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            // One list row per data row; with zero rows the list shows nothing.
            return data.getDataSet().getRowCount();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read straight from data by position, so no item object is handed out.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(OptionOrderRevocationActivity.this).inflate(
                        R.layout.future_option_sixinfo_list_item_button, null);
                // With app_theme_style "1", the blue layout replaces the one just inflated; both
                // carry the same view ids.
                if ("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style"))) {
                    convertView = LayoutInflater.from(OptionOrderRevocationActivity.this).inflate(
                            R.layout.future_option_sixinfo_list_item_button_blue, null);
                }
                holder.contractCodeView = (TextView) convertView.findViewById(R.id.tv0);
                holder.applyAmountView = (TextView) convertView.findViewById(R.id.tv1);
                holder.rightsTypeView = (TextView) convertView.findViewById(R.id.tv2);
                holder.statusView = (TextView) convertView.findViewById(R.id.tv3);
                holder.cancelButton = (TextView) convertView.findViewById(R.id.cancelBtn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The tag is reset on every bind, because a recycled view may still carry an older
            // row's position.
            holder.cancelButton.setTag(position);
            holder.cancelButton.setOnClickListener(clickListener);
            // 显示的数据
            data.getDataSet().setIndex(position);
            holder.contractCodeView.setText(data.getInfoByParam("contract_code"));

            HsLog.error("test",data.getInfoByParam("contract_code")+"ts--"+data.getInfoByParam("apply_amount"));
            holder.applyAmountView.setText(data.getInfoByParam("apply_amount"));
            String rightType = "";
            try {
                // rights_type 0 and 1 get two different labels; any other integer leaves the label
                // empty.
                int value = Integer.parseInt(data.getInfoByParam("rights_type"));
                switch (value) {
                    case 0:
                        rightType = "放弃行权";
                        break;
                    case 1:
                        rightType = "行权";
                        break;
                }
            } catch (NumberFormatException e) {
                // A value that is not an integer, such as an empty field, shows the same label as
                // 1.
                rightType = "行权";
            }
            holder.rightsTypeView.setText(rightType);
            String entrust_status = null;
            // Codes 0 to 11, C and D get text labels; any other code is shown as the raw value.
            switch (data.getInfoByParam("entrust_status")) {
                case "0":
                    entrust_status = "未报";
                    break;
                case "1":
                    entrust_status = "待报";
                    break;
                case "2":
                    entrust_status = "已报";
                    break;
                case "3":
                    entrust_status = "已报待撤";
                    break;
                case "4":
                    entrust_status = "部成带撤";
                    break;
                case "5":
                    entrust_status = "部撤";
                    break;
                case "6":
                    entrust_status = "已撤";
                    break;
                case "7":
                    entrust_status = "部成";
                    break;
                case "8":
                    entrust_status = "已成";
                    break;
                case "9":
                    entrust_status = "废单";
                    break;
                case "10":
                    entrust_status = "撤单未成";
                    break;
                case "11":
                    entrust_status = "申请资金授权中";
                    break;
                case "C":
                    entrust_status = "正报";
                    break;
                case "D":
                    entrust_status = "撤废";
                    break;
                default:
                    entrust_status = data.getInfoByParam("entrust_status");
                    break;
            }
            holder.statusView.setText(entrust_status);

            return convertView;
        }
    }

    public abstract static class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The clicked view must carry an Integer tag, as getView sets on each cancel button;
            // that tag is passed on as the row position.
            onRowClick((Integer) v.getTag(), v);
        }

        public abstract void onRowClick(int position, View v);
    }
}
