/*
 * Stand-in for the maker's configuration library: resolvers asked in turn.
 */
package org.braledex.config.resolvers;

import java.util.List;
import java.util.Optional;

/** Gives the value of the first resolver that has the property. */
public final class ChainedPropertyResolver implements PropertyResolver {

    private final List<PropertyResolver> resolvers;

    private ChainedPropertyResolver(List<PropertyResolver> resolvers) {
        this.resolvers = resolvers;
    }

    public static ChainedPropertyResolver of(PropertyResolver... resolvers) {
        return new ChainedPropertyResolver(List.of(resolvers));
    }

    @Override
    public Optional<String> getProperty(String propName, boolean sensitive) {
        for (PropertyResolver resolver : resolvers) {
            Optional<String> value = resolver.getProperty(propName, sensitive);
            if (value.isPresent()) {
                return value;
            }
        }
        return Optional.empty();
    }
}
