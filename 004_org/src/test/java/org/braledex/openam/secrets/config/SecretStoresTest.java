/*
 * Tests each secret store type end to end: stores are saved globally in an
 * AnnotatedServiceRegistry, SecretsPlugin startup builds them into Secrets, and a purpose is then
 * resolved to a secret. Before each test a file system store "passwords" is saved holding the
 * encrypted file store.pass, which the keystore store names as its password secret id. The static
 * helpers keyStoreStore and registerMapped also set up stores for other test classes. System
 * properties that tests set are cleared after each test.
 */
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
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.crypto.spec.SecretKeySpec;

import org.braledex.openam.core.realms.Realm;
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

    /**
     * JUnit gives each test a fresh directory, so key store and password files never carry over.
     */
    @TempDir
    Path dir;

    private final AnnotatedServiceRegistry registry = new AnnotatedServiceRegistry();
    /**
     * Shares the registry that start hands to the plugin, so stores saved here are the ones built
     * at startup.
     */
    private final Secrets secrets = new Secrets(registry);

    @BeforeEach
    void passwordFiles() throws Exception {
        // Set before encryptSecret so the file is encrypted under this server key and decrypted
        // under the same one at startup.
        System.setProperty("am.encryption.pwd", "server-key");
        // the default password store's way: encrypted files read back as plain passwords
        SecretsUtils.writeSecretFile(dir.resolve("passwords"), "store.pass",
                SecretsUtils.encryptSecret("changeit".toCharArray()));
        // ENCRYPTED_PLAIN decrypts the file and reads it as a plain password, giving "changeit",
        // as the first test checks.
        register(SecretsUtils.fileSystemSecretStore("passwords", dir.resolve("passwords"), PropertyFormat.ENCRYPTED_PLAIN));
    }

    @AfterEach
    void clearProperties() {
        System.clearProperty("am.encryption.pwd");
        // Clears every property any test sets, so one test's values never reach another.
        System.clearProperty("hsm.pin");
        System.clearProperty("api.key");
        List.of("am.installation.dir", "am.keystore.file", "am.keystore.type", "am.keystore.password",
                "am.keystore.keypass").forEach(System::clearProperty);
    }

    private void register(BaseSecretStoreProvider store) {
        // Saved globally under the store's own id.
        registry.createGlobalInstance(store.id(), store);
    }

    /**
     * Runs a normal startup with a new plugin and an empty SecretIdRegistry, then resolves the
     * secret; every store must be saved before this call.
     */
    private GenericSecret start(String secretId) throws Exception {
        new SecretsPlugin(new PluginTools(), registry, secrets, new SecretIdRegistry())
                .onStartup(StartupType.NORMAL_STARTUP);
        return secrets.get(Purpose.purpose(secretId, GenericSecret.class)).get();
    }

    /**
     * Writes a PKCS12 file in which alias i holds an AES key of 16 + 8 * i bytes, each entry and
     * the file under one password; for aliases old and new that is 16 and 24 bytes.
     */
    private Path keyStore(String name, String password, String... aliases) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // Loading from null creates an empty key store.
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

    /** Saves the store and maps the secret id to the aliases in the saved store, as the server's console does. */
    static void registerMapped(AnnotatedServiceRegistry registry, Realm realm, KeyStoreBasedSecretStoreProvider store,
            String secretId, String... aliases) throws Exception {
        // The mappings are added through the copy read back from the registry, because the passed
        // store's mappings() may return null, as keyStoreStore and hsmStore do.
        registry.createRealmInstance(realm, store.id(), store);
        registry.getRealmInstance(KeyStoreBasedSecretStoreProvider.class, realm, store.id()).orElseThrow().mappings()
                .add(secretId, SecretsUtils.purposeMapping(secretId, List.of(aliases)));
    }

    /**
     * A PKCS12 store with id "keystore" whose store and key entry passwords are both looked up by
     * the secret id store.pass, which the "passwords" store serves.
     */
    public static KeyStoreSecretStore keyStoreStore(Path file) {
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
                return null;
            }
        };
    }

    /**
     * The HSM pin is looked up by the secret id "hsm.pin", which the system property store serves
     * in the HSM test; the file is optional here so hsmStoreNeedsAFileOrAGuiceKey can leave it
     * out.
     */
    private static HsmSecretStore hsmStore(Optional<String> file) {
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
                return null;
            }
        };
    }

    @Test
    void fileSystemStoreServesAnEncryptedPasswordFile() throws Exception {
        assertEquals("changeit", start("store.pass").revealAsUtf8());
    }

    @Test
    void keyStoreStoreServesTheActiveAliasOfTheMappingUnlockedByStoredPasswords() throws Exception {
        // The mapping lists "new" before "old", so "new" is the active alias: index 1 in the file,
        // 16 + 8 = 24 bytes.
        registerMapped(registry, null, keyStoreStore(keyStore("ks.p12", "changeit", "old", "new")), "am.signing", "new", "old");

        GenericSecret secret = start("am.signing");

        assertEquals("new", secret.getStableId());
        assertEquals(24, secret.getKey().orElseThrow().getEncoded().length);
    }

    @Test
    void hsmStoreServesAMappedKeyUnlockedByASystemPropertyPin() throws Exception {
        // With the PLAIN format the property is read as is, so the pin "pin" opens the HSM file
        // written with that password.
        System.setProperty("hsm.pin", "pin");
        register(new EnvironmentAndSystemPropertySecretStore() {
            @Override
            public PropertyFormat format() {
                return PropertyFormat.PLAIN;
            }
        });
        registerMapped(registry, null, hsmStore(Optional.of(keyStore("hsm.p12", "pin", "aes").toString())), "am.enc", "aes");

        assertEquals("AES", start("am.enc").getKey().orElseThrow().getAlgorithm());
    }

    @Test
    void environmentAndSystemPropertyStoreDecodesBase64ByDefault() throws Exception {
        // The store is given no format, so the value is Base64-decoded back to "k3y".
        System.setProperty("api.key", Base64.getEncoder().encodeToString("k3y".getBytes(StandardCharsets.UTF_8)));
        register(new EnvironmentAndSystemPropertySecretStore() {
        });

        assertEquals("k3y", start("api.key").revealAsUtf8());
    }

    @Test
    void aStoreThatCannotBeBuiltIsLeftOutAndItsPurposesResolveNowhere() throws Exception {
        // A missing file leaves the store out of startup without failing it, so am.signing
        // resolves nowhere; building the store directly shows the underlying error.
        registerMapped(registry, null, keyStoreStore(dir.resolve("missing.p12")), "am.signing", "key");

        assertThrows(NoSuchSecretException.class, () -> start("am.signing"));
        SecretInitialisationException missingFile = assertThrows(SecretInitialisationException.class,
                () -> keyStoreStore(dir.resolve("missing.p12")).getStore(secrets));
        assertTrue(missingFile.getMessage().startsWith("Could not open keystore file"));
    }

    @Test
    void aWrongStorePasswordOrAnUnmappedPurposeServeNoSecret() throws Exception {
        // A store whose password does not open the file serves nothing, and a purpose with no
        // mapping resolves to NoSuchSecretException as well.
        registerMapped(registry, null, keyStoreStore(keyStore("ks.p12", "other", "key")), "am.signing", "key");

        NoSuchSecretException wrongPassword = assertThrows(NoSuchSecretException.class, () -> start("am.signing"));
        assertTrue(wrongPassword.getMessage().contains("No secret store serves am.signing"));
        assertThrows(NoSuchSecretException.class,
                () -> secrets.get(Purpose.purpose("am.unmapped", GenericSecret.class)).get());
    }

    @Test
    void firstInstallMapsTheDefaultKeystoreAliasesUnlessToldNotToAndLaterStartupsCreateNothing() throws Exception {
        // The file holds the aliases that the default mappings name, so the first install can map
        // them.
        Path keyStore = keyStore("keystore.p12", "changeit", "test", "directenctest", "hmacsigningtest",
                "rsajwtsigningkey", "es256test", "es384test", "es512test");
        Map.of("am.installation.dir", dir.toString(), "am.keystore.file", keyStore.toString(), "am.keystore.type",
                "PKCS12", "am.keystore.password", "changeit", "am.keystore.keypass", "changeit")
                .forEach(System::setProperty);

        // First install creates the default keystore store from the am.keystore properties and
        // maps 22 secret ids, for example the OAuth2 stateless token encryption purpose to
        // directenctest.
        new SecretsPlugin(new PluginTools(), registry, secrets, new SecretIdRegistry())
                .onStartup(StartupType.FIRST_TIME_INSTALL);

        assertEquals(22, SecretsUtils.getDefaultKeyStore(registry).mappings().idSet().size());
        assertEquals("directenctest", secrets.get(Purpose.purpose("am.services.oauth2.stateless.token.encryption",
                GenericSecret.class)).get().getStableId());
        AnnotatedServiceRegistry unmapped = new AnnotatedServiceRegistry();
        // Passing false makes a first install create the default store with no mappings.
        new SecretsPlugin(new PluginTools(), unmapped, new Secrets(unmapped), new SecretIdRegistry())
                .onStartup(StartupType.FIRST_TIME_DEMO_INSTALL, false);
        assertEquals(Set.of(), SecretsUtils.getDefaultKeyStore(unmapped).mappings().idSet());
        AnnotatedServiceRegistry existing = new AnnotatedServiceRegistry();
        // A normal startup on an empty registry creates no store at all.
        new SecretsPlugin(new PluginTools(), existing, new Secrets(existing), new SecretIdRegistry())
                .onStartup(StartupType.NORMAL_STARTUP);
        assertEquals(List.of(), existing.getGlobalInstances(BaseSecretStoreProvider.class));
    }

    @Test
    void hsmStoreNeedsAFileOrAGuiceKey() {
        // Without a file or a guice key, building the HSM store fails, and its ConfigValidator
        // rejects an empty file value before it is saved.
        SecretConfigurationException e = assertThrows(SecretConfigurationException.class,
                () -> hsmStore(Optional.empty()).getStore(secrets));
        assertEquals("One of HSM config file and guice key are required configuration for HSM store hsm",
                e.getMessage());
        ServiceConfigException rejected = assertThrows(ServiceConfigException.class,
                () -> new HsmSecretStore.ConfigValidator().validate(null, List.of("hsm"),
                        Map.of("file", Set.of(""))));
        assertEquals("Either file or guice key name must be provided", rejected.getMessage());
    }
}
