/*
 * Stand-in for the access-management server's validator of a whole service configuration, called
 * with the attributes about to be saved. Called members only.
 */
package org.braledex.openam.sm;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.braledex.openam.core.realms.Realm;

/** Validates a service configuration. */
public interface ServiceConfigValidator {

    /** Throws ServiceConfigException to reject the configuration. */
    void validate(Realm realm, List<String> configPath, Map<String, Set<String>> attributes)
            throws ServiceConfigException;
}
