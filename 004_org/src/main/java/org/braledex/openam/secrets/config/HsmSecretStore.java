package org.braledex.openam.secrets.config;

import com.google.common.base.Strings;
import com.google.inject.Key;
import com.google.inject.name.Names;

import java.security.Provider;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.braledex.guice.core.InjectorHolder;
import org.braledex.openam.annotations.sm.Attribute;
import org.braledex.openam.annotations.sm.Config;
import org.braledex.openam.annotations.sm.Id;
import org.braledex.openam.core.realms.Realm;
import org.braledex.openam.secrets.KeyStoreStableIdProvider;
import org.braledex.openam.secrets.SecretConfigurationException;
import org.braledex.openam.secrets.SecretException;
import org.braledex.openam.secrets.SecretsReferenceProvider;
import org.braledex.openam.secrets.SecretsUtils;
import org.braledex.openam.sm.ServiceConfigException;
import org.braledex.openam.sm.ServiceConfigValidator;
import org.braledex.openam.sm.annotations.adapters.TimeUnit;
import org.braledex.openam.utils.CollectionUtils;
import org.braledex.secrets.GenericSecret;
import org.braledex.secrets.Purpose;
import org.braledex.secrets.SecretReference;
import org.braledex.secrets.keystore.HsmKeyStoreLoader;
import org.braledex.secrets.keystore.KeyStoreSecretStore;
import org.braledex.util.Options;
import org.braledex.util.time.Duration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a secret store based on a HSM. This uses either a provider configuration file or a Guice binding in
 * order to load the {@link java.security.Provider} for HSM access. If the provider may be impacted by credentials
 * expiring, specify a {@link #leaseExpiryDuration()} that will cause the secrets to be evicted from cache once
 * elapsed. This duration should be synchronised with the {@link #storePassword()} and {@link #providerGuiceKey()}
 * should a new lease need to be fetched.
 */
@Config(scope = Config.Scope.REALM_AND_GLOBAL, collection = true, validator = HsmSecretStore.ConfigValidator.class,
        hiddenFromConfigUi = true)
public interface HsmSecretStore extends KeyStoreBasedSecretStoreProvider {

    /**
     * {@inheritDoc}
     */
    @Override
    @Id
    String id();

    /**
     * Name of java.security.Provider configuration file to employ. Optional but need either this or
     * {@link #providerGuiceKey()}.
     *
     * @return conf file name
     */
    @Attribute(order = 100)
    Optional<String> file();

    /**
     * Name of provider instance bound in Guice. Optional but need either this or {@link #file()}
     *
     * @return name
     */
    @Attribute(order = 200)
    Optional<String> providerGuiceKey();

    /**
     * Secret identifier for Java keystore-compatible password or pin loadable.
     *
     * @return secret id
     */
    @Attribute(order = 300, requiredValue = true)
    String storePassword();

    /**
     * Duration after which HSM access credentials may need to be refreshed.
     *
     * @return expiry duration to be specified in minutes
     */
    @Attribute(order = 400)
    @TimeUnit(java.util.concurrent.TimeUnit.MINUTES)
    default Duration leaseExpiryDuration() {
        // The unset default is the library's own lease expiry option, carried over through
        // milliseconds.
        return Duration.duration(Options.defaultOptions()
                .get(KeyStoreSecretStore.LEASE_EXPIRY_DURATION).toMillis(),
                java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Override
    default KeyStoreSecretStore createStore(SecretsReferenceProvider secretsReferenceProvider) throws SecretException {
        Logger logger = LoggerFactory.getLogger(HsmSecretStore.class);
        String id = id();
        logger.debug("Loading HsmSecretStore {}", id);
        // file() takes precedence, and the Guice key is consulted only when no file is configured.
        // With neither, SecretConfigurationException is thrown.
        HsmKeyStoreLoader hsmKeyStoreLoader = file().map(file -> {
            logger.debug("Loading an HSM using default java.security.Provider with config file {}", file);
            // Wrapped in Optional so both branches produce Optional<HsmKeyStoreLoader> for the
            // orElseGet chain.
            return Optional.of(new HsmKeyStoreLoader(file));
        }).orElseGet(() -> providerGuiceKey().map(guiceKey -> {
            logger.debug("Loading an HSM using a Guice instance of java.security.Provider "
                    + "named {}", guiceKey);
            // Needs a Provider bound under @Named with exactly this key. A missing binding fails
            // inside Guice here.
            Provider provider = InjectorHolder.getInstance(
                    Key.get(Provider.class, Names.named(guiceKey)));
            return new HsmKeyStoreLoader(provider);
        })).orElseThrow(() ->
                new SecretConfigurationException("One of HSM config file and guice key are required configuration " +
                        "for HSM store " + id));

        // storePassword() is a secret id resolved through the secrets provider, not the password
        // or pin itself.
        Purpose<GenericSecret> storePasswordPurpose = Purpose.purpose(storePassword(), GenericSecret.class);
        SecretReference<GenericSecret> storePassword = secretsReferenceProvider.get(storePasswordPurpose);
        // The attribute is expressed in minutes and is converted back into a java.time duration of
        // minutes for the library option.
        Options options = Options.defaultOptions().set(KeyStoreSecretStore.LEASE_EXPIRY_DURATION,
                java.time.Duration.ofMinutes(leaseExpiryDuration().to(java.util.concurrent.TimeUnit.MINUTES)));
        logger.debug("Initialising HsmSecretStore {} with password/pin purpose {} and options {}",
                id, storePasswordPurpose, options);
        // The same reference serves as both store password and key entry password, so entries are
        // unlocked with the store pin.
        return new KeyStoreSecretStore(hsmKeyStoreLoader, storePassword, storePassword, options,
                new KeyStoreStableIdProvider(SecretsUtils.getKeyStoreKeyIdProvider()));
    }

    /**
     * Bounces requests at a configuration update if the update doesn't declare a {@link #file()} or {@link
     * #providerGuiceKey()}.
     */
    class ConfigValidator implements ServiceConfigValidator {

        @Override
        public void validate(Realm realm, List<String> configPath,
                Map<String, Set<String>> attributes) throws ServiceConfigException {

            // Only the first value of each attribute is checked.
            String file = CollectionUtils.getFirstItem(attributes.get("file"));
            String guiceKey = CollectionUtils.getFirstItem(attributes.get("providerGuiceKey"));
            // An empty string counts as absent, so at least one non-empty value is required before
            // the configuration is accepted.
            if (Strings.isNullOrEmpty(file) && Strings.isNullOrEmpty(guiceKey)) {
                throw new ServiceConfigException("Either file or guice key name must be provided");
            }
        }
    }
}
