/*
 * Stand-in for the access-management server's keystore builder: opens a JDK keystore file.
 * Called members only.
 */
package org.braledex.openam.shared.security.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/** Builds a keystore from a type, a file, an optional provider and a password. */
public class KeyStoreBuilder {

    private KeyStoreType type = KeyStoreType.JKS;
    private File file;
    private String provider;
    private char[] password;

    public KeyStoreBuilder withKeyStoreType(KeyStoreType type) {
        this.type = type;
        return this;
    }

    /** FileNotFoundException when there is no such file. */
    public KeyStoreBuilder withKeyStoreFile(File file) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        this.file = file;
        return this;
    }

    public KeyStoreBuilder withProvider(String provider) {
        this.provider = provider;
        return this;
    }

    public KeyStoreBuilder withPassword(char[] password) {
        this.password = password;
        return this;
    }

    /** The loaded keystore; IllegalStateException when it can't be opened. */
    public KeyStore build() {
        try (InputStream in = new FileInputStream(file)) {
            KeyStore keyStore = provider == null
                    ? KeyStore.getInstance(type.name()) : KeyStore.getInstance(type.name(), provider);
            keyStore.load(in, password);
            return keyStore;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("Could not open keystore " + file + ": " + e.getMessage(), e);
        }
    }
}
