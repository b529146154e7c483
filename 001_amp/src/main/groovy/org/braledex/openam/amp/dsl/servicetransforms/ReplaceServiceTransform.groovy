/*
 * Sets one attribute, inside the part of a service's data chosen by a data pointer, to a value
 * from a value provider, adding the attribute if absent or overwriting it if present. The with
 * overloads store that provider, wrapping a literal string, boolean, integer, set, list or map in
 * a constant provider, and return this transform for chaining. A with call has to run before apply
 * so that a provider is there.
 */
package org.braledex.openam.amp.dsl.servicetransforms

import org.braledex.openam.amp.dsl.datapointers.DataPointer
import org.braledex.openam.amp.dsl.datapointers.PointedServiceTransform
import org.braledex.openam.amp.dsl.scopes.ServiceMatchers
import org.braledex.openam.amp.dsl.valueproviders.ValueProvider
import org.braledex.openam.amp.dsl.valueproviders.ValueProviders
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.servicetransform.ConfigProvider
import org.braledex.openam.amp.framework.servicetransform.ServiceTransform
import org.braledex.openam.amp.framework.servicetransform.UpgradeResult

class ReplaceServiceTransform extends PointedServiceTransform {
    private String attributeName
    private ValueProvider newValueProvider

    ReplaceServiceTransform(String attributeName) {
        this.attributeName = attributeName
    }

    ServiceTransform with(String replaceWith) {
        newValueProvider = ValueProviders.objectProvider(replaceWith)
        this
    }

    ServiceTransform with(boolean replaceWith) {
        newValueProvider = ValueProviders.objectProvider(replaceWith)
        this
    }

    ServiceTransform with(Integer replaceWith) {
        newValueProvider = ValueProviders.objectProvider(replaceWith)
        this
    }

    PointedServiceTransform with(Set<String> replaceWith) {
        newValueProvider = ValueProviders.objectProvider(replaceWith)
        this
    }

    PointedServiceTransform with(List<String> replaceWith) {
        // The cast makes the call resolve to the Set overload, so the stored value is a set and
        // duplicate entries collapse.
        with((Set) replaceWith)
    }

    PointedServiceTransform with(Map<String, String> replaceWith) {
        newValueProvider = ValueProviders.objectProvider(replaceWith)
        this
    }

    PointedServiceTransform with(ValueProvider valueProvider) {
        this.newValueProvider = valueProvider
        this
    }

    @Override
    UpgradeResult apply(DataPointer dataPointer, ServiceInstance config, ConfigProvider configProvider) {
        Map newData = config.data
        def data = dataPointer.getPointer(newData)
        if (null != data) {
            // The provider receives the config provider and the key ServiceMatchers derives from
            // this instance, so its value is produced per service instance; a null pointer result
            // leaves the data as it was.
            data.put(attributeName, newValueProvider.getValue(configProvider, ServiceMatchers.configKey(config)))
        }
        UpgradeResult.result(config.withData(newData, config.metaData))
    }
}
