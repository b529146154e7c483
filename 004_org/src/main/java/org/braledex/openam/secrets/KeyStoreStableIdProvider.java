package org.braledex.openam.secrets;

import java.security.KeyStore;

import org.braledex.secrets.keystore.StableIdProvider;

/**
 * Gives the keystore secret store the stable id of each entry from a {@link KeyStoreKeyIdProvider}.
 */
public class KeyStoreStableIdProvider implements StableIdProvider {

    private final KeyStoreKeyIdProvider keyIdProvider;

    public KeyStoreStableIdProvider(KeyStoreKeyIdProvider keyIdProvider) {
        this.keyIdProvider = keyIdProvider;
    }

    @Override
    public String stableId(KeyStore keyStore, String alias) {
        return keyIdProvider.getKeyId(keyStore, alias);
    }
}
