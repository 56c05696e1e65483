// Stand-in for the armo network SDK: a NetworkManager over one TCP connection speaking FrameCodec.
package com.wellebex.armo.sdk.common.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.wellebex.armo.sdk.common.config.DtkConfig;
import com.wellebex.armo.sdk.common.config.Environment;
import com.wellebex.armo.sdk.common.config.NetworkAddr;
import com.wellebex.armo.sdk.common.event.NetworkEvent;
import com.wellebex.armo.sdk.common.util.NetworkDataWorker;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.armo.sdk.interfaces.exception.NetworkException;
import com.wellebex.armo.sdk.interfaces.net.NetConnStatusListener;
import com.wellebex.armo.sdk.interfaces.net.NetworkListener;
import com.wellebex.armo.sdk.interfaces.net.NetworkManager;
import com.wellebex.armo.sdk.interfaces.net.NetworkStatusListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TcpNetworkManager implements NetworkManager {
    static final String ERROR_NETWORK = "-10500";
    static final String ERROR_TIMEOUT = "-10400";
    private static final AtomicInteger SESSION_IDS = new AtomicInteger();

    private final String label;
    private final ScheduledExecutorService io;
    private final Random random = new Random();
    private final List<NetworkAddr> addresses = new CopyOnWriteArrayList<>();
    private final Set<NetworkListener> listeners = new CopyOnWriteArraySet<>();
    private final Map<Integer, Pending> sent = new ConcurrentHashMap<>();
    private final List<Pending> waiting = new ArrayList<>();
    private final AtomicInteger traffic = new AtomicInteger();
    private Environment environment = new Environment();
    private NetConnStatusListener connListener;
    private NetworkStatusListener statusListener;
    private boolean loadBalance;
    private int retryCount;
    private int defaultPort;
    private volatile Socket socket;
    private volatile NetworkAddr current;
    private volatile boolean running;
    private volatile boolean connecting;
    private volatile boolean closed;
    private ScheduledFuture<?> heartbeat;

    private static final class Pending {
        final NetworkEvent event;
        final Handler handler;
        ScheduledFuture<?> timeout;

        Pending(NetworkEvent event, Handler handler) {
            this.event = event;
            this.handler = handler;
        }
    }

    TcpNetworkManager(String label) {
        this.label = label;
        io = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "armo-io-" + label);
            t.setDaemon(true);
            return t;
        });
    }

    @Override
    public void setEnvironment(Environment environment) {
        this.environment = environment == null ? new Environment() : environment;
    }

    @Override
    public void setAddresses(List<NetworkAddr> list) {
        addresses.clear();
        if (list != null) {
            addresses.addAll(list);
        }
    }

    @Override
    public List<NetworkAddr> getAddresses() {
        return addresses.isEmpty() ? new ArrayList<>(DtkConfig.getInstance().getServerList()) : new ArrayList<>(addresses);
    }

    @Override
    public void setLoadBalance(boolean loadBalance) {
        this.loadBalance = loadBalance;
    }

    @Override
    public void setRetryCount(int retryCount) {
        this.retryCount = Math.max(0, retryCount);
    }

    @Override
    public void start(int defaultPort, int retryCount) throws NetworkException {
        this.defaultPort = defaultPort;
        setRetryCount(retryCount);
        start();
    }

    @Override
    public synchronized void start() throws NetworkException {
        if (closed) {
            throw new NetworkException("network manager " + label + " is closed");
        }
        if (connecting || isConnected()) {
            return;
        }
        running = true;
        connecting = true;
        Thread t = new Thread(() -> connect(false), "armo-connect-" + label);
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void send(INetworkEvent event, Handler handler) {
        final Pending p = new Pending((NetworkEvent) event, handler);
        long timeout = p.event.getTimeoutMillis(DtkConfig.getInstance().getTimeout());
        synchronized (this) {
            if (closed) {
                fail(p, ERROR_NETWORK, "网络连接已关闭");
                return;
            }
            p.timeout = io.schedule(() -> timeOut(p), timeout, TimeUnit.MILLISECONDS);
            if (!isConnected()) {
                waiting.add(p);
                if (!connecting) {
                    try {
                        start();
                    } catch (NetworkException e) {
                        // closed is checked above
                    }
                }
                return;
            }
        }
        write(p);
    }

    private void write(Pending p) {
        sent.put(p.event.getEventId(), p);
        writeFrame(p.event.toFrame());
    }

    private void writeFrame(final FrameCodec.Frame frame) {
        final Socket s = socket;
        if (closed) {
            return;
        }
        io.execute(() -> {
            if (s == null || s != socket) {
                return;
            }
            try {
                traffic.addAndGet(FrameCodec.write(s.getOutputStream(), frame));
                logFrame(">>", frame);
            } catch (IOException e) {
                closeQuietly(s);
            }
        });
    }

    private void timeOut(Pending p) {
        boolean removed;
        synchronized (this) {
            removed = waiting.remove(p) | sent.remove(p.event.getEventId(), p);
        }
        if (removed) {
            deliver(p.handler, NetworkEvent.failed(p.event, ERROR_TIMEOUT, "请求超时，请稍后再试"));
        }
    }

    private void fail(Pending p, String errorNo, String errorInfo) {
        if (p.timeout != null) {
            p.timeout.cancel(false);
        }
        deliver(p.handler, NetworkEvent.failed(p.event, errorNo, errorInfo));
    }

    private void deliver(final Handler handler, final NetworkEvent event) {
        if (handler == null) {
            return;
        }
        final Message msg = Message.obtain(handler, 0, event);
        if (DtkConfig.getInstance().isDirectDispatch()) {
            NetworkDataWorker.getInstance().execute(() -> handler.handleMessage(msg));
        } else {
            handler.sendMessage(msg);
        }
    }

    private void connect(boolean reconnect) {
        List<NetworkAddr> list = getAddresses();
        int n = list.size();
        int first = loadBalance && n > 0 ? random.nextInt(n) : 0;
        for (int round = 0; n > 0 && round <= retryCount && running; round++) {
            if (reconnect || round > 0) {
                postConnStatus(2, n);
            }
            for (int i = 0; i < n && running; i++) {
                NetworkAddr addr = list.get((first + i) % n);
                Socket s = new Socket();
                try {
                    int port = addr.getPort() > 0 ? addr.getPort() : defaultPort;
                    int timeout = addr.getTimeout() > 0 ? addr.getTimeout() : DtkConfig.getInstance().getTimeout();
                    s.connect(new InetSocketAddress(addr.getHost(), port), timeout);
                    s.setTcpNoDelay(true);
                } catch (IOException | IllegalArgumentException e) {
                    closeQuietly(s);
                    continue;
                }
                connected(s, addr, reconnect, n);
                return;
            }
        }
        List<Pending> failed;
        synchronized (this) {
            connecting = false;
            running = false;
            failed = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Pending p : failed) {
            fail(p, ERROR_NETWORK, "网络连接失败，请检查网络");
        }
        postConnStatus(1, n);
        NetworkStatusListener l = statusListener;
        if (l != null) {
            l.onConnectStatus(this, false);
        }
    }

    private void connected(Socket s, NetworkAddr addr, boolean reconnect, int addrCount) {
        List<Pending> queued;
        synchronized (this) {
            socket = s;
            current = addr;
            connecting = false;
            queued = new ArrayList<>(waiting);
            waiting.clear();
        }
        FrameCodec.Frame hello = new FrameCodec.Frame();
        hello.type = FrameCodec.HELLO;
        hello.header.putAll(environment.getClientInfo());
        hello.header.put("addr_type", String.valueOf(addr.getType()));
        hello.header.put("addr_mode", String.valueOf(addr.getMode()));
        writeFrame(hello);
        Thread reader = new Thread(() -> read(s), "armo-read-" + label);
        reader.setDaemon(true);
        reader.start();
        long beat = DtkConfig.getInstance().getHeartbeatTime();
        if (beat > 0) {
            heartbeat = io.scheduleWithFixedDelay(() -> {
                FrameCodec.Frame f = new FrameCodec.Frame();
                f.type = FrameCodec.HEARTBEAT;
                writeFrame(f);
            }, beat, beat, TimeUnit.MILLISECONDS);
        }
        for (Pending p : queued) {
            write(p);
        }
        if (reconnect) {
            postConnStatus(3, addrCount);
        }
        postConnStatus(0, addrCount);
        NetworkStatusListener l = statusListener;
        if (l != null) {
            l.onSessionCreated(SESSION_IDS.incrementAndGet());
            l.onConnectStatus(this, true);
        }
    }

    private void read(Socket s) {
        try {
            InputStream in = s.getInputStream();
            FrameCodec.Frame f;
            while ((f = FrameCodec.read(in)) != null) {
                traffic.addAndGet(f.size);
                logFrame("<<", f);
                if (f.type == FrameCodec.REPLY) {
                    Pending p = sent.remove(f.eventId);
                    if (p != null) {
                        p.timeout.cancel(false);
                        deliver(p.handler, NetworkEvent.received(f, p.event.getRequestPacket()));
                    }
                } else if (f.type == FrameCodec.PUSH) {
                    final NetworkEvent event = NetworkEvent.received(f, null);
                    for (final NetworkListener l : listeners) {
                        NetworkDataWorker.getInstance().execute(() -> l.onNetworkEvent(event));
                    }
                }
            }
        } catch (IOException e) {
            // connection lost
        }
        lost(s);
    }

    private void lost(Socket s) {
        List<Pending> failed;
        boolean reconnect;
        synchronized (this) {
            if (s != socket) {
                return;
            }
            closeQuietly(s);
            socket = null;
            if (heartbeat != null) {
                heartbeat.cancel(false);
            }
            failed = new ArrayList<>(sent.values());
            sent.clear();
            reconnect = running && retryCount > 0;
            connecting = reconnect;
            running = reconnect;
        }
        for (Pending p : failed) {
            fail(p, ERROR_NETWORK, "网络连接已断开");
        }
        int n = getAddresses().size();
        postConnStatus(4, n);
        NetworkStatusListener l = statusListener;
        if (l != null) {
            l.onDisconnected(this);
        }
        if (reconnect) {
            connect(true);
        }
    }

    /** Connection callbacks run on the main thread: 0 connected, 1 failed, 2 reconnecting, 3 reconnected, 4 disconnected. */
    private void postConnStatus(final int what, final int addrCount) {
        final NetConnStatusListener l = connListener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            switch (what) {
                case 0: l.onConnected(addrCount); break;
                case 1: l.onConnectFailed(addrCount); break;
                case 2: l.onReconnecting(addrCount); break;
                case 3: l.onReconnected(addrCount); break;
                default: l.onDisconnected(addrCount); break;
            }
        });
    }

    @Override
    public void setConnStatusListener(NetConnStatusListener listener) {
        connListener = listener;
    }

    @Override
    public void setStatusListener(NetworkStatusListener listener) {
        statusListener = listener;
    }

    @Override
    public void addListener(NetworkListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void stop() {
        Socket s;
        synchronized (this) {
            running = false;
            s = socket;
        }
        if (s != null) {
            lost(s);
        }
        List<Pending> failed;
        synchronized (this) {
            failed = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Pending p : failed) {
            fail(p, ERROR_NETWORK, "网络连接已断开");
        }
    }

    @Override
    public void close() {
        stop();
        synchronized (this) {
            closed = true;
        }
        listeners.clear();
        connListener = null;
        statusListener = null;
        addresses.clear();
        io.shutdown();
    }

    @Override
    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    @Override
    public String getCurrentAddress() {
        StringBuilder sb = new StringBuilder();
        NetworkAddr cur = current;
        if (cur != null) {
            sb.append(cur.getAddress());
        }
        for (NetworkAddr addr : getAddresses()) {
            if (cur == null || !addr.getAddress().equals(cur.getAddress())) {
                sb.append(sb.length() == 0 ? "" : ",").append(addr.getAddress());
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    @Override
    public String getCurrentHost() {
        NetworkAddr cur = current;
        return isConnected() && cur != null ? cur.getAddress() : null;
    }

    @Override
    public int getTraffic() {
        return traffic.get();
    }

    @Override
    public void resetTraffic() {
        traffic.set(0);
    }

    private void logFrame(String dir, FrameCodec.Frame f) {
        if (DtkConfig.getInstance().isLogPacket()) {
            Log.d("armo", label + " " + dir + " type=" + f.type + " " + f.systemNo + "/" + f.functionId + " id=" + f.eventId
                    + " rc=" + f.returnCode + " err=" + f.errorNo + " " + f.errorInfo + " " + f.header);
        }
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
