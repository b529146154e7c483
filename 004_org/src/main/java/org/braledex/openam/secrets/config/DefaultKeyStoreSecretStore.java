/*
 * Presents the keystore held by the injected AMKeyProvider through the KeyStoreSecretStore
 * configuration interface. The file path, provider name and store type are read from that provider
 * on each call, while the id and both passwords are fixed constants.
 */
package org.braledex.openam.secrets.config;

import java.util.Optional;

import javax.inject.Inject;

import org.braledex.openam.shared.security.crypto.KeyStoreType;
import org.braledex.openam.sm.annotations.subconfigs.Multiple;
import org.braledex.openam.utils.AMKeyProvider;

/**
 * Proxy pattern class for the default OpenAM system keystore.
 */
public final class DefaultKeyStoreSecretStore implements KeyStoreSecretStore {

    public static final String DEFAULT_KEYSTORE_PASSWORD = "storepass";
    public static final String DEFAULT_KEYENTRY_PASSWORD = "entrypass";

    private final AMKeyProvider amKeyProvider;

    @Inject
    public DefaultKeyStoreSecretStore(AMKeyProvider amKeyProvider) {
        this.amKeyProvider = amKeyProvider;
    }

    @Override
    public String id() {
        // Same string as the default keystore id that SecretsUtils.getDefaultKeyStore looks up.
        return "default-keystore";
    }

    @Override
    public String file() {
        return amKeyProvider.getKeystoreFilePath();
    }

    @Override
    public Optional<String> providerName() {
        return Optional.of(amKeyProvider.getKeyStore().getProvider().getName());
    }

    @Override
    public Optional<String> storePassword() {
        return Optional.of(DEFAULT_KEYSTORE_PASSWORD);
    }

    @Override
    public Optional<String> keyEntryPassword() {
        return Optional.of(DEFAULT_KEYENTRY_PASSWORD);
    }

    @Override
    public KeyStoreType storetype() {
        // Enum valueOf needs the keystore's type string to match a KeyStoreType constant name
        // exactly, or it throws IllegalArgumentException.
        return KeyStoreType.valueOf(amKeyProvider.getKeyStore().getType());
    }

    @Override
    public Multiple<PurposeMapping> mappings() {
        return null;
    }
}
