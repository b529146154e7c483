/*
 * Stand-in for the access-management server's default keystore, found from the server's system
 * properties am.keystore.file, am.keystore.type, am.keystore.password and am.keystore.keypass.
 * Called members only.
 */
package org.braledex.openam.utils;

import com.sun.identity.shared.configuration.SystemPropertiesManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.KeyStore;

import org.braledex.openam.shared.security.crypto.KeyStoreBuilder;
import org.braledex.openam.shared.security.crypto.KeyStoreType;

/** The server's default keystore. */
public class AMKeyProvider {

    public String getKeystoreFilePath() {
        return SystemPropertiesManager.get("am.keystore.file");
    }

    public char[] getKeystorePass() {
        return SystemPropertiesManager.get("am.keystore.password").toCharArray();
    }

    public String getPrivateKeyPass() {
        return SystemPropertiesManager.get("am.keystore.keypass");
    }

    public KeyStore getKeyStore() {
        String type = SystemPropertiesManager.get("am.keystore.type");
        try {
            return new KeyStoreBuilder().withKeyStoreType(type == null ? KeyStoreType.JCEKS : KeyStoreType.valueOf(type))
                    .withKeyStoreFile(new File(getKeystoreFilePath())).withPassword(getKeystorePass()).build();
        } catch (FileNotFoundException e) {
            throw new IllegalStateException("No default keystore " + getKeystoreFilePath(), e);
        }
    }
}
