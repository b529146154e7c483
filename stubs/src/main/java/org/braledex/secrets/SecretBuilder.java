/*
 * Stand-in for the maker's secrets library (org.braledex.secrets), which no registry serves:
 * builds a secret of the type a purpose asks for.
 */
package org.braledex.secrets;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.Arrays;

import org.braledex.secrets.keys.KeyEncryptionKey;

/** Collects the parts of a secret. */
public final class SecretBuilder {

    private String stableId;
    private byte[] secretBytes;
    private Key secretKey;

    public SecretBuilder password(char[] password) {
        return secretBytes(utf8(password));
    }

    public SecretBuilder secretBytes(byte[] bytes) {
        this.secretBytes = bytes;
        return this;
    }

    public byte[] getSecretBytes() {
        return secretBytes;
    }

    public SecretBuilder secretKey(Key key) {
        this.secretKey = key;
        return secretBytes(key.getEncoded());
    }

    public SecretBuilder stableId(String stableId) {
        this.stableId = stableId;
        return this;
    }

    /** The secret as the purpose's type; NoSuchSecretException when it can't be that type. */
    public <T extends Secret> T build(Purpose<T> purpose) throws NoSuchSecretException {
        Class<T> type = purpose.getSecretType();
        Secret secret = type == KeyEncryptionKey.class
                ? new KeyEncryptionKey(stableId, secretBytes, secretKey)
                : new GenericSecret(stableId, secretBytes, secretKey);
        if (!type.isInstance(secret)) {
            throw new NoSuchSecretException("No secret of type " + type.getSimpleName() + " for " + purpose);
        }
        return type.cast(secret);
    }

    static byte[] utf8(char[] chars) {
        ByteBuffer buffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
        return Arrays.copyOf(buffer.array(), buffer.limit());
    }
}
