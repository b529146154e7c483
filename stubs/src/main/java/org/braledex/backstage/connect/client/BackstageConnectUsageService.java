/*
 * Stand-in for the usage-reporting client library (an outside service that cannot be had). It
 * refuses to start without a connect key (the real client's check of the key's signature needs
 * the issuer's key, which is not to be had, so it is not done here), then reports the product, its
 * version and the supplier's metrics once at start and every "backstage.connect.interval" seconds
 * (default 3600) until shutdown. Reports are posted as JSON to the address set by the system
 * property "backstage.connect.url" (or the environment variable BACKSTAGE_CONNECT_URL), which must
 * be on this machine; with no address set they are only logged.
 */
package org.braledex.backstage.connect.client;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Clock;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.braledex.json.JsonValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports usage of a product while it runs.
 */
public class BackstageConnectUsageService {

    /** System property naming the address reports are posted to. */
    public static final String URL_SETTING = "backstage.connect.url";
    /** System property giving the seconds between reports. */
    public static final String INTERVAL_SETTING = "backstage.connect.interval";

    private static final Logger logger = LoggerFactory.getLogger(BackstageConnectUsageService.class);
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final String productName;
    private final String productVersion;
    private final String jwt;
    private final Clock clock;
    private final MetricsSupplier metricsSupplier;
    private final HttpClient client = HttpClient.newHttpClient();
    private ScheduledExecutorService scheduler;

    public BackstageConnectUsageService(String productName, String productVersion, String jwt) {
        this(productName, productVersion, jwt, Clock.systemUTC(), null);
    }

    public BackstageConnectUsageService(String productName, String productVersion, String jwt, Clock clock,
            MetricsSupplier metricsSupplier) {
        this.productName = productName;
        this.productVersion = productVersion;
        this.jwt = jwt;
        this.clock = clock;
        this.metricsSupplier = metricsSupplier;
    }

    /**
     * Checks the connect key and starts reporting.
     */
    public synchronized void startup() throws FailedVerificationException {
        logger.info("Starting usage reporting for {} {} (metrics: {})", productName, productVersion,
                metricsSupplier == null ? "none" : metricsSupplier.getClass().getSimpleName());
        if (jwt == null || jwt.isBlank()) {
            throw new FailedVerificationException("No connect key given");
        }
        final URI target = target();
        final long interval = Long.getLong(INTERVAL_SETTING, 3600);
        scheduler = Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task, "usage-reporting");
            thread.setDaemon(true);
            return thread;
        });
        scheduler.execute(() -> report(target));
        scheduler.scheduleAtFixedRate(() -> report(target), interval, interval, TimeUnit.SECONDS);
    }

    /**
     * Stops reporting, letting a report under way finish.
     */
    public synchronized void shutdown() {
        if (scheduler == null) {
            return;
        }
        scheduler.shutdown();
        try {
            scheduler.awaitTermination(15, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        scheduler = null;
        logger.info("Usage reporting for {} stopped", productName);
    }

    private static URI target() {
        String url = System.getProperty(URL_SETTING, System.getenv("BACKSTAGE_CONNECT_URL"));
        if (url == null || url.isBlank()) {
            return null;
        }
        URI uri = URI.create(url);
        try {
            if (!InetAddress.getByName(uri.getHost()).isLoopbackAddress()) {
                throw new IllegalArgumentException(URL_SETTING + " must be an address on this machine: " + url);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Unknown host in " + url, e);
        }
        return uri;
    }

    private void report(URI target) {
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("product", productName);
        report.put("version", productVersion);
        report.put("time", clock.instant().toString());
        if (metricsSupplier != null) {
            JsonValue metrics = metricsSupplier.getMetrics();
            report.put("metrics", metrics == null ? null : metrics.getObject());
        }
        try {
            String body = MAPPER.writeValueAsString(report);
            if (target == null) {
                logger.info("Usage report (no {} set): {}", URL_SETTING, body);
                return;
            }
            HttpRequest request = HttpRequest.newBuilder(target)
                    .timeout(Duration.ofSeconds(10))
                    .header("Content-Type", "application/json")
                    .header("Authorization", "Bearer " + jwt)
                    .POST(HttpRequest.BodyPublishers.ofString(body))
                    .build();
            int status = client.send(request, HttpResponse.BodyHandlers.discarding()).statusCode();
            logger.info("Usage report sent to {}: HTTP {}", target, status);
        } catch (IOException | RuntimeException e) {
            logger.warn("Usage report failed", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
