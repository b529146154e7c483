/*
 * Stand-in for the maker's secrets library (org.braledex.secrets), which no registry serves:
 * secrets read as properties, the property named by the purpose's label.
 */
package org.braledex.secrets.propertyresolver;

import org.braledex.config.resolvers.PropertyResolver;
import org.braledex.secrets.NoSuchSecretException;
import org.braledex.secrets.Purpose;
import org.braledex.secrets.Secret;
import org.braledex.secrets.SecretStore;

/** A store over a property resolver. */
public class PropertyResolverSecretStore implements SecretStore<Secret> {

    private final PropertyResolver resolver;
    private final SecretPropertyFormat format;

    public PropertyResolverSecretStore(PropertyResolver resolver, SecretPropertyFormat format) {
        this.resolver = resolver;
        this.format = format;
    }

    @Override
    public <S extends Secret> S getActive(Purpose<S> purpose) throws NoSuchSecretException {
        String value = resolver.getProperty(purpose.getLabel(), true)
                .orElseThrow(() -> new NoSuchSecretException("No property " + purpose.getLabel()));
        return format.decode(value).stableId(purpose.getLabel()).build(purpose);
    }
}
