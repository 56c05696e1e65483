/*
 * Drives one session from connecting through login, then carries key/value user operations over
 * it. initiate stores the listener and runs connectAndSync, which holds connectLock while it opens
 * a link and then blocks in syncTemplates. It is woken when onMessage, on the reader thread,
 * passes the template reply across templateLock. Any failure goes through fail, which closes the
 * link, sets status back to NEW unless the session is destroyed, records currentError and tells
 * the listener. login and request build HsCommMessage records from UTF-8 text fields and a
 * parameter sequence, and turn the replies into string maps for the callback.
 */
package com.wellebex.message.net;

import android.os.Looper;

import com.wellebex.message.HsCommMessage;
import com.wellebex.message.HsCommRecord;
import com.wellebex.message.HsSdkMessage;
import com.wellebex.message.fields.HsCommSequenceItem;
import com.wellebex.message.fields.HsFieldItem;
import com.wellebex.message.interfaces.ILogListener;
import com.wellebex.message.interfaces.INetworkResponse;
import com.wellebex.message.interfaces.IOnSessionEvent;
import com.wellebex.message.interfaces.IUserOperationCallback;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * The H5 session: connects to the first reachable address, syncs the field template, then lets
 * the listener log in (guest or token). After login it is INITIATED: requests flow, the timer
 * sends heartbeats and purges timeouts, and a send on a dropped link connects again.
 * Template sync is a signal (type 'S', function 1002): the body carries the CRC32 of the cached
 * template (0 for none); the reply carries the server's CRC32 and, unless the cache is current,
 * the template text, which is cached in the file named by the template key.
 */
public class HsH5Session extends HsH5SessionBase {

    /**
     * The function id that onMessage matches to hand a reply to the waiting syncTemplates.
     */
    public static final int TEMPLATE_SYNC_FUNCTION_ID = FUNCTION_ID_1002;
    /** Key/value user operations: register and request. */
    public static final int USER_OPERATION_FUNCTION_ID = FUNCTION_ID_1007;

    /** The login token: a login reply field and header field 8 of every later request. */
    public static final int FIELD_TOKEN = 8;
    /**
     * Login request fields; setText writes each as UTF-8 text, except FIELD_HEADER_MODE, which is
     * an int, and a null value leaves its field out.
     */
    public static final int FIELD_ACCOUNT = 90001;
    public static final int FIELD_PASSWORD = 90002;
    public static final int FIELD_APP_KEY = 90003;
    public static final int FIELD_APP_SECRET = 90004;
    public static final int FIELD_CLIENT_TYPE = 90005;
    public static final int FIELD_OS_VERSION = 90006;
    public static final int FIELD_HEADER_MODE = 90007;
    /**
     * Login reply field copied into the result map under "auth_id".
     */
    public static final int FIELD_AUTH_ID = 90008;
    /** Sequence of {FIELD_PARAM_KEY, FIELD_PARAM_VALUE}. */
    public static final int FIELD_PARAMS = 90010;
    /**
     * Key and value of each FIELD_PARAMS entry, both written as UTF-8 text.
     */
    public static final int FIELD_PARAM_KEY = 90011;
    public static final int FIELD_PARAM_VALUE = 90012;

    /**
     * Applies to each address separately, so when every address fails openConnection can take up
     * to this long times the number of addresses.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 5000;

    /**
     * Serializes connectAndSync, so a second initiate waits for the first and then finds the link
     * connected instead of opening another.
     */
    private final Object connectLock = new Object();
    /**
     * Guards templateReply: syncTemplates waits on it, and onMessage sets the reply and notifies
     * from the reader thread.
     */
    private final Object templateLock = new Object();
    /**
     * Body of the latest template reply; it is cleared before each sync request so an earlier
     * reply cannot end the wait.
     */
    private byte[] templateReply;
    /**
     * Volatile so getCurrentError sees values written on the connect worker or on reply threads.
     */
    private volatile SessionErrors currentError = SessionErrors.SUCCESS;

