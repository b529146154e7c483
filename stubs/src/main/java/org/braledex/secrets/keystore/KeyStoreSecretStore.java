/*
 * Stand-in for the maker's secrets library (org.braledex.secrets), which no registry serves:
 * keys of a keystore, served for the purposes their aliases are mapped to. The keystore is loaded
 * when first needed and loaded again once its lease has expired.
 */
package org.braledex.secrets.keystore;

import java.security.Key;
import java.security.KeyStore;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.braledex.secrets.GenericSecret;
import org.braledex.secrets.NoSuchSecretException;
import org.braledex.secrets.Purpose;
import org.braledex.secrets.Secret;
import org.braledex.secrets.SecretBuilder;
import org.braledex.secrets.SecretReference;
import org.braledex.secrets.SecretStore;
import org.braledex.util.Option;
import org.braledex.util.Options;

/** A store over a keystore. */
public class KeyStoreSecretStore implements SecretStore<Secret> {

    /** How long a loaded keystore is used before it is loaded again. */
    public static final Option<Duration> LEASE_EXPIRY_DURATION =
            Option.withDefault("leaseExpiryDuration", Duration.ofMinutes(5));

    private final KeyStoreLoader loader;
    private final SecretReference<GenericSecret> storePassword;
    private final SecretReference<GenericSecret> entryPassword;
    private final Duration lease;
    private final StableIdProvider stableIdProvider;
    private final Map<String, List<AliasSpec>> aliasesByPurpose = new ConcurrentHashMap<>();
    private KeyStore keyStore;
    private Instant loadedAt;

    public KeyStoreSecretStore(KeyStoreLoader loader, SecretReference<GenericSecret> storePassword,
            SecretReference<GenericSecret> entryPassword, Options options, StableIdProvider stableIdProvider) {
        this.loader = loader;
        this.storePassword = storePassword;
        this.entryPassword = entryPassword;
        this.lease = options.get(LEASE_EXPIRY_DURATION);
        this.stableIdProvider = stableIdProvider;
    }

    /** Replaces the aliases of each purpose label. */
    public void setKeysForPurposes(Map<String, List<AliasSpec>> aliases) {
        aliasesByPurpose.clear();
        aliasesByPurpose.putAll(aliases);
    }

    @Override
    public <S extends Secret> S getActive(Purpose<S> purpose) throws NoSuchSecretException {
        Optional<String> alias = aliasesByPurpose.getOrDefault(purpose.getLabel(), List.of()).stream()
                .filter(spec -> spec.active.getAsBoolean()).map(spec -> spec.alias).findFirst();
        if (alias.isEmpty()) {
            throw new NoSuchSecretException("No active alias for " + purpose);
        }
        KeyStore store = keyStore();
        Key key;
        try {
            key = store.getKey(alias.get(), entryPassword.get().revealAsUtf8().toCharArray());
        } catch (Exception e) {
            throw new NoSuchSecretException("Could not read key " + alias.get(), e);
        }
        if (key == null) {
            throw new NoSuchSecretException("No key " + alias.get() + " in the keystore");
        }
        return new SecretBuilder().secretKey(key).stableId(stableIdProvider.stableId(store, alias.get()))
                .build(purpose);
    }

    private synchronized KeyStore keyStore() throws NoSuchSecretException {
        if (keyStore == null || Instant.now().isAfter(loadedAt.plus(lease))) {
            try {
                keyStore = loader.loadKeyStore(storePassword.get().revealAsUtf8().toCharArray());
            } catch (NoSuchSecretException e) {
                throw e;
            } catch (Exception e) {
                throw new NoSuchSecretException("Could not load the keystore: " + e.getMessage(), e);
            }
            loadedAt = Instant.now();
        }
        return keyStore;
    }

    /** An alias mapped to a purpose, and whether it is the active one. */
    public static final class AliasSpec {
        private final String alias;
        private final BooleanSupplier active;

        public AliasSpec(String alias, BooleanSupplier active) {
            this.alias = alias;
            this.active = active;
        }
    }
}
