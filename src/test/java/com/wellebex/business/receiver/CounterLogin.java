/*
 * Test helpers that point the app's trade connection at one counter address, send packets through
 * RequestAPI and block until the reply arrives, and log a futures account in. connect has to run
 * before login. request pumps the main looper while it waits, because replies arrive as messages
 * on a main-looper Handler. login builds a Session from the reply and saves it as the current
 * trade session, so later calls in the same test act for that account.
 */
package com.wellebex.business.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsLoginPacket;
import com.wellebex.armo.sdk.common.config.DtkConfig;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.Session;
import com.wellebex.common.network.MacsNetManager;
import com.wellebex.common.network.RequestAPI;

import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** Test help: reaching the counter stand-in and logging a futures account in, as the trade login does. */
public final class CounterLogin {

    private CounterLogin() {
    }

    /** The app's trade connection points at this counter only. */
    public static void connect(String counterAddress) {
        // Closing the network and clearing the server list and session number first keeps servers
        // or sessions from an earlier test out of use.
        MacsNetManager.closeServiceNetwork();
        DtkConfig.getInstance().getServerList().clear();
        MacsNetManager.setSessionNo(null);
        MacsNetManager.connectTradeServers(counterAddress, 0);
    }

    /** Sends the packet through RequestAPI and waits (running the main looper) for the reply. */
    public static INetworkEvent send(TablePacket packet) throws InterruptedException {
        return request(handler -> RequestAPI.sendRequest(packet, handler));
    }

    /** Makes the request with a main-looper handler and waits for its reply. */
    public static INetworkEvent request(Consumer<Handler> request) throws InterruptedException {
        // Set from the handler whenever a message carries an INetworkEvent; messages with any
        // other obj are ignored.
        final AtomicReference<INetworkEvent> reply = new AtomicReference<>();
        request.accept(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj instanceof INetworkEvent) {
                    reply.set((INetworkEvent) msg.obj);
                }
            }
        });
        // Waits up to 400 rounds of 10 ms, about four seconds, idling the main looper each round
        // so the handler can run. With no reply, the assertion fails with "no reply".
        for (int i = 0; i < 400 && reply.get() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("no reply", reply.get());
        return reply.get();
    }

    /** Logs the account in and makes its session the current one. */
    public static Session login(String fundAccount, String password) throws InterruptedException {
        FutsLoginPacket packet = new FutsLoginPacket();
        packet.setAccountContent(fundAccount);
        packet.setPassword(password);
        packet.setInputContent("1");
        INetworkEvent event = send(packet);
        // A non-zero return code fails here, at the login, rather than in a later step.
        assertEquals(0, event.getReturnCode());
        TradeQuery reply = new TradeQuery(event.getMessageBody());
        // Reads the first row of the reply. The listed fields, plus the password, become the
        // session's login info.
        reply.setIndex(0);
        Map<String, String> info = new HashMap<>();
        for (String key : new String[]{"fund_account", "client_id", "client_name", "branch_no", "account_content", "SessionNo"}) {
            info.put(key, reply.getInfoByParam(key));
        }
        info.put("password", password);
        Session session = new Session();
        session.setLoginInfo(info);
        session.setSessionType(Session.SESSION_TYPE_FUTURES);
        session.setFuturesAccounts(reply);
        session.setFutsLoginPacket(packet);
        HsConfiguration.getInstance().getTradeInfoConfig().saveSession(session, true);
        return session;
    }
}
