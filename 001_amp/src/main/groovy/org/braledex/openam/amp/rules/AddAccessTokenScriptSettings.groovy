/*
 * Builds an upgraded configuration state by copying the incoming service instances and appending
 * three new global instances for the OAuth2 access token modification script type: the script
 * itself, its scripting engine settings and its script type entry. Each instance's body is read
 * from a JSON resource under the 7_0_0_config/global classpath folder, in a file named after its
 * service and id, and only the resource's top-level data field is kept. Removed config and secrets
 * pass through unchanged.
 */
package org.braledex.openam.amp.rules

import groovy.json.JsonSlurper
import org.braledex.openam.amp.framework.core.ConfigState
import org.braledex.openam.amp.framework.core.ConfigTransform
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.core.ServiceInstanceKey

/**
 * Adds the global script, scripting engine configuration and script type config
 * for the OAuth2 access token modification script.
 */
class AddAccessTokenScriptSettings implements ConfigTransform {

    private static final JsonSlurper JSON_SLURPER = new JsonSlurper()

    private static final String OAUTH2_SCRIPT_ID = "d22f9a0c-426a-4466-b95e-d0f125b0d5fa"
    private static final String OAUTH2_SCRIPT_TYPE = "OAUTH2_ACCESS_TOKEN_MODIFICATION"
    private static final String GLOBAL_SCRIPTS = "GlobalScripts"
    private static final String SCRIPTING_ENGINE_CONFIGURATION = "ScriptingEngineConfiguration"
    private static final String SCRIPT_TYPES = "ScriptTypes"

    @Override
    ConfigState apply(ConfigState configState) {
        // Copying into a new list means appending below leaves the config list of the input state
        // as it was.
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
        // The engine instance uses the fixed id engineConfiguration and puts the script type in
        // its key's contexts entry, so its resource file is named after the script type rather
        // than after that id.
        upgradedConfigs << new ServiceInstance(
                new ServiceInstanceKey(
                        Optional.empty(),
                        SCRIPTING_ENGINE_CONFIGURATION,
                        "engineConfiguration",
                        ["contexts": OAUTH2_SCRIPT_TYPE]
                ),
                getConfig(SCRIPTING_ENGINE_CONFIGURATION + "/" + OAUTH2_SCRIPT_TYPE + ".json"),
                [:])
        upgradedConfigs << new ServiceInstance(
                new ServiceInstanceKey(
                        Optional.empty(),
                        SCRIPT_TYPES,
                        OAUTH2_SCRIPT_TYPE,
                        [:]
                ),
                getConfig(SCRIPT_TYPES + "/" + OAUTH2_SCRIPT_TYPE + ".json"),
                [:])
        // Nothing here checks for an existing instance with the same key, so the new list simply
        // holds all three appended entries alongside whatever was already there.
        new ConfigState(upgradedConfigs, configState.removedConfig, configState.secrets)
    }

    private Map<String, Object> getConfig(String path) throws Throwable {
        // A path such as GlobalScripts/<id>.json resolves to
        // /7_0_0_config/global/GlobalScripts/<id>.json on the classpath, and only the data map
        // inside it is returned.
        JSON_SLURPER.parse(getClass().getResource("/7_0_0_config/global/" + path))["data"]
    }
}
