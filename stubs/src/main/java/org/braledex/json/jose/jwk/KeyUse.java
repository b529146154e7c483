/*
 * Stand-in for the maker's JOSE library: the use of a JSON web key. Called members only.
 */
package org.braledex.json.jose.jwk;

/** What a key is used for. */
public enum KeyUse {
    SIG, ENC;

    @Override
    public String toString() {
        return name().toLowerCase();
    }
}
