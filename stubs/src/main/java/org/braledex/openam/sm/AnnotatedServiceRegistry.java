/*
 * Stand-in for the access-management server's registry of annotated service configurations: the
 * configuration of each realm and the named instances of collection services, kept in memory.
 * A named instance is saved as the values of its attributes, under the given id, and read back as
 * its config interface over those values, whose sub-config collections are stored entries that
 * every read shares. Called members only.
 */
package org.braledex.openam.sm;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Singleton;

import org.braledex.openam.annotations.sm.Attribute;
import org.braledex.openam.annotations.sm.Config;
import org.braledex.openam.annotations.sm.Id;
import org.braledex.openam.annotations.sm.SubConfig;
import org.braledex.openam.core.realms.Realm;

/** The annotated service configurations of the server. */
@Singleton
public class AnnotatedServiceRegistry {

    private final Map<Class<?>, Map<Realm, Object>> realmSingletons = new ConcurrentHashMap<>();
    private final List<Instance> instances = new CopyOnWriteArrayList<>();

    /** Stores the realm's configuration of the service (as the server does when it is saved). */
    public <T> void setRealmSingleton(Class<T> type, Realm realm, T config) {
        realmSingletons.computeIfAbsent(type, t -> new ConcurrentHashMap<>()).put(realm, config);
    }

    public <T> Optional<T> getRealmSingleton(Class<T> type, Realm realm) {
        return Optional.ofNullable(type.cast(realmSingletons.getOrDefault(type, Map.of()).get(realm)));
    }

    /** Saves a named global instance of a collection service. */
    public <T> void createGlobalInstance(String id, T config) {
        createRealmInstance(null, id, config);
    }

    /** Saves a named instance of a collection service in the realm (globally for a null realm). */
    public <T> void createRealmInstance(Realm realm, String id, T config) {
        instances.add(new Instance(realm, id, stored(configType(config.getClass(), null), id, config)));
    }

    public <T> Optional<T> getGlobalInstance(Class<T> type, String id) {
        return getRealmInstance(type, null, id);
    }

    public <T> Optional<T> getRealmInstance(Class<T> type, Realm realm, String id) {
        return instances.stream().filter(i -> i.realm == realm && i.id.equals(id) && type.isInstance(i.config))
                .map(i -> type.cast(i.config)).findFirst();
    }

    /** The global instances of the type, in the order they were saved. */
    public <T> List<T> getGlobalInstances(Class<T> type) {
        List<T> found = new ArrayList<>();
        instances.stream().filter(i -> i.realm == null && type.isInstance(i.config))
                .forEach(i -> found.add(type.cast(i.config)));
        return found;
    }

    /** The config interface of a saved instance whose service is named so; null when there is none. */
    @SuppressWarnings("unchecked")
    public <T> Class<T> findTypeByServiceName(String serviceName) {
        for (Instance instance : instances) {
            Class<?> type = configType(instance.config.getClass(), serviceName);
            if (type != null) {
                return (Class<T>) type;
            }
        }
        return null;
    }

    private static Class<?> configType(Class<?> type, String serviceName) {
        if (type.isAnnotationPresent(Config.class) && (serviceName == null || type.getSimpleName().equals(serviceName))) {
            return type;
        }
        for (Class<?> parent : type.getInterfaces()) {
            Class<?> found = configType(parent, serviceName);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The saved config as the server reads it back: the id and attribute values it had when saved, and its
     * stored sub-config collections; other default methods run on what is read back, and the rest on the
     * saved object.
     */
    private static Object stored(Class<?> type, String id, Object config) {
        Map<String, Object> values = new HashMap<>();
        for (Method method : type.getMethods()) {
            if (method.isAnnotationPresent(Id.class)) {
                values.put(method.getName(), id);
            } else if (method.isAnnotationPresent(Attribute.class)) {
                try {
                    values.put(method.getName(), method.invoke(config));
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new IllegalStateException("Could not read attribute " + method.getName(), e);
                }
            } else if (method.isAnnotationPresent(SubConfig.class)) {
                values.put(method.getName(), storedEntries(method.getReturnType()));
            }
        }
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (args == null && values.containsKey(method.getName())) {
                return values.get(method.getName());
            } else if (method.isDefault()) {
                return InvocationHandler.invokeDefault(proxy, method, args);
            }
            return method.invoke(config, args);
        });
    }

    /** The stored entries of a collection sub-config, by id in the order they were added. */
    private static Object storedEntries(Class<?> collectionType) {
        Map<String, Object> entries = new LinkedHashMap<>();
        return Proxy.newProxyInstance(collectionType.getClassLoader(), new Class<?>[] {collectionType},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "get":
                            return entries.get(args[0]);
                        case "add":
                            if (entries.putIfAbsent((String) args[0], args[1]) != null) {
                                throw new IllegalArgumentException("Trying to create already existing config for id "
                                        + args[0]);
                            }
                            return null;
                        case "idSet":
                            return new LinkedHashSet<>(entries.keySet());
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    private static final class Instance {
        private final Realm realm;
        private final String id;
        private final Object config;

        private Instance(Realm realm, String id, Object config) {
            this.realm = realm;
            this.id = id;
            this.config = config;
        }
    }
}
