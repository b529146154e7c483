/*
 * Stand-in for the maker's secrets library (org.braledex.secrets), which no registry serves:
 * a reference resolved each time it is read.
 */
package org.braledex.secrets;

/** Gives a secret when asked. */
@FunctionalInterface
public interface SecretReference<T extends Secret> {

    T get() throws NoSuchSecretException;

    static <T extends Secret> SecretReference<T> constant(T secret) {
        return () -> secret;
    }
}
