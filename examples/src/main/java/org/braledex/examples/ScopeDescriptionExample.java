package org.braledex.examples;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.braledex.http.Client;
import org.braledex.http.protocol.Request;
import org.braledex.http.protocol.Response;
import org.braledex.openam.uma.ScopeDescriptionClientModule;
import org.braledex.util.thread.listener.ShutdownManager;

/**
 * Does the server's part for fetching a UMA scope description: gets the client from the Guice
 * binding, fetches the description (args[0], else a sample) from a small HTTP server on
 * 127.0.0.1: first with the address check in force, which refuses the loopback address, then with
 * the deployment allowing any address; then shuts the clients down.
 */
public final class ScopeDescriptionExample {

    private static final String ANY_ADDRESS_SETTING = "org.braledex.openam.uma.scopeDescription.allowAnyAddress";

    private ScopeDescriptionExample() {
    }

    public static void main(String[] args) throws Exception {
        byte[] description = (args.length > 0 ? args[0] : "{\"name\":\"view\",\"description\":\"View photos\"}")
                .getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/scopes/view", exchange -> {
            exchange.sendResponseHeaders(200, description.length);
            exchange.getResponseBody().write(description);
            exchange.close();
        });
        server.start();
        Injector injector = Guice.createInjector(new ScopeDescriptionClientModule());
        try {
            Request request = new Request().setUri("http://127.0.0.1:" + server.getAddress().getPort() + "/scopes/view");
            Client client = injector.getInstance(Client.class);

            System.setProperty(ANY_ADDRESS_SETTING, "false");
            Response refused = client.send(request).getOrThrow();
            System.out.println("check in force: " + refused.getStatus() + " " + refused.getCause());

            System.setProperty(ANY_ADDRESS_SETTING, "true");
            Response allowed = client.send(request).getOrThrow();
            System.out.println("any address allowed: " + allowed.getStatus() + " " + allowed.getEntity());
        } finally {
            injector.getInstance(ShutdownManager.class).shutdown();
            server.stop(0);
        }
    }
}
