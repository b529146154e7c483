/*
 * Base for conditions that test a selected part of a service instance: the public applies hands
 * the stored pointer to the subclass's three-argument applies, which decides what the pointer
 * selects.
 */
package org.braledex.openam.amp.dsl.conditions

import org.braledex.openam.amp.dsl.datapointers.DataPointer
import org.braledex.openam.amp.dsl.datapointers.DataPointers
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.servicetransform.ConfigProvider

abstract class PointedServiceInstanceCondition implements ServiceInstanceCondition{

    /**
     * Identity pointer until setPointer replaces it, so the whole data is selected by default.
     */
    private DataPointer dataPointer = DataPointers.defaultPointer()

    public void setPointer(DataPointer dataPointer){
        this.dataPointer = dataPointer
    }

    public boolean applies (ServiceInstance config, ConfigProvider cfgProvider){
        applies(dataPointer, config, cfgProvider)
    }

    protected abstract boolean applies(DataPointer pointer, ServiceInstance config, ConfigProvider cfgProvider)
}
