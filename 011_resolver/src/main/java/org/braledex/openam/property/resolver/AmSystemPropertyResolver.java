package org.braledex.openam.property.resolver;

import com.sun.identity.shared.configuration.SystemPropertiesManager;

import java.util.Optional;

import org.braledex.config.resolvers.PropertyResolver;

/**
 * A PropertyResolver that looks for property values in OpenAM's system properties.
 */
public enum AmSystemPropertyResolver implements PropertyResolver {

    /**
     * The single enum constant is the only instance of this resolver.
     */
    INSTANCE;

    @Override
    public Optional<String> getProperty(String propName, boolean sensitive) {
        // A missing property returns an empty Optional, and the sensitive flag does not affect the
        // lookup.
        return Optional.ofNullable(SystemPropertiesManager.get(propName));
    }

}
