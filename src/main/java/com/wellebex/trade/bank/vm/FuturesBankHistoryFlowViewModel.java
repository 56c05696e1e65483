/*
 * Loads a futures account's bank transfer history for a date range and publishes it grouped by
 * date for a screen to observe. queryFlowHistory sends request 418 with the range, and the handler
 * built in the constructor receives the reply. A successful reply goes to parseFlowResult, which
 * turns each row into a FundFlowInfo, groups them, sorts and reorders them, and posts the result
 * to flowGroupsLiveData. Any error reply only shows a toast, and the LiveData is left unchanged.
 */
package com.wellebex.trade.bank.vm;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.ToastTools;
import com.wellebex.common.utils.Tool;
import com.wellebex.trade.bank.model.FundFlowInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FuturesBankHistoryFlowViewModel extends AndroidViewModel {
    /**
     * Holds the latest grouped result: an outer list of groups, each an inner list of rows from
     * one run of equal init_date values. An empty outer list means the query returned no rows.
     */
    private MutableLiveData<List<List<FundFlowInfo>>> flowGroupsLiveData = new MutableLiveData<>();
    private Handler handler;

    @SuppressLint("HandlerLeak")
    public FuturesBankHistoryFlowViewModel(@NonNull final Application application) {
        super(application);

        // The no-argument Handler binds to the looper of the thread that builds the view model, so
        // replies are handled there, not on the network thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                INetworkEvent networkEvent = (INetworkEvent) msg.obj;
                int functionId = networkEvent.getFunctionId();
                String errorNo = networkEvent.getErrorNo();
                // A reply counts as successful when the error number is blank or "0"; anything
                // else is shown to the user as the reply's error text.
                if (Tool.isTrimEmpty(errorNo) || "0".equals(errorNo)) {
                    // Successful replies for any other function id are ignored.
                    if (418 == functionId) {
                        TradeQuery tradeQuery = new TradeQuery(networkEvent.getMessageBody());
                        parseFlowResult(tradeQuery);
                    }
                } else {
                    ToastTools.showToast(application, networkEvent.getErrorInfo());
                }
            }
        };
    }

    public MutableLiveData<List<List<FundFlowInfo>>> getFlowGroupsLiveData() {
        return flowGroupsLiveData;
    }

    /***
     * 请求银行流水
     */
    public void queryFlowHistory(String beginDate, String endDate) {
        // The request is built with the codes 111 and 418, and 418 is the function id the handler
        // matches on.
        TradeQuery tradeQuery = new TradeQuery(111, 418);
        // The begin date is sent under both the start_date key and the begin_date key.
        tradeQuery.setInfoByParam("start_date", beginDate);
        tradeQuery.setInfoByParam("begin_date", beginDate);
        tradeQuery.setInfoByParam("end_date", endDate);
        RequestAPI.sendRequest(tradeQuery, handler);
    }

    /***
     * 将银行流水按日期分组
     */
    private void parseFlowResult(TradeQuery tradeQuery) {
        //日期分组，这里把日期相同的分成一组，同一组的一起展示
        List<List<FundFlowInfo>> flowGroups = new ArrayList<>();

        // With zero rows, an empty list is still posted so observers can clear an earlier result.
        if (tradeQuery.getRowCount() == 0) {
            flowGroupsLiveData.postValue(flowGroups);
            return;
        }

        // Grouping only joins rows that arrive next to each other. Two rows with the same
        // init_date that are separated by a row with another date end up in different groups.
        List<FundFlowInfo> curFlowGroup = new ArrayList<>();
        flowGroups.add(curFlowGroup);
        for (int row = 0; row < tradeQuery.getRowCount(); row++) {
            tradeQuery.setIndex(row);
            FundFlowInfo flowInfo = new FundFlowInfo();
            flowInfo.branchNo = tradeQuery.getInfoByParam("branch_no");
            flowInfo.fundAccount = tradeQuery.getInfoByParam("fund_account");
            flowInfo.bankNo = tradeQuery.getInfoByParam("bank_no");
            flowInfo.bankName = tradeQuery.getInfoByParam("bank_name");
            flowInfo.entrustNo = tradeQuery.getInfoByParam("entrust_no");
            flowInfo.futuSourceFlag = tradeQuery.getInfoByParam("futu_source_flag");
            flowInfo.moneyType = tradeQuery.getInfoByParam("money_type");
            flowInfo.moneyName = tradeQuery.getInfoByParam("money_name");
            flowInfo.occurBalance = tradeQuery.getInfoByParam("occur_balance");
            flowInfo.entrustTime = tradeQuery.getInfoByParam("entrust_time");
            flowInfo.bankEntrustStatus = tradeQuery.getInfoByParam("bank_entrust_status");
            flowInfo.bankEntrustStatusName = tradeQuery.getInfoByParam("bank_entrust_status_name");
            flowInfo.bankErrorNo = tradeQuery.getInfoByParam("bank_error_no");
            flowInfo.cancelInfo = tradeQuery.getInfoByParam("cancel_info");
            flowInfo.positionStr = tradeQuery.getInfoByParam("position_str");
            flowInfo.initDate = tradeQuery.getInfoByParam("init_date");
            flowInfo.currDate = tradeQuery.getInfoByParam("curr_date");
            flowInfo.extTransType = tradeQuery.getInfoByParam("ext_trans_type");
            flowInfo.bktransStatus = tradeQuery.getInfoByParam("bktrans_status");
            if (curFlowGroup.size() > 0) {
                // Each new row is compared with the first row of the current group. If that first
                // row's init_date is null, no split happens, so every later row joins that group.
                FundFlowInfo curGroupFirstItem = curFlowGroup.get(0);
                //如果当前要添加的数据日期与当前组日期不同，则添加到新组
                if (curGroupFirstItem.initDate != null && !curGroupFirstItem.initDate.equals(flowInfo.initDate)) {
                    //另起一组
                    curFlowGroup = new ArrayList<>();
                    flowGroups.add(curFlowGroup);
                }
            }
            // The first row always goes into the group created before the loop, so the result
            // never contains an empty group.
            curFlowGroup.add(flowInfo);
        }
        // Each group is sorted in place by FundFlowInfo's own ordering. Only the order of groups
        // is reversed afterwards, not the rows inside them.
        for (List<FundFlowInfo> flowGroup : flowGroups) {
            Collections.sort(flowGroup);
        }

        //顺序改为倒序
        Collections.reverse(flowGroups);
        // postValue can be called from any thread and delivers the list to observers on the main
        // thread.
        flowGroupsLiveData.postValue(flowGroups);
    }
}
