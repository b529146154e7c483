/*
 * Base for transforms that work on a selected part of a service instance: the public apply
 * forwards the stored pointer to the subclass's three-argument apply, which produces the
 * UpgradeResult.
 */
package org.braledex.openam.amp.dsl.datapointers

import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.servicetransform.ConfigProvider
import org.braledex.openam.amp.framework.servicetransform.NamedRule
import org.braledex.openam.amp.framework.servicetransform.ServiceTransform
import org.braledex.openam.amp.framework.servicetransform.UpgradeResult

abstract class PointedServiceTransform implements ServiceTransform, NamedRule {
    /**
     * Identity pointer unless setPointer replaced it, so subclasses see the whole data by default.
     */
    private DataPointer dataPointer = DataPointers.defaultPointer()
    public void setPointer(DataPointer dataPointer){
        this.dataPointer = dataPointer
    }

    public UpgradeResult apply ( ServiceInstance config, ConfigProvider cfgProvider) {
        apply(dataPointer, config, cfgProvider)
    }

    @Override
    String getName() {
        // Fallback name for the NamedRule interface when a subclass does not override it.
        return "Anonymous PointedServiceTransform"
    }

    abstract UpgradeResult apply(DataPointer dataPointer, ServiceInstance config, ConfigProvider cfgProvider)
}
