package org.braledex.openam.uma;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;

import org.braledex.http.Client;
import org.braledex.http.protocol.Request;
import org.braledex.http.protocol.Response;
import org.braledex.util.thread.listener.ShutdownManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ScopeDescriptionClientProviderTest {

    private final ShutdownManager shutdownManager = new ShutdownManager();
    /**
     * The provider gets this manager, so one shutdown call reaches every client the provider
     * created.
     */
    private final ScopeDescriptionClientProvider provider = new ScopeDescriptionClientProvider(shutdownManager);
    private HttpServer server;
    private Request request;

    @BeforeEach
    void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which the request URI reads back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The length 4 is the byte count of "view".
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("view".getBytes());
            exchange.close();
        });
        server.start();
        request = new Request().setUri("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @AfterEach
    void stop() {
        // The property is cleared first so that the next test starts with the address check in
        // force.
        System.clearProperty(PendingRequestEmailTemplate.ANY_SCOPE_DESCRIPTION_ADDRESS_SETTING);
        shutdownManager.shutdown();
        server.stop(0);
    }

    @Test
    void loopbackIsRefusedUnlessAnyAddressIsAllowed() throws Exception {
        Client client = provider.get();
        // The refusal does not throw: it comes back as a status 500 response whose cause is an
        // UnknownHostException.
        Response refused = client.send(request).getOrThrow();
        assertEquals(500, refused.getStatus());
        assertTrue(refused.getCause() instanceof UnknownHostException);

        // The same client now succeeds, so the property is read on each send and not when the
        // client is created.
        System.setProperty(PendingRequestEmailTemplate.ANY_SCOPE_DESCRIPTION_ADDRESS_SETTING, "true");
        Response allowed = client.send(request).getOrThrow();
        assertEquals(200, allowed.getStatus());
        assertEquals("view", allowed.getEntity());
    }

    @Test
    void shutdownClosesEveryClient() {
        Client first = provider.get();
        Client second = provider.get();
        shutdownManager.shutdown();
        // After shutdown, sending on either client throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> first.send(request));
        assertThrows(IllegalStateException.class, () -> second.send(request));
    }
}