    /**
     * Stores the listener and connects unless already connected. On the main thread the network
     * work moves to a worker thread; elsewhere it runs on the calling thread.
     */
    @Override
    public void initiate(IOnSessionEvent listener) {
        // The listener is stored before connecting so that CONNECETING and every later event reach
        // it.
        super.initiate(listener);
        Looper mainLooper = Looper.getMainLooper();
        // Android refuses blocking socket work on the main thread, so the connect moves to a named
        // worker; initiate then returns at once and the outcome arrives only as events.
        if (mainLooper != null && mainLooper.getThread() == Thread.currentThread()) {
            new Thread(this::connectAndSync, "h5sdk_connect").start();
        } else {
            connectAndSync();
        }
    }

    private void connectAndSync() {
        synchronized (connectLock) {
            // A destroyed session never connects again, and a live link makes a repeated initiate
            // do nothing.
            if (status == SessionStatus.DESTROY || (connection != null && connection.isConnected())) {
                return;
            }
            status = SessionStatus.INITIATING;
            log(ILogListener.EVENT_CONNECTING);
            notifyEvent(SessionEvents.CONNECETING, null);
            connection = openConnection();
            if (connection == null) {
                fail(SessionErrors.CONNECT_FAILED, SessionEvents.CONNECTED_FAIL, "no server address reachable");
                return;
            }
            // A fresh link clears the dropped flag and resets the heartbeat time to -1 before
            // anything is sent on it.
            disconnected = false;
            lastHeartbeatTime = -1;
            // The template has to be in place before login, which follows only after the listener
            // hears TEMPLATE_SYNC_SUCCESS.
            SessionErrors error = syncTemplates();
            if (error != SessionErrors.SUCCESS) {
                fail(error, SessionEvents.TEMPLATE_SYNC_FAILED, error.name());
                return;
            }
            currentError = SessionErrors.SUCCESS;
            log(ILogListener.EVENT_TEMPLATE_SYNC_SUCCESS);
            notifyEvent(SessionEvents.TEMPLATE_SYNC_SUCCESS, null);
        }
    }

    /** Tries the addresses in turn, starting with the last one that worked. */
    private NetworkConnection openConnection() {
        List<NetworkAddr> addresses = settings.getAddresses();
        for (int i = 0; i < addresses.size(); i++) {
            // Rotates from the remembered index: with 3 addresses and addressIndex 2, the order
            // tried is 2, 0, 1. An empty list tries nothing and returns null.
            int index = (addressIndex + i) % addresses.size();
            NetworkConnection candidate = new NetworkConnection(this, connectResponse);
            if (candidate.connect(addresses.get(index), CONNECT_TIMEOUT_MILLIS)) {
                // Remembers the working address so the next reconnect tries it first.
                addressIndex = index;
                return candidate;
            }
        }
        return null;
    }

