/*
 * Adds something new to a ConfigState and then applies any follow-up service changes to it, in a
 * fixed order. Subclasses supply the addition itself through applyAddition. Callers chain then()
 * to queue ServiceTransforms. The final apply() runs the addition first and then wraps the queued
 * transforms in ConfigTransforms.forService for serviceName. The createInstanceKey helpers give
 * subclasses a common way to build ServiceInstanceKeys.
 */
package org.braledex.openam.amp.dsl.fbc

import org.braledex.openam.amp.dsl.ConfigTransforms
import org.braledex.openam.amp.framework.core.ConfigState
import org.braledex.openam.amp.framework.core.ConfigTransform
import org.braledex.openam.amp.framework.core.ServiceInstanceKey
import org.braledex.openam.amp.framework.servicetransform.ServiceTransform

abstract class AbstractAdditionTransform implements ConfigTransform {
    protected String serviceName
    /**
     * Queued transforms are kept in the order then() was called across all calls, and duplicates
     * are kept; an empty collection means apply() returns the addition's state unchanged.
     */
    protected Collection<ServiceTransform> serviceTransforms = []

    AbstractAdditionTransform(String serviceName) {
        this.serviceName = serviceName
    }

    /**
     * Records further changes to make on the thing being added. They are applied to the service
     * after the addition itself.
     *
     * @param transforms the changes to make on the instance being created
     * @return this addition
     */
    AbstractAdditionTransform then(ServiceTransform... transforms) {
        serviceTransforms.addAll(transforms)

        return this
    }

    @Override
    final ConfigState apply(ConfigState configState) {
        // The addition runs before the queued changes so that those changes can find the newly
        // added entity in the state.
        ConfigState state = applyAddition(configState)

        if (!serviceTransforms.isEmpty()) {
            // A copy is taken so that removing the first element leaves the field intact, letting
            // apply() run again with the same queue.
            ArrayList transforms = new ArrayList(serviceTransforms)

            // forService takes the first transform as its own argument and any others as extras,
            // so the list is split; a single queued transform uses the two-argument form.
            ServiceTransform first = transforms.remove(0)

            ConfigTransform changes = null
            if (transforms.isEmpty()) {
                changes = ConfigTransforms.forService(serviceName, first)
            } else {
                changes = ConfigTransforms.forService(serviceName, first, transforms.toArray(new ServiceTransform[0]))
            }

            state = changes.apply(state)
        }

        return state
    }

    abstract ConfigState applyAddition(ConfigState configState)

    /**
     * Generates a ServiceInstanceKey for this service at the given root path.
     * @return the built key.
     */
    protected def createInstanceKey(rootPath) {
        // Both entityType and entityId are set to serviceName, so this key names the service
        // itself at rootPath.
        return new ServiceInstanceKey.Builder()
                    .entityType(serviceName)
                    .entityId(serviceName)
                    .entityPath(rootPath)
                    .build()
    }

    /**
     * Generates a ServiceInstanceKey for the given service at the given entity path.
     * @return the built key.
     */
    protected def createInstanceKey(serviceName, entityPath) {
        return new ServiceInstanceKey.Builder()
                    .entityType(serviceName)
                    .entityId(serviceName)
                    .entityPath(entityPath)
                    .build()
    }

    /**
     * Generates a ServiceInstanceKey with the supplied path
     * @param serviceName the service type
     * @param entityId the entity id
     * @param servicePath the path before the service name
     * @param subServicePath the path after the service version
     * @return the built key
     */
    protected def createInstanceKey(String serviceName, def entityId, def servicePath, def subServicePath) {
        return new ServiceInstanceKey.Builder()
                .entityType(serviceName)
                .entityId(entityId)
                .entityPath("${servicePath}/${serviceName.toLowerCase()}/1.0${subServicePath}")
                .build()
    }
}
