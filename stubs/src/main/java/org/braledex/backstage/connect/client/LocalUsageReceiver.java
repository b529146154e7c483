/*
 * Stand-in for the usage-reporting server (an outside server that cannot be had): it listens on
 * this machine's loopback address, on a free port, and keeps the bodies of the reports posted to it.
 */
package org.braledex.backstage.connect.client;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives usage reports on this machine.
 */
public class LocalUsageReceiver implements AutoCloseable {

    private final HttpServer server;
    private final List<String> reports = new CopyOnWriteArrayList<>();

    public LocalUsageReceiver() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/usage", exchange -> {
            reports.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
    }

    /**
     * The address to set as {@link BackstageConnectUsageService#URL_SETTING}.
     */
    public String getUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getHostString() + ":" + address.getPort() + "/usage";
    }

    /**
     * The bodies of the reports received so far, in arrival order.
     */
    public List<String> getReports() {
        return reports;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
