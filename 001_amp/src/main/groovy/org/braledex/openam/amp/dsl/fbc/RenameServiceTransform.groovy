/*
 * Renames a service across a configuration snapshot. applyAddition checks the root realm for the
 * old and new service names. If the new one is absent, it rewrites every instance of the old
 * entity type under the new name. If the new one already exists, it drops the old instances
 * instead. Renamed instances keep their list position, and their key, data and metadata are
 * rebuilt through a JSON round trip with text substitution of the service name.
 */
package org.braledex.openam.amp.dsl.fbc

import groovy.json.JsonOutput
import groovy.json.JsonSlurper
import org.braledex.openam.amp.framework.core.ConfigState
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.core.ServiceInstanceKey
import org.braledex.openam.amp.io.FileConfigIO

/**
 * A JsonSlurper backed deep copy transform that renames a service for its service instances
 */
class RenameServiceTransform extends AbstractAdditionTransform {

    /**
     * parseText always builds fresh maps and lists, so the copies share no structure with the
     * source instances.
     */
    private static final JsonSlurper jsonSlurper = new JsonSlurper()
    private String currentServiceName

    RenameServiceTransform(String currentServiceName, String newServiceName) {
        super(newServiceName)
        this.currentServiceName = currentServiceName
    }

    @Override
    ConfigState applyAddition(ConfigState configState) {

        // Clone the upgraded configs set, so we can make changes to it
        def upgradedConfigs = new ArrayList(configState.config)

        // Check if current service instance is present
        def rootPath = "/realm/root"
        def currentInstanceKey = createInstanceKey(currentServiceName, rootPath)

        // Presence of the new service is only checked in the root realm
        def newInstanceKey = createInstanceKey(serviceName, rootPath)

        // Presence is decided in the root realm only, but the loops below act on matching
        // instances in every realm.
        List configKeys = configState.config.collect { it.getKey() }
        if (configKeys.contains(currentInstanceKey)) {

            // If we do not have any instances of our new config, then rename the current ones
            if (!configKeys.contains(newInstanceKey)) {
                // The indexes come from the original config, which has the same length as
                // upgradedConfigs, so each set replaces exactly the matching entry.
                for (Integer index : getServiceConfigIndexes(configState)) {

                    // get the current service instance
                    ServiceInstance currentServiceInstance = configState.config.get(index)

                    // replace the old instance with the new instance, retaining the original order
                    upgradedConfigs.set(index, createNewServiceInstance(currentServiceInstance))
                }
            } else {
                // indexes are in descending order, so removing one does not shift the others
                for (Integer index : getServiceConfigIndexes(configState)) {
                    upgradedConfigs.remove(index)
                }
            }
        }

        // Secrets are passed on unchanged; when the old service is absent, the result holds the
        // same entries as the input.
        return new ConfigState(upgradedConfigs, configState.secrets)
    }


    private ServiceInstance createNewServiceInstance(ServiceInstance current) {
        ServiceInstanceKey newKey = deepCopyInstanceKeyToNewService(current.getKey())
        Map newData = deepCopyDataToNewService(current.getData())
        Map newMetaData = deepCopyDataToNewService(current.getMetaData())
        return new ServiceInstance(newKey, newData, newMetaData)
    }
    
    /**
     * @return indexes of transformable matching service instances in ConfigState, in descending order
     */
    private List<Integer> getServiceConfigIndexes (ConfigState configState) {
        List serviceIndexes = new ArrayList()
        // Matching is by exact entity type equality, and the scan runs from the last entry down so
        // the indexes come out descending.
        List entityTypes = configState.config.collect { it.getKey().getEntityType() }
        for (int i = entityTypes.size() - 1; i >= 0; i--) {
            String entityType = entityTypes.get(i)
            if (currentServiceName == entityType) {
                serviceIndexes.add(i)
            }
        }
        return serviceIndexes
    }

    private Map<String, Object> deepCopyDataToNewService(Map<String, Object> orig) {
        // Serialising to JSON and parsing back yields a deep copy, and the name substitution
        // reaches every string in it, map keys included.
        return jsonSlurper.parseText(replaceService(JsonOutput.toJson(orig)))
    }

    private ServiceInstanceKey deepCopyInstanceKeyToNewService(ServiceInstanceKey key) {
        def extraIoData = null
        // Only these two extra IO data shapes have their path rewritten; any other value,
        // including null, leaves the new key's extra IO data as null.
        if (key.extraIoData instanceof FileConfigIO.ExtraJsonConfigData) {
            def path = ((FileConfigIO.ExtraJsonConfigData) key.extraIoData).path
            extraIoData = new FileConfigIO.ExtraJsonConfigData(replaceService(path))
        } else if (key.extraIoData instanceof Map) {
            def path = ((Map) key.extraIoData).get('path')
            extraIoData = new HashMap()
            extraIoData.put('path', replaceService(path))
        }
        // The entity type becomes the new name outright, while the entity id gets only the
        // case-sensitive replacement, not the lower-case pass.
        return new ServiceInstanceKey(
                key.realm,
                serviceName,
                key.entityId.replaceAll(currentServiceName,serviceName),
                deepCopyDataToNewService(key.pathParams),
                extraIoData)
    }

    /**
     * replaceAll treats currentServiceName as a regular expression. For example, renaming Foo to
     * Bar turns "Foo/foo" into "Bar/bar": exact-case and lower-case matches are replaced in one
     * pass, so a new name that contains the old one is not matched again.
     */
    private Object replaceService(String text) {
        return text.replaceAll("${currentServiceName}|${currentServiceName.toLowerCase()}") { match -> match == currentServiceName ? serviceName : serviceName.toLowerCase() }
    }
}
