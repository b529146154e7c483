/*
 * Adds one singleton service instance to a file-based config state, either in a realm or globally
 * when the realm is null. The constructor keeps the realm and sub-schema path. `then` makes
 * follow-up transforms act on this instance's settings. `applyAddition` builds the instance key
 * and file path, and adds an instance with default fields and meta. It does nothing if an entry
 * with an equal key already exists.
 */
package org.braledex.openam.amp.dsl.fbc

import org.braledex.openam.amp.dsl.CustomVariables
import org.braledex.openam.amp.framework.core.ConfigState
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.core.ServiceInstanceKey
import org.braledex.openam.amp.framework.servicetransform.ServiceTransform

/**
 * Transformation: Add a singleton service instance to the model
 */
public class AddServiceSingletonTransform extends AbstractAdditionTransform {
    private List<String> subSchemaPath
    private String instanceId
    private String realm

    public AddServiceSingletonTransform(String realm, String serviceName, String instanceId, List<String> subSchemaPath) {
        super(serviceName)
        this.realm = realm
        this.instanceId = instanceId
        this.subSchemaPath = subSchemaPath
    }

    @Override
    public AbstractAdditionTransform then(ServiceTransform... serviceTransforms) {
        // Each follow-up transform is wrapped by `forInstanceSettings` with the slash-joined
        // sub-schema path, so a path of ["a","b"] targets "a/b".
        super.then(* serviceTransforms.collect { FileBasedConfigTransforms.forInstanceSettings(subSchemaPath.join('/'), it) })
    }

    /**
     * Adds a singleton service to the config
     * @param configState Config state to apply to
     * @return Updated config state
     */
    @Override
    public ConfigState applyAddition(ConfigState configState) {
        // A new list is built so the incoming state's list is not changed.
        def upgradedConfigs = new ArrayList<>(configState.config)

        // Add to config
        def entityPaths = subSchemaPath
        String entityId = entityPaths.join('/')
        // Example: realm "/sub", service "Foo" and path ["Bar"] give
        // "/realm/root-sub/foo/1.0/globalconfig/bar.json".
        String filePath = "/realm/${getRealm(realm)}/${serviceName.toLowerCase()}/1.0/globalconfig/${entityId.toLowerCase()}.json"
        def instanceKey = new ServiceInstanceKey(Optional.ofNullable(realm), serviceName,
                entityId, [:], [
                        "path": filePath
                ])

        // Don't add a service instance if we already exist with the same key
        if (!configState.config.collect { it.getKey() }.contains(instanceKey)) {
            def fields = getDefaultNewServiceFields(serviceName, entityPaths)
            def meta = getDefaultNewServiceMetaFields(serviceName, entityPaths, realm)
            upgradedConfigs.add(new ServiceInstance(instanceKey, fields, meta))
        }

        // Secrets pass through unchanged; only the config list may grow.
        return new ConfigState(upgradedConfigs, configState.secrets)
    }

    /**
     * @return a map containing the default service field values.
     */
    private static Map<String, Object> getDefaultNewServiceFields(String serviceName, entityPaths) {
        return [
                "_type": [
                        '_id': serviceName,
                        'name': serviceName,
                        'collection': false
                ],
                "_id": entityPaths.join('/')
        ]
    }

    /**
     * @return a map containing the default service meta field values.
     */
    private static Map<String, Object> getDefaultNewServiceMetaFields(String serviceName,
                                                              List<String> entityPaths,
                                                              String realm) {
        // A null realm means global config; otherwise the realm is appended to the uid as an "o="
        // part.
        String configType = realm == null ? 'GlobalConfig' : 'OrganizationConfig'
        String realmUid = realm == null ? '' : ',o=' + realm
        return [
                "realm": realm,
                "entityType": serviceName,
                "entityId": entityPaths.join('/'),
                "uid": "ou=" + entityPaths.reverse().join(",ou=") + ",ou=${configType},ou=1.0," +
                        "ou=${serviceName},ou=services${realmUid}," + CustomVariables.get().baseDn,
                "sunServiceID": null,
                "objectClass": [
                        "top",
                        "sunServiceComponent",
                        "organizationalunit"
                ],
                "pathParams": { null },
                "ou": entityPaths
        ]
    }

    private static String getRealm(String realm) {
        // Null or "/" maps to "root". Otherwise each slash becomes a dash, so "/a/b" becomes
        // "root-a-b".
        return realm == null || realm == '/' ? 'root' : 'root' + realm.replaceAll('/', '-')
    }
}
