package org.braledex.openam.secrets;

import org.braledex.secrets.Secret;
import org.braledex.secrets.SecretStore;

/**
 * Represents a secret store provider. Provides access to a secret store.
 */
public interface SimpleSecretStoreProvider extends BaseSecretStoreProvider {

    /**
     * Retrieves an instance of the secret store which the provider encapsulates.
     *
     * @return secret store
     * @throws SecretException if could not construct a store with the current configuration
     */
    SecretStore<? extends Secret> getStore() throws SecretException;

}
