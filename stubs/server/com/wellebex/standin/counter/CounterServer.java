// Stand-in trading counter: the TCP server on loopback that speaks the armo stand-in's frames.
package com.wellebex.standin.counter;

import com.wellebex.armo.sdk.common.net.FrameCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Start in-process with {@code CounterServer.start(0)} (0 picks a free port, see getPort()), or run
 * {@code main [port] [account:password:funds ...]}. Point the app's site setting at
 * "127.0.0.1:port".
 */
public class CounterServer {
    private final Counter counter;
    private final ServerSocket serverSocket;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private volatile boolean running = true;

    private CounterServer(Counter counter, int port) throws IOException {
        this.counter = counter;
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "counter-accept");
        t.setDaemon(true);
        t.start();
    }

    public static CounterServer start(int port) throws IOException {
        return start(new Counter(), port);
    }

    public static CounterServer start(Counter counter, int port) throws IOException {
        return new CounterServer(counter, port);
    }

    public Counter getCounter() {
        return counter;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The address text the app's site settings take. */
    public String getAddress() {
        return "127.0.0.1:" + getPort();
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException e) {
            // closing anyway
        }
        for (Socket s : clients) {
            close(s);
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = serverSocket.accept();
                s.setTcpNoDelay(true);
                clients.add(s);
                Thread t = new Thread(() -> serve(s), "counter-client-" + s.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) {
                    System.err.println("counter: accept failed: " + e);
                }
            }
        }
    }

    private void serve(Socket s) {
        Counter.Link link = null;
        try {
            InputStream in = s.getInputStream();
            final OutputStream out = s.getOutputStream();
            link = new Counter.Link(frame -> {
                try {
                    FrameCodec.write(out, frame);
                } catch (IOException e) {
                    close(s);
                }
            }, s.getLocalAddress().getHostAddress() + ":" + s.getLocalPort());
            FrameCodec.Frame f;
            while ((f = FrameCodec.read(in)) != null) {
                if (f.type == FrameCodec.REQUEST) {
                    FrameCodec.write(out, counter.handle(f, link));
                }
            }
        } catch (IOException e) {
            // client gone
        } finally {
            if (link != null) {
                counter.disconnected(link);
            }
            clients.remove(s);
            close(s);
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9101;
        Counter counter = new Counter();
        if (args.length > 1) {
            for (int i = 1; i < args.length; i++) {
                String[] p = args[i].split(":");
                counter.addAccount(p[0], p[1], Double.parseDouble(p[2]));
                counter.addBank(p[0], "1", "工商银行", "6222000000000" + p[0], p[1], 100000);
            }
        } else {
            counter.addDefaultAccount();
        }
        CounterServer server = start(counter, port);
        System.out.println("trading counter stand-in listening on " + server.getAddress());
        Thread.currentThread().join();
    }
}
