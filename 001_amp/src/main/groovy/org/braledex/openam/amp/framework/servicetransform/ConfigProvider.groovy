/*
 * Holds two copied snapshots of service instances, a current one and an original one, and answers
 * lookups against either. Each lookup first picks a list by ConfigVersion, then streams it.
 */
package org.braledex.openam.amp.framework.servicetransform

import java.util.stream.Collectors

import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.core.ServiceInstanceKey

class ConfigProvider {
    private final List<ServiceInstance> currentConfig
    private final List<ServiceInstance> originalConfig

    ConfigProvider(List<ServiceInstance> currentConfig, List<ServiceInstance> originalConfig) {
        // Shallow copies, so later adds or removes on the caller's lists do not change what this
        // provider returns.
        this.currentConfig = new ArrayList<>(currentConfig)
        this.originalConfig = new ArrayList<>(originalConfig)
    }

    /**
     * Returns every config entry whose key the matcher accepts. Anything other than
     * {@code ConfigVersion.CURRENT} selects the original config.
     */
    List<ServiceInstance> getMatchedConfig(ConfigVersion configVersion, ServiceMatcher matcher) {
        return (configVersion == ConfigVersion.CURRENT ? currentConfig : originalConfig).stream()
                .filter({ config -> matcher.matches(config.getKey())})
                .collect(Collectors.toList())

    }

    /**
     * Returns the first entry whose key equals the given key; when none does, get() on the empty
     * Optional throws NoSuchElementException.
     */
    ServiceInstance getConfig(ConfigVersion configVersion, ServiceInstanceKey configurationUnitKey) {
        return (configVersion == ConfigVersion.CURRENT ? currentConfig : originalConfig).stream()
                .filter({ it.key == configurationUnitKey })
                .findFirst()
                .get()
    }
}
