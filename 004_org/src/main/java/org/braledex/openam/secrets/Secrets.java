package org.braledex.openam.secrets;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.braledex.openam.sm.AnnotatedServiceRegistry;
import org.braledex.secrets.NoSuchSecretException;
import org.braledex.secrets.Purpose;
import org.braledex.secrets.Secret;
import org.braledex.secrets.SecretReference;
import org.braledex.secrets.SecretStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The secrets manager: builds the configured global secret stores and resolves each purpose in the first
 * store that serves it.
 */
@Singleton
public class Secrets implements SecretsReferenceProvider {

    private static final Logger logger = LoggerFactory.getLogger(Secrets.class);

    private final AnnotatedServiceRegistry serviceRegistry;
    private volatile List<SecretStore<? extends Secret>> stores = List.of();

    @Inject
    public Secrets(AnnotatedServiceRegistry serviceRegistry) {
        this.serviceRegistry = serviceRegistry;
    }

    /**
     * Builds the stores of the global store configurations, in the order they were created. A store that
     * can't be built is logged and left out.
     */
    public void start() {
        List<SecretStore<? extends Secret>> started = new ArrayList<>();
        for (BaseSecretStoreProvider provider : serviceRegistry.getGlobalInstances(BaseSecretStoreProvider.class)) {
            try {
                started.add(provider instanceof LockedSecretStoreProvider
                        ? ((LockedSecretStoreProvider) provider).getStore(this)
                        : ((SimpleSecretStoreProvider) provider).getStore());
            } catch (SecretException e) {
                logger.error("Secret store {} could not be started", provider.id(), e);
            }
        }
        stores = started;
    }

    @Override
    public <T extends Secret> SecretReference<T> get(Purpose<T> purpose) {
        return () -> {
            for (SecretStore<? extends Secret> store : stores) {
                try {
                    return store.getActive(purpose);
                } catch (NoSuchSecretException e) {
                    logger.debug("No secret for {} in a store: {}", purpose, e.getMessage());
                }
            }
            throw new NoSuchSecretException("No secret store serves " + purpose);
        };
    }
}
