/*
 * Stand-in for the access-management server's second validator interface of a whole service
 * configuration, also told the service's name. Called members only.
 */
package org.braledex.openam.sm;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.braledex.openam.core.realms.Realm;

/** Validates a service configuration. */
public interface ServiceConfigValidatorV2 {

    /** Throws ServiceConfigException to reject the configuration, ServiceErrorException when it can't be checked. */
    void validate(Realm realm, String serviceName, List<String> configPath, Map<String, Set<String>> attributes)
            throws ServiceConfigException, ServiceErrorException;
}
