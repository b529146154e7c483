/*
 * Stand-in for the maker's configuration library: a source of property values. Implementations
 * write one of the two forms; each default hands on to the other.
 */
package org.braledex.config.resolvers;

import java.util.Optional;

/** Resolves property values by name. */
public interface PropertyResolver {

    default Optional<String> getProperty(String propName) {
        return getProperty(propName, false);
    }

    /** The value of the property; sensitive values are not to be logged. */
    default Optional<String> getProperty(String propName, boolean sensitive) {
        return getProperty(propName);
    }
}
