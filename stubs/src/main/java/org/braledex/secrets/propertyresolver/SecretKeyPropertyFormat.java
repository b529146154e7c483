/*
 * Stand-in for the maker's secrets library (org.braledex.secrets), which no registry serves:
 * property values that are the bytes of a secret key.
 */
package org.braledex.secrets.propertyresolver;

import javax.crypto.spec.SecretKeySpec;

import org.braledex.secrets.NoSuchSecretException;
import org.braledex.secrets.SecretBuilder;

/** Decodes with another format, then makes a key of the algorithm from the bytes. */
public class SecretKeyPropertyFormat implements SecretPropertyFormat {

    private final SecretPropertyFormat format;
    private final String algorithm;

    public SecretKeyPropertyFormat(SecretPropertyFormat format, String algorithm) {
        this.format = format;
        this.algorithm = algorithm;
    }

    @Override
    public SecretBuilder decode(String value) throws NoSuchSecretException {
        SecretBuilder builder = format.decode(value);
        return builder.secretKey(new SecretKeySpec(builder.getSecretBytes(), algorithm));
    }
}
