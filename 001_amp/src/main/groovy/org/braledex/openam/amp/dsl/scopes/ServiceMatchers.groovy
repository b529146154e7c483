/*
 * Factory methods that build ServiceMatcher predicates over config keys, each written as a Groovy
 * closure and returned as the matcher. realmScope and global split keys by whether key.realm is
 * present and also compare entityType with the service name, while service checks the name alone.
 */
package org.braledex.openam.amp.dsl.scopes

import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.servicetransform.ServiceInstanceMatcher
import org.braledex.openam.amp.framework.servicetransform.ServiceMatcher

/**
 * Specifies whether a service should read config for a particular realm.
 *
 */
final class ServiceMatchers {

    /**
     * Will match a realm scoped service
     */
    static ServiceMatcher realmScope(String serviceName) {
        { key -> key.realm.isPresent() && key.entityType == serviceName }
    }

    /**
     * Will match a global service
     */
    static ServiceMatcher global(String serviceName) {
        { key -> !key.realm.isPresent() && key.entityType == serviceName }
    }

    /**
     * Will accept any config key regardless of global or realm settings
     */
    static ServiceMatcher any() {
        // The closure ignores its argument, so any key passed in matches.
        return { true }
    }

    /**
     * Simple matcher for the service provided. Matches any type of config - realm, global or otherwise.
     */
    static ServiceMatcher service(String serviceName) {
        { key -> key.entityType == serviceName }
    }

    /**
     * Will match the config key stored in the service instance
     */
    static ServiceMatcher configKey(ServiceInstance config) {
        // config.key is read on each call rather than once when the matcher is built, and Groovy
        // == compares it with equals.
        return { it == config.key }
    }

    /**
     * Starts a search for the service instances that match the criteria chained on the result.
     */
    static ServiceInstanceMatcher serviceMatching() {
        new ServiceInstanceMatcher()
    }
}
