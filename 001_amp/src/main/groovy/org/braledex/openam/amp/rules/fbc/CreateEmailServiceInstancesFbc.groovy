/*
 * Adapts email service instance creation to file-based config. It sets the fields declared by
 * CreateEmailServiceInstances to MailServer entity names and the default smtpTransports path. It
 * also builds each realm instance through the file-based DSL.
 */
package org.braledex.openam.amp.rules.fbc

import java.util.Map
import java.util.Optional

import org.braledex.openam.amp.framework.core.ConfigState
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.rules.CreateEmailServiceInstances

import static org.braledex.openam.amp.dsl.ServiceTransforms.addAttribute
import static org.braledex.openam.amp.dsl.fbc.FileBasedConfigTransforms.addNewRealmServiceInstance

class CreateEmailServiceInstancesFbc extends CreateEmailServiceInstances {

    @Override
    protected initializeForUpgradeType() {
        currentEntityType = "MailServer"
        currentEntityId = "default"
        newEntityType = "MailServer"

        // Together with instanceId, this path places the new entry under the default SMTP
        // transports sub-schema.
        subSchemaPath = ["default", "smtpTransports"]
        instanceId = 'smtp'
        instanceName = "default-smtp"
        isCollection = false
    }

    @Override
    protected ServiceInstance createRealmServiceInstance(Optional<String> realm, Map<String, Object> data, String baseDn) {
        // Starting from an empty state means the DSL chain produces only the new instance, which
        // is why config.get(0) picks it out.
        ConfigState newConfigState = new ConfigState([], [], [])

        // realm.get() throws on an empty Optional, so a realm is required. Each cast must match
        // the stored value, so a port held as a String makes the cast fail.
        return addNewRealmServiceInstance(realm.get(),
                newEntityType,
                instanceId,
                subSchemaPath,
                instanceName,
                baseDn)
        .then(
            addAttribute("emailImplClassName").with((String) data.get("emailImplClassName")),
            addAttribute("hostname").with((String) data.get("hostname")),
            addAttribute("password").with((String) data.get("password")),
            addAttribute("port").with((Integer) data.get("port")),
            addAttribute("sslState").with((String) data.get("sslState")),
            addAttribute("username").with((String) data.get("username")))
        .apply(newConfigState)
        .config.get(0)
    }
}
