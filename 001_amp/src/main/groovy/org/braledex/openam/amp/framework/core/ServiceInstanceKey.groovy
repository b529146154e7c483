/*
 * Immutable key that identifies a service instance by optional realm, entity type, entity id, path
 * parameters and an opaque I/O payload. copy derives a new key from an existing one, keeping each
 * field unless a truthy override is given. equals and hashCode both use all five fields, so equal
 * keys hash alike and work as map keys. The nested Builder fixes the realm to "/" and puts a JSON
 * file path into extraIoData.
 */
package org.braledex.openam.amp.framework.core

import org.braledex.openam.amp.io.FileConfigIO

/*
 * A key to a ServiceInstance, contains enough information to locate and load the instance.
 */
final class ServiceInstanceKey {
    /**
     * The id of the realm containing this ServiceInstance.
     * Absent indicates the global scope.
     */
    final Optional<String> realm
    /**
     * The type of Entity that contains this ServiceInstance.
     * Sometimes this can include other realm qualifiers (such as in the Agent Group Config)
     */
    final String entityType
    /**
     * The id of the entity that contains this ServiceInstance.
     */
    final String entityId
    /**
     * Any additional path parameters
     */
    final Map<String, String> pathParams

    /**
     * Opaque context that may be required by the {@link org.braledex.openam.amp.framework.io.ServiceInstanceIO}
     * implementations for loading and saving data.
     */
    final Object extraIoData

    /**
     * extraIoData defaults to null, so four-argument calls build keys with no I/O payload.
     */
    ServiceInstanceKey(Optional<String> realm, String entityType, String entityId, Map<String, String> pathParams, Object extraIoData = null) {
        this.realm = realm
        this.entityType = entityType
        this.entityId = entityId
        this.extraIoData = extraIoData
        this.pathParams = pathParams
    }

    /**
     * Returns a copy of the current key overriding any provided values
     *
     * @param overrides A Map of new values to override
     * @return The new copy of the ServiceInstanceKey
     */
    ServiceInstanceKey copy(overrides) {
        // Each override uses the Elvis operator, so any Groovy-false value (null, empty string,
        // empty map) keeps the current field; for example, copy(pathParams: [:]) still returns the
        // original pathParams.
        new ServiceInstanceKey(
                overrides.realm ?: realm,
                overrides.entityType ?: entityType,
                overrides.entityId ?: entityId,
                overrides.pathParams ?: pathParams,
                overrides.extraIoData ?: extraIoData
        )
    }

    @Override
    boolean equals(o) {
        if (this.is(o)) return true
        // Keys compare equal only when the classes match exactly, not across subclasses.
        if (getClass() != o.class) return false

        ServiceInstanceKey that = (ServiceInstanceKey) o

        if (entityId != that.entityId) return false
        if (entityType != that.entityType) return false
        // extraIoData is cast to FileConfigIO.ExtraJsonConfigData before comparing; null passes
        // this cast.
        if ((FileConfigIO.ExtraJsonConfigData) extraIoData != that.extraIoData) return false
        if (pathParams != that.pathParams) return false
        if (realm != that.realm) return false

        return true
    }

    @Override
    int hashCode() {
        // Folds the same five fields equals compares, with multiplier 31; null fields contribute
        // 0.
        int result = 0
        result = (realm != null ? realm.hashCode() : 0)
        result = 31 * result + (entityType != null ? entityType.hashCode() : 0)
        result = 31 * result + (entityId != null ? entityId.hashCode() : 0)
        result = 31 * result + (pathParams != null ? pathParams.hashCode() : 0)
        result = 31 * result + (extraIoData != null ? extraIoData.hashCode() : 0)
        return result
    }

    @Override
    String toString() {
        return "ServiceInstanceKey{realm=${realm}, entityType='${entityType}', entityId='${entityId}', pathParams=${pathParams}, extraIoData=${extraIoData}}"
    }

    /**
     * Provides syntactic sugar for building keys
     */
    class Builder {
        private String entityType
        private String entityId
        private String entityPath

        /**
         * The setters take untyped arguments, and Groovy converts them to String on assignment to
         * the String fields.
         */
        Builder entityType(def entityType) {
            this.entityType = entityType
            this
        }

        Builder entityId(def entityId) {
            this.entityId = entityId
            this
        }

        Builder entityPath(def entityPath) {
            this.entityPath = entityPath
            this
        }

        ServiceInstanceKey build() {
            // entityId must be set before build because it is lower-cased. For example, entityPath
            // "services" and entityId "MyApp" give path "services/myapp.json".
            new ServiceInstanceKey(
                    Optional.of("/"),
                    entityType,
                    entityId,
                    [:],
                    [path:"${entityPath}/${entityId.toLowerCase()}.json"]
            )
        }
    }
}
