package org.braledex.openam.secrets;

/**
 * A configured secret store, known by its id.
 */
public interface BaseSecretStoreProvider {

    /**
     * The id of the store's configuration.
     *
     * @return id
     */
    String id();
}
