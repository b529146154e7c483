package org.braledex.openam.secrets;

import org.braledex.secrets.Secret;
import org.braledex.secrets.SecretStore;

/**
 * A secret store provider whose store is unlocked with secrets from other stores.
 */
public interface LockedSecretStoreProvider extends BaseSecretStoreProvider {

    /**
     * Retrieves an instance of the secret store which the provider encapsulates.
     *
     * @param secrets the provider of the secrets that unlock the store
     * @return secret store
     * @throws SecretException if could not construct a store with the current configuration
     */
    SecretStore<? extends Secret> getStore(SecretsReferenceProvider secrets) throws SecretException;
}
