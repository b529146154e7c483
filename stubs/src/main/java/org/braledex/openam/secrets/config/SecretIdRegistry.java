/*
 * Plain stand-in for the access-management server's registry of the secret ids that its services
 * declare. The services are not here, so it knows the ids registered with it.
 */
package org.braledex.openam.secrets.config;

import com.meltatra.sso.SSOToken;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Singleton;

import org.braledex.openam.core.realms.Realm;

/** The known secret ids, global and per realm. */
@Singleton
public class SecretIdRegistry {

    private final Set<String> globalSecretIds = ConcurrentHashMap.newKeySet();
    private final Map<Realm, Set<String>> realmSecretIds = new ConcurrentHashMap<>();

    /** Registers the ids of the secrets the server has once; its services are not here. */
    public void registerSingletonSecretIds() {
    }

    /** Registers an id, for the realm or, with a null realm, globally. */
    public void register(Realm realm, String secretId) {
        (realm == null ? globalSecretIds : realmSecretIds.computeIfAbsent(realm, r -> ConcurrentHashMap.newKeySet()))
                .add(secretId);
    }

    public Set<String> getGlobalSecretIds(SSOToken token) {
        return globalSecretIds;
    }

    public Set<String> getRealmSecretIds(SSOToken token, Realm realm) {
        return realmSecretIds.getOrDefault(realm, Set.of());
    }
}
