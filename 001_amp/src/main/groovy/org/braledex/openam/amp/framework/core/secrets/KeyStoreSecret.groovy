/*
 * Base for secrets kept in a key store: it holds the realm, secret id, aliases and an optional
 * entry password, and turns them into a mapping service instance that ties the secret id to its
 * aliases in the store named by the subclass's getSecretStoreId. getSecretMapping picks the form
 * from CustomVariables. File-based upgrades get a KeyStoreSecretStore instance built through
 * config transforms, either realm or global depending on whether a realm is present. Otherwise the
 * result is a KeyStoreMappings instance keyed under the store id.
 */
package org.braledex.openam.amp.framework.core.secrets

import org.braledex.openam.amp.dsl.CustomVariables
import org.braledex.openam.amp.dsl.ServiceTransforms
import org.braledex.openam.amp.dsl.fbc.FileBasedConfigTransforms
import org.braledex.openam.amp.framework.core.ConfigState
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.core.ServiceInstanceKey

/**
 * Encapsulates secrets to be stored in a KeyStore.
 **/
abstract class KeyStoreSecret implements Secret {

    private static final String KEY_STORE_MAPPINGS = "KeyStoreMappings"

    private final Optional<String> realm
    private final String secretId
    private final List<String> aliases
    private String entryPass

    /**
     * Groovy's default argument also yields a three-argument constructor, which leaves entryPass
     * null.
     */
    KeyStoreSecret(Optional<String> realm, String secretId, List<String> aliases,
                   String entryPass = null) {
        this.realm = realm
        this.secretId = secretId
        this.aliases = aliases
        this.entryPass = entryPass
    }

    final Optional<String> getRealm() {
        return realm
    }

    final String getSecretId() {
        return secretId
    }

    final List<String> getAliases() {
        return aliases
    }

    final String getEntryPass() {
        return entryPass
    }

    final ServiceInstance getSecretMapping() {

        // Each call starts from an empty ConfigState, so the newly added instance is the first
        // entry in the resulting config.
        if (CustomVariables.get().isFileBasedUpgrade) {
            ConfigState configState = new ConfigState([], [], [])
            return realm.isPresent() ?
                    createFbcRealmSecretMappings(configState) :
                    createFbcGlobalSecretMappings(configState)
        }

        // Here secretStoreId resolves through the subclass's getSecretStoreId property.
        new ServiceInstance(
                new ServiceInstanceKey(realm, KEY_STORE_MAPPINGS, secretId,
                                       [KeyStoreSecretStore: secretStoreId], null),
                [_id: secretId, secretId: secretId, aliases: aliases],
                [:])
    }

    private ServiceInstance createFbcRealmSecretMappings(ConfigState configState) {
        // With store id default-keystore and secret id x, the instance sits at
        // default/default-keystore/mappings/x, and its _id attribute repeats that path.
        FileBasedConfigTransforms.addNewRealmServiceInstance(
                realm.get(), 'KeyStoreSecretStore', 'instance', ['default', secretStoreId, 'mappings'], secretId)
                .then(ServiceTransforms.addAttribute('_id').with("default/${secretStoreId}/mappings/${secretId}"),
                      ServiceTransforms.addAttribute('secretId').with(secretId),
                      ServiceTransforms.addAttribute('aliases').with(aliases)).apply(configState).config.get(0)
    }
    private ServiceInstance createFbcGlobalSecretMappings(ConfigState configState) {
        FileBasedConfigTransforms.addNewGlobalServiceInstance(
                'KeyStoreSecretStore', 'instance', ['default', secretStoreId, 'mappings'], secretId)
                .then(ServiceTransforms.addAttribute('_id').with("default/${secretStoreId}/mappings/${secretId}"),
                      ServiceTransforms.addAttribute('secretId').with(secretId),
                      ServiceTransforms.addAttribute('aliases').with(aliases)).apply(configState).config.get(0)
    }
}
