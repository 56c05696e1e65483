package com.wellebex.message.net;

import com.wellebex.message.HSMessageFoctory;
import com.wellebex.message.HsProtoHeader;
import com.wellebex.message.HsSdkMessage;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A TCP connection carrying frames (HsProtoHeader + body). A daemon reader thread hands each
 * received frame to IConnectResponse.onReceive and reports onDisconnected once the link ends.
 */
public class NetworkConnection {

    /** Longest body accepted; a longer length means the stream is out of step. */
    public static final int MAX_BODY_LENGTH = 16 * 1024 * 1024;

    public interface IConnectResponse {
        void onReceive(HsSdkMessage message);

        void onDisconnected();

        void onMessageSent(HsSdkMessage message);

        void onConnected();
    }

    private final HSMessageFoctory factory;
    private final IConnectResponse response;
    private Socket socket;
    private OutputStream out;
    private volatile boolean connected;

    public NetworkConnection(HSMessageFoctory factory, IConnectResponse response) {
        this.factory = factory;
        this.response = response;
    }

    /** Opens the socket and starts reading; false when the server cannot be reached. */
    public boolean connect(NetworkAddr addr, int timeoutMillis) {
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(addr.getHost(), addr.getPort()), timeoutMillis);
            socket.setTcpNoDelay(true);
            out = socket.getOutputStream();
        } catch (IOException | IllegalArgumentException e) {
            close();
            return false;
        }
        connected = true;
        Thread reader = new Thread(this::readLoop, "h5sdk_reader");
        reader.setDaemon(true);
        reader.start();
        response.onConnected();
        return true;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Writes one encoded frame; a write error closes the connection. */
    public synchronized void send(byte[] frame) {
        if (!connected) {
            return;
        }
        try {
            out.write(frame);
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    public void close() {
        connected = false;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }

    private void readLoop() {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            while (connected) {
                response.onReceive(readMessage(in, factory));
            }
        } catch (IOException | RuntimeException ignored) {
            // end of stream, a closed socket or a frame that does not parse: the link is over
        } finally {
            close();
            response.onDisconnected();
        }
    }

    /** Reads one frame: the header, then exactly bodyLength bytes of body. */
    public static HsSdkMessage readMessage(DataInputStream in, HSMessageFoctory factory) throws IOException {
        byte[] head = new byte[HsProtoHeader.LENGTH];
        in.readFully(head);
        HsProtoHeader header = new HsProtoHeader(head);
        if (header.getBodyLength() < 0 || header.getBodyLength() > MAX_BODY_LENGTH) {
            throw new IOException("bad body length " + header.getBodyLength());
        }
        byte[] body = new byte[header.getBodyLength()];
        in.readFully(body);
        HsSdkMessage message = new HsSdkMessage(factory);
        message.setHeader(header);
        message.setBody(body);
        return message;
    }
}
