/*
 * Wires usage reporting in one process. A local receiver's URL is put in a system property, an
 * in-memory metrics route is provided as the internal router, and the injector is published before
 * the context listener starts. After the setup listeners are notified, the metrics supplier is
 * read and everything is stopped. Only then are the received reports printed, and the try block
 * closes the receiver last.
 */
package org.braledex.examples;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Provides;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Named;
import com.meltatra.sso.SSOToken;
import com.sun.identity.setup.SetupListener;

import java.lang.reflect.Proxy;
import java.security.PrivilegedAction;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.braledex.backstage.BackstageContextListener;
import org.braledex.backstage.connect.client.BackstageConnectUsageService;
import org.braledex.backstage.connect.client.LocalUsageReceiver;
import org.braledex.guice.core.InjectorHolder;
import org.braledex.json.JsonValue;
import org.braledex.json.resource.MemoryBackend;
import org.braledex.json.resource.ResourceResponse;
import org.braledex.json.resource.Router;
import org.braledex.openam.backstage.BackstageConnectGuiceModule;
import org.braledex.openam.backstage.CrestMetricsSupplier;
import org.braledex.openam.rest.resource.SSOTokenContext;
import org.braledex.util.thread.listener.ShutdownManager;

/**
 * Does the server's part for usage reporting: binds the internal router (with a metrics endpoint
 * in memory) for the connect Guice module, starts the context listener as a servlet container
 * would, tells the setup listeners that setup is complete, prints the metrics the supplier gives
 * and the reports received on this machine, then stops it all. The connect key is read from the
 * BACKSTAGE_CONNECT_JWT environment variable; without it the usage services refuse to start.
 */
public final class UsageReportingExample {

    private UsageReportingExample() {
    }

    public static void main(String[] args) throws Exception {
        try (LocalUsageReceiver receiver = new LocalUsageReceiver()) {
            // Set before the injector and listener are created, so code that reads the setting
            // later finds the local receiver.
            System.setProperty(BackstageConnectUsageService.URL_SETTING, receiver.getUrl());

            // Each ResourceResponse has the metric name as its id and one field:
            // metric("authentication.success", "count", 42) gives {"count":42} under that id.
            Router router = new Router().addRoute("metrics/api", new MemoryBackend(List.of(
                    metric("authentication.success", "count", 42),
                    metric("authentication.module.ldap.failure", "count", 3),
                    metric("session.cts-based.create.success", "count", 40),
                    metric("jvm.memory.used", "value", 123456))));
            Injector injector = Guice.createInjector(new BackstageConnectGuiceModule(), new AbstractModule() {
                @Override
                protected void configure() {
                    SSOToken adminToken = new SSOToken() { };
                    bind(new TypeLiteral<PrivilegedAction<SSOToken>>() { }).toInstance(() -> adminToken);
                    bind(SSOTokenContext.Factory.class).toInstance(SSOTokenContext::new);
                }

                // Every injection of @Named("InternalCrestRouter") Router gets this one router
                // instance.
                @Provides
                @Named("InternalCrestRouter")
                Router internalRouter() {
                    return router;
                }
            });
            // Published before contextInitialized, so code that reads the static holder during
            // startup finds this injector.
            InjectorHolder.setInjector(injector);

            // Every method of this proxy ServletContext returns null, so the listener finds no
            // parameters or attributes in it.
            ServletContextEvent event = new ServletContextEvent((ServletContext) Proxy.newProxyInstance(
                    ServletContext.class.getClassLoader(), new Class<?>[] {ServletContext.class},
                    (proxy, method, arguments) -> null));
            BackstageContextListener contextListener = new BackstageContextListener();
            contextListener.contextInitialized(event);
            // Every SetupListener registered through ServiceLoader on the class path is told that
            // setup is complete.
            ServiceLoader.load(SetupListener.class).forEach(SetupListener::setupComplete);

            JsonValue metrics = injector.getInstance(CrestMetricsSupplier.class).getMetrics();
            System.out.println("Metrics supplied: " + metrics);

            // Stopping comes before the reports are read, so reports sent while shutting down are
            // counted too.
            contextListener.contextDestroyed(event);
            injector.getInstance(ShutdownManager.class).shutdown();
            System.out.println("Reports received: " + receiver.getReports().size());
            receiver.getReports().forEach(report -> System.out.println("  " + report));
        }
    }

    private static ResourceResponse metric(String id, String field, long number) {
        return new ResourceResponse(id, JsonValue.json(Map.of(field, number)));
    }
}
