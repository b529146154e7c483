package org.braledex.openam.secrets.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.crypto.spec.SecretKeySpec;

import org.braledex.openam.plugins.PluginTools;
import org.braledex.openam.plugins.StartupType;
import org.braledex.openam.secrets.BaseSecretStoreProvider;
import org.braledex.openam.secrets.SecretConfigurationException;
import org.braledex.openam.secrets.SecretInitialisationException;
import org.braledex.openam.secrets.Secrets;
import org.braledex.openam.secrets.SecretsUtils;
import org.braledex.openam.shared.security.crypto.KeyStoreType;
import org.braledex.openam.sm.AnnotatedServiceRegistry;
import org.braledex.openam.sm.ServiceConfigException;
import org.braledex.openam.sm.annotations.subconfigs.Multiple;
import org.braledex.secrets.GenericSecret;
import org.braledex.secrets.NoSuchSecretException;
import org.braledex.secrets.Purpose;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each store type serves secrets through the secrets plugin's startup, as the server joins them. */
public class SecretStoresTest {

    @TempDir
    Path dir;

    private final AnnotatedServiceRegistry registry = new AnnotatedServiceRegistry();
    private final Secrets secrets = new Secrets(registry);

    @BeforeEach
    void passwordFiles() throws Exception {
        System.setProperty("am.encryption.pwd", "server-key");
        // the default password store's way: encrypted files read back as plain passwords
        SecretsUtils.writeSecretFile(dir.resolve("passwords"), "store.pass",
                SecretsUtils.encryptSecret("changeit".toCharArray()));
        register(SecretsUtils.fileSystemSecretStore("passwords", dir.resolve("passwords"), PropertyFormat.ENCRYPTED_PLAIN));
    }

    @AfterEach
    void clearProperties() {
        System.clearProperty("am.encryption.pwd");
        System.clearProperty("hsm.pin");
        System.clearProperty("api.key");
    }

    private void register(BaseSecretStoreProvider store) {
        registry.createGlobalInstance(store.id(), store);
    }

    private GenericSecret start(String secretId) throws Exception {
        new SecretsPlugin(new PluginTools(), registry, secrets, new SecretIdRegistry())
                .onStartup(StartupType.NORMAL_STARTUP);
        return secrets.get(Purpose.purpose(secretId, GenericSecret.class)).get();
    }

