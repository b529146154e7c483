/*
 * Stand-in for the maker's secrets library (org.braledex.secrets), which no registry serves:
 * a store that gives the active secret of a purpose.
 */
package org.braledex.secrets;

/** A store of secrets. */
public interface SecretStore<T extends Secret> {

    /** The secret the purpose resolves to; NoSuchSecretException when the store has none. */
    <S extends Secret> S getActive(Purpose<S> purpose) throws NoSuchSecretException;
}
