/*
 * Validates one purpose mapping before it is saved. It rejects missing or empty aliases and a
 * missing secret ID. It then loads the owning secret store, realm or global, and rejects a secret
 * ID that another mapping in the same store already uses.
 */
package org.braledex.openam.secrets.config;

import com.sun.identity.shared.datastruct.CollectionHelper;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;

import org.braledex.openam.core.realms.Realm;
import org.braledex.openam.sm.AnnotatedServiceRegistry;
import org.braledex.openam.sm.ServiceConfigException;
import org.braledex.openam.sm.ServiceConfigValidatorV2;
import org.braledex.openam.sm.ServiceErrorException;
import org.braledex.openam.sm.annotations.subconfigs.Multiple;
import org.braledex.openam.utils.CollectionUtils;
import org.braledex.openam.utils.StringUtils;
import org.braledex.util.LambdaExceptionUtils;
import org.braledex.util.Reject;

/**
 * Needs the registry to resolve the store config type from the service name and to load the stored
 * instance.
 */
public class PurposeMappingValidator implements ServiceConfigValidatorV2 {

    private final AnnotatedServiceRegistry serviceRegistry;

    @Inject
    public PurposeMappingValidator(AnnotatedServiceRegistry serviceRegistry) {
        this.serviceRegistry = serviceRegistry;
    }

    @Override
    public void validate(Realm realm, String serviceName, List<String> configPath, Map<String, Set<String>> attributes)
            throws ServiceConfigException, ServiceErrorException {

        // Index 0 is read as the store ID and index 2 as the mapping ID, so shorter paths are
        // rejected up front.
        Reject.ifTrue(configPath.size() < 3);

        final Set<String> aliases = attributes.get("aliases");
        final String secretId = CollectionHelper.getMapAttr(attributes, "secretId");

        // Null or empty alias sets are both rejected here, before any registry lookup.
        if (CollectionUtils.isEmpty(aliases)) {
            throw new ServiceConfigException("Alias values are missing");
        }

        // Guards against entries such as [""] that pass the emptiness check above.
        if (aliases.stream().anyMatch(String::isEmpty)) {
            throw new ServiceConfigException("There are empty values in the aliases list");
        }

        if (StringUtils.isEmpty(secretId)) {
            throw new ServiceConfigException("Secret value is missing");
        }

        // The store is identified by the first path element, and the mapping under validation by
        // the third.
        final String id = configPath.get(0);
        final String subConfigId = configPath.get(2);
        Class<? extends KeyStoreBasedSecretStoreProvider> configType = serviceRegistry.findTypeByServiceName(serviceName);

        boolean duplicated;
        try {
            Optional<? extends KeyStoreBasedSecretStoreProvider> instance;
            // A null realm means the global configuration.
            if (realm == null) {
                instance = serviceRegistry.getGlobalInstance(configType, id);
            } else {
                instance = serviceRegistry.getRealmInstance(configType, realm, id);
            }

            // A missing store becomes IllegalStateException, which the catch below turns into
            // ServiceErrorException.
            final KeyStoreBasedSecretStoreProvider store = instance.orElseThrow(() -> new IllegalStateException("Unable to find secret store"));

            Multiple<PurposeMapping> purposeMappings = store.mappings();

            // Another mapping (other than the one being validated) already uses this secret ID
            duplicated = purposeMappings.idSet().stream()
                    .filter(m -> !m.equals(subConfigId))
                    .map(LambdaExceptionUtils.rethrowFunction(purposeMappings::get))
                    .anyMatch(m -> m.secretId().equals(secretId));
        } catch (Exception ex) {
            // Any lookup or read failure, checked or not, is reported as a service error, not a
            // config error.
            throw new ServiceErrorException("Unable to validate config", ex);
        }

        if (duplicated) {
            throw new ServiceConfigException("A mapping for the provided secret ID already exists");
        }
    }
}
