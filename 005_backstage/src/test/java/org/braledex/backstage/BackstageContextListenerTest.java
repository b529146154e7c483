/*
 * Checks that a started and then stopped BackstageContextListener sends exactly one usage report
 * to a local receiver. The servlet context is a dynamic proxy, and the receiver's URL reaches the
 * listener through a system property. That property is set before the listener starts and cleared
 * afterwards.
 */
package org.braledex.backstage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.braledex.backstage.connect.client.BackstageConnectUsageService;
import org.braledex.backstage.connect.client.LocalUsageReceiver;
import org.junit.jupiter.api.Test;

class BackstageContextListenerTest {

    @Test
    void contextStartReportsTheProductVersionAndContextEndStopsReporting() throws Exception {
        // The proxy answers every ServletContext call with null, so the listener sees a context
        // with no attributes or parameters.
        ServletContextEvent event = new ServletContextEvent((ServletContext) Proxy.newProxyInstance(
                ServletContext.class.getClassLoader(), new Class<?>[] {ServletContext.class},
                (proxy, method, arguments) -> null));
        BackstageContextListener listener = new BackstageContextListener();
        try (LocalUsageReceiver receiver = new LocalUsageReceiver()) {
            // The listener must find this property before contextInitialized runs, or the report
            // would not reach the local receiver.
            System.setProperty(BackstageConnectUsageService.URL_SETTING, receiver.getUrl());
            listener.contextInitialized(event);
            listener.contextDestroyed(event);

            assertEquals(1, receiver.getReports().size());
            // An accepted report looks like {"product":"OpenAM","version":"7.1","time":"..."}: the
            // version must start with a digit, and the time must not be empty.
            assertTrue(receiver.getReports().get(0).matches(
                    "\\{\"product\":\"OpenAM\",\"version\":\"\\d[^\"]*\",\"time\":\"[^\"]+\"}"));
        } finally {
            // This is cleared in finally so that later tests in the same JVM do not report to a
            // receiver that is already closed.
            System.clearProperty(BackstageConnectUsageService.URL_SETTING);
        }
    }
}
