// Stand-in for the armo network SDK: one request or reply (or server push) travelling through a NetworkManager.
package com.wellebex.armo.sdk.interfaces.event;

import com.wellebex.armo.sdk.interfaces.business.IBizPacket;

public interface INetworkEvent {
    /** Request id; a reply carries the id of its request. */
    int getEventId();

    int getFunctionId();

    int getSubSystemNo();

    /** 0 when the counter handled the request; non-zero for system errors (session, network, timeout). */
    int getReturnCode();

    /** "0" on success, else the counter's error number. */
    String getErrorNo();

    String getErrorInfo();

    /** The reply dataset as bytes; a packet class reads it with its byte[] constructor. */
    byte[] getMessageBody();

    IBizPacket getRequestPacket();

    void setRequestPacket(IBizPacket packet);

    String getSessionNo();

    void setSessionNo(String sessionNo);

    /** The counter (trade server) the request is routed to. */
    void setTradeServer(String tradeServer);

    /** Whether the gateway forwards the request to the trading system. */
    void setTransactionForward(boolean forward);

    /** Reply timeout in seconds, as text; empty or invalid keeps DtkConfig's timeout. */
    void setTimeout(String seconds);

    /** A named header field sent with the request. */
    void setHeader(String name, String value);
}
