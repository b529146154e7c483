/*
 * Attaches a name to another service transform so it can be reported as a named rule; applying it
 * hands the config and provider straight to the wrapped transform and returns its result
 * untouched.
 */
package org.braledex.openam.amp.dsl.servicetransforms

import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.servicetransform.ConfigProvider
import org.braledex.openam.amp.framework.servicetransform.NamedRule
import org.braledex.openam.amp.framework.servicetransform.ServiceTransform
import org.braledex.openam.amp.framework.servicetransform.UpgradeResult

class NamedServiceTransform implements ServiceTransform, NamedRule {
    /**
     * Set once in the constructor and returned as it is by getName.
     */
    private String name
    private ServiceTransform transform

    NamedServiceTransform(final String name, final ServiceTransform transform) {
        this.transform = transform
        this.name = name
    }

    @Override
    String getName() {
        name
    }

    @Override
    UpgradeResult apply(ServiceInstance config, ConfigProvider configProvider) {
        transform.apply(config, configProvider)
    }
}
