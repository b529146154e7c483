package org.braledex.openam.secrets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.inject.Guice;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.util.List;
import java.util.Optional;

import org.braledex.guice.core.InjectorHolder;
import org.braledex.json.jose.jwk.KeyUse;
import org.braledex.openam.core.realms.Realm;
import org.braledex.openam.secrets.config.KeyStoreSecretStore;
import org.braledex.openam.secrets.config.PropertyFormat;
import org.braledex.openam.secrets.config.SecretIdRegistry;
import org.braledex.openam.secrets.config.SecretStoresTest;
import org.braledex.openam.sm.AnnotatedServiceRegistry;
import org.braledex.secrets.GenericSecret;
import org.braledex.secrets.Purpose;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SecretsUtilsTest {

    /** A key id provider that the server's property may name. */
    public static class UpperCaseKeyIdProvider implements KeyStoreKeyIdProvider {
        @Override
        public String getKeyId(KeyStore keyStore, String alias) {
            return alias.toUpperCase();
        }
    }

    @Test
    void realmQualifiedLabelsNameTheRootRealmRootAndJoinSubRealmsWithDots() {
        assertEquals("Root.name", SecretsUtils.realmQualifiedPurposeLabel(null, "name"));
        assertEquals("Root.name", SecretsUtils.realmQualifiedPurposeLabel("/", "na-me"));
        assertEquals("top.middle.name", SecretsUtils.realmQualifiedPurposeLabel("top/middle/", "name"));
        assertEquals("ab.name", SecretsUtils.realmQualifiedEncryptionPurpose("/a-b", "name").getLabel());
        assertEquals("am.agent.myagent.key", SecretsUtils.secretId("am.agent.%s.key", "my-agent"));
    }

    @Test
    void staticIdsDependOnKeyUseAndKeyAndRejectOtherKeyTypes() throws Exception {
        PublicKey rsa = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic();
        KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
        ec.initialize(256);
        PublicKey ecKey = ec.generateKeyPair().getPublic();

        assertEquals(SecretsUtils.getStaticId(KeyUse.SIG, "s", rsa), SecretsUtils.getStaticId(KeyUse.SIG, "s", rsa));
        assertNotEquals(SecretsUtils.getStaticId(KeyUse.SIG, "s", rsa), SecretsUtils.getStaticId(KeyUse.ENC, "s", rsa));
        assertNotEquals(SecretsUtils.getStaticId(KeyUse.SIG, "s", ecKey), SecretsUtils.getStaticId(KeyUse.ENC, "s", ecKey));
        PublicKey dsa = KeyPairGenerator.getInstance("DSA").generateKeyPair().getPublic();
        assertThrows(IllegalArgumentException.class, () -> SecretsUtils.getStaticId(KeyUse.SIG, "s", dsa));
    }

    @Test
    void keyIdProviderIsTheOneThePropertyNamesElseTheDefault() {
        String property = "org.braledex.openam.secrets.keystore.keyid.provider";
        InjectorHolder.setInjector(Guice.createInjector());
        try {
            System.setProperty(property, UpperCaseKeyIdProvider.class.getName());
            assertInstanceOf(UpperCaseKeyIdProvider.class, SecretsUtils.getKeyStoreKeyIdProvider());
            System.setProperty(property, "no.such.Provider");
            assertInstanceOf(DefaultKeyStoreKeyIdProvider.class, SecretsUtils.getKeyStoreKeyIdProvider());
            System.setProperty(property, String.class.getName());
            assertThrows(ClassCastException.class, SecretsUtils::getKeyStoreKeyIdProvider);
        } finally {
            System.clearProperty(property);
        }
    }

    @Test
    void purposeMappingsAreAddedOnlyForKnownSecretIds() throws Exception {
        SecretIdRegistry registry = new SecretIdRegistry();
        Realm realm = new Realm();
        registry.register(realm, "am.realm.signing");
        AnnotatedServiceRegistry services = new AnnotatedServiceRegistry();
        services.createGlobalInstance("keystore", SecretStoresTest.keyStoreStore(Path.of("ks.p12")));
        KeyStoreSecretStore store = services.getGlobalInstance(KeyStoreSecretStore.class, "keystore").orElseThrow();

        SecretsUtils.createKeyStorePurposeMapping(registry, store, "am.realm.signing", List.of("new", "old"),
                Optional.of(realm), null);

        assertEquals(List.of("new", "old"), store.mappings().get("am.realm.signing").aliases());
        assertThrows(IllegalArgumentException.class, () -> SecretsUtils.createKeyStorePurposeMapping(registry, store,
                "am.realm.signing", List.of("a"), Optional.empty(), null));
    }

    @Test
    void encryptedFormatsDecryptBeforeDecoding() throws Exception {
        System.setProperty("am.encryption.pwd", "server-key");
        try {
            String encrypted = new String(SecretsUtils.encodeAndEncryptSecret(new byte[] {1, 2, 3}),
                    StandardCharsets.UTF_8);
            Purpose<GenericSecret> purpose = Purpose.purpose("key", GenericSecret.class);
            assertEquals("HMAC", PropertyFormat.ENCRYPTED_HMAC_KEY.decode(encrypted).build(purpose).getKey()
                    .orElseThrow().getAlgorithm());
            GenericSecret password = PropertyFormat.ENCRYPTED_BASE64.decode(encrypted).build(purpose);
            assertEquals(Optional.empty(), password.getKey());
            assertEquals("\u0001\u0002\u0003", password.revealAsUtf8());
        } finally {
            System.clearProperty("am.encryption.pwd");
        }
    }

    @Test
    void writingASecretFileAgainReplacesItsLockedDownContents(@TempDir Path dir) throws Exception {
        SecretsUtils.writeSecretFile(dir, "storepass", new byte[] {1});
        SecretsUtils.writeSecretFile(dir, "storepass", new byte[] {2});
        assertArrayEquals(new byte[] {2}, Files.readAllBytes(dir.resolve("storepass")));
    }
}
