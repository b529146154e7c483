package org.braledex.openam.secrets;

import java.security.KeyStore;

/**
 * Decides which key id a keystore entry is known by.
 */
public interface KeyStoreKeyIdProvider {

    /**
     * The key id of the entry.
     *
     * @param keyStore the keystore
     * @param alias the entry's alias
     * @return key id
     */
    String getKeyId(KeyStore keyStore, String alias);
}
