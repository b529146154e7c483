/*
 * Stand-in for the access-management server's registry of annotated service configurations: the
 * configuration of each realm, kept in memory. Called members only.
 */
package org.braledex.openam.sm;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Singleton;

import org.braledex.openam.core.realms.Realm;

/** The annotated service configurations of the server. */
@Singleton
public class AnnotatedServiceRegistry {

    private final Map<Class<?>, Map<Realm, Object>> realmSingletons = new ConcurrentHashMap<>();

    /** Stores the realm's configuration of the service (as the server does when it is saved). */
    public <T> void setRealmSingleton(Class<T> type, Realm realm, T config) {
        realmSingletons.computeIfAbsent(type, t -> new ConcurrentHashMap<>()).put(realm, config);
    }

    public <T> Optional<T> getRealmSingleton(Class<T> type, Realm realm) {
        return Optional.ofNullable(type.cast(realmSingletons.getOrDefault(type, Map.of()).get(realm)));
    }
}
