/*
 * Builds a matcher for file-based config services that accepts a key only if it has a realm, the
 * defaultconfig entity ID, and the given service name as its entity type.
 */
package org.braledex.openam.amp.dsl.scopes

import org.braledex.openam.amp.framework.servicetransform.ServiceMatcher

/**
 * Specifies whether a service should read config for a particular realm for file-based config services.
 */
final class FileBasedConfigServiceMatchers {

    /**
     * realmDefaultScope compares this exactly with key.entityId, so a realm key with any other ID,
     * such as 'default', is rejected.
     */
    static final String DEFAULT_CONFIG_ENTITY_ID = 'defaultconfig'
    static final String SERVICE_INSTANCE_ENTITY_ID = 'default'

    /**
     * Will accept a realm-wide default config key for the default instance for the given service
     */
    static ServiceMatcher realmDefaultScope(String serviceName) {
        { key -> key.realm.isPresent() && key.entityId == DEFAULT_CONFIG_ENTITY_ID && key.entityType == serviceName }
    }

}
