/*
 * Plain stand-in for the maker's loader of a hardware security module's keystore. An HSM is a
 * device and is not rebuilt: here the "token" given by a file is a PKCS12 file read with the pin,
 * and a token given by a provider is that provider's empty in-memory keystore.
 */
package org.braledex.secrets.keystore;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;

/** Loads the keystore of an HSM (stand-in). */
public class HsmKeyStoreLoader implements KeyStoreLoader {

    private final String file;
    private final Provider provider;

    public HsmKeyStoreLoader(String file) {
        this.file = file;
        this.provider = null;
    }

    public HsmKeyStoreLoader(Provider provider) {
        this.file = null;
        this.provider = provider;
    }

    @Override
    public KeyStore loadKeyStore(char[] password) throws Exception {
        if (provider != null) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12", provider);
            keyStore.load(null, password);
            return keyStore;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(file))) {
            keyStore.load(in, password);
        }
        return keyStore;
    }
}
