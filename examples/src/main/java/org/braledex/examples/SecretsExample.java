/*
 * Runs the secrets setup from a properties file. The secrets plugin is installed first. Then each
 * listed store is built from its settings, saved as a global instance, and given the mappings the
 * validator accepts. After that the plugin starts with the chosen startup type. Finally each
 * purpose is resolved through Secrets and each property through AmSystemPropertyResolver. The
 * order matters: stores and their mappings must exist before onStartup, and Secrets is read only
 * after it.
 */
package org.braledex.examples;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.function.Function;

import org.braledex.openam.plugins.StartupType;
import org.braledex.openam.property.resolver.AmSystemPropertyResolver;
import org.braledex.openam.secrets.BaseSecretStoreProvider;
import org.braledex.openam.secrets.Secrets;
import org.braledex.openam.secrets.SecretsUtils;
import org.braledex.openam.secrets.config.EnvironmentAndSystemPropertySecretStore;
import org.braledex.openam.secrets.config.HsmSecretStore;
import org.braledex.openam.secrets.config.KeyStoreBasedSecretStoreProvider;
import org.braledex.openam.secrets.config.KeyStoreSecretStore;
import org.braledex.openam.secrets.config.PropertyFormat;
import org.braledex.openam.secrets.config.PurposeMapping;
import org.braledex.openam.secrets.config.PurposeMappingValidator;
import org.braledex.openam.secrets.config.SecretsPlugin;
import org.braledex.openam.shared.security.crypto.KeyStoreType;
import org.braledex.openam.sm.AnnotatedServiceRegistry;
import org.braledex.openam.sm.ServiceConfigException;
import org.braledex.openam.sm.annotations.AnnotatedServiceGuiceModule;
import org.braledex.openam.sm.annotations.subconfigs.Multiple;
import org.braledex.secrets.GenericSecret;
import org.braledex.secrets.NoSuchSecretException;
import org.braledex.secrets.Purpose;

/**
 * Does the server's part for secrets: installs the secrets plugin, creates each configured store as a
 * global instance of its store type from its settings, adds its purpose mappings to the saved instance
 * after the mapping validator accepts them, starts the plugin (which starts the secrets) and prints the
 * secret each purpose resolves to, then the value of each system property through the resolver.
 * Argument: a properties file with {@code stores=ID,...}, {@code ID.type=STORE_TYPE} (FileSystemSecretStore,
 * KeyStoreSecretStore, HsmSecretStore, EnvironmentAndSystemPropertySecretStore), {@code ID.ATTRIBUTE=VALUE}, {@code ID.mapping.SECRET_ID=ALIAS,...},
 * {@code purposes=SECRET_ID,...} and {@code properties=NAME,...}; then, optionally, the startup type (default
 * NORMAL_STARTUP; FIRST_TIME_INSTALL also creates the default stores and mappings).
 */
public final class SecretsExample {

    private SecretsExample() {
    }

    public static void main(String[] args) throws Exception {
        Properties config = new Properties();
        try (Reader reader = new FileReader(args[0])) {
            // Keys such as "stores", "ID.type" and "ID.mapping.SECRET_ID" are all read from this
            // one Properties object.
            config.load(reader);
        }
        Injector injector = Guice.createInjector(new AnnotatedServiceGuiceModule());
        SecretsPlugin plugin = injector.getInstance(SecretsPlugin.class);
        // onInstall runs before any store is saved, and onStartup runs only after every store and
        // its mappings are in place.
        plugin.onInstall();
        for (String id : list(config, "stores")) {
            createStore(injector, config, id);
        }
        // The name must match a StartupType constant exactly; without a second argument
        // NORMAL_STARTUP is used.
        plugin.onStartup(StartupType.valueOf(args.length > 1 ? args[1] : "NORMAL_STARTUP"));
        Secrets secrets = injector.getInstance(Secrets.class);
        for (String secretId : list(config, "purposes")) {
            try {
                // Each purpose is looked up as a GenericSecret under the secret id taken from the
                // "purposes" list.
                GenericSecret secret = secrets.get(Purpose.purpose(secretId, GenericSecret.class)).get();
                // A secret with a key prints its algorithm; a secret without one prints its value
                // decoded as UTF-8.
                System.out.println(secretId + " -> " + secret.getStableId() + secret.getKey()
                        .map(key -> " (" + key.getAlgorithm() + " key)").orElse(": " + secret.revealAsUtf8()));
            } catch (NoSuchSecretException e) {
                // A missing secret is reported, and the loop goes on to the remaining purposes.
                System.out.println(secretId + " -> none: " + e.getMessage());
            }
        }
        for (String name : list(config, "properties")) {
            // An unset property prints "(not set)" instead of failing.
            System.out.println("property " + name + " = "
                    + AmSystemPropertyResolver.INSTANCE.getProperty(name, false).orElse("(not set)"));
        }
    }

