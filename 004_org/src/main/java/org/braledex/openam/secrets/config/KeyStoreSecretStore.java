/*
 * Describes a keystore-file secret store as configuration, hidden from the config UI, kept as a
 * collection at realm or global level, and turns it into a runtime keystore secret store.
 * createStore sets up a KeyStoreBuilder from the store type, file and optional provider. It turns
 * the configured secret IDs for the store and entry passwords into purposes resolved through the
 * given SecretsReferenceProvider, and sets the lease expiry option. The keystore itself is built
 * later by a callback that receives the resolved store password.
 */
package org.braledex.openam.secrets.config;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Optional;
import java.util.function.Function;

import org.braledex.openam.annotations.sm.Attribute;
import org.braledex.openam.annotations.sm.Config;
import org.braledex.openam.annotations.sm.Id;
import org.braledex.openam.secrets.KeyStoreStableIdProvider;
import org.braledex.openam.secrets.SecretException;
import org.braledex.openam.secrets.SecretInitialisationException;
import org.braledex.openam.secrets.SecretsReferenceProvider;
import org.braledex.openam.secrets.SecretsUtils;
import org.braledex.openam.shared.security.crypto.KeyStoreBuilder;
import org.braledex.openam.shared.security.crypto.KeyStoreType;
import org.braledex.openam.sm.annotations.adapters.TimeUnit;
import org.braledex.openam.utils.Time;
import org.braledex.secrets.GenericSecret;
import org.braledex.secrets.Purpose;
import org.braledex.secrets.SecretReference;
import org.braledex.util.Options;
import org.braledex.util.Strings;
import org.braledex.util.time.Duration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collection config: several named stores may exist in a realm or globally, each told apart by
 * id().
 */
@Config(
        scope = Config.Scope.REALM_AND_GLOBAL,
        collection = true,
        hiddenFromConfigUi = true
)
public interface KeyStoreSecretStore extends KeyStoreBasedSecretStoreProvider {

    /**
     * Also the key under which the registry stores and looks up this instance.
     */
    @Override
    @Id
    String id();

    /**
     * Path of the keystore file; createStore wraps it in a File and does no path resolution of its
     * own.
     */
    @Attribute(order = 100, requiredValue = true)
    String file();

    /**
     * JCEKS is used unless the configuration sets another store type.
     */
    @Attribute(order = 200, requiredValue = true)
    default KeyStoreType storetype() {
        return KeyStoreType.JCEKS;
    }

    @Attribute(order = 300)
    Optional<String> providerName();

    /**
     * Holds a secret ID, not a password: createStore maps it to a GenericSecret purpose, and the
     * store password is resolved from that purpose.
     */
    @Attribute(order = 400)
    Optional<String> storePassword();

    /**
     * Also a secret ID; when absent, key entries are opened with the same blank constant password
     * as an unconfigured store password.
     */
    @Attribute(order = 500)
    Optional<String> keyEntryPassword();

    /**
     * Stored in minutes. The default takes the library's lease-expiry option as milliseconds and
     * rewraps it, so a 5-minute option becomes duration(300000, MILLISECONDS).
     */
    @Attribute(order = 600) @TimeUnit(java.util.concurrent.TimeUnit.MINUTES)
    default Duration leaseExpiryDuration() {
        return Duration.duration(Options.defaultOptions().get(org.braledex.secrets.keystore.KeyStoreSecretStore.LEASE_EXPIRY_DURATION)
                .toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * Every call builds a new runtime store; no instance is cached on this interface.
     */
    @Override
    default org.braledex.secrets.keystore.KeyStoreSecretStore createStore(SecretsReferenceProvider secretsReferenceProvider)
            throws SecretException {
        Logger logger = LoggerFactory.getLogger(KeyStoreSecretStore.class);
        String id = id();

        logger.debug("Loading KeyStoreSecretStore {} using store type {}, file {} and provider {}", id, storetype(), file(), providerName());

        try {
            KeyStoreBuilder keyStoreBuilder = new KeyStoreBuilder()
                    .withKeyStoreType(storetype())
                    .withKeyStoreFile(new File(file()));
            // A provider name that is present but blank counts as absent, so the builder keeps its
            // default provider.
            if (providerName().isPresent() && !Strings.isBlank(providerName().get())) {
                keyStoreBuilder = keyStoreBuilder.withProvider(providerName().get());
            }
            // Copied into a final local so the password callback below can capture it;
            // keyStoreBuilder itself is reassigned and cannot be captured.
            final KeyStoreBuilder builder = keyStoreBuilder;

            // Purposes that are not configured resolve to a blank password
            Function<Optional<Purpose<GenericSecret>>, SecretReference<GenericSecret>> purposeToReference =
                    purpose -> purpose.map(secretsReferenceProvider::get)
                            .orElseGet(() -> SecretReference.constant(GenericSecret.password("blank", new char[0], Time.getClock())));
            // The configured secret ID becomes the purpose name, typed as GenericSecret, so it
            // resolves through the reference provider like any other password secret.
            final Optional<Purpose<GenericSecret>> storePasswordPurpose = storePassword().map(secretId -> Purpose.purpose(secretId, GenericSecret.class));
            final Optional<Purpose<GenericSecret>> entryPasswordPurpose = keyEntryPassword().map(secretId -> Purpose.purpose(secretId, GenericSecret.class));
            // Converts the lease expiry back to minutes for the runtime store, overriding the
            // library default held in a fresh default Options.
            final org.braledex.util.Options options =
                    Options.defaultOptions().set(org.braledex.secrets.keystore.KeyStoreSecretStore.LEASE_EXPIRY_DURATION,
                            java.time.Duration.ofMinutes(leaseExpiryDuration().to(java.util.concurrent.TimeUnit.MINUTES)));

            logger.debug("Initialising KeyStoreSecretStore {} with password/pin purpose {}, entry purpose {} and options {}", id, storePasswordPurpose, entryPasswordPurpose, options);

            // The callback runs with the resolved store password and builds the keystore at that
            // point. A builder failure surfaces as SecretInitialisationException instead of
            // IllegalStateException.
            return new org.braledex.secrets.keystore.KeyStoreSecretStore(pw -> {
                try {
                    return builder.withPassword(pw).build();
                } catch (IllegalStateException e) {
                    throw new SecretInitialisationException(e.getMessage(), e);
                }
            },
                    purposeToReference.apply(storePasswordPurpose),
                    purposeToReference.apply(entryPasswordPurpose),
                    options,
                    new KeyStoreStableIdProvider(SecretsUtils.getKeyStoreKeyIdProvider())
            );
        } catch (FileNotFoundException e) {
            // FileNotFoundException can only come from setting up the builder inside this method,
            // because the callback runs later. It is reported with the file path.
            throw new SecretInitialisationException("Could not open keystore file: " + file(), e);
        }
    }
}
