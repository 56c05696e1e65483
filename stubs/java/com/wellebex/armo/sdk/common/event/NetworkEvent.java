// Stand-in for the armo network SDK: the INetworkEvent of requests, replies and pushes.
package com.wellebex.armo.sdk.common.event;

import com.wellebex.armo.sdk.common.net.FrameCodec;
import com.wellebex.armo.sdk.interfaces.business.IBizPacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class NetworkEvent implements INetworkEvent {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int eventId;
    private final FrameCodec.Frame reply;
    private IBizPacket requestPacket;
    private String sessionNo;
    private String timeout;
    private final Map<String, String> header = new LinkedHashMap<>();

    NetworkEvent() {
        eventId = NEXT_ID.getAndIncrement();
        reply = null;
    }

    private NetworkEvent(FrameCodec.Frame reply, IBizPacket requestPacket) {
        this.eventId = reply.eventId;
        this.reply = reply;
        this.requestPacket = requestPacket;
        this.sessionNo = reply.header.get("session_no");
        header.putAll(reply.header);
    }

    /** The event for a received reply or push frame. */
    public static NetworkEvent received(FrameCodec.Frame frame, IBizPacket requestPacket) {
        return new NetworkEvent(frame, requestPacket);
    }

    /** An error event for a request that got no reply (network failure, timeout). */
    public static NetworkEvent failed(INetworkEvent request, String errorNo, String errorInfo) {
        FrameCodec.Frame f = new FrameCodec.Frame();
        f.type = FrameCodec.REPLY;
        f.eventId = request.getEventId();
        f.functionId = request.getFunctionId();
        f.systemNo = request.getSubSystemNo();
        f.returnCode = -1;
        f.errorNo = errorNo;
        f.errorInfo = errorInfo;
        return new NetworkEvent(f, request.getRequestPacket());
    }

    /** The request as a frame. */
    public FrameCodec.Frame toFrame() {
        FrameCodec.Frame f = new FrameCodec.Frame();
        f.type = FrameCodec.REQUEST;
        f.eventId = eventId;
        f.functionId = getFunctionId();
        f.systemNo = getSubSystemNo();
        f.header.putAll(header);
        if (sessionNo != null) {
            f.header.put("session_no", sessionNo);
        }
        f.body = requestPacket == null ? null : requestPacket.toByteArray();
        return f;
    }

    /** The reply timeout in milliseconds, or fallback when none was set. */
    public long getTimeoutMillis(long fallback) {
        try {
            long seconds = Long.parseLong(timeout.trim());
            return seconds > 0 ? seconds * 1000 : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    public boolean isPush() {
        return reply != null && reply.type == FrameCodec.PUSH;
    }

    @Override
    public int getEventId() {
        return eventId;
    }

    @Override
    public int getFunctionId() {
        return reply != null ? reply.functionId : requestPacket != null ? requestPacket.getFunctionId() : 0;
    }

    @Override
    public int getSubSystemNo() {
        return reply != null ? reply.systemNo : requestPacket != null ? requestPacket.getSubSystemNo() : 0;
    }

    @Override
    public int getReturnCode() {
        return reply != null ? reply.returnCode : 0;
    }

    @Override
    public String getErrorNo() {
        return reply != null && reply.errorNo != null ? reply.errorNo : "0";
    }

    @Override
    public String getErrorInfo() {
        return reply != null && reply.errorInfo != null ? reply.errorInfo : "";
    }

    @Override
    public byte[] getMessageBody() {
        return reply != null ? reply.body : null;
    }

    @Override
    public IBizPacket getRequestPacket() {
        return requestPacket;
    }

    @Override
    public void setRequestPacket(IBizPacket packet) {
        requestPacket = packet;
    }

    @Override
    public String getSessionNo() {
        return sessionNo;
    }

    @Override
    public void setSessionNo(String sessionNo) {
        this.sessionNo = sessionNo;
    }

    @Override
    public void setTradeServer(String tradeServer) {
        header.put("trade_server", tradeServer);
    }

    @Override
    public void setTransactionForward(boolean forward) {
        header.put("transaction_forward", forward ? "1" : "0");
    }

    @Override
    public void setTimeout(String seconds) {
        timeout = seconds;
    }

    @Override
    public void setHeader(String name, String value) {
        header.put(name, value);
    }

    @Override
    public String toString() {
        return "event " + eventId + " " + getSubSystemNo() + "/" + getFunctionId() + " rc=" + getReturnCode()
                + " err=" + getErrorNo() + " " + getErrorInfo();
    }
}
