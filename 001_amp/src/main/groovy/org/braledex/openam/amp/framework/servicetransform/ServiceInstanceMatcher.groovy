/*
 * Builds search criteria for service instances through chained calls that each return the same
 * matcher. toClosure turns those criteria into one predicate, and within applies it to a list.
 * Realm and entity id only constrain when set. Every metadata and data pair must appear in the
 * instance. Calling orElseThrow makes within throw instead of returning null.
 */
package org.braledex.openam.amp.framework.servicetransform

import java.util.function.Supplier

import org.braledex.openam.amp.framework.core.ServiceInstance

/**
 * Builds rules to find particular {@link ServiceInstance}s within a collection.
 *
 * Customizing the search simply involves calling methods on the matcher.
 */
class ServiceInstanceMatcher {

    /**
     * When null, any realm is accepted; otherwise it is called with the instance key's realm.
     */
    private Closure<Boolean> realmClosure
    private String entityType
    private String entityId

    /**
     * Adding the same key again replaces its earlier value, so only the last value is required.
     */
    private def metadata = [:]
    private def data = [:]

    private Supplier<Exception> serviceNotFoundThrower

    ServiceInstanceMatcher realm(Closure<Boolean> booleanClosure) {
        realmClosure = booleanClosure
        this
    }

    ServiceInstanceMatcher entityType(String entityType) {
        this.entityType = entityType
        this
    }

    ServiceInstanceMatcher entityId(String entityId) {
        this.entityId = entityId
        this
    }

    ServiceInstanceMatcher metadata(String key, String value) {
        metadata.put(key, value)
        this
    }

    ServiceInstanceMatcher data(String key, String value) {
        data.put(key, value)
        this
    }

    ServiceInstanceMatcher orElseThrow() {
        // The supplier only runs when nothing matched, so the message shows the criteria as they
        // stand then.
        serviceNotFoundThrower = { -> new IllegalStateException("No Service instance found matching ${this}") } as Supplier
        this
    }

    /**
     * entityType is always compared, so an unset type only matches keys whose type is null. For
     * example, metadata x=1 matches metaData {x:1, y:2} but not {x:2}, because whole key-value
     * entries are compared. Empty maps match anything.
     */
    Closure toClosure() {
        return {
            ServiceInstance instance ->
                instance.key.entityType == entityType &&
                        (realmClosure == null || realmClosure.call(instance.key.realm)) &&
                        (entityId == null || instance.key.entityId == entityId) &&
                        instance.metaData.entrySet().containsAll(metadata.entrySet()) &&
                        instance.data.entrySet().containsAll(data.entrySet())
        }
    }

    /**
     * find walks the list in order and yields the first match, or null when none matches.
     */
    ServiceInstance within(List<ServiceInstance> serviceInstances) {
        def serviceInstance = serviceInstances.find(toClosure())

        if(serviceNotFoundThrower) {
            return  Optional.ofNullable(serviceInstance)
                    .orElseThrow(serviceNotFoundThrower)
        }

        return serviceInstance
    }

    @Override
    String toString() {
        StringBuilder sb = new StringBuilder()

        // Empty strings are skipped like null. The realm closure is never printed.
        if(entityType) {
            sb.append('entityType=\'').append(entityType).append('\'')
        }

        if(entityId) {
            sb.append(' entityId=\'').append(entityId).append('\'')
        }

        if(metadata) {
            sb.append(' metadata=').append(metadata)
        }

        if(data) {
            sb.append(' data=').append(data)
        }

        return sb.toString()
    }
}
