/*
 * Adds a new service's configuration to a file-based configuration state at the root realm, unless
 * an instance with the same key already exists there. When the service is absent, three service
 * instances are appended: the service itself, its OrganizationConfig instance and its organization
 * defaults instance. Each child's fields and metadata are built by copying the service's maps and
 * overriding the id, entity id, object classes and LDAP-style uid. The incoming state is not
 * modified; a new ConfigState is returned with the same secrets.
 */
package org.braledex.openam.amp.dsl.fbc

import org.braledex.openam.amp.dsl.CustomVariables
import org.braledex.openam.amp.dsl.scopes.FileBasedConfigServiceMatchers
import org.braledex.openam.amp.framework.core.ConfigState
import org.braledex.openam.amp.framework.core.ServiceInstance

/**
 * Transforms a configuration to define a new service.
 *
 */
public class AddServiceTransform extends AbstractAdditionTransform {

    public AddServiceTransform(String serviceName) {
        super(serviceName)
    }

    @Override
    ConfigState applyAddition(ConfigState configState) {
        // Copies the instance list so that appending never mutates the caller's ConfigState.
        def upgradedConfigs = new ArrayList<ServiceInstance>(configState.config)

        def rootPath = '/realm/root'
        def instanceKey = createInstanceKey(rootPath)
        // The check is by key only, so an existing root-realm instance, whatever its contents,
        // leaves the configuration unchanged.
        if (!configState.config.collect { it.getKey() }.contains(instanceKey)) {
              // create a basic service
            def fields = getDefaultNewServiceFields(serviceName)
            def meta = getDefaultNewServiceMetaFields(serviceName)
            upgradedConfigs.add(new ServiceInstance(
                    instanceKey,
                    fields,
                    meta
            ))

            // include the default organization config data instance
            upgradedConfigs.add(
                    new ServiceInstance(
                            createInstanceKey(serviceName, 'OrganizationConfig', rootPath, ''),
                            getDefaultServiceOrganizationalConfigFields(fields),
                            getDefaultServiceOrganizationalConfigMetaFields(meta)
                    )
            )

            // include the default organization defaults config data instance
            upgradedConfigs.add(
                    new ServiceInstance(
                            createInstanceKey(serviceName, FileBasedConfigServiceMatchers.DEFAULT_CONFIG_ENTITY_ID, rootPath,
                                    '/organizationconfig'),
                            getDefaultServiceOrganizationDefaultsConfigFields(fields),
                            getDefaultServiceOrganizationDefaultsConfigMetaFields(meta)
                    )
            )
        }

        // Secrets pass through untouched; only the instance list can grow, by exactly three
        // entries or none.
        return new ConfigState(upgradedConfigs, configState.secrets)
    }

    /**
     * The _type block marks the service as a non-collection type whose id and name both equal the
     * service name.
     */
    private static Map<String,Object> getDefaultNewServiceFields(String serviceName) {
        return [
                _type : [
                        _id: serviceName,
                        name: serviceName,
                        collection: false
                ],
                _id: serviceName
        ]
    }

    /**
     * The uid nests the service under the services branch of the configured base DN, for example
     * "Foo" with base DN "dc=x" gives "ou=Foo,ou=services,dc=x".
     */
    private static Map<String,Object> getDefaultNewServiceMetaFields(String serviceName) {
        return [
                realm: '/',
                entityType: serviceName,
                entityId: serviceName,
                uid: "ou=${serviceName},ou=services," + CustomVariables.get().baseDn,
                sunServiceID: null,
                objectClass: ['top', 'sunService'],
                pathParams: {it -> null},
                ou: null,
        ]
    }

    /**
     * Groovy map addition returns a new map with the right-hand _id overriding the original.
     */
    private static Map<String,Object> getDefaultServiceOrganizationalConfigFields(Map<String,Object> serviceFields) {
        return serviceFields + [
                _id: 'OrganizationConfig'
        ]
    }

    private static Map<String,Object> getDefaultServiceOrganizationDefaultsConfigFields(
            Map<String,Object> serviceFields) {
        return serviceFields + [
                _id: FileBasedConfigServiceMatchers.DEFAULT_CONFIG_ENTITY_ID
        ]
    }

    /**
     * Prefixes the service uid, so "ou=Foo,ou=services,dc=x" becomes
     * "ou=OrganizationConfig,ou=1.0,ou=Foo,ou=services,dc=x".
     */
    private static Map<String,Object> getDefaultServiceOrganizationalConfigMetaFields(Map<String,Object> serviceMetaFields) {
        return serviceMetaFields + [
                uid: "ou=OrganizationConfig,ou=1.0,${serviceMetaFields.get('uid')}",
                entityId: 'OrganizationConfig',
                objectClass: ['organizationalunit','top','sunServiceComponent'],
        ]
    }

    /**
     * Nests one level below the OrganizationConfig uid, adding the defaults entity id as the
     * leading ou.
     */
    private static Map<String,Object> getDefaultServiceOrganizationDefaultsConfigMetaFields(Map<String,Object> serviceMetaFields) {
        return serviceMetaFields + [
                uid: "ou=${FileBasedConfigServiceMatchers.DEFAULT_CONFIG_ENTITY_ID},ou=OrganizationConfig,ou=1.0," +
                        "${serviceMetaFields.get('uid')}",
                entityId: FileBasedConfigServiceMatchers.DEFAULT_CONFIG_ENTITY_ID,
                objectClass: ['organizationalunit','top','sunServiceComponent'],
        ]
    }

}
