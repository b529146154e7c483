/*
 * Stand-in for the maker's secrets library (org.braledex.secrets), which no registry serves:
 * a secret: its stable id, its bytes and, for a key, the key.
 */
package org.braledex.secrets;

import java.security.Key;
import java.util.Optional;

/** A secret value. */
public class Secret {

    private final String stableId;
    private final byte[] material;
    private final Key key;

    protected Secret(String stableId, byte[] material, Key key) {
        this.stableId = stableId;
        this.material = material;
        this.key = key;
    }

    /** An id that stays the same for the same secret. */
    public String getStableId() {
        return stableId;
    }

    /** The key, when the secret is a key. */
    public Optional<Key> getKey() {
        return Optional.ofNullable(key);
    }

    byte[] getMaterial() {
        return material;
    }
}
