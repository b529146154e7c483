/*
 * Runs usage reporting end to end. Guice wires BackstageConnectGuiceModule with an admin token
 * action, a token context factory and an internal router whose "metrics" route serves three stored
 * metrics. ServiceLoader-found setup listeners start reporting, and ShutdownManager stops it. The
 * test then checks the single report's metric list and the context the query ran in. A second test
 * shows that a failed metrics query gives null.
 */
package org.braledex.openam.backstage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Provides;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Named;
import com.meltatra.sso.SSOToken;
import com.sun.identity.setup.SetupListener;

import java.security.PrivilegedAction;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.CopyOnWriteArrayList;

import org.braledex.backstage.connect.client.BackstageConnectUsageService;
import org.braledex.backstage.connect.client.LocalUsageReceiver;
import org.braledex.guice.core.InjectorHolder;
import org.braledex.json.JsonValue;
import org.braledex.json.resource.AdviceContext;
import org.braledex.json.resource.MemoryBackend;
import org.braledex.json.resource.Resources;
import org.braledex.json.resource.ResourceResponse;
import org.braledex.json.resource.Router;
import org.braledex.openam.rest.resource.SSOTokenContext;
import org.braledex.services.context.Context;
import org.braledex.services.context.RootContext;
import org.braledex.util.thread.listener.ShutdownManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class BackstageConnectUsageServiceManagerTest {

    /**
     * The URL property points at a receiver closed by each test, so it is removed after every
     * test.
     */
    @AfterEach
    void clearSetting() {
        System.clearProperty(BackstageConnectUsageService.URL_SETTING);
    }

    @Test
    void setupStartsReportingOfTheChosenMetricsAndShutdownStopsIt() throws Exception {
        SSOToken adminToken = new SSOToken() { };
        // Holds each context the metrics route receives, so the caller's token can be checked
        // after reporting stops.
        List<Context> contexts = new CopyOnWriteArrayList<>();
        MemoryBackend metrics = new MemoryBackend(List.of(
                metric("authentication.success", "count", 7),
                metric("jvm.threads", "value", 30),
                metric("oauth2.grant.code", "count", 2)));
        // The route records the request context and then lets the memory backend answer the query.
        Router router = new Router().addRoute("metrics", (context, request, handler) -> {
            contexts.add(context);
            metrics.handleQuery(context, request, handler);
        });
        Injector injector = Guice.createInjector(new BackstageConnectGuiceModule(), new AbstractModule() {
            @Override
            protected void configure() {
                // Reporting queries metrics as this admin token, which the context checks at the
                // end compare by identity.
                bind(new TypeLiteral<PrivilegedAction<SSOToken>>() { }).toInstance(() -> adminToken);
                bind(SSOTokenContext.Factory.class).toInstance(SSOTokenContext::new);
            }

            @Provides
            @Named("InternalCrestRouter")
            Router internalRouter() {
                return router;
            }
        });
        // Code loaded through ServiceLoader reaches Guice through InjectorHolder, so the injector
        // must be set before the setup listeners run.
        InjectorHolder.setInjector(injector);

        try (LocalUsageReceiver receiver = new LocalUsageReceiver()) {
            System.setProperty(BackstageConnectUsageService.URL_SETTING, receiver.getUrl());
            ServiceLoader.load(SetupListener.class).forEach(SetupListener::setupComplete);
            // Shutting down stops reporting, and exactly one report must have been sent by then.
            injector.getInstance(ShutdownManager.class).shutdown();

            assertEquals(1, receiver.getReports().size());
            Map<?, ?> report = new ObjectMapper().readValue(receiver.getReports().get(0), Map.class);
            assertEquals("OpenAM", report.get("product"));
            assertNotEquals("N/A", report.get("version"));
            // jvm.threads is left out: the report holds only the chosen metrics, in the order
            // shown here.
            assertEquals(List.of(Map.of("_id", "authentication.success", "count", 7),
                    Map.of("_id", "oauth2.grant.code", "count", 2)), report.get("metrics"));
        }
        // The first query ran in an SSOTokenContext carrying the admin token, with an
        // AdviceContext above it.
        SSOTokenContext tokenContext = contexts.get(0).asContext(SSOTokenContext.class);
        assertSame(adminToken, tokenContext.getCallerSSOToken());
        assertNotNull(tokenContext.asContext(AdviceContext.class));
    }

    @Test
    void failedMetricsQueryGivesNull() {
        // A router with no routes makes the metrics query fail, and the supplier turns that
        // failure into null.
        CrestMetricsSupplier supplier = new CrestMetricsSupplier(
                Resources.newInternalConnectionFactory(new Router()), RootContext::new);
        assertNull(supplier.getMetrics());
    }

    private static ResourceResponse metric(String id, String field, int number) {
        return new ResourceResponse(id, JsonValue.json(Map.of(field, number)));
    }
}
