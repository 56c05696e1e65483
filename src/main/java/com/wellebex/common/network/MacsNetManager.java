/*
 * Keeps all network state in static fields and holds two connection managers from the SDK factory.
 * The trade manager serves sendEvent, sendBizPacket and connectTradeServers; the service manager
 * serves sendTablePacket and sendServiceEvent. Service sends made before the connection is up are
 * parked in a single pending slot, and the connect callback sends them once connected. Each
 * service reply goes through TradeTokenHandler, which logs it, handles session-expired, kicked and
 * locked errors, keeps the shared session number current and forwards the reply to the caller's
 * handler. registerCjhbListener turns function 111 pushes into broadcasts and debounced EventBus
 * events.
 */
package com.wellebex.common.network;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.common.busi.macs.CJHBNoticePacket;
import com.wellebex.armo.sdk.common.config.DtkConfig;
import com.wellebex.armo.sdk.common.config.Environment;
import com.wellebex.armo.sdk.common.config.NetworkAddr;
import com.wellebex.armo.sdk.common.event.EventFactory;
import com.wellebex.armo.sdk.common.net.NetworkFactory;
import com.wellebex.armo.sdk.interfaces.business.IBizPacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.armo.sdk.interfaces.exception.NetworkException;
import com.wellebex.armo.sdk.interfaces.net.NetConnStatusListener;
import com.wellebex.armo.sdk.interfaces.net.NetworkListener;
import com.wellebex.armo.sdk.interfaces.net.NetworkManager;
import com.wellebex.armo.sdk.interfaces.net.NetworkStatusListener;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.event.LoadIngDismissEvent;
import com.wellebex.common.event.MacsReConnectedEvent;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.model.Session;
import com.wellebex.common.utils.BalanceAddrUtil;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.common.utils.UserLogUtils;
import com.wellebex.widget.toast.HsToast;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MacsNetManager {

    /**
     * Callbacks for session errors seen by TradeTokenHandler. Only one listener is held at a time,
     * set through setDotokenErrorListener.
     */
    public interface DotokenError {
        void onTokenExpired(INetworkEvent networkEvent);

        void onKickedOut(INetworkEvent networkEvent);
    }

    /**
     * Wraps the caller's handler for service replies. It is built on that handler's looper, so
     * both its handleMessage and the forwarded message run on the caller's thread. originalPacket
     * is the request as sent, kept so it can be restored on 1004 replies.
     */
    private static class TradeTokenHandler extends Handler {
        private final Handler targetHandler;
        private final IBizPacket originalPacket;

        public TradeTokenHandler(IBizPacket source, Handler handler, Looper looper) {
            super(looper);
            targetHandler = handler;
            originalPacket = source;
        }

        @Override
        public void handleMessage(Message msg) {
            // A null message only dismisses the loading indicator (type 1) and nothing is
            // forwarded. An obj that is not an INetworkEvent is dropped with no event at all.
            if (msg == null || msg.obj == null) {
                EventBus.getDefault().post(new LoadIngDismissEvent(1));
            } else {
                if (msg.obj instanceof INetworkEvent) {
                    INetworkEvent event = (INetworkEvent) msg.obj;
                    if (event.getReturnCode() != 0) {
                        // Every event is logged, success or error, before any of the routing
                        // below.
                        UserLogUtils.getInstance().logResponseError(event.getFunctionId(), event.getErrorNo(), event.getErrorInfo());
                    } else {
                        UserLogUtils.getInstance().logResponse(event.getFunctionId());
                    }

                    // On session expiry the listener is told while the pages are still open: its
                    // dialog goes back to login when confirmed. With no listener the app goes back
                    // at once. The reply is still forwarded afterwards.
                    if (event.getReturnCode() != 0 && ERROR_CODE_SESSION_EXPIRED.equals(event.getErrorNo())) {
                        if (dotokenErrorListener != null) {
                            dotokenErrorListener.onTokenExpired(event);
                        } else {
                            logoutToLogin();
                        }
                    } else if (event.getReturnCode() != 0 && (ERROR_CODE_KICKED.equals(event.getErrorNo()) || ERROR_CODE_LOCKED.equals(event.getErrorNo()))) {
                        EventBus.getDefault().post(new LoadIngDismissEvent(2));
                        // The first kick or lock, while kickedOut is false and a listener exists,
                        // sets the flag and notifies the listener; the reply is then swallowed
                        // unless its function is 1004. Later kicks, or any kick with no listener,
                        // fall through and are forwarded. HsHandler clears the flag after a
                        // successful 28017 login.
                        if (!MacsNetManager.kickedOut && dotokenErrorListener != null) {
                            MacsNetManager.kickedOut = true;
                            dotokenErrorListener.onKickedOut(event);

                            if(1004 != event.getFunctionId()){
                                return;
                            }
                        }
                    } else if (event.getFunctionId() == 60000) {
                        // Function 60000 replies only announce a reconnect and do not touch the
                        // session number.
                        EventBus.getDefault().post(new MacsReConnectedEvent(true));
                    } else {
                        // Any other reply, including error codes not listed above, replaces the
                        // stored session number when getSessionNo() is non-empty.
                        String sessionno = event.getSessionNo();
                        if (!Tool.isEmpty((CharSequence) sessionno)) {
                            setSessionNo(sessionno);
                        }
                    }

                    if (targetHandler != null) {
                        // The type 0 dismiss is posted only when there is a target to forward to.
                        EventBus.getDefault().post(new LoadIngDismissEvent(0));
                        Message newMsg = targetHandler.obtainMessage();

                        // When getFunctionId() is 1004 but the attached packet's getFunctionId() is not, the request
                        // packet is put back on the event. The target then sees the packet it
                        // sent.
                        if(1004 == event.getFunctionId()
                                && (event.getRequestPacket() != null && 1004 != event.getRequestPacket().getFunctionId())){
                            if(originalPacket != null){
                                event.setRequestPacket(originalPacket);
                                msg.obj = event;
                            }
                        }
                        // The reply is copied into a message owned by the target handler because
                        // the Looper recycles msg once this handleMessage returns.
                        newMsg.copyFrom(msg);
                        targetHandler.sendMessage(newMsg);
                    }
                }
            }
        }
    }

    /**
     * These codes are compared as strings against getErrorNo(). ERROR_CODE_KICKED matches the -207
     * that HsHandler treats as a re-login case.
     */
    public static final String ERROR_CODE_SESSION_EXPIRED = "-20121012";
    public static final String ERROR_CODE_KICKED = "-207";
    public static final String ERROR_CODE_LOCKED = "-208";


    /**
     * Created lazily and set back to null by the close methods, so the next send or connect builds
     * a fresh manager.
     */
    private static NetworkManager tradeNetworkManager;
    private static NetworkManager serviceNetworkManager;
    /**
     * Written by the trade status listener and returned by connectTradeServers.
     */
    static boolean networkConnected;
    /**
     * Reset to 0 on each connectTradeServers call and passed as the second argument of start.
     */
    static int connectAttempts;
    /**
     * Set true by both onConnected and onConnectFailed, and false by closeServiceNetwork. After a
     * failed connect, sendServiceEvent therefore reaches the isConnected() check, which rebuilds
     * the manager.
     */
    private static boolean serviceConnected;
    /**
     * Set at the start of connectTradeServers and cleared by the status callback or by a failed
     * start. It is checked under lock before waiting.
     */
    static boolean connecting;

    static DotokenError dotokenErrorListener;
    /**
     * A single pending slot: a second send made before the service connects replaces the first
     * event and handler, and only the latest one is sent on connect.
     */
    private static INetworkEvent pendingEvent;
    private static Handler pendingHandler;
    /**
     * Created once and never reset here; registerCjhbListener adds it to the service manager.
     */
    private static NetworkListener cjhbListener;
    private static final int CJHB_NOTICE_FUNCTION_ID = 111;
    /**
     * Posts the debounced fill-notice events. It is created with no looper argument, so the first
     * thread to call registerCjhbListener must have a Looper.
     */
    private static Handler delayHandler;

    /**
     * Attached to every sendTablePacket event when non-empty. Replies update it and logoutToLogin
     * clears it.
     */
    private static String sessionNo;
    /**
     * Zero-length array used only as the monitor for the connectTradeServers wait.
     */
    static byte[] lock = new byte[0];
    /**
     * Makes the listener hear only the first -207 or -208 until a login clears the flag.
     */
    public static boolean kickedOut = false;


    public static String getCurrentAddress() {
        if (tradeNetworkManager != null) {
            return tradeNetworkManager.getCurrentAddress();
        }
        return null;
    }

    public static String getCurrentHost() {
        if (tradeNetworkManager != null) {
            return tradeNetworkManager.getCurrentHost();
        }
        return null;
    }

    /**
     * Maps the current host to a display name by comparing it with each configured address.
     * Returns the first matching name, or null when there is no manager, no host, no list or no
     * match.
     */
    public static String getCurrentServerName() {
        String host = getCurrentHost();
        if (host == null || tradeNetworkManager == null) {
            return null;
        }
        List<NetworkAddr> addrList = tradeNetworkManager.getAddresses();
        if (addrList == null || addrList.isEmpty()) {
            return null;
        }
        for (NetworkAddr addr : addrList) {
            if (host.equals(addr.getAddress())) {
                return addr.getName();
            }
        }
        return null;
    }

    /**
     * Closing the trade network also closes the service network and drops any pending event.
     */
    public static void closeTradeNetwork() {
        if (tradeNetworkManager != null) {
            tradeNetworkManager.close();
        }
        tradeNetworkManager = null;

        closeServiceNetwork();
    }

    /**
     * Also clears serviceConnected and the pending slot, so a parked event is dropped and the next
     * service send reconnects.
     */
    public static void closeServiceNetwork() {
        if (serviceNetworkManager != null) {
            serviceNetworkManager.close();
        }
        serviceNetworkManager = null;
        serviceConnected = false;
        pendingEvent = null;
        pendingHandler = null;
    }

    /**
     * Does nothing while a manager already exists, so a call made during an earlier connect
     * attempt just waits on that attempt's callback.
     */
    public static void connectServiceNetwork() {
        if (serviceNetworkManager == null) {
            serviceNetworkManager = NetworkFactory.createServiceManager();
            Environment env = new Environment();
            env.setClientInfo(DtkConfig.getInstance().getClientInfo());
            serviceNetworkManager.setEnvironment(env);

            // With load balancing, the address list comes from BalanceAddrUtil index 0. A null or
            // empty list shows a toast and discards the new manager, leaving any pending event in
            // its slot unsent.
            if (HsConfiguration.getInstance().getParamConfig() != null
                    && HsConfiguration.getInstance().getParamConfig().getBoolean("site_use_load_balance_protocol")) {
                List<NetworkAddr> addrList = BalanceAddrUtil.getInstance().getAddrList(0);
                if (addrList != null && addrList.size() != 0) {
                    serviceNetworkManager.setAddresses(addrList);
                    serviceNetworkManager.setLoadBalance(true);
                } else {
                    HsToast.makeText(DtkConfig.getInstance().getContext(), "交易服务器地址有误！", 1).show();
                    serviceNetworkManager = null;
                    return;
                }

            } else {
                List<NetworkAddr> addrList = DtkConfig.getInstance().getServerList();
                serviceNetworkManager.setAddresses(addrList);
                serviceNetworkManager.setLoadBalance(false);
            }

            serviceNetworkManager.setConnStatusListener(new NetConnStatusListener() {

                @Override
                public void onReconnecting(int pAddrCount) {
                    UserLogUtils.getInstance().logConnection("onReConnect");
                }

                @Override
                public void onConnected(int pAddrCount) {
                    UserLogUtils.getInstance().logConnection("onConnectSuccess");
                    serviceConnected = true;
                    // serviceConnected is set before this, so the register request sent below is
                    // not parked for that flag being false. With a session, the register is sent
                    // when trade_cjhb_register is set, and the listener is added either way.
                    Session session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
                    if (session != null) {
                        if (HsConfiguration.getInstance().getParamConfig() != null
                                && HsConfiguration.getInstance().getParamConfig().getBoolean("trade_cjhb_register")) {
                            sendCjhbRegister(session.getFundAccount(), session.getPassword(), (String) session.getLoginInfo().get("trade_server"));
                        }
                        registerCjhbListener();
                    }
                    if (pendingEvent != null) {
                        // The parked event gets the same wrapper and header as a direct send. A
                        // parked null handler stays null, so its reply is not delivered anywhere.
                        pendingHandler = pendingHandler != null
                                ? new TradeTokenHandler(pendingEvent.getRequestPacket(), pendingHandler, pendingHandler.getLooper())
                                : null;
                        pendingEvent.setHeader("4", "UTF-8");
                        serviceNetworkManager.send(pendingEvent, pendingHandler);
                        pendingEvent = null;
                    }
                    EventBus.getDefault().post(new MacsReConnectedEvent(true));
                }

                @Override
                public void onReconnected(int pAddrCount) {
                    UserLogUtils.getInstance().logConnection("onConnectStatusChanged");
                }

                @Override
                public void onConnectFailed(int pAddrCount) {
                    UserLogUtils.getInstance().logConnection("onConnectFailed");
                    // A failed connect drops the parked event and handler without any reply to the
                    // caller.
                    serviceConnected = true;
                    pendingEvent = null;
                    pendingHandler = null;
                }

				@Override
				public void onDisconnected(int pAddrCount) {
		              UserLogUtils.getInstance().logConnection("onConnectClosed");					
				}
            });
            try {
                // Three retries for the service connection. A start failure closes the manager and
                // clears the pending slot.
                serviceNetworkManager.setRetryCount(3);
                serviceNetworkManager.start();
            } catch (NetworkException e) {
                e.printStackTrace();
                closeServiceNetwork();
            }
        }
    }

    /**
     * Reports the manager's own state, unlike serviceConnected, which stays true after a failed
     * connect.
     */
    public static boolean isServiceConnected() {
        if (serviceNetworkManager != null) {
            return serviceNetworkManager.isConnected();
        }
        return false;
    }

    public static void stopServiceNetwork() {
        if (serviceNetworkManager != null) {
            serviceNetworkManager.stop();
        }
    }

    /**
     * On this trade-manager path the manager is built on first use with one retry. A start failure
     * is only printed, and the event is still handed to the manager. Replies go straight to the
     * given handler with no TradeTokenHandler, so session errors are not handled here.
     */
    public static int sendEvent(INetworkEvent event, Handler handler) {
        if (tradeNetworkManager == null) {
            tradeNetworkManager = NetworkFactory.createTradeManager();
            Environment env = new Environment();
            env.setClientInfo(DtkConfig.getInstance().getClientInfo());
            tradeNetworkManager.setEnvironment(env);

            try {
                tradeNetworkManager.setRetryCount(1);
                tradeNetworkManager.start();
            } catch (NetworkException e) {
                e.printStackTrace();
            }
        }
        tradeNetworkManager.send(event, handler);
        return event.getEventId();
    }

    /**
     * Wraps a table packet for the service connection. The return value is the event id when sent
     * at once, or 0 when the event was parked for a connect.
     */
    public static int sendTablePacket(TablePacket packet, Handler handler,
                                      boolean isTransationForward) {
        INetworkEvent event = EventFactory.createEvent();
        event.setRequestPacket(packet);
        event.setTransactionForward(isTransationForward);
        if (!Tool.isEmpty((CharSequence) sessionNo)) {
            event.setSessionNo(sessionNo);
        }

        Session session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
        // For any function except 28017 with a session, the bank session's server is used when
        // is_special_bank_transfer is on and the function is 452, 418, 1011, 1012 or 1013;
        // otherwise the session's own server is used. A 28017 login, or a call with no session,
        // takes trade_server from the packet itself.
        if (packet.getFunctionId() != 28017 && session != null) {
            if(session != null && session.getBankSession() != null
                    && HsConfiguration.getInstance().getParamConfig().getBoolean("is_special_bank_transfer")
                    && (packet.getFunctionId() == 452
                    || packet.getFunctionId() == 418
                    || packet.getFunctionId() == 1011
                    || packet.getFunctionId() == 1012
                    || packet.getFunctionId() == 1013)){
                event.setTradeServer(Tool.formatTradeServer(session.getBankSession().getTradeServer()));
                UserLogUtils.getInstance().logRequest(packet.getFunctionId() + "-6号域：" + (Tool.formatTradeServer(session.getBankSession().getTradeServer())
                        + "-account：" + packet.getInfoByParam("fund_account")));
            } else {
                event.setTradeServer(Tool.formatTradeServer(session.getTradeServer()));
                UserLogUtils.getInstance().logRequest(packet.getFunctionId() + "-6号域：" + (Tool.formatTradeServer(session.getTradeServer())
                        + "-account：" + packet.getInfoByParam("fund_account")));
            }
        } else {
            event.setTradeServer(packet.getInfoByParam("trade_server"));
            UserLogUtils.getInstance().logRequest(packet.getFunctionId() + "-6号域：" + (packet.getInfoByParam("trade_server")
                    + "-account：" + packet.getInfoByParam("account_content")));
        }
        // The timeout is the network_ssl_timeout config value, passed as read.
        event.setTimeout(HsConfiguration.getInstance().getParamConfig().getConfig("network_ssl_timeout"));
        return sendServiceEvent(event, handler);
    }

    /**
     * Returns 0 both for a null event and for any event parked while connecting, so the result
     * alone does not tell them apart. Example: with no manager yet, the event is parked,
     * connectServiceNetwork starts, and 0 is returned.
     */
    public static int sendServiceEvent(INetworkEvent event, Handler handler) {
        if (event == null) {
            return 0;
        }
        if (!serviceConnected || serviceNetworkManager == null) {
            pendingEvent = event;
            pendingHandler = handler;
            connectServiceNetwork();
            return 0;
        }
        // An existing manager that reports isConnected() false is torn down and rebuilt. The event then
        // waits in the pending slot.
        if (!serviceNetworkManager.isConnected()) {
            closeServiceNetwork();
            pendingEvent = event;
            pendingHandler = handler;
            connectServiceNetwork();
            return 0;
        }

        // A null handler is passed through as null, so the reply to such a send has no target.
        Handler userHandler = handler;
        if (userHandler != null) {
            userHandler = new TradeTokenHandler(event.getRequestPacket(), (Handler) userHandler, ((Handler) userHandler).getLooper());
        }
        event.setHeader("4", "UTF-8");
        serviceNetworkManager.send(event, userHandler);
        return event.getEventId();
    }

    /**
     * Builds an event around a business packet and sends it on the trade manager through
     * sendEvent, returning its event id.
     */
    public static int sendBizPacket(IBizPacket packet, Handler handler) {
        INetworkEvent event = EventFactory.createEvent();
        event.setRequestPacket(packet);
        return MacsNetManager.sendEvent(event, handler);
    }

    /**
     * Blocks the calling thread until the trade status callback reports, then returns its
     * connected flag. Hosts are comma-separated; with a null or empty string nothing connects and
     * the previous flag is returned.
     */
    public static boolean connectTradeServers(String hostList, int defaultPort) {
        connecting = true;
        if (hostList != null && hostList.length() > 0) {
            String[] hosts = hostList.split(",");
            // Hosts are added only when the configured server list is empty, so a later call with
            // different hosts keeps the first list.
            if (DtkConfig.getInstance().getServerList().size() == 0) {
                for (int i = 0; i < hosts.length; i++) {
                    NetworkAddr addr = new NetworkAddr(hosts[i]);
                    addr.setTimeout(5000);
                    addr.setType(Tool.getDefaultAddrType());
                    addr.setKeyStorePassword("111111");
                    addr.setMode(Tool.getDefaultAddrMode());
                    DtkConfig.getInstance().addServer(addr);
                }
            }

            connectAttempts = 0;
            if (tradeNetworkManager == null) {
                tradeNetworkManager = NetworkFactory.createTradeManager();
                Environment env = new Environment();
                env.setClientInfo(DtkConfig.getInstance().getClientInfo());
                tradeNetworkManager.setEnvironment(env);
                // The status listener is attached only when this call creates the manager.
                tradeNetworkManager.setStatusListener(new NetworkStatusListener() {
                    @Override
                    public void onConnectStatus(NetworkManager connManager, boolean connected) {
                        networkConnected = connected;
                        // connecting is cleared under lock, and the waiter checks it under the
                        // same lock, so a callback that fires before wait() starts is not missed.
                        synchronized (lock) {
                            lock.notify();
                            connecting = false;
                        }
                    }

                    @Override
                    public void onSessionCreated(int sessionID) {
                    }

                    @Override
                    public void onDisconnected(NetworkManager networkManager) {

                    }

                });
            }

            try {
                tradeNetworkManager.start(defaultPort, connectAttempts);
            } catch (NetworkException e) {
                // A start failure clears connecting, so no wait happens and false is returned.
                e.printStackTrace();
                networkConnected = false;
                connecting = false;
            }
            synchronized (lock) {
                if (connecting) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return networkConnected;
    }

    /**
     * Builds the fill-notice listener once, under the class lock. It then makes sure a service
     * manager exists and adds the listener to it.
     */
    public static void registerCjhbListener() {
        if (cjhbListener == null) {
            synchronized (MacsNetManager.class) {
                if (cjhbListener == null) {
                    if (delayHandler == null) {
                        delayHandler = new Handler();
                    }
                    cjhbListener = new NetworkListener() {
                        private long lastPostTime;

                        @Override
                        public void onNetworkEvent(INetworkEvent event) {
                            // Only function 111 pushes are handled. A push that arrives with no
                            // current session is dropped after parsing.
                            if (event.getFunctionId() == CJHB_NOTICE_FUNCTION_ID) {
                                CJHBNoticePacket packet = new CJHBNoticePacket(event.getMessageBody());
                                String futuresAccount = packet.getFuturesAccount();
                                if (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession() == null) {
                                    return;
                                }
                                String type = "";
                                if ("UFX".equals(packet.getSourceType())) {
                                    if ("2".equals(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getCounterType())) {
                                        type = "2";
                                    }
                                    if ("4".equals(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getCounterType())) {
                                        type = "4";
                                    }
                                } else if ("CTP".equals(packet.getSourceType())) {
                                    type = "3";
                                } else if ("JSD".equals(packet.getSourceType())) {
                                    type = "1";
                                }

                                // The type is mapped from getSourceType(): UFX keeps server type 2 or 4, CTP
                                // gives 3, JSD gives 1, anything else gives "". A push is ignored
                                // unless that type matches the session counter type and the futures
                                // account is one of the session's (one per exchange).
                                if (!type.equals(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getCounterType())) {
                                    return;
                                }
                                // Matching pushes are broadcast at once to the local receiver and
                                // also posted to EventBus after the 700 ms debounce, both carrying
                                // the same Intent.
                                if (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().hasFuturesAccount(futuresAccount)) {
                                    final Intent intent = new Intent("com.wellebex.winner.trade.message.cjhb");
                                    intent.putExtra("futureAccount", packet.getFuturesAccount());
                                    intent.putExtra("amount", packet.getBusinessAmount());
                                    intent.putExtra("price", packet.getBusinessPrice());
                                    intent.putExtra("code", packet.getContractCode());
                                    intent.putExtra("time", packet.getBusinessTime());
                                    intent.putExtra("direction", packet.getFuturesDirection());
                                    intent.putExtra("entrust_no", packet.getInfoByParam("entrust_no"));
                                    intent.putExtra("entrust_bs", packet.getInfoByParam("entrust_bs"));
                                    StringBuilder logBuilder = new StringBuilder("成交回报返回--futureAccount:");
                                    logBuilder.append(packet.getFuturesAccount()).append("--amount:").append(packet.getBusinessAmount())
                                            .append("--price:").append(packet.getBusinessPrice()).append("--code:").append(packet.getContractCode())
                                            .append("--time:").append(packet.getBusinessTime()).append("--direction:").append(packet.getFuturesDirection())
                                            .append("--entrust_no:").append(packet.getInfoByParam("entrust_no"))
                                            .append("--entrust_bs:").append(packet.getInfoByParam("entrust_bs"));
                                    UserLogUtils.getInstance().logTradePush(logBuilder.toString());
                                    //防抖：700毫秒内连续到达时只发送最后一条事件。
                                    HsActivityManager.getInstance().getCurrentActivity();

                                    long currentTimeMillis = System.currentTimeMillis();
                                    // The window runs from the first push of a burst, because
                                    // lastPostTime is not moved when a callback is cancelled.
                                    // Example: pushes at t, t+300 and t+800 first set lastPostTime
                                    // to t. The second cancels the t+700 post and schedules
                                    // t+1000. The third resets lastPostTime to t+800 and schedules
                                    // t+1500, so two events fire. removeCallbacksAndMessages(null)
                                    // clears everything queued on delayHandler.
                                    if (lastPostTime > 0 && currentTimeMillis - lastPostTime <= 700) {
                                        delayHandler.removeCallbacksAndMessages(null);
                                    } else {
                                        lastPostTime = System.currentTimeMillis();
                                    }

                                    delayHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            EventAction action = new EventAction();
                                            action.setAction("event_cjhb_receiver");
                                            action.setData(intent);
                                            EventBus.getDefault().post(action);
                                        }
                                    }, 700);

                                    // The component is set after the Intent was captured for the
                                    // delayed EventAction, so the deferred event carries it too.
                                    intent.setComponent(new ComponentName(HsConfiguration.getInstance().getContext().getPackageName(),
                                            "com.wellebex.business.receiver.LocalReceiverCJHB"));
                                    HsConfiguration.getInstance().getContext().sendBroadcast(intent);
                                }

                            }
                        }
                    };
                }
            }
        }
        // onConnected calls this method on each service connect, so the same listener instance is
        // added each time.
        if (serviceNetworkManager == null) {
            connectServiceNetwork();
        }
        if (serviceNetworkManager != null) {
            serviceNetworkManager.addListener(cjhbListener);
        }
    }

    /**
     * Sum of getTraffic() from both managers. A null manager contributes 0.
     */
    public static int getTotalTraffic() {
        int bytes = 0;
        if (tradeNetworkManager != null) {
            bytes += tradeNetworkManager.getTraffic();
        }
        if (serviceNetworkManager != null) {
            bytes += serviceNetworkManager.getTraffic();
        }
        return bytes;
    }

    /**
     * Only the traffic counters are reset; both connections stay as they are.
     */
    public static void suspendNetworks() {
        if (tradeNetworkManager != null) {
            tradeNetworkManager.resetTraffic();
        }
        if (serviceNetworkManager != null) {
            serviceNetworkManager.resetTraffic();
        }
    }

    public static void setSessionNo(String pSessionNo) {
        sessionNo = pSessionNo;
    }

    public static void setKickedOut(boolean isKickedOut) {
        kickedOut = isKickedOut;
    }

    /**
     * Clears the session number and the session list and forwards to the default login page.
     * Activities are finished before the current activity is read for the forward.
     */
    public static void logoutToLogin() {
        MacsNetManager.setSessionNo(null);
        HsActivityManager.getInstance().finishAllActivities();
        Activity a = HsActivityManager.getInstance().getCurrentActivity();
        ForwardUtils.forward(a, "1-21-1");
        HsConfiguration.getInstance().getTradeInfoConfig().clearSessionList();
    }

    public static void setDotokenErrorListener(DotokenError listener) {
        dotokenErrorListener = listener;
    }

    /**
     * Registers for function 111 pushes over the service connection with no reply handler. The
     * tradeAccount argument fills the password field; onConnected passes the session password
     * here.
     */
    public static void sendCjhbRegister(String fundAccount, String tradeAccount, String tradeServer) {
        TablePacket tablePacket = new TablePacket(CJHB_NOTICE_FUNCTION_ID, 60000);
        tablePacket.setInfoByParam("fund_account", fundAccount);
        tablePacket.setInfoByParam("password", tradeAccount);
        tablePacket.setInfoByParam("trade_server", Tool.formatTradeServer(tradeServer));
        // op_station joins the IP, MAC, device id and disk serial with ';', skipping empty parts,
        // and always ends in "02". Example: with only a MAC present it is the MAC, ';', then "02".
        String op_station = "";
        // The out_ip runtime value wins; the local address is looked up only when it is empty.
        String internal_ip = HsConfiguration.getInstance().getRuntimeConfig().getConfig("out_ip");
        if (Tool.isEmpty((CharSequence) internal_ip)) {//取本机IP地址
            internal_ip = Tool.getLocalIpAddress();
        }
        if (!TextUtils.isEmpty(internal_ip)) {
            op_station += internal_ip + ";";
        }
        tablePacket.setInfoByParam("internal_ip", internal_ip);
        String mac_addr;
        // getMacAddress is preferred; the hardware MAC is used when it is empty.
        if (Tool.isEmpty((CharSequence) Tool.getMacAddress())) {
            mac_addr = Tool.getHardwareMacAddress();
        } else {
            mac_addr = Tool.getMacAddress();
        }
        tablePacket.setInfoByParam("mac_addr", mac_addr);
        if (!TextUtils.isEmpty(mac_addr)) {
            op_station += mac_addr + ";";
        }
        String imei_code = HsConfiguration.getInstance().getRuntimeConfig().getDeviceId();
        if (!TextUtils.isEmpty(imei_code)) {
            op_station += imei_code + ";";
        }
        String hardware_no = HsConfiguration.getInstance().getRuntimeConfig().getDiskSerialId();

        if (!TextUtils.isEmpty(hardware_no)) {
            op_station += hardware_no + ";";
        }
        op_station += "02";
        tablePacket.setInfoByParam("op_station", op_station);
        tablePacket.setInfoByParam("terminal_type", "02");
        tablePacket.setInfoByParam("imei_code", imei_code);
		/*用当前登录的session number注册cjhb推送，没有则不传*/
        String currentSessionNo = null;
        if (HsConfiguration.getInstance().getTradeInfoConfig() != null && HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession() != null) {
            currentSessionNo = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getSessionNo();
        }
        if (currentSessionNo != null) {
            tablePacket.setInfoByParam("session_no", currentSessionNo);
        }
        // Sent without transaction forwarding and with a null handler, so no caller receives a
        // reply.
        sendTablePacket(tablePacket, null, false);
    }

}
