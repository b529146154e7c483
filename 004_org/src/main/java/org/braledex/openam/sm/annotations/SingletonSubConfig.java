/*
 * Gives access to a single nested sub config. Each get call asks the instance builder for an
 * instance of this sub config, read from the parent config under the sub config's name.
 */
package org.braledex.openam.sm.annotations;

import com.meltatra.sso.SSOException;
import com.sun.identity.sm.SMSException;

import java.util.Optional;

import org.braledex.openam.core.realms.Realm;
import org.braledex.openam.sm.annotations.subconfigs.Singleton;

/**
 * Implements the Singleton interface: the single sub config stored under the sub config's name.
 */
class SingletonSubConfig implements Singleton {
    private final InstanceBuilder instanceBuilder;
    private final AnnotatedSubConfig subConfig;
    private final Optional<Realm> realm;
    private final ServiceConfigSupplier serviceConfig;

    SingletonSubConfig(InstanceBuilder instanceBuilder,
            AnnotatedSubConfig subConfig, Optional<Realm> realm, ServiceConfigSupplier serviceConfig) {
        this.instanceBuilder = instanceBuilder;
        this.subConfig = subConfig;
        this.realm = realm;
        this.serviceConfig = serviceConfig;
    }

    @Override
    public Object get() throws SMSException, SSOException {
        // The supplier reads the parent config only when the builder calls it, so the parent is
        // fetched again on each get that uses it.
        return instanceBuilder.buildInstance(subConfig, realm,
                () -> serviceConfig.get().getSubConfig(subConfig.getName()));
    }
}
