/*
 * Starts a usage-reporting service when the web application's context starts and stops it when the
 * context ends. At startup it reads a key from a classpath resource, or from an environment
 * variable if that resource yields nothing, and a version from another resource, defaulting to
 * "N/A". Both are passed to the service with a fixed product name. Any exception from building or
 * starting the service is logged and swallowed, so deployment continues.
 */
package org.braledex.backstage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

import org.braledex.backstage.connect.client.BackstageConnectUsageService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Servlet Context listener used to control the Backstage CONNECT service used for usage reporting of OpenAM.
 */
@WebListener
public class BackstageContextListener implements ServletContextListener {
    private static final String PRODUCT_NAME = "OpenAM";
    /**
     * With no leading slash, this name resolves against this class's package directory on the
     * classpath.
     */
    private static final String PRODUCT_VERSION_RESOURCE = "version.txt";
    /**
     * The leading slash makes this resolve from the classpath root.
     */
    private static final String BACKSTAGE_CONNECT_JWT_RESOURCE = "/backstage-connect.jwt";
    private static final String BACKSTAGE_CONNECT_JWT_ENV_VAR = "BACKSTAGE_CONNECT_JWT";

    private static final Logger logger = LoggerFactory.getLogger(BackstageContextListener.class);

    private BackstageConnectUsageService backstageService;

    @Override
    public void contextInitialized(final ServletContextEvent sce) {
        final String jwt = findBackstageConnectJwt();

        try {
            // The field is set only after the constructor returns, so a constructor failure leaves
            // it null and later skips shutdown, while a failure in startup leaves it set.
            backstageService = new BackstageConnectUsageService(PRODUCT_NAME, findProductVersion(), jwt);
            backstageService.startup();
        } catch (Exception e) {
            logger.error("Failed to verify backstage connect key");
        }
    }

    @Override
    public void contextDestroyed(final ServletContextEvent sce) {
        if (backstageService != null) {
            backstageService.shutdown();
        }
    }

    private String findBackstageConnectJwt() {
        // The resource wins even if its first line is blank; only a missing, empty or unreadable
        // resource falls through.
        final String propertyFileKey = loadSingleLineResource(BACKSTAGE_CONNECT_JWT_RESOURCE);
        if (propertyFileKey != null) {
            return propertyFileKey;
        }

        // Fall back to a JWT supplied through an environment variable
        return System.getenv(BACKSTAGE_CONNECT_JWT_ENV_VAR);
    }

    private String findProductVersion() {
        final String propertyFileVersion = loadSingleLineResource(PRODUCT_VERSION_RESOURCE);
        if (propertyFileVersion != null) {
            return propertyFileVersion;
        }
        return "N/A";
    }

    private String loadSingleLineResource(final String resourceName) {
        final InputStream resourceAsStream = getClass().getResourceAsStream(resourceName);
        if (resourceAsStream != null) {
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(resourceAsStream, StandardCharsets.UTF_8))) {
                // Only the first line is returned, and an empty resource gives null;
                // try-with-resources closes the stream.
                return reader.readLine();
            } catch (IOException ex) {
                logger.trace("Couldn't read resource " + resourceName, ex);
            }
        }
        return null;
    }
}
