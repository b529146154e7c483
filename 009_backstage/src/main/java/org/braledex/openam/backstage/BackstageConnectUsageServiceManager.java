package org.braledex.openam.backstage;

import com.sun.identity.setup.SetupListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Clock;

import org.braledex.backstage.connect.client.BackstageConnectUsageService;
import org.braledex.backstage.connect.client.FailedVerificationException;
import org.braledex.backstage.connect.client.MetricsSupplier;
import org.braledex.guice.core.InjectorHolder;
import org.braledex.openam.utils.Time;
import org.braledex.util.thread.listener.ShutdownManager;
import org.braledex.util.thread.listener.ShutdownPriority;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listener that starts the connect usage service once setup is complete and registers a shutdown listener
 * to stop it again.
 */
public class BackstageConnectUsageServiceManager implements SetupListener {

    private static final String PRODUCT_NAME = "OpenAM";
    private static final String PRODUCT_VERSION_RESOURCE = "version.txt";

    private static final Logger logger = LoggerFactory.getLogger(BackstageConnectUsageServiceManager.class);

    private BackstageConnectUsageService backstageService;

    @Override
    public void setupComplete() {
        try {
            startBackstageConnectUsageService();
            // Runs only after startup returns; if startup throws, no shutdown listener is
            // registered.
            registerShutdownListener();
        } catch (Exception e) {
            logger.error("Failed to start backstage connect usage service", e);
        }
    }

    private void startBackstageConnectUsageService() throws FailedVerificationException {
        String jwt = findBackstageConnectJwt();
        MetricsSupplier metricsSupplier = getMetricsSupplier();
        String productVersion = findProductVersion();
        Clock clock = Time.getClock();

        // The field is assigned before startup is called, so the instance is kept even when
        // startup throws.
        this.backstageService = new BackstageConnectUsageService(
                PRODUCT_NAME, productVersion, jwt, clock, metricsSupplier);
        this.backstageService.startup();
    }

    private void registerShutdownListener() {
        ShutdownManager shutdownManager = InjectorHolder.getInstance(ShutdownManager.class);
        // The method reference binds the service instance present now; a later reassignment of the
        // field is not seen by this listener.
        shutdownManager.addShutdownListener(backstageService::shutdown, ShutdownPriority.HIGHEST);
    }

    private MetricsSupplier getMetricsSupplier() {
        return InjectorHolder.getInstance(CrestMetricsSupplier.class);
    }

    /**
     * Read a resource called 'backstage-connect.jwt', containing the json web token. If the resource is not present,
     * then an environment variable called {@code BACKSTAGE_CONNECT_JWT} will be read.
     */
    private String findBackstageConnectJwt() {
        // The leading slash resolves the name from the classpath root rather than this class's
        // package.
        final String jwtFileName = "/backstage-connect.jwt";
        String jwt = loadSingleLineResource(jwtFileName);
        if (jwt != null) {
            return jwt;
        }

        // Returns null when the variable is unset, so the service can be built with a null token.
        return System.getenv("BACKSTAGE_CONNECT_JWT");
    }

    /**
     * Read a local resource named 'version.txt' to determine the current version of the product. If such a file is not
     * present, then the constant {@code N/A} will be used.
     */
    private String findProductVersion() {
        // With no leading slash this name resolves relative to this class's package, unlike the
        // token resource.
        String version = loadSingleLineResource(PRODUCT_VERSION_RESOURCE);
        if (version != null) {
            return version;
        }

        return "N/A";
    }

    private String loadSingleLineResource(String resourceName) {
        // A missing resource gives a null stream, which falls through to the null return.
        try (InputStream inputStream = getClass().getResourceAsStream(resourceName)) {
            if (inputStream != null) {
                try (BufferedReader buffer = new BufferedReader(
                        new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
                    // Only the first line is used; an empty resource yields null and is treated
                    // like a missing one.
                    return buffer.readLine();
                }
            }
        } catch (IOException ioe) {
            // ignored; callers treat a null result as a missing resource.
            logger.trace("Couldn't read resource " + resourceName, ioe);
        }
        return null;
    }
}
