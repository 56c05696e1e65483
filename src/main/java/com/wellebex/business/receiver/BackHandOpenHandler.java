/*
 * Follows up a closing futures order that is to be reversed. A ten-second countdown queries the
 * order's status about halfway and again at the end, and once the order shows as fully filled it
 * sends an opening order in the opposite direction. Pending orders live in the current session's
 * fan-shou message map, keyed by trimmed entrust number. Each query first checks that the entry
 * still exists, and sending the reverse order removes it, so this timer and LocalReceiverCJHB do
 * not both reverse one order. Query replies arrive on Handler subclasses, and the final query
 * reports back through CallBackHandler, which clears the entry.
 */
package com.wellebex.business.receiver;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsEntrustConfirmPacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.base.BaseView;
import com.wellebex.business.home.manager.UiManager;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.business.utils.MobclickAgentUtils;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.model.FutureFanShouMessage;
import com.wellebex.common.model.Session;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.common.utils.UserLogUtils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BackHandOpenHandler {

    //限时要求的时间
    public static final long TIMEOUT_MS = 10 * 1000L;

    /**
     * 启动计时器
     */
    public void startTimer(FutureFanShouMessage mes) {
        // No reference is kept, so the countdown cannot be cancelled from here once started.
        new HsBackhandTimer(mes, TIMEOUT_MS);
    }

    private static class HsBackhandTimer {
        private FutureFanShouMessage message;
        private long timeoutMs;
        /**
         * Tick spacing, which sets how precisely the midpoint query lands.
         */
        private static final long CHECK_INTERVAL_MS = 1000L;

        public HsBackhandTimer(FutureFanShouMessage mes, long timeoutMs) {
            this.message = mes;
            this.timeoutMs = timeoutMs;
            // Ticks once a second for timeoutMs; onTick runs the early status query and onFinish
            // runs the final one.
            new CountDownTimer(timeoutMs, CHECK_INTERVAL_MS) {
                // Ensures the midpoint query fires at most once, even if more than one tick falls
                // inside the window.
                private volatile boolean queried = false;

                @Override
                public void onTick(long millisUntilFinished) {
                    // With timeoutMs 10000 the offset is 4000, so timeout lies in [0, 1000) only
                    // while 4000 to 4999 ms remain; a tick at 4600 ms left gives 600 and triggers
                    // the query.
                    long timeout = millisUntilFinished - (HsBackhandTimer.this.timeoutMs / 2 - 1000); /* 中点时查询 */
                    if (!queried && timeout < 1000 && timeout >= 0) {
                        HsLog.debug("当前时间 -> " + millisUntilFinished);
                        queried = true;
                        String entrustNo = HsBackhandTimer.this.message.getEntrust_no().trim();
                        // No query when the session, the map or this entry is gone, for example
                        // after the trade-report receiver already sent the reverse order and
                        // removed it.
                        if (isMessageGone(entrustNo)) {
                            return;
                        }
                        HsLog.debug("委托编号 -> " + entrustNo + " 查询委托状态");
                        // Early check with no failure tip and no callback, so an order not yet
                        // filled keeps its map entry for the final check.
                        RequestAPI.queryFuturesEntrusts(new FuturesEntrustHandler(entrustNo, false, null));
                    }
                }

                @Override
                public void onFinish() {
                    this.cancel();
                    String entrustNo = HsBackhandTimer.this.message.getEntrust_no().trim();
                    if (isMessageGone(entrustNo)) {
                        return;
                    }
                    HsLog.debug("委托编号 -> " + entrustNo + " 查询委托状态");
                    // Final check: failures show the timeout tip, and CallBackHandler then removes
                    // the entry whatever the outcome.
                    RequestAPI.queryFuturesEntrusts(new FuturesEntrustHandler(entrustNo, true, new CallBackHandler()));
                }

                // A missing session, a null or empty map, or no entry for this number all count as
                // gone.
                private boolean isMessageGone(String entrustNo) {
                    Session session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
                    boolean previewExist = true;
                    if (session == null) {
                        previewExist = false;
                    }

                    Map<String, FutureFanShouMessage> messageMap = null;
                    if (previewExist) {
                        messageMap = session.getFanShouMessageMap();
                        if (messageMap == null || messageMap.isEmpty()) {
                            previewExist = false;
                        }
                    }
                    return !previewExist || messageMap.get(entrustNo) == null;
                }
            }.start();
        }
    }

    /**
     * Parses an entrust-query reply and acts on the row whose number matches; showTipOnFail and
     * callback are what distinguish the early query from the final one.
     */
    private static class FuturesEntrustHandler extends Handler {
        private final String entrustNo;
        private final boolean showTipOnFail;
        private final Handler callback;

        public FuturesEntrustHandler(String entrustNo, boolean showTipOnFail, Handler callback) {
            this.entrustNo = entrustNo;
            this.showTipOnFail = showTipOnFail;
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A malformed reply, an error number other than "0", an empty result or no matching
            // row are all reported as failure.
            if (msg == null || !(msg.obj instanceof INetworkEvent)) {
                this.showFailureTip();
                sendResult(false);
                return;
            }

            INetworkEvent event = (INetworkEvent) msg.obj;
            if (!event.getErrorNo().equals("0")) {
                this.showFailureTip();
                sendResult(false);
                return;
            }

            byte[] data = event.getMessageBody();
            TradeQuery query = new TradeQuery(data);
            int rowCount = query.getRowCount();
            if (rowCount <= 0) {
                this.showFailureTip();
                sendResult(false);
                return;
            }

            // Rows are scanned in order; the first match ends the loop, and reaching the last row
            // without a match reports failure.
            for (int i = 0; i < rowCount; i++) {
                query.setIndex(i);
                String entrustNoResp = query.getInfoByParam("entrust_no");
                String entrustStatus = query.getInfoByParam("entrust_status");
                if (entrustNo.equals(entrustNoResp)) {
                    handleEntrustStatus(entrustNoResp, entrustStatus);
                    // Success means only that the row was found, even when its status was not
                    // filled, so the final query's callback still removes the entry.
                    sendResult(true);
                    return;
                } else if (i == rowCount - 1) {
                    this.showFailureTip();
                    sendResult(false);
                    return;
                }
            }
        }

        private void handleEntrustStatus(String entrustNoResp, String entrustStatus) {
            HsLog.debug("委托编号 -> " + entrustNoResp + " 查询委托状态 -> " + entrustStatus);

            // Only the status value "已成" leads to a reverse order; any other status goes through
            // the failure tip.
            if (!"已成".equals(entrustStatus)) {
                this.showFailureTip();
                return;
            }

            // 成功则发送反手委托
            Session session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
            if (session == null) {
                return;
            }
            Map<String, FutureFanShouMessage> mesMapTemp = session.getFanShouMessageMap();
            // sendReverseOrder returns at once on a null message, as happens when the entry was
            // already removed.
            FutureFanShouMessage mes = mesMapTemp.get(entrustNoResp);
            new BackHandOpenHandler().sendReverseOrder(mes, null);
            // Removing the entry after sending keeps the receiver and the final timer check from
            // sending a second reverse order.
            mesMapTemp.remove(entrustNoResp);

            // 刷新委托列表
            BaseView view = UiManager.getInstance().getCurrentView();
            // The current view is matched by its string form; only the futures order list receives
            // the removal event.
            if (view != null && view.toString().contains("FutureTradeView")) {//期货委托列表界面
                EventAction event = new EventAction("remove_tradeview_message");
                event.setData(entrustNoResp);
                EventBus.getDefault().post(event);
            }
        }

        private void showFailureTip() {
            // Only the final query shows the tip; the early query stays silent so the order can
            // still fill.
            if (!showTipOnFail) {
                return;
            }
            new BackHandOpenHandler().showTimeoutTip();
        }

        /**
         * what is 1 for success and 0 for failure, and obj carries the entrust number; the early
         * query has no callback, so nothing is sent for it.
         */
        private void sendResult(boolean isSuccess) {
            if (callback == null) {
                return;
            }
            Message message = callback.obtainMessage();
            message.what = isSuccess ? 1 : 0;
            message.obj = entrustNo;
            callback.sendMessage(message);
        }
    }

    /**
     * Ends the reverse attempt after the final query by removing the pending entry, ignoring
     * msg.what.
     */
    private static class CallBackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            if (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession() == null
                    || HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getFanShouMessageMap() == null) {
                return;
            }
            // A null obj becomes the string "null", which is not empty, so the remove simply finds
            // no such key.
            String entrustNo = String.valueOf(msg.obj);
            if (TextUtils.isEmpty(entrustNo)) {
                return;
            }
            HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getFanShouMessageMap().remove(entrustNo);
        }
    }

    /**
     * Shows a dialog only when the trade_fanshow_notify setting is on, falling back to a toast if
     * showing the dialog throws; the failure is logged either way.
     */
    public void showTimeoutTip() {
        if (HsConfiguration.getInstance().getParamConfig().getBoolean("trade_fanshow_notify")) {
            try {
                Tool.showTipDialog(HsActivityManager.getInstance().getCurrentActivity(), "平仓委托已发送，现超时未成交。如需继续反手，请手动进行反向开仓");
            } catch (Exception e) {
                Tool.showToast("平仓委托已发送，现超时未成交。如需继续反手，请手动进行反向开仓");
            }
        }
        UserLogUtils.getInstance().writeLog("反手开仓失败");
    }

    /**
     * 发送反手委托
     *
     * @param mes         委托信息
     * @param refreshView 刷新View
     */
    public void sendReverseOrder(FutureFanShouMessage mes, Handler refreshView) {
        if (mes == null) {
            return;
        }

        //获取是否支持席位号
        String isSupportSeat = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getSeatSupportFlag();

        //委托方向 (委托方向1买2卖)
        String entrustBs;
        // Flips the original side: "1" (buy) becomes "2" (sell), and any other value, including
        // null, becomes "1".
        if ("1".equals(mes.getEntrust_bs())) {
            entrustBs = "2";
        } else {
            entrustBs = "1";
        }

        FutsEntrustConfirmPacket packet = new FutsEntrustConfirmPacket();

        // 新增一个标识
        packet.setInfoByParam("opposite_flag", "1");

        packet.setContractCode(mes.getContract_code());// 合约代码
        // 此处应设置委托方向
        packet.setEntrustBs(entrustBs);// 委托方向
        // Direction "1" is the open action, so the new order opens a position opposite to the one
        // just closed.
        packet.setFuturesDirection("1");
        packet.setHedgeType(mes.getHedge_type());
        packet.setEntrustAmount(mes.getAmount() + "");
        // Uses the price stored on the message for opening, not the fill price of the closing
        // order.
        packet.setFutuEntrustPrice(mes.getKaicang_price());
        // Optional order properties are copied only when they are not blank.
        if (!Tool.isTrimEmpty(mes.getEntrust_prop())) {
            packet.setInfoByParam("entrust_prop", mes.getEntrust_prop());
        }
        if (!Tool.isTrimEmpty(mes.getTime_condition())) {
            packet.setInfoByParam("time_condition", mes.getTime_condition());
        }
        packet.setExchangeType(mes.getCurFExchType());
        // A seat number is added only when the session's seat support flag is "1".
        if ("1".equals(isSupportSeat)) {
            packet.setSeatNo(mes.getSeat_no());
        }
        String futuresAccount = null;
        Session session;
        // The futures account depends on exchange type and hedge type; without config or a session
        // the packet carries a null account.
        if (HsConfiguration.getInstance().getTradeInfoConfig() != null
                && (session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession()) != null) {
            futuresAccount = session.getFuturesAccount(mes.getCurFExchType(), mes.getHedge_type());
        }
        packet.setFuturesAccount(futuresAccount);

        // A caller-supplied Handler receives the reply; otherwise CJHBHandler reports the outcome
        // to the user.
        RequestAPI.sendRequest(packet, refreshView == null ? new CJHBHandler() : refreshView);
    }

    private static class CJHBHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null || !(msg.obj instanceof INetworkEvent)) {
                return;
            }
            INetworkEvent event = (INetworkEvent) msg.obj;
            // 反手开仓失败
            if (!event.getErrorNo().equals("0") || event.getReturnCode() != 0) {
                // Reached when the error number is not "0" or the return code is nonzero.
                Tool.showToast("反手开仓失败:" + event.getErrorInfo());
                return;
            }
            // Only replies with function id 1004 lead to the success dialog and events; other ids
            // are ignored.
            if (1004 == event.getFunctionId()) {
                FutsEntrustConfirmPacket packet = new FutsEntrustConfirmPacket(event.getMessageBody());
                String entrustNo = packet.getEntrustNo();
                String enstrustTip = "委托成功";
                // The entrust number is appended only when it is not blank.
                if (entrustNo != null && entrustNo.trim().length() > 0) {
                    enstrustTip += "\n委托编号：" + entrustNo;
                }
                //发送事件
                EventAction event1 = new EventAction("event_cjhb_receiver");
                EventBus.getDefault().post(event1);

                FutureTradeDialog.getInstance().showDialog(HsActivityManager.getInstance().getCurrentActivity(), 8, enstrustTip);
                FutureTradeDialog.getInstance().startTiming();

                //成功
                MobclickAgentUtils.onEvent(HsActivityManager.getInstance().getCurrentActivity(), "trade_ID");
            }
        }
    }
}
