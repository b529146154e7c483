/*
 * Pairs service configurations with secrets; transforms derive new states through copy.
 */
package org.braledex.openam.amp.framework.core

import org.braledex.openam.amp.framework.core.secrets.Secret

class ConfigState {
    final List<ServiceInstance> config
    final List<Secret> secrets

    ConfigState(List<ServiceInstance> config, List<Secret> secrets) {
        this.config = config
        this.secrets = secrets
    }

    ConfigState copy(def overrides) {
        // The Elvis operator means a null or empty override keeps the current list.
        new ConfigState(overrides.config ?: config, overrides.secrets ?: secrets)
    }
}
