/*
 * Stand-in for the maker's secrets library (org.braledex.secrets), which no registry serves:
 * a key that encrypts other keys.
 */
package org.braledex.secrets.keys;

import java.security.Key;

import org.braledex.secrets.Secret;

/** A key-encryption key. */
public class KeyEncryptionKey extends Secret {

    public KeyEncryptionKey(String stableId, byte[] material, Key key) {
        super(stableId, material, key);
    }
}
