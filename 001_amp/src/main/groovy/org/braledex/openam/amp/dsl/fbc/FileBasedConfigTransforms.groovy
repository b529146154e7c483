/*
 * Builds DSL commands for upgrading file-based configuration. Each public `for...` method pairs a
 * condition that tests a config's `key.entityId` with one or more service transforms through
 * `ServiceTransforms.where`. The result is a `PointedServiceTransform` that only touches configs
 * the condition accepts. Every condition is a closure coerced to `ServiceInstanceCondition` that
 * ignores its `configProvider` argument. `setVersion` reuses `forSettings` to build a
 * global-service `ConfigTransform`, and the add and rename methods just construct command objects.
 * No mutable state is shared; the only fields are two constants.
 */
package org.braledex.openam.amp.dsl.fbc

import org.braledex.openam.amp.dsl.ConfigTransforms
import org.braledex.openam.amp.dsl.ServiceTransforms
import org.braledex.openam.amp.dsl.conditions.ServiceInstanceCondition
import org.braledex.openam.amp.dsl.datapointers.PointedServiceTransform
import org.braledex.openam.amp.dsl.scopes.FileBasedConfigServiceMatchers
import org.braledex.openam.amp.framework.core.ConfigTransform
import org.braledex.openam.amp.framework.servicetransform.ServiceTransform

/**
 * Lists provided DSL commands following the 'for' and 'where' methods
 */
class FileBasedConfigTransforms {

    /**
     * Name of the global service that holds the configuration version, targeted by `setVersion`.
     */
    static final String CONFIGURATION_VERSION_SERVICE = "ConfigurationVersionService"
    /**
     * Attribute inside that service whose value `setVersion` replaces.
     */
    static final String CONFIGURATION_VERSION = "configurationVersion"

    /**
     * Filter settings to match all setting changes, service instances and non-schema global properties
     * @return PointedServiceTransform
     */
    static PointedServiceTransform forAllSettings(ServiceTransform transform) {
        // The always-true condition lets the transform see every config of the service, whatever
        // its entity id.
        ServiceTransforms.where(isAnything(), transform)
    }

    /**
     * Filter settings to match the global properties of a service schema
     * @return PointedServiceTransform
     */
    static PointedServiceTransform forSettings(ServiceTransform transform) {
        // Matches only configs whose entity id equals `SERVICE_INSTANCE_ENTITY_ID`, the global
        // schema settings.
        ServiceTransforms.where(isDefault(), transform)
    }

    /**
     * Filter settings to match all global instance properties of a service schema
     * @return PointedServiceTransform
     */
    static PointedServiceTransform forDefaultInstanceSettings(ServiceTransform firstTransform, ServiceTransform... otherTransforms) {
        // Prefix match on "default/", so "default/foo" is accepted but a bare "default" is not.
        // The extra transforms are handed on together with the first.
        ServiceTransforms.where(isInstance( "default/" ), firstTransform, otherTransforms)
    }

    /**
     * Filter settings to match all of the instance properties of a service schema
     * @return PointedServiceTransform
     */
    static PointedServiceTransform forInstanceSettings(ServiceTransform transform) {
        // Unlike the overload taking a group path, this relies on the regex in `isInstance()`, so
        // any entity id with a word-character segment and a slash qualifies.
        ServiceTransforms.where(isInstance(), transform)
    }

    /**
     * Filter settings to match an instance that ends in the name
     * @return PointedServiceTransform
     */
    static PointedServiceTransform forNamedInstanceSettings(String name, ServiceTransform firstTransform, ServiceTransform... otherTransforms) {
        // A suffix test, so name "foo" accepts "default/foo" and also "default/barfoo".
        ServiceTransforms.where(isNamedInstance(name), firstTransform, otherTransforms)
    }

    /**
     * Filter settings by a subpath in order to match some of the instance properties
     * @return PointedServiceTransform
     */
    static PointedServiceTransform forInstanceSettings(String groupPath, ServiceTransform transform) {
        // Plain prefix test on the entity id, for example groupPath "default/sub" accepts
        // "default/sub/x".
        ServiceTransforms.where(isInstance(groupPath), transform)
    }

    /**
     * Filter settings to match any default realm configuration of a service
     * @return PointedServiceTransform
     */
    static PointedServiceTransform forRealmDefaults(ServiceTransform firstTransform, ServiceTransform... otherTransforms) {
        // Targets configs whose entity id equals `DEFAULT_CONFIG_ENTITY_ID`, the realm default
        // configuration.
        ServiceTransforms.where(isDefaultConfig(), firstTransform, otherTransforms)
    }

    /**
     * Sets the configuration version
     * @param version The version string to use as configuration version
     * @return {@link ConfigTransform}
     */
    static ConfigTransform setVersion(String version) {
        // `forGlobalService` scopes the change to the version service. Inside it, the `isDefault`
        // condition limits the replacement to the schema-level settings, where
        // `configurationVersion` is overwritten with the given string.
        ConfigTransforms.forGlobalService(CONFIGURATION_VERSION_SERVICE,
            forSettings(ServiceTransforms.where(isDefault(),
                ServiceTransforms.replace(CONFIGURATION_VERSION).with(version))))
    }

