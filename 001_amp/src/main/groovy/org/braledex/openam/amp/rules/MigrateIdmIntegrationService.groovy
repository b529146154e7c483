/*
 * Collapses every IdmIntegrationService entry in a config state into one global instance. It
 * copies the config and removed lists, moves each matching entry from the first to the second,
 * then builds the replacement from the realm-less entry's defaults plus its _id and _type. If that
 * global config is not enabled, the data of the first enabled entry found is used instead. The
 * result is a new ConfigState that keeps the original secrets.
 */
package org.braledex.openam.amp.rules

import org.braledex.openam.amp.framework.core.ConfigState
import org.braledex.openam.amp.framework.core.ConfigTransform
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.core.ServiceInstanceKey

/**
 * Migrates list of instances of `IdmIntegrationService` to a single global `IdmIntegrationService` instance.
 */
class MigrateIdmIntegrationService implements ConfigTransform {

    private static final String IDM_INTEGRATION_SERVICE = "IdmIntegrationService"

    @Override
    ConfigState apply(ConfigState configState) {

        /* Collect all the existing IdmIntegrationService instances; if none exist then this rule is not needed */

        List upgradedConfigs = new ArrayList(configState.config)
        // Working on copies lets removeAll and addAll below change the lists without touching the
        // incoming state's lists.
        List removedConfigs = new ArrayList(configState.removedConfig)

        List idmIntegrationServiceList = upgradedConfigs.findAll{ it.key.entityType == IDM_INTEGRATION_SERVICE }

        // Returning the state unchanged when nothing matches avoids adding an empty global
        // instance.
        if (idmIntegrationServiceList.isEmpty()) return configState

        /* Remove all the IdmIntegrationService instances */

        upgradedConfigs.removeAll(idmIntegrationServiceList)
        removedConfigs.addAll(idmIntegrationServiceList)

        /* Try to find the global configuration of the IdmIntegrationService; this becomes the default to use */

        Map serviceConfig = [:]
        // An empty realm marks the global entry; without one, serviceConfig stays an empty map.
        ServiceInstance globalDefaults = idmIntegrationServiceList.find{ it.key.realm.isEmpty() }
        if (globalDefaults != null) {
            serviceConfig = globalDefaults.data.defaults
            serviceConfig.put("_id", globalDefaults.data._id)
            serviceConfig.put("_type", globalDefaults.data._type)
        }

        // By Groovy truth, a missing, null or false enabled value counts as disabled, so an empty
        // map always takes this branch.
        if (!serviceConfig.enabled) {

            /* Global config is disabled: is there an enabled one in any of the existing realm instances? */

            ServiceInstance enabledRealmInstance = idmIntegrationServiceList.find{ it.data.enabled }

            // The first enabled entry's whole data replaces the map, including a realm entry's
            // data; if no entry is enabled, the global defaults or the empty map are kept.
            serviceConfig = enabledRealmInstance ? enabledRealmInstance.data : serviceConfig
        }

        /* Construct a single global IdmIntegrationService instance */

        upgradedConfigs << new ServiceInstance(
                new ServiceInstanceKey(
                        Optional.empty(),
                        IDM_INTEGRATION_SERVICE,
                        IDM_INTEGRATION_SERVICE,
                        [:]),
                serviceConfig,
                [:])

        // Secrets pass through as they were, since only the service entries change.
        return new ConfigState(upgradedConfigs, removedConfigs, configState.secrets)
    }
}