    private Path keyStore(String name, String password, String... aliases) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        for (int i = 0; i < aliases.length; i++) {
            keyStore.setEntry(aliases[i], new KeyStore.SecretKeyEntry(new SecretKeySpec(new byte[16 + 8 * i], "AES")),
                    new KeyStore.PasswordProtection(password.toCharArray()));
        }
        Path file = dir.resolve(name);
        try (OutputStream out = Files.newOutputStream(file)) {
            keyStore.store(out, password.toCharArray());
        }
        return file;
    }

    public static Multiple<PurposeMapping> mappings(String secretId, String... aliases) {
        Map<String, PurposeMapping> mappings = new LinkedHashMap<>();
        mappings.put(secretId, SecretsUtils.purposeMapping(secretId, List.of(aliases)));
        return new Multiple<>() {
            @Override
            public PurposeMapping get(String id) {
                return mappings.get(id);
            }

            @Override
            public void add(String id, PurposeMapping value) {
                mappings.put(id, value);
            }

            @Override
            public void update(String id, PurposeMapping value) {
                mappings.put(id, value);
            }

            @Override
            public void delete(String id) {
                mappings.remove(id);
            }

            @Override
            public Set<String> idSet() {
                return mappings.keySet();
            }
        };
    }

    public static KeyStoreSecretStore keyStoreStore(Path file, Multiple<PurposeMapping> mappings) {
        return new KeyStoreSecretStore() {
            @Override
            public String id() {
                return "keystore";
            }

            @Override
            public String file() {
                return file.toString();
            }

            @Override
            public KeyStoreType storetype() {
                return KeyStoreType.PKCS12;
            }

            @Override
            public Optional<String> providerName() {
                return Optional.of(" ");
            }

            @Override
            public Optional<String> storePassword() {
                return Optional.of("store.pass");
            }

            @Override
            public Optional<String> keyEntryPassword() {
                return Optional.of("store.pass");
            }

            @Override
            public Multiple<PurposeMapping> mappings() {
                return mappings;
            }
        };
    }

    private static HsmSecretStore hsmStore(Optional<String> file, Multiple<PurposeMapping> mappings) {
        return new HsmSecretStore() {
            @Override
            public String id() {
                return "hsm";
            }

            @Override
            public Optional<String> file() {
                return file;
            }

            @Override
            public Optional<String> providerGuiceKey() {
                return Optional.empty();
            }

            @Override
            public String storePassword() {
                return "hsm.pin";
            }

            @Override
            public Multiple<PurposeMapping> mappings() {
                return mappings;
            }
        };
    }

    @Test
    void fileSystemStoreServesAnEncryptedPasswordFile() throws Exception {
        assertEquals("changeit", start("store.pass").revealAsUtf8());
    }

    @Test
    void keyStoreStoreServesTheActiveAliasOfTheMappingUnlockedByStoredPasswords() throws Exception {
        register(keyStoreStore(keyStore("ks.p12", "changeit", "old", "new"), mappings("am.signing", "new", "old")));

        GenericSecret secret = start("am.signing");

        assertEquals("new", secret.getStableId());
        assertEquals(24, secret.getKey().orElseThrow().getEncoded().length);
    }

    @Test
    void hsmStoreServesAMappedKeyUnlockedByASystemPropertyPin() throws Exception {
        System.setProperty("hsm.pin", "pin");
        register(new EnvironmentAndSystemPropertySecretStore() {
            @Override
            public PropertyFormat format() {
                return PropertyFormat.PLAIN;
            }
        });
        register(hsmStore(Optional.of(keyStore("hsm.p12", "pin", "aes").toString()), mappings("am.enc", "aes")));

        assertEquals("AES", start("am.enc").getKey().orElseThrow().getAlgorithm());
    }

    @Test
    void environmentAndSystemPropertyStoreDecodesBase64ByDefault() throws Exception {
        System.setProperty("api.key", Base64.getEncoder().encodeToString("k3y".getBytes(StandardCharsets.UTF_8)));
        register(new EnvironmentAndSystemPropertySecretStore() {
        });

        assertEquals("k3y", start("api.key").revealAsUtf8());
    }

    @Test
    void aStoreThatCannotBeBuiltIsLeftOutAndItsPurposesResolveNowhere() throws Exception {
        register(keyStoreStore(dir.resolve("missing.p12"), mappings("am.signing", "key")));

        assertThrows(NoSuchSecretException.class, () -> start("am.signing"));
        SecretInitialisationException missingFile = assertThrows(SecretInitialisationException.class,
                () -> keyStoreStore(dir.resolve("missing.p12"), mappings("x", "y")).getStore(secrets));
        assertTrue(missingFile.getMessage().startsWith("Could not open keystore file"));
    }

    @Test
    void aWrongStorePasswordOrAnUnmappedPurposeServeNoSecret() throws Exception {
        register(keyStoreStore(keyStore("ks.p12", "other", "key"), mappings("am.signing", "key")));

        NoSuchSecretException wrongPassword = assertThrows(NoSuchSecretException.class, () -> start("am.signing"));
        assertTrue(wrongPassword.getMessage().contains("No secret store serves am.signing"));
        assertThrows(NoSuchSecretException.class,
                () -> secrets.get(Purpose.purpose("am.unmapped", GenericSecret.class)).get());
    }

    @Test
    void hsmStoreNeedsAFileOrAGuiceKey() {
        SecretConfigurationException e = assertThrows(SecretConfigurationException.class,
                () -> hsmStore(Optional.empty(), mappings("x", "y")).getStore(secrets));
        assertEquals("One of HSM config file and guice key are required configuration for HSM store hsm",
                e.getMessage());
        ServiceConfigException rejected = assertThrows(ServiceConfigException.class,
                () -> new HsmSecretStore.ConfigValidator().validate(null, List.of("hsm"),
                        Map.of("file", Set.of(""))));
        assertEquals("Either file or guice key name must be provided", rejected.getMessage());
    }
}