    /**
     * Checks if the configuration's entity id match an instance
     * @return ServiceInstanceCondition
     */
    private static ServiceInstanceCondition isInstance() {
        // `matches` must cover the whole id. "default/foo" and "a/b/c" pass, while "default", "/x"
        // and "default/" fail, because there must be at least one word character before the slash
        // and at least one character after it.
        return { config, configProvider ->
            config.key.entityId.matches("^\\w+/.+")
        } as ServiceInstanceCondition
    }

    /**
     * Checks if the configuration's entity id ends with the name passed in
     * @param name last part of the string to check
     * @return ServiceInstanceCondition
     */
    private static ServiceInstanceCondition isNamedInstance( String name ) {
        // Case-sensitive suffix check. An empty name would accept every entity id.
        return { config, configProvider ->
            config.key.entityId.endsWith( name )
        } as ServiceInstanceCondition
    }

    /**
     * Checks if the configuration;s entity id starts with a certain pattern
     * @param groupPath the pattern to check
     * @return ServiceInstanceCondition
     */
    private static ServiceInstanceCondition isInstance(String groupPath) {
        // Case-sensitive prefix check. An empty groupPath would accept every entity id.
        return { config, configProvider ->
            config.key.entityId.startsWith(groupPath)
        } as ServiceInstanceCondition
    }

    /**
     * Checks if the configuration's entity id is a default
     * @return ServiceInstanceCondition
     */
    private static ServiceInstanceCondition isDefault() {
        // Exact equality with the service-instance entity id constant, so instance ids containing
        // a slash never match.
        return { config, configProvider ->
            config.key.entityId == FileBasedConfigServiceMatchers.SERVICE_INSTANCE_ENTITY_ID
        } as ServiceInstanceCondition
    }

    /**
     * Checks if the configuration's entity id corresponds to a default config
     * @return ServiceInstanceCondition
     */
    private static ServiceInstanceCondition isDefaultConfig() {
        // Exact equality with the default-config entity id constant.
        return { config, configProvider ->
            config.key.entityId == FileBasedConfigServiceMatchers.DEFAULT_CONFIG_ENTITY_ID
        } as ServiceInstanceCondition
    }

    /**
     * Always true
     * @return the service instance condition
     */
    private static ServiceInstanceCondition isAnything() {
        // Returns true for any config, including ones whose entity id is null, since the key is
        // never read.
        return { config, configProvider ->
            true
        } as ServiceInstanceCondition
    }
    /**
     * Returns the DSL command allowing to add new service to the configuration
     * @param serviceName
     * @return {@link AddServiceTransform}
     */
    static AddServiceTransform addNewService(String serviceName){
        // Only constructs the command object; how the service gets added is up to
        // `AddServiceTransform`.
        return new AddServiceTransform(serviceName)
    }

    /**
     * Returns the DSL command allowing to rename a service in the configuration
     * @param currentServiceName
     * @param newServiceName
     * @return {@link RenameServiceTransform}
     */
    static RenameServiceTransform renameService(String currentServiceName, String newServiceName){
        // Passes the current and new names through in that order.
        return new RenameServiceTransform(currentServiceName, newServiceName)
    }

    /**
     * Returns the DSL command allowing to add a instance of a global service to the configuration
     * @param serviceName
     * @param instanceId
     * @param subSchemaPath
     * @param instanceName
     * @return {@link AddServiceInstanceTransform}
     */
    static AddServiceInstanceTransform addNewGlobalServiceInstance(String serviceName,
                                                                    String instanceId,
                                                                    List<String> subSchemaPath,
                                                                    String instanceName){
        // A null realm is what distinguishes a global instance from the realm variant below, which
        // shares the same constructor.
        return new AddServiceInstanceTransform( null, serviceName, instanceId, subSchemaPath, instanceName)
    }

    /**
     * Returns the DSL command allowing to add a instance of a realm service to the configuration
     * @param realm
     * @param serviceName
     * @param instanceId
     * @param subSchemaPath
     * @param instanceName
     * @param baseDn The base DN of the new instance's uid, or null for the one given to amupgrade
     * @return {@link AddServiceInstanceTransform}
     */
    static AddServiceInstanceTransform addNewRealmServiceInstance( String realm,
                                                                    String serviceName,
                                                                    String instanceId,
                                                                    List<String> subSchemaPath,
                                                                    String instanceName,
                                                                    String baseDn = null){
        // Same constructor as the global variant, but with the realm supplied as its first
        // argument.
        return new AddServiceInstanceTransform( realm, serviceName, instanceId, subSchemaPath, instanceName, baseDn)
    }

    /**
     * Returns the DSL command allowing to add a singleton of a global service in the configuration
     * @param serviceName
     * @param instanceId
     * @param subSchemaPath
     * @return {@link AddServiceSingletonTransform}
     */
    static AddServiceSingletonTransform addNewGlobalServiceSingleton(String serviceName,
                                                                   String instanceId,
                                                                   List<String> subSchemaPath ){
        // A null realm marks this singleton as global. Unlike the instance commands, no instance
        // name is taken.
        return new AddServiceSingletonTransform( null, serviceName, instanceId, subSchemaPath )
    }
}
