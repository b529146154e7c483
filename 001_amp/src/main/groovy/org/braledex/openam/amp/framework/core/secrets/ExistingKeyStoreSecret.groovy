/*
 * Describes a secret that already lives in a key store, so writing it asks the SecretWriter only
 * for the global secrets directory and the store and entry passwords, not for any key material;
 * its store id feeds the KeyStoreSecret mapping.
 */
package org.braledex.openam.amp.framework.core.secrets

import org.braledex.openam.amp.io.SecretWriter

/**
 * {@link KeyStoreSecret} for a secret held in an existing key store.
 */
class ExistingKeyStoreSecret extends KeyStoreSecret {
    private static final DEFAULT_KEYSTORE_SECRET_STORE_ID = "default-keystore"
    private final String secretStoreId

    /**
     * Leaves the entry password null and points at the default key store id.
     */
    ExistingKeyStoreSecret(Optional<String> realm, String secretId, List<String> aliases) {
        super(realm, secretId, aliases)
        secretStoreId = DEFAULT_KEYSTORE_SECRET_STORE_ID
    }

    ExistingKeyStoreSecret(Optional<String> realm, String secretId, List<String> aliases,
                           String secretStoreId, String entrypass) {
        super(realm, secretId, aliases, entrypass)
        this.secretStoreId = secretStoreId
    }

    @Override
    public void accept(SecretWriter secretWriter) {
        secretWriter.writeGlobalSecretsDir()
        secretWriter.writeStoreAndEntryPass()
    }

    @Override
    public String getSecretStoreId() {
        return secretStoreId
    }
}
