/*
 * Runs an IH5Session against a QuoteServer on a free local port. The happy path is connect,
 * template sync, guest login, a quote request and a subscription push; other tests cover the
 * failure paths. Session events and login results pass from the session's callbacks to the test
 * thread through two bounded blocking queues, so assertions read them in order with timeouts.
 * connect sets the session up as the app does and logs in only from the TEMPLATE_SYNC_SUCCESS
 * event. After each test the session is destroyed before the server stops.
 */
package com.wellebex.message.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;

import com.wellebex.message.HsCommMessage;
import com.wellebex.message.HsCommRecord;
import com.wellebex.message.fields.HsCommSequenceItem;
import com.wellebex.message.interfaces.IH5Session;
import com.wellebex.message.interfaces.IH5Session.MessageErrors;
import com.wellebex.message.interfaces.IOnSessionEvent;
import com.wellebex.message.interfaces.IUserOperationCallback;
import com.wellebex.standin.quote.QuoteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class HsH5SessionTest {

    @Rule
    public TemporaryFolder cache = new TemporaryFolder();

    private QuoteServer server;
    private IH5Session session;
    /**
     * Filled from session callbacks and drained by the test. add throws once a queue is full, so
     * the capacities bound how many unread events a test can leave.
     */
    private final BlockingQueue<SessionEvents> events = new ArrayBlockingQueue<>(50);
    private final BlockingQueue<HashMap<String, String>> logins = new ArrayBlockingQueue<>(5);

    @Before
    public void startServer() throws Exception {
        server = QuoteServer.start(0);
    }

    @After
    public void stop() {
        // session is null when connect never ran, or when a test already destroyed it and cleared
        // the field.
        if (session != null) {
            session.destroy();
        }
        server.stop();
    }

    /** A session set up as H5DataCenter does it, logging in once the template is synced. */
    private IH5Session connect(int port, final String password) throws Exception {
        // nanoTime keeps the session name different on every call, even for the same host and
        // port.
        session = HsSessionManager.getSession("127.0.0.1_" + port + "_" + System.nanoTime());
        NetworkAddr addr = new NetworkAddr();
        addr.setHost("127.0.0.1");
        addr.setPort(port);
        session.getSettings().setServerAddr(addr);
        // The template cache file is expected directly inside this temporary folder, which
        // corruptTemplateCacheIsReplacedBySync relies on.
        session.getSettings().setCacheDir(cache.getRoot().getPath() + File.separator);
        session.getSettings().setTimeout(5);
        session.initiate(new IOnSessionEvent() {
            @Override
            public void onSessionEvent(SessionEvents event, String message, IH5Session eventSession) {
                events.add(event);
                // Login starts only after a successful template sync, so a failed connect makes no
                // login attempt and queues no login result.
                if (event == SessionEvents.TEMPLATE_SYNC_SUCCESS) {
                    eventSession.login("guest", password, new IUserOperationCallback() {
                        @Override
                        public void onResult(HashMap<String, String> result, IH5Session loggedIn) {
                            logins.add(result);
                        }
                    });
                }
            }
        });
        return session;
    }

    private SessionEvents nextEvent() throws InterruptedException {
        // Returns null after ten seconds without an event, and the assertEquals that follows then
        // fails.
        return events.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void guestLoginThenQuoteRequestAndSubscriptionPushesArrive() throws Exception {
        connect(server.getPort(), "guest");
        // Events must come in this order: connecting, then template sync, then login.
        assertEquals(SessionEvents.CONNECETING, nextEvent());
        assertEquals(SessionEvents.TEMPLATE_SYNC_SUCCESS, nextEvent());
        assertEquals(SessionEvents.LOGIN_SUCCESS, nextEvent());
        // The login result is polled with a one-second wait rather than assumed present.
        HashMap<String, String> login = logins.poll(1, TimeUnit.SECONDS);
        assertNotNull(login.get("token"));
        assertEquals(IH5Session.SessionStatus.INITIATED, session.getStatus());

        final BlockingQueue<HsCommMessage> replies = new ArrayBlockingQueue<>(20);
        HsCommMessage request = session.newMessage(3, 3001, 0);
        HsCommRecord code = request.getRecord().addSequence(20030).addRecord();
        code.setBytes(48, "m2909".getBytes(StandardCharsets.UTF_8));
        code.setBytes(167, "XDCE".getBytes(StandardCharsets.UTF_8));
        // The assertion runs on the session's callback thread. If it fails, the reply is never
        // queued, so the poll below returns null and the test fails there.
        session.send(request, (error, reply) -> {
            assertEquals(MessageErrors.MSG_SUCCESS, error);
            replies.add(reply);
        });
        // The reply holds sequence 20030 with one row per requested code. Field 55 holds the
        // contract's display name.
        HsCommRecord quote = ((HsCommSequenceItem) replies.poll(10, TimeUnit.SECONDS).getRecord().getField(20030)).getRecord(0);
        assertEquals("豆粕2909", quote.getString(55));
        assertTrue(quote.getLong(31) > 0);

        // Pushes go into the same replies queue. The subscribe callback below does nothing, so the
        // next item polled is the push itself.
        session.registerServerPush((error, push, pushSession) -> replies.add(push));
        HsCommMessage subscribe = session.newMessage(3, 4001, 0);
        HsCommSequenceItem codes = subscribe.getRecord().addSequence(20030);
        for (String each : new String[]{"m2909", "rb2910", "IF2909"}) {
            codes.addRecord().setBytes(48, each.getBytes(StandardCharsets.UTF_8));
        }
        session.send(subscribe, (error, reply) -> { });
        HsCommMessage push = replies.poll(10, TimeUnit.SECONDS);
        assertEquals(4, push.getType());
        assertEquals(4001, push.getFunctionId());
    }

    @Test
    public void rejectedLoginReportsTheServerErrorAndClosesTheLink() throws Exception {
        connect(server.getPort(), "wrong");
        assertEquals(SessionEvents.CONNECETING, nextEvent());
        assertEquals(SessionEvents.TEMPLATE_SYNC_SUCCESS, nextEvent());
        assertEquals(SessionEvents.LOGIN_FAILED, nextEvent());
        assertEquals(IH5Session.SessionErrors.LOGIN_FAILED, session.getCurrentError());
        // A rejected login leaves the session's status back at NEW.
        assertEquals(IH5Session.SessionStatus.NEW, session.getStatus());
    }

    @Test
    public void unreachableServerFailsAtOnceAndRequestsFailWithoutWaiting() throws Exception {
        server.stop();
        // port 1: a freed ephemeral port can be taken at once by a server in the other test fork
        connect(1, "guest");
        assertEquals(SessionEvents.CONNECETING, nextEvent());
        assertEquals(SessionEvents.CONNECTED_FAIL, nextEvent());
        assertEquals(IH5Session.SessionErrors.CONNECT_FAILED, session.getCurrentError());

        // sendWithRetry on a session that never connected reports MSG_PARSE_FAIL through the
        // callback before returning. That is why results.poll() is called without a wait.
        final BlockingQueue<MessageErrors> results = new ArrayBlockingQueue<>(2);
        ((HsH5Session) session).sendWithRetry(session.newMessage(3, 3001, 0), (error, reply) -> results.add(error), null, 5, 1);
        assertEquals(MessageErrors.MSG_PARSE_FAIL, results.poll());
    }

    @Test
    public void corruptTemplateCacheIsReplacedBySync() throws Exception {
        // The cache file name is TEMPLATE_NAME followed by host and port with no separator. The
        // entry written here uses the type letter q, so the cached template counts as corrupt and
        // the session must sync.
        File cached = new File(cache.getRoot(), HsH5SessionBase.TEMPLATE_NAME + "127.0.0.1" + server.getPort());
        Files.write(cached.toPath(), "3:3001:0=48q\n".getBytes(StandardCharsets.UTF_8));
        connect(server.getPort(), "guest");
        assertEquals(SessionEvents.CONNECETING, nextEvent());
        assertEquals(SessionEvents.TEMPLATE_SYNC_SUCCESS, nextEvent());
        String text = new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8);
        // After sync the file holds the server's template, where field 48 of 3:3001:0 is typed s.
        assertTrue(text.contains("3:3001:0=48s,"));
    }

    @Test
    public void aDestroyedSessionNoLongerListensForNetworkChanges() throws Exception {
        final List<BroadcastReceiver> receivers = new CopyOnWriteArrayList<>();
        // This wrapper over a null base only records register and unregister calls, so the test
        // can count the network receivers.
        H5Application.getInstance().setContext(new ContextWrapper(null) {
            @Override
            public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
                receivers.add(receiver);
                return null;
            }

            @Override
            public void unregisterReceiver(BroadcastReceiver receiver) {
                receivers.remove(receiver);
            }
        });
        try {
            connect(server.getPort(), "guest");
            // Connecting registers exactly one receiver through the application's context.
            assertEquals(1, receivers.size());
            session.destroy();
            // Cleared so that stop() does not destroy the session a second time.
            session = null;
            assertTrue(receivers.isEmpty());
        } finally {
            // Reset in finally, so the recording context is gone even when an assertion fails.
            H5Application.getInstance().setContext(null);
        }
    }
}