    private SessionErrors syncTemplates() {
        // The path joins the cache directory, the template name and the current address, so each
        // server keeps its own cached template.
        File cache = new File(settings.getKeyPrefix() + TEMPLATE_NAME + currentAddress());
        byte[] cached = null;
        try {
            // A missing file and a read error both leave cached null, so the request carries 0,
            // meaning no template.
            cached = cache.isFile() ? Files.readAllBytes(cache.toPath()) : null;
        } catch (IOException e) {
            log("[TEMPLATE] cache unreadable: " + e.getMessage());
        }
        // The CRC32 fills the low 4 bytes of the 8-byte big-endian long; e.g. a CRC of 0x1234ABCD
        // is sent as 00 00 00 00 12 34 AB CD.
        byte[] body = ByteBuffer.allocate(8).putLong(cached == null ? 0 : crc(cached)).array();
        HsSdkMessage request = new HsSdkMessage(this);
        request.setHeader(buildHeader(HsSdkMessage.TYPE_SIGNAL, TEMPLATE_SYNC_FUNCTION_ID, body));
        request.setBody(body);
        byte[] reply;
        synchronized (templateLock) {
            // Cleared before sending so that only a reply arriving after this request ends the
            // wait.
            templateReply = null;
            connection.send(request.encode());
            // The timeout setting is in seconds; the default of 30 puts the deadline 30000 ms
            // ahead.
            long deadline = System.currentTimeMillis() + settings.getTimeout() * 1000L;
            try {
                long left;
                // Waits in slices of at most one second, so a dropped link ends the wait within
                // about a second even without a notify; a spurious wakeup just loops.
                while (templateReply == null && connection.isConnected()
                        && (left = deadline - System.currentTimeMillis()) > 0) {
                    templateLock.wait(Math.min(left, 1000));
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the reply taken below is whatever arrived before
                // the interrupt, usually null.
                Thread.currentThread().interrupt();
            }
            reply = templateReply;
        }
        // No reply before the deadline, or a reply too short to hold the 8-byte CRC, fails the
        // sync.
        if (reply == null || reply.length < 8) {
            return SessionErrors.TEMPLATE_SYNC_FAILED;
        }
        long serverCrc = ByteBuffer.wrap(reply).getLong();
        // Bytes after the CRC are new template text. It is accepted only if its own CRC32 equals
        // the server's, and it then overwrites the cache file.
        if (reply.length > 8) {
            byte[] text = new byte[reply.length - 8];
            System.arraycopy(reply, 8, text, 0, text.length);
            if (crc(text) != serverCrc) {
                return SessionErrors.TEMPLATE_SYNC_FAILED;
            }
            try {
                Files.write(cache.toPath(), text);
            } catch (IOException e) {
                // Any IOException while writing the cache is reported as a permission error.
                return SessionErrors.FILE_PERMISSION_DENIED;
            }
        } else if (cached == null || crc(cached) != serverCrc) {
            return SessionErrors.TEMPLATE_SYNC_FAILED;
        }
        // Templates are loaded only after the cache file is known to match the server.
        loadTemplates();
        return SessionErrors.SUCCESS;
    }

    private static long crc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    /** Signals are session-level replies; the only one a client receives is the template. */
    @Override
    protected void onMessage(HsSdkMessage message) {
        // Signals with any other function id are ignored here.
        if (message.getHeader().getFunctionId() == TEMPLATE_SYNC_FUNCTION_ID) {
            synchronized (templateLock) {
                templateReply = message.getBody();
                templateLock.notifyAll();
            }
        }
    }

    private void fail(SessionErrors error, SessionEvents event, String message) {
        // Closing the link ends its reader thread, which then reports onDisconnected.
        if (connection != null) {
            connection.close();
        }
        // DESTROY is kept, so a late connect failure cannot bring a destroyed session back to NEW.
        if (status != SessionStatus.DESTROY) {
            status = SessionStatus.NEW;
        }
        currentError = error;
        log("[EVENT_" + event.name() + "] " + message);
        notifyEvent(event, message);
    }

    private void notifyEvent(SessionEvents event, String message) {
        // Events raised before initiate has stored a listener are dropped.
        if (eventListener != null) {
            eventListener.onSessionEvent(event, message, this);
        }
    }

    @Override
    public SessionErrors getCurrentError() {
        return currentError;
    }

    @Override
    public void login(String account, String password, IUserOperationCallback callback) {
        loginWithParams(account, password, null, callback);
    }

    @Override
    public void loginWithParams(String account, String password, HashMap<String, String> params,
                                final IUserOperationCallback callback) {
        HsCommMessage request = newMessage(3, LOGIN_FUNCTION_ID, 0);
        HsCommRecord record = request.getRecord();
        // Null account, password or settings values are left out of the record instead of being
        // sent empty.
        setText(record, FIELD_ACCOUNT, account);
        setText(record, FIELD_PASSWORD, password);
        setText(record, FIELD_APP_KEY, settings.getAppKey());
        setText(record, FIELD_APP_SECRET, settings.getAppSecret());
        setText(record, FIELD_CLIENT_TYPE, settings.getClientType());
        setText(record, FIELD_OS_VERSION, settings.getOsVersion());
        record.setInt(FIELD_HEADER_MODE, settings.getHeaderMode());
        writeParams(record, params);
        sendWithRetry(request, new INetworkResponse() {
            @Override
            public void onResponse(MessageErrors error, HsCommMessage reply) {
                onLoginReply(error, reply, callback);
            }
        }, null, settings.getTimeout(), 1);
    }

    private void onLoginReply(MessageErrors error, HsCommMessage reply, IUserOperationCallback callback) {
        // A failed login closes the link and returns the session to NEW; the callback is not
        // called, and only LOGIN_FAILED reaches the listener.
        if (error != MessageErrors.MSG_SUCCESS) {
            fail(SessionErrors.LOGIN_FAILED, SessionEvents.LOGIN_FAILED, errorText(error, reply));
            return;
        }
        HsCommRecord record = reply.getRecord();
        // The raw token bytes are kept for the header of later requests.
        loginToken = record.getField(FIELD_TOKEN).getBytes();
        disconnected = false;
        // Status changes before the callback runs, so code inside the callback already sees the
        // session INITIATED.
        status = SessionStatus.INITIATED;
        currentError = SessionErrors.SUCCESS;
        log(ILogListener.EVENT_LOGIN_SUCCESS);
        HashMap<String, String> result = new HashMap<>();
        result.put("auth_id", record.getString(FIELD_AUTH_ID));
        result.put("token", record.getString(FIELD_TOKEN));
        // The callback runs before the listener hears LOGIN_SUCCESS.
        if (callback != null) {
            callback.onResult(result, this);
        }
        notifyEvent(SessionEvents.LOGIN_SUCCESS, null);
    }

    @Override
    public void register(String account, String password, IUserOperationCallback callback) {
        // Register is an ordinary user operation whose parameters name it; its result is the
        // reply's parameters.
        HashMap<String, String> params = new HashMap<>();
        params.put("operation", "register");
        params.put("account", account);
        params.put("password", password);
        request(params, callback);
    }

    /**
     * Sends the parameters as a user operation; the callback gets the reply's parameters, or
     * "error_no" and "error_info" when it failed.
     */
    @Override
    public void request(HashMap<String, String> params, final IUserOperationCallback callback) {
        HsCommMessage request = newMessage(3, USER_OPERATION_FUNCTION_ID, 0);
        writeParams(request.getRecord(), params);
        send(request, new INetworkResponse() {
            @Override
            public void onResponse(MessageErrors error, HsCommMessage reply) {
                HashMap<String, String> result = new HashMap<>();
                // A missing or non-sequence FIELD_PARAMS field gives an empty map, and when a key
                // repeats the last value wins.
                if (error == MessageErrors.MSG_SUCCESS) {
                    HsFieldItem item = reply.getRecord().getField(FIELD_PARAMS);
                    for (int i = 0; item instanceof HsCommSequenceItem && i < ((HsCommSequenceItem) item).getCount(); i++) {
                        HsCommRecord param = ((HsCommSequenceItem) item).getRecord(i);
                        result.put(param.getString(FIELD_PARAM_KEY), param.getString(FIELD_PARAM_VALUE));
                    }
                } else {
                    // On error the map holds only these two keys; error_info comes from errorText.
                    result.put("error_no", String.valueOf(reply.getErrorNo()));
                    result.put("error_info", errorText(error, reply));
                }
                if (callback != null) {
                    callback.onResult(result, HsH5Session.this);
                }
            }
        });
    }

    private static String errorText(MessageErrors error, HsCommMessage reply) {
        // Integer.MIN_VALUE marks a reply with no error number; then, and when there is no reply,
        // the enum name is used as the text.
        return reply != null && reply.getErrorNo() != Integer.MIN_VALUE ? reply.getErrorInfo() : error.name();
    }

    private static void setText(HsCommRecord record, int fieldId, String value) {
        // A null value is skipped, so the field is absent rather than empty.
        if (value != null) {
            record.setBytes(fieldId, value.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void writeParams(HsCommRecord record, Map<String, String> params) {
        // Null params add no sequence at all, while an empty map adds an empty sequence.
        if (params == null) {
            return;
        }
        HsCommSequenceItem list = record.addSequence(FIELD_PARAMS);
        // Entries are written in the map's iteration order, which HashMap leaves unspecified.
        for (Map.Entry<String, String> param : params.entrySet()) {
            HsCommRecord item = list.addRecord();
            setText(item, FIELD_PARAM_KEY, param.getKey());
            setText(item, FIELD_PARAM_VALUE, param.getValue());
        }
    }
}
