package org.braledex.openam.amp.framework.servicetransform

import org.braledex.openam.amp.framework.core.ServiceInstance

/**
 * A sub-rule to be used for when iterating over service instances in a config state.
 */
public interface ServiceTransform {

    /**
     * Transforms a single service instance.
     *
     * @param serviceInstance the instance to process
     * @param configProvider provider of full config data
     * @return the upgrade result (both the new ServiceInstance and any new secrets introduced)
     */
    UpgradeResult apply(ServiceInstance serviceInstance, ConfigProvider configProvider)

}
