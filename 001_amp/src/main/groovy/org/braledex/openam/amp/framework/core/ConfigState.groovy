/*
 * Pairs service configurations with the configurations removed so far and with secrets;
 * transforms derive new states through copy.
 */
package org.braledex.openam.amp.framework.core

import org.braledex.openam.amp.framework.core.secrets.Secret

class ConfigState {
    final List<ServiceInstance> config
    final List<ServiceInstance> removedConfig
    final List<Secret> secrets

    ConfigState(List<ServiceInstance> config, List<Secret> secrets) {
        this(config, [], secrets)
    }

    ConfigState(List<ServiceInstance> config, List<ServiceInstance> removedConfig, List<Secret> secrets) {
        this.config = config
        this.removedConfig = removedConfig
        this.secrets = secrets
    }

    ConfigState copy(def overrides) {
        // The Elvis operator means a null or empty override keeps the current list.
        new ConfigState(overrides.config ?: config, overrides.removedConfig ?: removedConfig, overrides.secrets ?: secrets)
    }
}
