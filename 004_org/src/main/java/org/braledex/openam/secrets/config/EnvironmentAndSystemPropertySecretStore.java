package org.braledex.openam.secrets.config;

import com.sun.identity.shared.configuration.SystemPropertiesManager;

import java.util.Optional;

import org.braledex.config.resolvers.ChainedPropertyResolver;
import org.braledex.config.resolvers.PropertyResolver;
import org.braledex.config.resolvers.PropertyResolvers;
import org.braledex.openam.annotations.sm.Attribute;
import org.braledex.openam.annotations.sm.Config;
import org.braledex.openam.secrets.SecretException;
import org.braledex.openam.secrets.SimpleSecretStoreProvider;
import org.braledex.secrets.Secret;
import org.braledex.secrets.SecretStore;
import org.braledex.secrets.propertyresolver.PropertyResolverSecretStore;
import org.braledex.secrets.propertyresolver.SecretPropertyFormat;

/**
 * {@link SimpleSecretStoreProvider} implementation that presents secrets from either the environment variables
 * or system variables. Performs a lookup of environment variables for values and if nothing is found then does
 * a lookup of system properties.
 *
 */
@Config(scope = Config.Scope.GLOBAL)
public interface EnvironmentAndSystemPropertySecretStore extends SimpleSecretStoreProvider {

    /**
     * {@inheritDoc}
     */
    @Override
    default String id() {
        // Fixed id, since this store has a single global instance named after the interface.
        return EnvironmentAndSystemPropertySecretStore.class.getSimpleName();
    }

    /**
     * Format that this secret store should present values for secrets in.
     *
     * @return format
     */
    @Attribute(order = 100, requiredValue = true)
    default PropertyFormat format() {
        // Values are expected to be Base64 unless the format is reconfigured.
        return PropertyFormat.BASE64;
    }

    @Override
    default SecretStore<Secret> getStore() throws SecretException {
        // Chain order gives environment variables precedence. A system property is consulted only
        // when no environment variable supplies the name.
        PropertyResolver secretPropertyResolver = ChainedPropertyResolver.of(
                getEnvironmentVariableResolver(), getSystemPropertyResolver());

        SecretPropertyFormat propertyFormat = format();
        // A new store is built on every call.
        return new PropertyResolverSecretStore(secretPropertyResolver, propertyFormat);
    }


    /**
     * Resolves OpenAM system properties through the {@link SystemPropertiesManager}.
     */
    enum AmSystemPropertyResolver implements PropertyResolver {

        INSTANCE;

        @Override
        public Optional<String> getProperty(String propName) {
            // A null from SystemPropertiesManager becomes an empty Optional, so the chain reports
            // the property as absent instead of failing.
            return Optional.ofNullable(SystemPropertiesManager.get(propName));
        }

    }

    /**
     * Provides environment variables as a secret property source.
     * @return the environment variable resolver.
     */
    default PropertyResolver getEnvironmentVariableResolver() {
        return PropertyResolvers.environmentVariablePropertyResolver();
    }

    /**
     * Provides system properties as a secret property source.
     * @return the system property resolver.
     */
    default PropertyResolver getSystemPropertyResolver() {
        return org.braledex.openam.property.resolver.AmSystemPropertyResolver.INSTANCE;
    }


}
