/*
 * Keeps trade sessions online by sending a keep-online request for each stored session on a
 * repeating schedule, for a limited total time. keepOnline starts a run on one Handler, which
 * sends the requests, receives their replies as messages and uses each reply to decide when the
 * next round goes out. A stop task posted at the start ends the run after the configured total
 * time by setting a flag and clearing the queue, and later replies are then ignored.
 */
package com.wellebex.trade.utils;

import android.os.Handler;
import android.os.Message;

import com.wellebex.armo.sdk.common.busi.trade.TradePacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.Session;
import com.wellebex.common.network.RequestAPI;


public class TradeConnectUtils {
    private static TradeConnectUtils instance;
    private TradeConnectHandler handler;
    private static long keepOnlineInterval;
    private static long keepOnlineTotalTime;
    /**
     * Delay before the first retry after a failure: 10 * 1000 ms, or 10 seconds.
     */
    private static long errorRetryDelay = 10 * 1000;

    public static TradeConnectUtils getInstance() {
        if (instance == null) {
            instance = new TradeConnectUtils();
        }
        return instance;
    }
    /**
     * Both times go straight to postDelayed, so they are milliseconds; the handler is bound to the
     * looper of the thread that first calls getInstance.
     */
    private TradeConnectUtils() {
        keepOnlineInterval = HsConfiguration.getInstance().getParamConfig().getInt("trade_keeponline_timeinterval");
        keepOnlineTotalTime = HsConfiguration.getInstance().getParamConfig().getInt("trade_keeponline_totaltime");
        handler = new TradeConnectHandler();

    }
    /**
     * A zero or negative setting for either time turns keep-online off.
     */
    public void keepOnline() {
        if (keepOnlineInterval > 0 && keepOnlineTotalTime > 0 && handler != null) {
            handler.start();
        }
    }

    private static class TradeConnectHandler extends Handler {
        private Runnable keepOnlineRunnable;
        private Runnable stopRunnable;
        private int failureCount = 0;
        private boolean stopped = false;

        public TradeConnectHandler() {
            keepOnlineRunnable = new Runnable() {
                @Override
                public void run() {
                    sendKeepOnlineRequests();
                }
            };

            stopRunnable = new Runnable() {
                @Override
                public void run() {
                    stopped = true;
                    TradeConnectHandler.this.removeCallbacksAndMessages(null);
                }
            };

        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null || msg.obj == null || stopped) {
                return;
            }
            if (msg.obj instanceof INetworkEvent) {
                INetworkEvent event = (INetworkEvent) msg.obj;
                // Return code 0 means success: the failure count resets and the next round runs
                // one interval later, for example 30000 ms after the reply when the interval is
                // 30000.
                if (event.getReturnCode() == 0) {

                    failureCount = 0;
                    this.postDelayed(keepOnlineRunnable, keepOnlineInterval);

                } else {
                    // Only these two error numbers reschedule: the first failure in a row retries
                    // after errorRetryDelay and later ones wait a full interval; any other error
                    // ends the chain until start is called again.
                    if (String.valueOf(-10300).equals(event.getErrorNo()) || String.valueOf(-10200).equals(event.getErrorNo())) {
                        if (failureCount == 0) {
                            this.postDelayed(keepOnlineRunnable, errorRetryDelay);
                        } else {
                            this.postDelayed(keepOnlineRunnable, keepOnlineInterval);
                        }
                    }
                    failureCount++;
                }
            }
        }

        /**
         * Clears any earlier run before resetting the flag, so a second call restarts both the
         * stop timer and the request cycle.
         */
        public void start() {
            removeCallbacksAndMessages(null);
            stopped = false;
            this.postDelayed(stopRunnable, keepOnlineTotalTime);
            sendKeepOnlineRequests();
        }

        private void sendKeepOnlineRequests() {
            try {
                removeCallbacks(keepOnlineRunnable);
                for (Session session : HsConfiguration.getInstance().getTradeInfoConfig().getSessions()) {
                    if (session == null) {
                        continue;
                    }
                    TradePacket packet = new TradePacket(111, 65095);
                    packet.setInfoByParam("session_no", session.getSessionNo());
                    packet.setInfoByParam("fund_account", session.getFundAccount());
                    // Each reply comes back to this handler through handleMessage; null sessions
                    // are skipped, and an exception stops the remaining packets of this round.
                    RequestAPI.sendRequest(packet, this);
                }
            } catch (Exception e) {

            }
        }
    }
}
