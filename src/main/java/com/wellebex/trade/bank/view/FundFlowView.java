/*
 * A FrameLayout that requests today's fund transfer flows and lists them, latest time first,
 * through a FundFlowRAdapter. The user can expand a row or open the history screen. refresh sends
 * the query together with the Handler given to setHandler, and onQueryResponse takes the reply
 * bytes. It parses each row into a FundFlowInfo, sorts the rows and hands the list to the adapter.
 * Row clicks keep one expanded row at a time using item-change payloads 0 and 8, and the history
 * link passes the current flows list to FuturesBankHistoryFlowActivity.
 */
package com.wellebex.trade.bank.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.Tool;
import com.wellebex.trade.R;
import com.wellebex.trade.bank.FuturesBankHistoryFlowActivity;
import com.wellebex.trade.bank.adapter.FlowFundRAdapterDelegate;
import com.wellebex.trade.bank.adapter.FundFlowHolder;
import com.wellebex.trade.bank.adapter.FundFlowRAdapter;
import com.wellebex.trade.bank.adapter.FundFlowRViewHolder;
import com.wellebex.trade.bank.model.FundFlowInfo;
import com.wellebex.trade.utils.TradeTools;
import com.wellebex.widget.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.Collections;

public class FundFlowView extends FrameLayout implements View.OnClickListener, OnItemClickListener {

    /**
     * Query type value for which onQueryResponse skips parsing; queryType is compared against it.
     */
    public final static int FLOW_TYPE = 2;
    protected TradeQuery tradeQuery;
    private Handler handler;
    private FundFlowRAdapter adapter;
    private RecyclerView recyclerView;
    private TextView historyView;
    private Context context;
    private LinearLayout noDataLayout;

    /**
     * Read from the current session in initView, falling back to 1 when there is no session.
     */
    private int accountType = 1;
    private int queryType;
    /**
     * Adapter position of the row last toggled by onItemClick; -1 before any accepted click.
     */
    private int selectedRow = -1;
    /**
     * Whether the row at selectedRow is currently expanded.
     */
    private boolean expand = false;
    /**
     * Parsed rows of the latest reply that had data. The list is reused across replies and is also
     * sent to the history screen.
     */
    private ArrayList<FundFlowInfo> flows = new ArrayList<>();

    public FundFlowView(Context context) {
        this(context, null);
    }

