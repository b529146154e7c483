/*
 * Tests the annotated service layer: a @Config interface goes through factory.create, where its
 * annotations are checked, and InstanceBuilder then gives an instance whose methods return values
 * converted from stored string sets, including sub config instances through Multiple. Wrongly
 * annotated interfaces are rejected with IllegalArgumentException at create. ListTypeAdapter
 * stores a list as "[index]=value" strings so order survives unordered storage.
 */
package org.braledex.openam.sm.annotations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;
import com.sun.identity.sm.ServiceConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.braledex.openam.annotations.sm.Attribute;
import org.braledex.openam.annotations.sm.Config;
import org.braledex.openam.annotations.sm.Id;
import org.braledex.openam.annotations.sm.SubConfig;
import org.braledex.openam.sm.annotations.adapters.ListTypeAdapter;
import org.braledex.openam.sm.annotations.subconfigs.Multiple;
import org.junit.jupiter.api.Test;

class AnnotatedServiceTest {

    /**
     * One attribute of each of three kinds, string, list and map, plus a Multiple sub config of
     * Server instances.
     */
    @Config
    public interface Service {
        @Attribute(order = 100)
        String host();

        @Attribute(order = 200)
        List<String> suffixes();

        @Attribute(order = 300)
        Map<String, String> aliases();

        @SubConfig
        Multiple<Server> servers();
    }

    public interface Server {
        @Id
        String id();

        @Attribute(order = 100)
        String address();
    }

    @Config
    public interface WrongSubConfig {
        @SubConfig
        List<Server> servers();
    }

    /**
     * The validator class does not implement ServiceConfigValidator, so create rejects it.
     */
    @Config(validator = String.class)
    public interface WrongValidator {
        @Attribute(order = 100)
        String host();
    }

    /**
     * The module also binds the set of simple adapters named "SimpleAdapters" that the list
     * adapter test reads.
     */
    private final Injector injector = Guice.createInjector(new AnnotatedServiceGuiceModule());
    private final AnnotatedServiceFactory factory = injector.getInstance(AnnotatedServiceFactory.class);

    @Test
    void readsTypedValuesAndSubConfigsFromStoredAttributes() throws Exception {
        // Stored values are unordered sets, so the index prefix restores order: "[1]=dc=b" and
        // "[0]=dc=a" give [dc=a, dc=b], and the value keeps its own "=". "[x]=y" gives the map
        // entry x to y.
        ServiceConfig stored = new ServiceConfig("default", Map.of("host", Set.of("ldap.local"),
                "suffixes", Set.of("[1]=dc=b", "[0]=dc=a"), "aliases", Set.of("[x]=y")));
        // The "servers" container holds the child "s1"; Multiple reads ids and values from those
        // children.
        stored.addSubConfig("servers", "servers", 0, Map.of());
        stored.getSubConfig("servers").addSubConfig("s1", "instance", 0, Map.of("address", Set.of("127.0.0.1")));

        // The stored config is handed over through a supplier.
        Service service = injector.getInstance(InstanceBuilder.class)
                .buildInstance(Optional.empty(), factory.create(Service.class), () -> stored);

        assertEquals("ldap.local", service.host());
        assertEquals(List.of("dc=a", "dc=b"), service.suffixes());
        assertEquals(Map.of("x", "y"), service.aliases());
        assertEquals(Set.of("s1"), service.servers().idSet());
        assertEquals("127.0.0.1", service.servers().get("s1").address());
    }

    @Test
    void validatorsRejectWronglyAnnotatedInterfaces() {
        assertTrue(assertThrows(IllegalArgumentException.class, () -> factory.create(WrongSubConfig.class))
                .getMessage().contains("Method 'servers' annotated with"));
        assertTrue(assertThrows(IllegalArgumentException.class, () -> factory.create(WrongValidator.class))
                .getMessage().contains("validator java.lang.String must implement ServiceConfigValidator"));
    }

    @Test
    void listAdapterKeepsOrderThroughIndexesAndTakesOnlyParameterisedLists() throws Exception {
        ListTypeAdapter adapter = new ListTypeAdapter(injector.getInstance(
                Key.get(new TypeLiteral<Set<org.braledex.openam.sm.annotations.adapters.TypeAdapter<?>>>() { },
                        Names.named("SimpleAdapters"))));
        java.lang.reflect.Type listOfStrings = Service.class.getMethod("suffixes").getGenericReturnType();

        // Each element is numbered by its position: c, a, b become [0]=c, [1]=a, [2]=b, and
        // converting back gives the same order.
        Set<String> stored = adapter.convertToStrings(listOfStrings, List.of("c", "a", "b"), Optional.empty());
        assertEquals(Set.of("[0]=c", "[1]=a", "[2]=b"), stored);
        assertEquals(List.of("c", "a", "b"), adapter.convertFromStrings(listOfStrings, Optional.empty(), stored,
                Optional.empty()));
        // Only a parameterised List type, such as the generic return type of suffixes, is taken; a
        // raw List and an ArrayList<String> are not.
        assertFalse(adapter.isApplicable(List.class));
        assertFalse(adapter.isApplicable(new TypeLiteral<ArrayList<String>>() { }.getType()));
    }
}