    /**
     * Creates the store's config from its settings as a global instance, then saves its mappings once the
     * mapping validator accepts them.
     */
    private static void createStore(Injector injector, Properties config, String id) throws Exception {
        String type = config.getProperty(id + ".type");
        // For store "ks", the name "file" reads "ks.file". The lookup is empty when the key is
        // absent.
        Function<String, Optional<String>> setting = name -> Optional.ofNullable(config.getProperty(id + "." + name));
        BaseSecretStoreProvider store = switch (type) {
            // The directory is required and throws when it is missing; the format defaults to
            // BASE64.
            case "FileSystemSecretStore" -> SecretsUtils.fileSystemSecretStore(id,
                    Paths.get(setting.apply("directory").orElseThrow()),
                    PropertyFormat.valueOf(setting.apply("format").orElse("BASE64")));
            // Only the format is overridden here. It is re-read from the settings on each call and
            // defaults to BASE64.
            case "EnvironmentAndSystemPropertySecretStore" -> new EnvironmentAndSystemPropertySecretStore() {
                @Override
                public PropertyFormat format() {
                    return PropertyFormat.valueOf(setting.apply("format").orElse("BASE64"));
                }
            };
            // The file is required, the store type defaults to JCEKS, and the provider name and
            // both passwords may be absent.
            case "KeyStoreSecretStore" -> new KeyStoreSecretStore() {
                @Override
                public String id() {
                    return id;
                }

                @Override
                public String file() {
                    return setting.apply("file").orElseThrow();
                }

                @Override
                public KeyStoreType storetype() {
                    return KeyStoreType.valueOf(setting.apply("storetype").orElse("JCEKS"));
                }

                @Override
                public Optional<String> providerName() {
                    return setting.apply("providerName");
                }

                @Override
                public Optional<String> storePassword() {
                    return setting.apply("storePassword");
                }

                @Override
                public Optional<String> keyEntryPassword() {
                    return setting.apply("keyEntryPassword");
                }

                @Override
                public Multiple<PurposeMapping> mappings() {
                    return null;
                }
            };
            // The store password is required here, while the file and the provider Guice key may
            // be absent.
            case "HsmSecretStore" -> new HsmSecretStore() {
                @Override
                public String id() {
                    return id;
                }

                @Override
                public Optional<String> file() {
                    return setting.apply("file");
                }

                @Override
                public Optional<String> providerGuiceKey() {
                    return setting.apply("providerGuiceKey");
                }

                @Override
                public String storePassword() {
                    return setting.apply("storePassword").orElseThrow();
                }

                @Override
                public Multiple<PurposeMapping> mappings() {
                    return null;
                }
            };
            // A type other than the four handled here stops the whole run.
            default -> throw new IllegalArgumentException("Unknown store type " + type);
        };
        AnnotatedServiceRegistry registry = injector.getInstance(AnnotatedServiceRegistry.class);
        // The store is saved under its own id, and the mapping step below reads it back from the
        // registry under that id.
        registry.createGlobalInstance(store.id(), store);
        PurposeMappingValidator validator = injector.getInstance(PurposeMappingValidator.class);
        // For store "ks", the key "ks.mapping.am.signing" gives the secret id "am.signing".
        String prefix = id + ".mapping.";
        // The property names come from a set, so mappings are checked and added in no fixed order.
        for (String name : config.stringPropertyNames()) {
            if (name.startsWith(prefix)) {
                String secretId = name.substring(prefix.length());
                List<String> aliases = list(config, name);
                try {
                    // The validator sees the store type, the path store id, "mappings", secret id,
                    // and the mapping's attributes, with the aliases in file order.
                    validator.validate(null, type, List.of(store.id(), "mappings", secretId),
                            Map.of("secretId", Set.of(secretId), "aliases", new LinkedHashSet<>(aliases)));
                    // The mapping is added to the saved global instance, which is read back as a
                    // KeyStoreBasedSecretStoreProvider.
                    registry.getGlobalInstance(KeyStoreBasedSecretStoreProvider.class, store.id()).orElseThrow()
                            .mappings().add(secretId, SecretsUtils.purposeMapping(secretId, aliases));
                } catch (ServiceConfigException e) {
                    // A rejected mapping is reported and skipped; the store and its other mappings
                    // stay.
                    System.out.println("mapping " + secretId + " of " + id + " rejected: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Splits a comma-separated property, trims each item and drops blank ones: " a, ,b" gives [a,
     * b], and a missing property gives an empty list.
     */
    private static List<String> list(Properties config, String name) {
        List<String> values = new ArrayList<>();
        for (String value : config.getProperty(name, "").split(",")) {
            if (!value.isBlank()) {
                values.add(value.trim());
            }
        }
        return values;
    }
}
