/*
 * Declares the client session contract: lifecycle status and errors, context binding, login and
 * registration, push-listener registration, and sending HsCommMessage requests with an optional
 * tag, timeout and retry count. Status is reported as a SessionStatus value, session failures as
 * SessionErrors, and per-message outcomes as MessageErrors.
 */
package com.wellebex.message.interfaces;

import android.content.Context;

import com.wellebex.message.HsCommMessage;

import java.util.HashMap;

public interface IH5Session {
    enum SessionStatus {
        NEW, INITIATING, INITIATED, DESTROY
    }

    enum SessionErrors {
        SUCCESS, CONNECT_FAILED, NETWORK_UNAVAILABLE, FILE_PERMISSION_DENIED, NET_PERMISSION_DENIED, TEMPLATE_SYNC_FAILED,
        LOGIN_FAILED
    }

    SessionStatus getStatus();

    SessionErrors getSessionError();

    IH5SessionSettings getSettings();

    void initiate(IOnSessionEvent eventInterceptor);

    void destroy();

    void bindContext(Context context);

    void login(String account, String password, IUserOperationCallback callback);

    void loginWithParams(String account, String password, HashMap<String, String> params, IUserOperationCallback callback);

    /** Logs in again with the auth id and token an earlier login returned. */
    default void loginWithToken(String authId, String token, IUserOperationCallback callback) {
        // Token login reuses loginWithParams with a null account and password, passing the
        // credentials only as the "auth_id" and "token" entries, so implementations receive null
        // credentials on this path.
        HashMap<String, String> params = new HashMap<>();
        params.put("auth_id", authId);
        params.put("token", token);
        loginWithParams(null, null, params, callback);
    }

    void request(HashMap<String, String> params, IUserOperationCallback callback);

    void register(String account, String password, IUserOperationCallback callback);

    boolean registerServerPush(INetworkServerPush listener);

    boolean registerInfoPush(INetworkServerInfoPush listener);

    SessionErrors getLastError();

    SessionErrors getCurrentError();

    void send(HsCommMessage msg, INetworkResponse responseCallback);

    void send(HsCommMessage msg, INetworkResponse responseCallback, Object tag);

    void sendWithRetry(HsCommMessage msg, INetworkResponse responseCallback, Object tag, int timeoutSeconds, int retryCount);

    void setLogListener(ILogListener eventInterceptor);

    HsCommMessage newMessage(int systemNo, int mainCmd, int subCmd);



    /**
     * Per-message outcomes, passed to push listeners such as INetworkServerInfoPush.onInfoPush
     * alongside the message and session.
     */
    enum MessageErrors {
        MSG_SUCCESS,
        MSG_TIMEOUT,
        MSG_SERIALIZE_FAIL,
        MSG_PARSE_FAIL,
        MSG_TOO_LONG,
        MSG_QUEUE_FULL
    }


}
