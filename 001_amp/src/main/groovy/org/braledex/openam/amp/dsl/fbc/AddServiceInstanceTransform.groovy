/*
 * Adds one named instance of a service type to a ConfigState under its parent sub-schema path, in
 * a realm or globally when realm is null. applyAddition builds a key from the realm, the joined
 * entity path and a derived JSON file path. It appends a ServiceInstance with default fields and
 * LDAP-style meta fields only when the state has no equal key. then() retargets each follow-up
 * transform at this instance's settings, so the changes queued by the base class land on the new
 * instance.
 */
package org.braledex.openam.amp.dsl.fbc

import org.braledex.openam.amp.dsl.CustomVariables
import org.braledex.openam.amp.framework.core.ConfigState
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.core.ServiceInstanceKey
import org.braledex.openam.amp.framework.servicetransform.ServiceTransform

class AddServiceInstanceTransform extends AbstractAdditionTransform {

    private String instanceName
    private List<String> subSchemaPath
    private String instanceId
    private String realm
    private String baseDn

    /**
     * Create a request to add a new instance of this service type.
     *
     * @param realm The realm of the instance, or null for a global instance.
     * @param serviceName The service type.
     * @param instanceId The service id of the new instance.
     * @param subSchemaPath The path to the parent schema for this service type.
     * @param instanceName The name of the new instance to create.
     * @param baseDn The base DN of the new instance's uid, or null for the one given to amupgrade.
     */
    AddServiceInstanceTransform(
            String realm, String serviceName, String instanceId, List<String> subSchemaPath, String instanceName,
            String baseDn = null) throws Throwable {
        super(serviceName)
        this.realm = realm
        this.instanceId = instanceId
        this.subSchemaPath = subSchemaPath
        this.instanceName = instanceName
        this.baseDn = baseDn
    }

    @Override
    AbstractAdditionTransform then(ServiceTransform... transforms) {
        // In the case of an addition of a new sub-site, the serviceTransforms implicitly
        //  relate to the sub-site, not the contents of the service. Change it.
        return super.then(*transforms.collect {
            // With subSchemaPath ['a'] and instanceName 'b', each transform is wrapped to target
            // the instance settings at 'a/b'.
            return FileBasedConfigTransforms.forInstanceSettings((subSchemaPath + instanceName).join('/'), it)
        })
    }

    /**
     * Adds the new service instance unless it already exists.
     *
     * @param configState The current configuration state (based on previous additions).
     * @return The next configuration state for a task to consume.
     */
    @Override
    ConfigState applyAddition(ConfigState configState) {
        // The config list is copied so the incoming state's list is not modified.
        def upgradedConfigs = new ArrayList(configState.config)

        String filePath

        def entityPaths = (subSchemaPath + instanceName)
        String entityId = entityPaths.join("/")
        // For realm "/sub/x", serviceName "Foo" and entityId "A/B", the path is
        // "/realm/root-sub-x/foo/1.0/globalconfig/a/b.json".
        filePath = "/realm/${getRealm(realm)}/${serviceName.toLowerCase()}/1.0/globalconfig/${entityId.toLowerCase()}.json"
        def instanceKey =
                    new ServiceInstanceKey(Optional.ofNullable(realm), serviceName, entityId, [:], [path: filePath])

            // Don't create it if it already exists.
        if (!configState.config.collect() { it.getKey() }.contains(instanceKey)) {
            // The fields comprise the service type and the instance id.
            def fields = getDefaultNewServiceFields(serviceName, entityPaths)
            // The meta fields and some OpenAM configuration things.
            def meta = getDefaultNewServiceMetaFields(serviceName, entityPaths, instanceId, realm, baseDn)

            upgradedConfigs.add(new ServiceInstance(instanceKey, fields, meta))
        }
        // Secrets are carried over unchanged; only the config list can grow, by at most one entry.
        return new ConfigState(upgradedConfigs, configState.secrets)
    }

    private static Map<String, Object> getDefaultNewServiceFields(String serviceName, def entityPaths) {
        return [
                _type : [
                        _id: serviceName,
                        name: serviceName,
                        collection: false
                ],
                _id: entityPaths.join("/")
        ]
    }

    private static Map<String, Object> getDefaultNewServiceMetaFields(
            String serviceName, List<String> entityPaths, String instanceId, String realm, String baseDn) {
        // A null realm marks global configuration, and the uid then gets no ",o=" realm part.
        String configType = realm == null ? "GlobalConfig" : "OrganizationConfig"
        String realmUid = realm == null ? "" : ",o=" + realm
        return [
                realm: realm,
                entityType: serviceName,
                entityId: entityPaths.join("/"),
                uid: "ou=" + entityPaths.reverse().join(",ou=") +
                        ",ou=${configType},ou=1.0," + "ou=${serviceName},ou=services${realmUid}," + (baseDn ?: CustomVariables.get().baseDn),
                sunServiceID: instanceId,
                objectClass: ['top', 'sunServiceComponent'],
                pathParams: {null},
                ou: null
        ]
    }

    private static String getRealm(String realm) {
        // Null and "/" both map to "root"; any other realm has every "/" turned into "-", so
        // "/sub" becomes "root-sub".
        if(realm == null || realm == '/') {
            return "root"
        }

        return "root" + realm.replaceAll('/', '-')
    }
}
