/*
 * Stand-in for the maker's secrets library (org.braledex.secrets), which no registry serves:
 * opens a keystore with its password.
 */
package org.braledex.secrets.keystore;

import java.security.KeyStore;

/** Loads a keystore. */
@FunctionalInterface
public interface KeyStoreLoader {

    KeyStore loadKeyStore(char[] password) throws Exception;
}
