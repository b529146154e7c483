package org.braledex.openam.secrets.config;

import java.util.Set;

import org.braledex.openam.annotations.sm.Attribute;
import org.braledex.openam.annotations.sm.Config;

/**
 * Requirements for service guice module to hold all purpose mappings across all realms.
 */
@Config(scope = Config.Scope.GLOBAL, hiddenFromConfigUi = true)
public interface GlobalSecrets {

    /**
     * Identifies the secret store types that can be created.
     *
     * @return identifiers of secret store handlers
     */
    @Attribute(order = 100)
    Set<String> storeTypes();

}
