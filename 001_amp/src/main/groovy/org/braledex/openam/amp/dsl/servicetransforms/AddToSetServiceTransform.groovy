/*
 * Adds values to a list-valued attribute of a service's configuration map, skipping values already
 * present. Values are set beforehand through either with method, which returns the transform for
 * chaining. apply then resolves each provider against the service's config key and creates the
 * attribute under path when it is missing. It returns the changed data wrapped in an
 * UpgradeResult.
 */
package org.braledex.openam.amp.dsl.servicetransforms

import org.braledex.openam.amp.dsl.datapointers.DataPointer
import org.braledex.openam.amp.dsl.datapointers.PointedServiceTransform
import org.braledex.openam.amp.dsl.valueproviders.ValueProvider
import org.braledex.openam.amp.dsl.scopes.ServiceMatchers
import org.braledex.openam.amp.dsl.valueproviders.ValueProviders
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.servicetransform.ConfigProvider
import org.braledex.openam.amp.framework.servicetransform.UpgradeResult

class AddToSetServiceTransform extends PointedServiceTransform {

    private String attributeName
    private String path
    private ValueProvider[] newValues

    AddToSetServiceTransform(String attributeName) throws Throwable {
        this.attributeName = attributeName
    }
    
    AddToSetServiceTransform(String path, String attributeName) throws Throwable {
        this(attributeName)
        this.path = path
    }
    
    /**
     * Will add the given values to a set of values in a specific attribute of an OpenAM service.
     * @param dataPointer points to parent of the attribute.
     * @param config the configuration to modify.
     * @param configProvider the <code>ConfigProvider</code> to use.
     */
	@Override
    UpgradeResult apply(DataPointer dataPointer, ServiceInstance config, ConfigProvider configProvider) {
		Map newData = config.data
		// An empty list is created only when path is set and the sub-map at path exists and lacks
		// the attribute.
		if(path != null && newData.get(path) != null && newData.get(path).get(attributeName) == null) {
			newData.get(path).put(attributeName, new ArrayList())
			config = UpgradeResult.result(config.withData(newData, config.metaData)).config
		}
		// Re-read from the rebuilt config so the pointer sees any newly created list.
		newData = config.data
		// If the pointer or attribute is missing, nothing is added and the data is returned
		// unchanged.
		List list =  dataPointer.getPointer(newData)?.get(attributeName)
		if(list != null) {
			// For example, list [a] with new values a and b becomes [a, b]. The filter runs before
			// addAll, so a value repeated among the new values is added twice.
			list.addAll(newValues.collect { (String) it.getValue(configProvider, ServiceMatchers.configKey(config)) }
			.findAll {!list.contains(it) })
		}
		return UpgradeResult.result(config.withData(newData, config.metaData))
    }

    PointedServiceTransform with(final String... newValues) throws Throwable {
        // Wraps each plain string in an object provider so apply handles both with variants alike.
        this.newValues = newValues.collect { ValueProviders.<String>objectProvider(it) }
        return this
    }

    PointedServiceTransform with(final ValueProvider... newValues) {
        this.newValues = newValues
        return this
    }

}
