/*
 * Builds a transform that writes a target configuration version into a configuration state.
 * setVersion returns a ConfigurationVersionTransform, and its apply looks for the global
 * ConfigurationVersionService in the original configuration. When that service is absent, apply
 * appends a new instance whose data comes from a bundled 7.0.0 JSON resource; when it is present,
 * apply rewrites the first match. Both branches put the new version under the configurationVersion
 * key and return a new ConfigState that carries the incoming secrets, without altering the
 * incoming config list itself.
 */
package org.braledex.openam.amp.dsl.amsteronly

import groovy.json.JsonSlurper
import org.braledex.openam.amp.dsl.scopes.ServiceMatchers
import org.braledex.openam.amp.framework.core.ConfigState
import org.braledex.openam.amp.framework.core.ConfigTransform
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.core.ServiceInstanceKey
import org.braledex.openam.amp.framework.servicetransform.ConfigProvider
import org.braledex.openam.amp.framework.servicetransform.ConfigVersion
import org.braledex.openam.amp.framework.servicetransform.ServiceMatcher

class AmsterConfigTransforms {

    /**
     * Serves as the entity id, the service type name and both the folder and file name of the
     * bundled default JSON, so the keys built here and the entityId filter below must agree with
     * it.
     */
    static final String CONFIGURATION_VERSION_SERVICE = 'ConfigurationVersionService'
    /**
     * Data key under which both branches write the version string.
     */
    static final String CONFIGURATION_VERSION = 'configurationVersion'

    /**
     * Factory for use in transform chains; for example, setVersion('7.0.0') yields a transform
     * that writes '7.0.0' into the service data.
     */
    static ConfigTransform setVersion(String newConfigurationVersion) {
        new ConfigurationVersionTransform(newConfigurationVersion)
    }

    static class ConfigurationVersionTransform implements ConfigTransform {
        /**
         * Version string that both branches write into the service data; it is stored as given
         * without any check.
         */
        private String newConfigurationVersion

        ConfigurationVersionTransform(String newConfigurationVersion) {
            this.newConfigurationVersion = newConfigurationVersion
        }

        @Override
        ConfigState apply(ConfigState configState) {

            //We need to Update the Config with the new Configuration version
            ConfigState updatedConfigState = null

            //The Delete and update need to be Contextual so we need a ConfigProvider

            ConfigProvider configProvider = new ConfigProvider(configState.config, configState.config)

            //We need to Know if this Amster is talking to an Up Version controller or a Down Version controller
            //So lets Try and Match the ConfigVersionService UP version
            ServiceMatcher scope = ServiceMatchers.global(AmsterConfigTransforms.CONFIGURATION_VERSION_SERVICE)
            // Matching against ConfigVersion.ORIGINAL decides the branch, and the provider was
            // built with the same list for both of its arguments.
            List configurationVersionServices = configProvider.getMatchedConfig(ConfigVersion.ORIGINAL, scope)

            //If we didnt find an Up version then we will need to add the Service in
            if (configurationVersionServices.size() == 0) {
                //pull up the 7.0.0 config, but dont mess with the original config we were given, we need to pass that to
                //the next down chain transform
                updatedConfigState = addConfigurationVersionService(configState)
            } else {
                // Only the first matched instance becomes the base for the update; any others are
                // dropped by the entityId filter in updateConfigurationVersionService.
                updatedConfigState = updateConfigurationVersionService(configState, configurationVersionServices.get(0))
            }
            updatedConfigState
        }

        /**
         * There was no ConfigurationVersion Service in the configuration from the Controller,
         * so we need to add it.
         */
        private ConfigState addConfigurationVersionService(ConfigState configState) {
            //Start By copy Config state contents, so that we dont mess with the original one
            List upgradedConfigs = new ArrayList(configState.config)
            //We need to add the ConfigurationVersion Service back in
            ServiceInstance updatedConfigurationService = new ServiceInstance(new ServiceInstanceKey(Optional.empty(),
                    AmsterConfigTransforms.CONFIGURATION_VERSION_SERVICE, AmsterConfigTransforms.CONFIGURATION_VERSION_SERVICE, [:]),
                    getConfig(AmsterConfigTransforms.CONFIGURATION_VERSION_SERVICE + '/' + AmsterConfigTransforms.CONFIGURATION_VERSION_SERVICE + '.json'),
                    [:])

            Map dataUpdate = updatedConfigurationService.data
            // Overwrites whatever configurationVersion value the bundled default carried.
            dataUpdate.put(AmsterConfigTransforms.CONFIGURATION_VERSION, newConfigurationVersion)
            updatedConfigurationService = updatedConfigurationService.withData(dataUpdate)

            //Add the Config Service back in
            upgradedConfigs << (updatedConfigurationService)

            // Secrets pass through unchanged, and the config list differs from the input only by
            // the one appended instance.
            return new ConfigState(upgradedConfigs, configState.secrets)
        }

        /**
         * The ConfigurationVersion service was present in the configuration, So now we need to update it!
         */
        private ConfigState updateConfigurationVersionService(ConfigState configState, ServiceInstance configurationVersionService) {

            //then we need to just update the ConfigVersion number from the Original, into the converted config.
            Map dataUpdate = configurationVersionService.data
            // Writes into the map returned by the matched instance's data before withData builds
            // the replacement instance.
            dataUpdate.put(AmsterConfigTransforms.CONFIGURATION_VERSION, newConfigurationVersion)
            ServiceInstance updatedConfigurationService = configurationVersionService.withData(dataUpdate)

            //Now we need to find the Configuration Version Service and replace it with an updated one
            ConfigState updatedConfigState = new ConfigState([], configState.secrets)
            // The filter works on entityId rather than on the matcher, so it removes every
            // instance with that id; two copies in the input become exactly one in the output.
            for (def serviceInstance : configState.config) {
                if (serviceInstance.key.entityId != AmsterConfigTransforms.CONFIGURATION_VERSION_SERVICE) {
                    updatedConfigState.config.add(serviceInstance)
                }
            }
            // Appended last, so the updated service moves to the end of the list whatever its
            // earlier position.
            updatedConfigState.config.add(updatedConfigurationService)
            updatedConfigState
        }

        private Map<String, Object> getConfig(String path) {
            JsonSlurper jsonSlurper = new JsonSlurper()
            // Resolved from the classpath root, e.g.
            // /7_0_0_config/global/ConfigurationVersionService/ConfigurationVersionService.json,
            // and only the top-level data object of the parsed JSON is returned.
            return jsonSlurper.parse(this.getClass().getResource("/7_0_0_config/global/" + path))["data"]
        }
    }
}
