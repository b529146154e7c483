/*
 * Stand-in for the maker's configuration library: the standard resolvers. Called members only.
 */
package org.braledex.config.resolvers;

import java.util.Optional;

/** Factory of resolvers. */
public final class PropertyResolvers {

    private PropertyResolvers() {
    }

    /** Resolves a property from the environment variable of the same name. */
    public static PropertyResolver environmentVariablePropertyResolver() {
        return new PropertyResolver() {
            @Override
            public Optional<String> getProperty(String propName, boolean sensitive) {
                return Optional.ofNullable(System.getenv(propName));
            }
        };
    }
}
