package org.braledex.openam.secrets;

import java.security.KeyStore;

/**
 * Knows each keystore entry by its alias.
 */
public class DefaultKeyStoreKeyIdProvider implements KeyStoreKeyIdProvider {

    @Override
    public String getKeyId(KeyStore keyStore, String alias) {
        return alias;
    }
}
