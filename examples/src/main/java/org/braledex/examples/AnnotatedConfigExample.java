package org.braledex.examples;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.sun.identity.sm.ServiceConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.braledex.openam.annotations.sm.Attribute;
import org.braledex.openam.annotations.sm.Config;
import org.braledex.openam.annotations.sm.Id;
import org.braledex.openam.annotations.sm.SubConfig;
import org.braledex.openam.sm.annotations.AnnotatedServiceFactory;
import org.braledex.openam.sm.annotations.AnnotatedServiceGuiceModule;
import org.braledex.openam.sm.annotations.InstanceBuilder;
import org.braledex.openam.sm.annotations.subconfigs.Multiple;

/**
 * Does the server's part for annotated service configuration: holds the stored attribute values
 * (from the arguments), reads them through an annotated config interface with
 * AnnotatedServiceFactory and InstanceBuilder, prints the typed values, then shows the message of
 * a wrongly annotated interface. Each argument is {@code name=value} (one more value of that
 * attribute) or {@code servers/ID/name=value} (of the server sub config ID).
 */
public final class AnnotatedConfigExample {

    /** A service configuration as a hosted part declares it. */
    @Config
    public interface DirectoryService {
        @Attribute(order = 100)
        String host();

        @Attribute(order = 200)
        List<String> suffixes();

        @Attribute(order = 300)
        Map<String, String> aliases();

        @SubConfig
        Multiple<Server> servers();
    }

    /** One entry of the servers sub config. */
    public interface Server {
        @Id
        String id();

        @Attribute(order = 100)
        String address();
    }

    /** Wrongly annotated: a sub config must be returned as Multiple or Singleton. */
    @Config
    public interface BrokenService {
        @SubConfig
        List<Server> servers();
    }

    private AnnotatedConfigExample() {
    }

    public static void main(String[] args) throws Exception {
        Map<String, Set<String>> attributes = new HashMap<>();
        Map<String, Map<String, Set<String>>> servers = new TreeMap<>();
        for (String arg : args) {
            String[] nameAndValue = arg.split("=", 2);
            String[] path = nameAndValue[0].split("/");
            Map<String, Set<String>> target = path.length == 3
                    ? servers.computeIfAbsent(path[1], id -> new HashMap<>()) : attributes;
            target.computeIfAbsent(path[path.length - 1], name -> new HashSet<>()).add(nameAndValue[1]);
        }
        ServiceConfig stored = new ServiceConfig("default", attributes);
        stored.addSubConfig("servers", "servers", 0, Map.of());
        for (Map.Entry<String, Map<String, Set<String>>> server : servers.entrySet()) {
            stored.getSubConfig("servers").addSubConfig(server.getKey(), "instance", 0, server.getValue());
        }

        Injector injector = Guice.createInjector(new AnnotatedServiceGuiceModule());
        AnnotatedServiceFactory factory = injector.getInstance(AnnotatedServiceFactory.class);
        DirectoryService config = injector.getInstance(InstanceBuilder.class)
                .buildInstance(Optional.empty(), factory.create(DirectoryService.class), () -> stored);
        System.out.println("host: " + config.host());
        System.out.println("suffixes: " + config.suffixes());
        System.out.println("aliases: " + new TreeMap<>(config.aliases()));
        for (String id : new TreeSet<>(config.servers().idSet())) {
            Server server = config.servers().get(id);
            System.out.println("server " + server.id() + ": " + server.address());
        }

        try {
            factory.create(BrokenService.class);
        } catch (IllegalArgumentException e) {
            System.out.println("rejected: " + e.getMessage());
        }
    }
}
