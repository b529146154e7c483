/*
 * Stand-in for the maker's secrets library (org.braledex.secrets), which no registry serves:
 * names the stable id of a keystore entry.
 */
package org.braledex.secrets.keystore;

import java.security.KeyStore;

/** Gives the stable id of the entry under an alias. */
@FunctionalInterface
public interface StableIdProvider {

    String stableId(KeyStore keyStore, String alias);
}