    public FundFlowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FundFlowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_fund_flow_view, this);
        recyclerView = findViewById(R.id.rv_transcation_flow);
        historyView = findViewById(R.id.tv_history_record);
        noDataLayout = findViewById(R.id.ll_has_no_data);
        accountType = 1;
        // The session may be absent here, in which case accountType keeps its default of 1.
        if (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession() != null) {
            accountType = Tool.parseInt(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getAccountType(), 1);
        }
        queryType = 418;
        // The adapter starts with no items, and onQueryResponse supplies them later.
        // adapterDelegate is a field initialiser, so it is already set when the constructor runs
        // initView.
        adapter = new FundFlowRAdapter(context, null, adapterDelegate);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setHasFixedSize(true);
        adapter.setOnItemClickListener(this);
        historyView.setOnClickListener(this);
    }

    public void refresh() {
        // Counter types "2" and "4" show the history link, and the query is sent only for types
        // "1" to "4". The session is read here without a null check, so refresh needs an active
        // session.
        if (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getCounterType().equals("2")
                || HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getCounterType().equals("4")) {
            historyView.setVisibility(VISIBLE);
        } else {
            historyView.setVisibility(GONE);
        }
        if (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getCounterType().equals("3") ||
                HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getCounterType().equals("4") ||
                HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getCounterType().equals("1") ||
                HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getCounterType().equals("2")) {
            queryFlows();
        }
    }

    private void queryFlows() {
        // The second argument, 1012, is the only request reference that onQueryResponse parses.
        // The Handler passed here is the one from setHandler, so setHandler must be called first.
        RequestAPI.sendRequest(new TradeQuery(111, 1012), handler);
    }


    //-----------------bank ---------------

    public void onQueryResponse(byte[] data, int requestReference) {
        tradeQuery = new TradeQuery(data);
        tradeQuery.setFunctionId(requestReference);
        // A reply without a data set is dropped and leaves the list as it was.
        if (tradeQuery == null || tradeQuery.getDataSet() == null) {
            return;
        }
        // An error number that is non-empty and not "0" means an error: its message is shown as a
        // toast, or, if there is no message, the empty layout is shown.
        if (!Tool.isEmpty(tradeQuery.getErrorNo()) && !"0".equals(tradeQuery.getErrorNo())) {
            if (!TextUtils.isEmpty(tradeQuery.getErrorInfo()))
                TradeTools.showToastText(tradeQuery.getErrorInfo());
            else
                noDataLayout.setVisibility(VISIBLE);
        } else if (queryType != FLOW_TYPE) {
            // queryType is only ever set to 418, in initView, so the check above always passes;
            // only replies tagged 1012 are parsed.
            if (requestReference == 1012) {
                // An empty result shows the empty layout and clears flows and the adapter list
                // before returning.
                if (tradeQuery.getRowCount() == 0) {
                    noDataLayout.setVisibility(VISIBLE);
                    flows.clear();
                    adapter.setItems(flows);
                    return;
                } else {
                    noDataLayout.setVisibility(GONE);
                }
                flows.clear();
                for (int i = 0; i < tradeQuery.getRowCount(); i++) {
                    // Each row is selected with setIndex before its fields are read by parameter
                    // name.
                    tradeQuery.setIndex(i);
                    FundFlowInfo info = new FundFlowInfo();
                    info.branchNo = tradeQuery.getInfoByParam("branch_no");
                    info.fundAccount = tradeQuery.getInfoByParam("fund_account");
                    info.bankNo = tradeQuery.getInfoByParam("bank_no");
                    info.bankName = tradeQuery.getInfoByParam("bank_name");
                    info.entrustNo = tradeQuery.getInfoByParam("entrust_no");
                    info.futuSourceFlag = tradeQuery.getInfoByParam("futu_source_flag");
                    info.moneyType = tradeQuery.getInfoByParam("money_type");
                    info.moneyName = tradeQuery.getInfoByParam("money_name");
                    info.occurBalance = tradeQuery.getInfoByParam("occur_balance");
                    info.entrustTime = tradeQuery.getInfoByParam("entrust_time");
                    info.bankEntrustStatus = tradeQuery.getInfoByParam("bank_entrust_status");
                    info.bankEntrustStatusName = tradeQuery.getInfoByParam("bank_entrust_status_name");
                    info.bankErrorNo = tradeQuery.getInfoByParam("bank_error_no");
                    info.cancelInfo = tradeQuery.getInfoByParam("cancel_info");
                    info.positionStr = tradeQuery.getInfoByParam("position_str");
                    info.initDate = tradeQuery.getInfoByParam("init_date");
                    info.currDate = tradeQuery.getInfoByParam("curr_date");
                    info.extTransType = tradeQuery.getInfoByParam("ext_trans_type");
                    info.bktransStatus = tradeQuery.getInfoByParam("bktrans_status");
                    flows.add(info);
                }
                // Sorts by entrust time of day, latest first, as FundFlowInfo.compareTo defines;
                // the date plays no part in the order.
                Collections.sort(flows);
                adapter.setItems(flows);
            }
        }

    }


    @Override
    public void onItemClick(View view, int position) {
        Object tag = view.getTag();
        if (tag instanceof String) {
            if (TextUtils.equals("0", (String) tag)) {
                return;
            }
            if (selectedRow == position) {//存在展开项而且是收起状态
                if (expand) {
                    adapter.notifyItemChanged(position, 8);
                } else {
                    adapter.notifyItemChanged(position, 0);
                }
            } else {//展开项不是单一的，如果存在 先收起展开项，重新展开
                adapter.notifyItemChanged(position, 0);
                adapter.notifyItemChanged(selectedRow, 8);
                selectedRow = position;
                expand = false;
            }
            expand = !expand;
        }
    }


    /**
     * Every view type maps to FundFlowHolder.
     */
    private FlowFundRAdapterDelegate<FundFlowInfo> adapterDelegate = new FlowFundRAdapterDelegate<FundFlowInfo>() {
        @Override
        public Class<? extends FundFlowRViewHolder<FundFlowInfo>> getHolderClass(int type) {
            return FundFlowHolder.class;
        }
    };

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.tv_history_record) {
            // flows is an ArrayList of Serializable FundFlowInfo, so it can travel as an Intent
            // extra under "key_current_day".
            Intent intent = new Intent(getContext(), FuturesBankHistoryFlowActivity.class);
            intent.putExtra("key_current_day", flows);
            getContext().startActivity(intent);
        }
    }
}
