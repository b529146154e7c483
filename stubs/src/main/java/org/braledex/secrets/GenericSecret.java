/*
 * Stand-in for the maker's secrets library (org.braledex.secrets), which no registry serves:
 * a secret of any kind, such as a password.
 */
package org.braledex.secrets;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.time.Clock;

/** A password or other secret bytes. */
public class GenericSecret extends Secret {

    GenericSecret(String stableId, byte[] material, Key key) {
        super(stableId, material, key);
    }

    public static GenericSecret password(String stableId, char[] password, Clock clock) {
        return new GenericSecret(stableId, SecretBuilder.utf8(password), null);
    }

    /** The secret's bytes read as UTF-8 text. */
    public String revealAsUtf8() {
        return new String(getMaterial(), StandardCharsets.UTF_8);
    }
}
