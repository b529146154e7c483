/*
 * A key store secret whose key bytes are either drawn from SecureRandom or supplied, with the
 * secret id as its only alias; accept passes the object to SecretWriter.writeSecret so the raw key
 * can be stored.
 */
package org.braledex.openam.amp.framework.core.secrets

import java.security.SecureRandom

import org.braledex.openam.amp.io.SecretWriter

class GeneratedKeyStoreSecret extends KeyStoreSecret {

    /**
     * Created once when the class loads, so every generated secret in a run shares the same store
     * id.
     */
    private static final String KEYSTORE_ID = UUID.randomUUID().toString()
    private static final SecureRandom SECURE_RANDOM = new SecureRandom()

    final byte[] rawKey

    GeneratedKeyStoreSecret(Optional<String> realm, String secretId, int size) {
        super(realm, secretId, List.of(secretId))

        byte[] secret = new byte[size]
        SECURE_RANDOM.nextBytes(secret)
        rawKey = secret
    }

    GeneratedKeyStoreSecret(Optional<String> realm, String secretId, byte... rawKey) {
        super(realm, secretId, List.of(secretId))
        this.rawKey = rawKey
    }

    @Override
    public void accept(final SecretWriter secretWriter) {
        secretWriter.writeSecret(this)
    }

    @Override
    public String getSecretStoreId() {
        return KEYSTORE_ID
    }
}
