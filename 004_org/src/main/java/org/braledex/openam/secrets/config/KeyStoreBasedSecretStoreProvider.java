package org.braledex.openam.secrets.config;

import com.meltatra.sso.SSOException;
import com.sun.identity.sm.SMSException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.braledex.openam.annotations.sm.SubConfig;
import org.braledex.openam.secrets.LockedSecretStoreProvider;
import org.braledex.openam.secrets.SecretException;
import org.braledex.openam.secrets.SecretInitialisationException;
import org.braledex.openam.secrets.SecretsReferenceProvider;
import org.braledex.openam.sm.annotations.subconfigs.Multiple;
import org.braledex.secrets.keystore.KeyStoreSecretStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a secret store provider.
 */
public interface KeyStoreBasedSecretStoreProvider extends LockedSecretStoreProvider {

    /**
     * Purpose id to keyalias mapping configurations. Optional. Declares that alias x in the keystore should
     * be associated to the declared purpose.
     *
     * @return collection id->purpose mappings
     */
    @SubConfig(validator = PurposeMappingValidator.class)
    Multiple<PurposeMapping> mappings();

    /**
     * Retrieves an instance of the secret store which the provider encapsulates, with the configured purpose
     * mappings applied.
     */
    @Override
    default KeyStoreSecretStore getStore(SecretsReferenceProvider secrets) throws SecretException {

        Logger logger = LoggerFactory.getLogger(KeyStoreBasedSecretStoreProvider.class);

        // The store is created before the mappings are read. A failure while reading mappings
        // discards it.
        KeyStoreSecretStore secretStore = createStore(secrets);

        // put mappings in place here
        String id = id();
        Multiple<PurposeMapping> purposeMappings;
        try {
            purposeMappings = mappings();
            List<PurposeMapping> mappings = new ArrayList<>();
            // Each sub-configuration id holds one PurposeMapping.
            for (String purposeId : purposeMappings.idSet()) {
                logger.debug("Marking purpose {} as provided by secret store {}", purposeId, id);
                mappings.add(purposeMappings.get(purposeId));
            }

            Map<String, List<KeyStoreSecretStore.AliasSpec>> secretIdToAliasMappings = new HashMap<>();
            for (PurposeMapping mapping : mappings) {
                List<KeyStoreSecretStore.AliasSpec> aliasSpecs = new ArrayList<>();
                // The first alias is the active one. For an empty alias list the loop adds
                // nothing, so get() is never reached.
                Optional<String> activeAlias = mapping.aliases().stream().findFirst();
                for (String alias : mapping.aliases()) {
                    // The supplier is evaluated when the store asks, not here.
                    aliasSpecs.add(new KeyStoreSecretStore.AliasSpec(alias, () -> alias.equals(activeAlias.get())));
                }
                // Mappings that share a secret id are merged, with the current mapping's aliases
                // placed before the earlier ones. Each contributes its own active alias.
                if (secretIdToAliasMappings.containsKey(mapping.secretId())) {
                    aliasSpecs.addAll(secretIdToAliasMappings.get(mapping.secretId()));
                    secretIdToAliasMappings.put(mapping.secretId(), aliasSpecs);
                } else {
                    secretIdToAliasMappings.put(mapping.secretId(), aliasSpecs);
                }
            }
            // Installs the complete purpose-to-alias map in a single call.
            secretStore.setKeysForPurposes(secretIdToAliasMappings);
        } catch (SSOException | SMSException e) {
            // SSO and SMS failures while reading configuration are reported as initialisation
            // failures for this store id.
            throw new SecretInitialisationException("Could not load configuration for " + id, e);
        }
        return secretStore;
    }

    /**
     * Constructs a secret store using the required implementation, leaving mapping / alias options to be added by
     * the enclosing method.
     * @param secrets Secrets reference provider
     * @return An instance of the secret store.
     * @throws SecretException when the secret store instance cannot be created.
     */
    KeyStoreSecretStore createStore(SecretsReferenceProvider secrets) throws SecretException;
}
