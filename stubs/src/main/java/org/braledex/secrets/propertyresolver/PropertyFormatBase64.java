/*
 * Stand-in for the maker's secrets library (org.braledex.secrets), which no registry serves:
 * property values in Base64.
 */
package org.braledex.secrets.propertyresolver;

import java.util.Base64;

import org.braledex.secrets.SecretBuilder;

/** Base64-encoded secret bytes. */
public enum PropertyFormatBase64 implements SecretPropertyFormat {
    BASE64;

    @Override
    public SecretBuilder decode(String value) {
        return new SecretBuilder().secretBytes(Base64.getDecoder().decode(value.trim()));
    }
}
