/*
 * Decides whether a service instance, read against the config provider, should be changed.
 */
package org.braledex.openam.amp.dsl.conditions

import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.servicetransform.ConfigProvider

interface ServiceInstanceCondition {

    boolean applies(ServiceInstance config, ConfigProvider configProvider)
}
