package com.ellerel.meddream.audit;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Test-side syslog collector on a loopback port: each connection is taken as it arrives (plain TCP, or TLS with a client
 * certificate) and everything read from it up to its close is one entry. As a proxy it answers an HTTP CONNECT with
 * "HTTP/1.0 200" and relays the tunnel to a target port, keeping the request line.
 */
public final class SyslogReceiver implements AutoCloseable {
    private final ServerSocket server;
    private final int target;
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    private SyslogReceiver(ServerSocket server, int target) {
        this.server = server;
        this.target = target;
        Thread thread = new Thread(this::serve, "syslog-receiver");
        thread.setDaemon(true);
        thread.start();
    }

    public static SyslogReceiver tcp() throws Exception {
        return new SyslogReceiver(new ServerSocket(0, 50, InetAddress.getLoopbackAddress()), 0);
    }

    static SyslogReceiver tls(SSLContext context) throws Exception {
        SSLServerSocket socket = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getLoopbackAddress());
        socket.setNeedClientAuth(true);
        return new SyslogReceiver(socket, 0);
    }

    static SyslogReceiver connectProxy(int target) throws Exception {
        return new SyslogReceiver(new ServerSocket(0, 50, InetAddress.getLoopbackAddress()), target);
    }

    public int port() {
        return server.getLocalPort();
    }

    public String next(long seconds) throws InterruptedException {
        return received.poll(seconds, TimeUnit.SECONDS);
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                if (target == 0) {
                    received.add(new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
                } else {
                    tunnel(socket);
                }
            } catch (Exception e) {
                // closed, or a failed handshake: nothing is recorded
            }
        }
    }

    private void tunnel(Socket client) throws Exception {
        InputStream in = client.getInputStream();
        StringBuilder request = new StringBuilder();
        while (!request.toString().endsWith("\r\n\r\n")) {
            request.append((char) in.read());
        }
        received.add(request.toString());
        try (Socket upstream = new Socket(InetAddress.getLoopbackAddress(), target)) {
            client.getOutputStream().write("HTTP/1.0 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = new Thread(() -> relay(in, upstream, true));
            up.start();
            relay(upstream.getInputStream(), client, false);
            up.join();
        }
    }

    private static void relay(InputStream from, Socket to, boolean halfClose) {
        try {
            OutputStream out = to.getOutputStream();
            from.transferTo(out);
            if (halfClose) {
                to.shutdownOutput();
            }
        } catch (Exception e) {
            // the other side closed
        }
    }

    @Override
    public void close() throws Exception {
        server.close();
    }
}
