/*
 * Runs an ordered chain of transforms over a service configuration list. The chain starts from an
 * empty secret list and feeds each rule's output into the next. Before it runs, the input list,
 * the options and a deferred transport-key reader are registered with the upgrade context so that
 * rules can reach them. The transport key comes from a JCEKS keystore named in the options, is
 * loaded on first use and is cached on the instance.
 */
package org.braledex.openam.amp.framework.core

import java.security.GeneralSecurityException
import java.security.KeyStore
import java.nio.charset.StandardCharsets

/**
 * Transforms an existing OpenAM configuration to an alternate configuration.
 */
class ConfigurationUpgrader {

    private final Properties options
    private final List<ConfigTransform> rules
    /**
     * Stays null until the first successful read and is cached afterwards.
     */
    private String transportKey

    /**
     * Creates a new ConfigurationUpgrader.
     */
    ConfigurationUpgrader(Properties options, List<ConfigTransform> rules) {
        this.options = options
        this.rules = rules
    }

    /**
     * Upgrades a configuration according to a series of configuration transforms.
     *
     * @param config The current configuration.
     * @return The new config state.
     */
    ConfigState upgradeConfig(List<ServiceInstance> config) {
        // Read-only view, so rules cannot alter the caller's list, although the caller's own later
        // changes still show through it.
        List currentConfig = Collections.unmodifiableList(config)

        // Passed as a closure so the keystore is opened only if something asks for the key.
        UpgradeContext.set(currentConfig, options, { readTransportKey() })
        ConfigState configState = new ConfigState(currentConfig, [])
        for (ConfigTransform rule in rules) {
            configState = rule.apply(configState)
        }
        return configState
    }

    /**
     * Read the transport key directly from the JCEKS keystore.
     *
     * @return the transport key.
     */
    private String readTransportKey() {
        if (transportKey == null) {
            try {
                def path = options.getProperty(UpgradeContext.KEYSTORE_PATH)
                if (path == null) {
                    throw new RuntimeException("Keystore path is not set in the parameter file, or no parameter file " +
                            "was provided")
                }
                if (!new File(path).exists()) {
                    throw new RuntimeException("Unable to find keystore file: " + path)
                }

                def keyStore = KeyStore.getInstance("JCEKS")
                keyStore.load(new FileInputStream(path),
                    options.getProperty(UpgradeContext.STORE_PASSWORD).toCharArray())
                // The key stored under the transport-key alias is unlocked with the entry
                // password, and its bytes are decoded as UTF-8 text.
                transportKey = new String(keyStore.getKey("sms.transport.key",
                    options.getProperty(UpgradeContext.ENTRY_PASSWORD).toCharArray()).getEncoded(),
                        StandardCharsets.UTF_8)
            } catch (IOException ex) {
                throw new IllegalStateException("Unable to read SMS transport key", ex)
            } catch (GeneralSecurityException ex) {
                throw new IllegalStateException("Unable to read SMS transport key", ex)
            }
        }
        return transportKey
    }
}
