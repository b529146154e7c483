/*
 * Exposes a keyed collection of sub config instances, stored as child configs under one container
 * config that sits below the parent service config and is named after the sub config. Every
 * operation first resolves the container through getContainer. get builds instances through
 * InstanceBuilder, while add and update turn values into attribute maps with ConfigBuilder.
 */
package org.braledex.openam.sm.annotations;

import com.meltatra.sso.SSOException;
import com.sun.identity.sm.SMSException;
import com.sun.identity.sm.ServiceConfig;

import java.util.Collections;
import java.util.Optional;
import java.util.Set;

import org.braledex.openam.core.realms.Realm;
import org.braledex.openam.sm.annotations.subconfigs.Multiple;
import org.braledex.util.Reject;

/**
 * Implements the Multiple interface. In practice this contains a parent service config to operate on.
 * The sub config's name is used as the name of the container service config holding the instances.
 */
class MultipleSubConfig implements Multiple {
    private final InstanceBuilder instanceBuilder;
    private final AnnotatedSubConfig subConfig;
    private final Optional<Realm> realm;
    private final ServiceConfigSupplier serviceConfig;

    MultipleSubConfig(InstanceBuilder instanceBuilder,
            AnnotatedSubConfig subConfig, Optional<Realm> realm, ServiceConfigSupplier serviceConfig) {
        this.instanceBuilder = instanceBuilder;
        this.subConfig = subConfig;
        this.realm = realm;
        this.serviceConfig = serviceConfig;
    }

    @Override
    public Object get(String id) throws SMSException, SSOException {
        ServiceConfig container = getContainer();
        if (!container.getSubConfigNames().contains(id)) {
            return null;
        }
        // An unknown id gives null rather than an error. The supplier looks up the container again
        // on each call, so the built instance reads the stored child config at that time.
        return instanceBuilder.buildInstance(subConfig, realm, () -> getContainer().getSubConfig(id));
    }

    @Override
    public void add(String id, Object value) throws SSOException, SMSException {
        // A null value already fails this check, since isInstance(null) is false.
        Reject.ifFalse(subConfig.getType().isInstance(value), "value must be an instance of " + subConfig.getType());
        Reject.ifNull(value, "Created config value must not be null");
        ServiceConfig container = getContainer();
        Reject.ifTrue(container.getSubConfigNames().contains(id),
                "Trying to create already existing config for id " + id);
        // The child is created with schema id "instance" and priority 0, and its attributes come
        // from the value's annotated getter methods.
        container.addSubConfig(id, "instance", 0, new ConfigBuilder().build(value, subConfig));
    }

    @Override
    public void update(String id, Object value) throws SMSException, SSOException {
        Reject.ifFalse(subConfig.getType().isInstance(value), "value must be an instance of " + subConfig.getType());
        ServiceConfig container = getContainer();
        Reject.ifFalse(container.getSubConfigNames().contains(id),
                "Trying to update non-existing config for id " + id);
        // The existing child's attributes are replaced with those built from the value.
        container.getSubConfig(id).setAttributes(new ConfigBuilder().build(value, subConfig));
    }

    @Override
    public void delete(String key) throws SMSException, SSOException {
        ServiceConfig container = getContainer();
        // Deleting an id that is not present does nothing.
        if (container.getSubConfigNames().contains(key)) {
            container.removeSubConfig(key);
        }
    }

    @Override
    public Set<String> idSet() throws SMSException, SSOException {
        return getContainer().getSubConfigNames();
    }

    private ServiceConfig getContainer() throws SSOException, SMSException {
        String containerName = subConfig.getName();
        // The container is created empty on first access, so even read calls such as idSet or get
        // can add it.
        if (!serviceConfig.get().getSubConfigNames().contains(containerName)) {
            serviceConfig.get().addSubConfig(containerName, containerName, 0, Collections.emptyMap());
        }
        return serviceConfig.get().getSubConfig(containerName);
    }
}
