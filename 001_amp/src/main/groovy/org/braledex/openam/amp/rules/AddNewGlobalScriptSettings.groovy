/*
 * Appends one GlobalScripts service instance for a script id chosen by the caller and reads its
 * body from the JSON file <scriptPath>/<scriptId>.json on the classpath. Blank arguments are
 * rejected in the constructor, so a bad id or path fails when the rule is built rather than during
 * apply. Everything else in the incoming state is carried over, and the config list is copied
 * before the new instance is appended.
 */
package org.braledex.openam.amp.rules

import groovy.json.JsonSlurper
import org.braledex.openam.amp.framework.core.ConfigState
import org.braledex.openam.amp.framework.core.ConfigTransform
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.core.ServiceInstanceKey
import org.braledex.util.Reject

/**
 * Adds the global script config for a new global script.
 */
class AddNewGlobalScriptSettings implements ConfigTransform {

    private static final JsonSlurper JSON_SLURPER = new JsonSlurper()

    private static final String GLOBAL_SCRIPTS = "GlobalScripts"

    private final String scriptId
    private final String scriptPath

    AddNewGlobalScriptSettings(final String scriptId, final String scriptPath) throws Throwable {
        Reject.checkNotBlank(scriptId, "Script Id cannot be null")
        Reject.checkNotBlank(scriptPath, "Script path cannot be null")
        this.scriptId = scriptId
        this.scriptPath = scriptPath
    }

    @Override
    ConfigState apply(ConfigState configState) {
        List<ServiceInstance> upgradedConfigs = new ArrayList<>(configState.config)

        upgradedConfigs << new ServiceInstance(
                new ServiceInstanceKey(
                        Optional.empty(),
                        GLOBAL_SCRIPTS,
                        scriptId,
                        [:]
                ),
                getConfig(scriptPath, scriptId + ".json"),
                [:])
        new ConfigState(upgradedConfigs, configState.removedConfig, configState.secrets)
    }

    private Map<String, Object> getConfig(String path, String file) throws Throwable {
        // scriptPath is used exactly as given. With a leading slash it resolves from the classpath
        // root; without one it resolves relative to this class's package. For example, path
        // /7_1_0_config/global and id abc give /7_1_0_config/global/abc.json.
        JSON_SLURPER.parse(getClass().getResource(path + "/" + file))["data"] as Map<String, Object>
    }
}
