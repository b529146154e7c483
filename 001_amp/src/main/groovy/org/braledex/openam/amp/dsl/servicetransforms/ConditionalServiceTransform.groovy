/*
 * Runs a list of child transforms on a service instance only when a condition holds. It passes
 * each child the config produced by the one before it and merges their results into one. A data
 * pointer set on this wrapper is pushed down to every child that is itself pointed, and to the
 * condition if it is pointed, so all of them address the same part of the data. When the condition
 * fails, the config is returned unchanged.
 */
package org.braledex.openam.amp.dsl.servicetransforms

import org.braledex.openam.amp.dsl.conditions.PointedServiceInstanceCondition
import org.braledex.openam.amp.dsl.conditions.ServiceInstanceCondition
import org.braledex.openam.amp.dsl.datapointers.DataPointer
import org.braledex.openam.amp.dsl.datapointers.PointedServiceTransform
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.servicetransform.ConfigProvider
import org.braledex.openam.amp.framework.servicetransform.ServiceTransform
import org.braledex.openam.amp.framework.servicetransform.UpgradeResult

/**
 * Wrapper Rule that will conditionally execute the wrapped rules if the conditions are valid.
 *
 */
class ConditionalServiceTransform extends PointedServiceTransform {
    private ServiceInstanceCondition condition
    private List<ServiceTransform> serviceTransforms

    ConditionalServiceTransform(ServiceInstanceCondition condition, List<ServiceTransform> serviceTransforms) {
        this.condition = condition
        this.serviceTransforms = serviceTransforms
    }

    @Override
    void setPointer(DataPointer dataPointer) {
        super.setPointer(dataPointer)
        // Update the children as well
        serviceTransforms.findAll { it in PointedServiceTransform }.
                each { it.setPointer(dataPointer) }
        if (condition in PointedServiceInstanceCondition) {
            condition.setPointer(dataPointer)
        }
    }

    @Override
    UpgradeResult apply(DataPointer dataPointer, ServiceInstance config, ConfigProvider configProvider) {
        if (condition.applies(config, configProvider)) {
            // Each child gets upgradeResult.config, the output of the previous merge, so the order
            // of the list matters; an empty list yields the input config unchanged.
            UpgradeResult upgradeResult = UpgradeResult.result(config)

            for (ServiceTransform serviceTransform : serviceTransforms) {
                upgradeResult = upgradeResult.merge(serviceTransform.apply(upgradeResult.config, configProvider))
            }

            upgradeResult
        } else {
            UpgradeResult.result(config)
        }
    }

}
