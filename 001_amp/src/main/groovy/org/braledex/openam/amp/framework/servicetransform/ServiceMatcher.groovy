/*
 * Decides, from a service instance key alone, which instances a ServiceIteratingTransform passes
 * to its sub-rules.
 */
package org.braledex.openam.amp.framework.servicetransform

import org.braledex.openam.amp.framework.core.ServiceInstanceKey

public interface ServiceMatcher {

    /**
     * Determines if the supplied service matches the rule.
     *
     * @param key service instance key
     * @return true if matched, false otherwise
     */
    boolean matches(ServiceInstanceKey key)

}
