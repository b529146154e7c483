/*
 * Removes fixed values from one list attribute inside the part of a service's data chosen by a
 * data pointer. It then wraps that data with the original metadata as the result. The values come
 * from with, which returns this transform for chaining.
 */
package org.braledex.openam.amp.dsl.servicetransforms

import org.braledex.openam.amp.dsl.datapointers.DataPointer
import org.braledex.openam.amp.dsl.datapointers.PointedServiceTransform
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.servicetransform.ConfigProvider
import org.braledex.openam.amp.framework.servicetransform.ServiceTransform
import org.braledex.openam.amp.framework.servicetransform.UpgradeResult

class RemoveFromSetServiceTransform extends PointedServiceTransform {

    private String attributeName
    private List removedValues

    RemoveFromSetServiceTransform(String attributeName) {
        this.attributeName = attributeName
    }

    @Override
    UpgradeResult apply(DataPointer dataPointer, ServiceInstance config, ConfigProvider configProvider) {
        Map newData = config.data

        Map pointedData = dataPointer.getPointer(newData)
        // If the pointer finds nothing or the attribute is absent, the data passes on unchanged;
        // removeAll drops every copy of a value, so [a, b, b] minus b gives [a].
        if (pointedData != null) {
            def list = pointedData.get(attributeName)
            if (list != null) {
                ((List) list).removeAll removedValues
            }
        }
        UpgradeResult.result(config.withData(newData, config.metaData))
    }

    ServiceTransform with(String... removedValues) {
        this.removedValues = removedValues as List
        this
    }
}
