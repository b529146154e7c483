/*
 * Builds an upgraded configuration state holding every incoming service instance plus one new
 * GlobalScripts instance for the OAuth2 MayAct script. Its body is the data field of a JSON
 * resource under 7_1_0_config/global, named after the script id. Removed config and secrets are
 * carried over unchanged.
 */
package org.braledex.openam.amp.rules

import groovy.json.JsonSlurper
import org.braledex.openam.amp.framework.core.ConfigState
import org.braledex.openam.amp.framework.core.ConfigTransform
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.core.ServiceInstanceKey

/**
 * Adds the global script config for the OAuth2 MayAct script.
 */
class AddMayActScriptSettings implements ConfigTransform {

    private static final JsonSlurper JSON_SLURPER = new JsonSlurper()

    private static final String OAUTH2_SCRIPT_ID = "c735de08-f8f2-4e69-aa4a-2d8d3d438323"
    private static final String GLOBAL_SCRIPTS = "GlobalScripts"

    @Override
    ConfigState apply(ConfigState configState) {
        // The list is copied so that appending does not touch the input state's own config list.
        List<ServiceInstance> upgradedConfigs = new ArrayList<>(configState.config)

        upgradedConfigs << new ServiceInstance(
                new ServiceInstanceKey(
                        Optional.empty(),
                        GLOBAL_SCRIPTS,
                        OAUTH2_SCRIPT_ID,
                        [:]
                ),
                getConfig(GLOBAL_SCRIPTS + "/" + OAUTH2_SCRIPT_ID + ".json"),
                [:])
        new ConfigState(upgradedConfigs, configState.removedConfig, configState.secrets)
    }

    private Map<String, Object> getConfig(String path) throws Throwable {
        // The path argument is relative to /7_1_0_config/global/, a different folder from the one
        // the access token rule reads.
        JSON_SLURPER.parse(getClass().getResource("/7_1_0_config/global/" + path))["data"]
    }
}
