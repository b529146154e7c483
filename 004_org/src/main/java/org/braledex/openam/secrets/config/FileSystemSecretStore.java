package org.braledex.openam.secrets.config;

import java.nio.file.Paths;
import java.util.Optional;

import org.braledex.config.resolvers.FlatFileResolver;
import org.braledex.config.resolvers.PropertyResolver;
import org.braledex.openam.annotations.sm.Attribute;
import org.braledex.openam.annotations.sm.Config;
import org.braledex.openam.annotations.sm.Id;
import org.braledex.openam.secrets.SecretException;
import org.braledex.openam.secrets.SimpleSecretStoreProvider;
import org.braledex.secrets.Secret;
import org.braledex.secrets.SecretStore;
import org.braledex.secrets.propertyresolver.PropertyResolverSecretStore;
import org.braledex.secrets.propertyresolver.SecretPropertyFormat;

/**
 * Provides a view over flat files on the file system in the form of a {@link SimpleSecretStoreProvider}.
 */
@Config(scope = Config.Scope.REALM_AND_GLOBAL, collection = true)
public interface FileSystemSecretStore extends SimpleSecretStoreProvider {

    /**
     * {@inheritDoc}
     */
    @Override
    @Id
    String id();

    /**
     * Absolute path to directory on file system containing secrets. Required.
     *
     * @return directory
     */
    @Attribute(order = 100, requiredValue = true)
    String directory();

    /**
     * Optional suffix with which to file secrets are suffixed by.
     *
     * @return suffix if defined
     */
    @Attribute(order = 200)
    Optional<String> suffix();

    /**
     * Format of the secrets on the file system. Required.
     *
     * @return format
     */
    @Attribute(order = 300, requiredValue = true)
    default PropertyFormat format() {
        // Files are read as Base64 unless configured otherwise.
        return PropertyFormat.BASE64;
    }

    @Override
    default SecretStore<Secret> getStore() throws SecretException {
        // The suffix resolver is used only when a suffix is configured.
        PropertyResolver secretPropertyResolver = suffix()
                .map(suffix -> new FlatFileResolver(Paths.get(directory()), suffix))
                .orElse(new FlatFileResolver(Paths.get(directory())));

        SecretPropertyFormat propertyFormat = format();
        return new PropertyResolverSecretStore(secretPropertyResolver, propertyFormat);
    }

}
