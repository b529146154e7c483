/*
 * Immutable holder of a service's key, data and metadata. Every map is deep-copied on the way in
 * and on the way out, so neither the caller's map nor a returned map can change the stored state.
 * Updates go through withData, which builds a new instance with the same key.
 */
package org.braledex.openam.amp.framework.core

import groovy.json.JsonOutput
import groovy.json.JsonSlurper

/**
 * Represents a service configuration.
 */
final class ServiceInstance {

    private static final JsonSlurper jsonSlurper = new JsonSlurper()

    private final ServiceInstanceKey key
    private final Map<String, Object> data
    private final Map<String, Object> metaData

    ServiceInstance(ServiceInstanceKey key, Map<String, Object> data, Map<String, Object> metaData) {
        this.key = key
        // Copying through JSON also normalises values, so stored data holds only maps, lists,
        // strings, numbers, booleans and nulls.
        this.data = deepcopy(data)
        this.metaData = deepcopy(metaData)
    }

    /**
     * Creates a new instance with the new data.
     *
     * This method creates a new instance with the same key as this one, but
     * with new data and meta data.
     *
     * @param newData The data for the new instance
     * @param newMetaData The meta data for the new instance
     * @return a new ServiceInstance
     */
    ServiceInstance withData(Map<String, Object> newData, Map<String, Object> newMetaData) {
        return new ServiceInstance(key, newData, newMetaData)
    }

    ServiceInstance withData(Map<String, Object> newData) {
        // Metadata is replaced with an empty map rather than carried over.
        return withData(newData, [:])
    }

    ServiceInstanceKey getKey() {
        return key
    }

    Map<String, Object> getData() {
        return deepcopy(data)
    }

    Map<String, Object> getMetaData() {
        return deepcopy(metaData)
    }

    private static Map<String, Object> deepcopy(Map<String, Object> orig) {
        // round-trips through JSON to copy nested maps and lists
        return jsonSlurper.parseText(JsonOutput.toJson(orig))
    }


    @Override
    String toString() {
        return "${key.entityType}:${key.entityId}"
    }

    @Override
    boolean equals(def o) {
        if (this.is(o)) return true
        if (getClass() != o.class) return false

        ServiceInstance that = (ServiceInstance) o

        // Metadata is ignored, so instances that differ only in metadata compare equal.
        if (data != that.data) return false
        if (key != that.key) return false

        return true
    }

    @Override
    int hashCode() {
        int result
        // Uses the same fields as equals, so equal instances always produce equal hashes.
        result = (key != null ? key.hashCode() : 0)
        result = 31 * result + (data != null ? data.hashCode() : 0)
        return result
    }
}
