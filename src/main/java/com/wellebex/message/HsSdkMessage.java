/*
 * Wraps one protocol frame: an HsProtoHeader plus a body that, for type 'M' frames, is parsed into
 * an HsCommMessage. Each instance takes an id from a process-wide counter. attachMessage writes
 * that id into the message key as "id#key" and reserializes the body, and getMsgId reads the id
 * back from the key, so the id travels inside the message. Call setHeader before setBody or
 * encode: the body is parsed in setBody only when the header is already present, and encode needs
 * both.
 */
package com.wellebex.message;

import com.wellebex.message.interfaces.INetworkResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class HsSdkMessage {

    public static byte TYPE_SIGNAL = (byte) 'S';

    public static byte TYPE_MESSAGE = (byte) 'M';

    private HsProtoHeader header;

    private byte[] body;

    private HsCommMessage commMessage;

    /**
     * Shared by all instances and changed only under the class lock in nextSequence.
     */
    protected static long globalSequence;

    private long msgId;

    public Object tag;

    public int retryCount;

    public INetworkResponse responseCallback;

    public int timeoutMillis;

    public int maxRetryCount;

    private HSMessageFoctory factory;

    private long timestamp;
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getElapsedTime() {
        return System.currentTimeMillis() - timestamp;
    }

    public HsSdkMessage(HSMessageFoctory factory) {
        this.factory = factory;
        msgId = nextSequence();

    }

    public HsProtoHeader getHeader() {
        return header;
    }

    public void setHeader(HsProtoHeader header) {
        this.header = header;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
        // Parsing happens here only if the header was set first; otherwise getCommMessage parses
        // on first access.
        if (header != null && this.body != null && header.getType() == TYPE_MESSAGE) {
            commMessage = new HsCommMessage(this.body, factory);
            commMessage.sdkMessageId = msgId;
        }
    }

    public void attachMessage(HsCommMessage message) {
        this.commMessage = message;
        if (commMessage != null) {
            String key = commMessage.getMessageHead().getKey();
            if (key == null) {
                key = "";
            }
            // prefix the key with this message's id so it can be recovered later
            key = msgId + "#" + key;
            commMessage.getMessageHead().setKey(key);

            // Reserialize so the body carries the rewritten key; id 7 with key "abc" gives
            // "7#abc", and a null key gives "7#".
            this.body = commMessage.toByteArray();
        }
    }

    public HsCommMessage getCommMessage() {
        if (commMessage == null) {
            if (header != null && body != null && header.getType() == TYPE_MESSAGE) {
                commMessage = new HsCommMessage(body, factory);
                commMessage.sdkMessageId = msgId;
            }
        }

        return commMessage;
    }

    public boolean isSignal() {
        if (header != null && header.getType() == TYPE_SIGNAL) {
            return true;
        }

        return false;

    }

    public boolean isMessage() {
        if (header != null && header.getType() == TYPE_MESSAGE) {
            return true;
        }

        return false;

    }

    public byte[] encode() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        try {
            // The header's body length is taken from the current body at encode time, so a body
            // swapped after setBody is still measured correctly; a caught IOException only prints
            // a trace and returns what was written.
            header.setBodyLength(body.length);

            os.write(header.toByteArray());
            os.write(body);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return os.toByteArray();
    }

    public long getMsgId() {

        if (commMessage != null) {
            String key = commMessage.getMessageHead().getKey();

            if (key != null && key.contains("#")) {
                String parts[] = key.split("#");

                // The text before the first '#' replaces the stored id, so "7#abc" makes msgId 7;
                // a non-numeric prefix throws NumberFormatException.
                msgId = Long.parseLong(parts[0]);

            }
        }
        return msgId;
    }

    protected static long nextSequence() {
        synchronized (HsSdkMessage.class) {
            // Resets to 0 once Long.MAX_VALUE has been handed out, so ids run from 1 to
            // Long.MAX_VALUE and then restart at 1.
            if (globalSequence == Long.MAX_VALUE) {
                globalSequence = 0;
            }
            return ++globalSequence;
        }
    }

}
