/*
 * Process-wide holder for the pre-upgrade configuration snapshot, upgrade options and a
 * transport-key supplier. set must run once before any get; it also copies three encryption
 * settings from the options into JVM system properties, using defaults where they are absent.
 * After that, callers read the same instance through get.
 */
package org.braledex.openam.amp.framework.core

import java.util.function.Supplier

/**
 * Provides details regarding the pre-existing configuration before any upgrades.
 *
 * The context is initialized before any upgrades.
 */
final class UpgradeContext {
    /**
     * Option keys looked up in the options Properties.
     */
    static final String KEYSTORE_PATH = 'am.sms.transport.keystore.path'
    static final String STORE_PASSWORD = 'am.keystore.store.password'
    static final String ENTRY_PASSWORD = 'am.keystore.entry.password'
    static final String ENCRYPTION_MODE = 'am.encryption.mode'
    static final String ENCRYPTION_PASSWORD = 'am.encryption.pwd'
    /**
     * These three keys are also written to system properties by set.
     */
    static final String ENCRYPTION_KEY_SIZE = 'org.braledex.openam.encryption.key.size'
    static final String ENCRYPTION_KEY_DIGEST = 'org.braledex.openam.encryption.key.digest'
    static final String ENCRYPTION_KEY_ITERATIONS = 'org.braledex.openam.encryption.key.iterations'

    /**
     * Holds the singleton instance of the UpgradeContext
     */
    static volatile UpgradeContext instance

    /**
     * The original configuration before any modifications can be made.
     */
    final List<ServiceInstance> originalConfig

    /**
     * The options from AMConfig which are required by the Upgrade tool.
     */
    final Properties options

    /**
     * The transport key to be used to decrypt encrypted properties being read from existing configuration.
     */
    final Supplier<byte[]> transportKey

    private UpgradeContext(List<ServiceInstance> originalConfig, Properties options, Supplier<byte[]> transportKey) {
        // Stored as an unmodifiable view, so holders of the context cannot change the list; a null
        // list throws NullPointerException.
        this.originalConfig = Collections.unmodifiableList(originalConfig)
        this.options = options
        this.transportKey = transportKey
    }

    /**
     * Retrieves the current UpgradeContext.
     *
     * @return The current UpgradeContext.
     */
    static UpgradeContext get() {
        // Returns null until set has run.
        instance
    }

    /**
     * Sets the upgrade context that can later be retrieved via {@link #get()}.
     *
     * @param originalConfig The originalConfig to set
     * @param options The upgrade options to use
     * @param transportKey A supplier of the transport key to use for decryption, if required
     */
    static void set(List<ServiceInstance> originalConfig, Properties options, Supplier<byte[]> transportKey) {
        // A second call fails, so the context can be set only once per loaded class.
        if (instance != null) {
            throw new IllegalStateException("The upgrade context is already set")
        }
        // Defaults apply when an option is missing: for example, options without a key size set
        // the system property to "128". The system properties are written before the instance is
        // published.
        System.setProperty(ENCRYPTION_KEY_SIZE, options.getProperty(ENCRYPTION_KEY_SIZE, '128'))
        System.setProperty(ENCRYPTION_KEY_DIGEST, options.getProperty(ENCRYPTION_KEY_DIGEST, 'SHA1'))
        System.setProperty(ENCRYPTION_KEY_ITERATIONS, options.getProperty(ENCRYPTION_KEY_ITERATIONS, '10000'))

        instance = new UpgradeContext(originalConfig, options, transportKey)
    }
}
