/*
 * Sets up the base rule to select realm instances whose entity type and id are both
 * "EmailService". For each one, it builds a realm "Smtp" instance named "default-smtp" that
 * carries over the source's connection settings. The new instance is tagged as a member of the
 * "smtpTransports" collection.
 */
package org.braledex.openam.amp.rules

import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.core.ServiceInstanceKey

/**
 * Creates an SMTP transport instance in every realm where an email service exists.
 */
class CreateEmailServiceInstancesAmster extends CreateEmailServiceInstances {
    /**
     * These values drive both the matcher in the base rule and the key and _type of each created
     * instance.
     */
    @Override
    protected def initializeForUpgradeType() {
        currentEntityType = "EmailService"
        currentEntityId = "EmailService"
        subSchemaPath = []
        newEntityType = "Smtp"
        instanceId = "smtp"
        instanceName = "default-smtp"
        typeId = "smtpTransports"
        isCollection = true
    }

    @Override
    protected ServiceInstance createRealmServiceInstance(Optional<String> realm, Map<String, Object> data, String baseDn) {
        // Keys of the same realm share the name "default-smtp", so at most one new instance per
        // source realm is intended. Settings absent from the source data are copied as null, and
        // the base DN is not used.
        new ServiceInstance(

                new ServiceInstanceKey(

                        realm,
                        this.newEntityType,
                        this.instanceName,
                        [:]
                ),
                [
                        _id                   : "default-smtp",
                        "port"                : data.get("port"),
                        "emailImplClassName"  : data.get("emailImplClassName"),
                        "password"            : data.get("password"),
                        "username"            : data.get("username"),
                        "sslState"            : data.get("sslState"),
                        "hostname"            : data.get("hostname"),
                        "_type"               : [
                                _id       : this.typeId,
                                collection: this.isCollection,
                                name      : this.instanceId
                        ]

                ],
                [:]
        )
    }
}
