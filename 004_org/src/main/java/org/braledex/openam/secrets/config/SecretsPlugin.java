/*
 * Installs and starts the secrets configuration: the global secrets service plus four secret store
 * types. On a first-time install, before the secrets manager starts, it writes the default
 * keystore passwords as encrypted files under the installation path. It registers a file-system
 * store over those files and a default keystore store, and can fill that keystore with purpose
 * mappings. Order matters: the types must be started before instances are created, and
 * secrets.start() runs last so it sees the new defaults.
 */
package org.braledex.openam.secrets.config;

import com.meltatra.sso.SSOException;
import com.sun.identity.sm.SMSException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Optional;

import javax.inject.Inject;

import org.braledex.openam.plugins.AmPlugin;
import org.braledex.openam.plugins.PluginException;
import org.braledex.openam.plugins.PluginTools;
import org.braledex.openam.plugins.StartupType;
import org.braledex.openam.secrets.Secrets;
import org.braledex.openam.secrets.SecretsUtils;
import org.braledex.openam.sm.AnnotatedServiceRegistry;
import org.braledex.openam.utils.AMKeyProvider;

/**
 * Plugin to set up the platform secrets configuration.
 *
 * On first install, creates a global file system secret store holding the encrypted keystore passwords, a global
 * keystore secret store for the default keystore, and optionally mappings to the keys in that keystore.
 */
public final class SecretsPlugin implements AmPlugin {
    /**
     * All four collaborators are supplied by injection and only read afterwards.
     */
    private final PluginTools pluginTools;
    private final AnnotatedServiceRegistry serviceRegistry;
    private final Secrets secrets;
    private final SecretIdRegistry secretIdRegistry;


    /**
     * Constructs a new SecretsPlugin instance.
     *
     * @param pluginTools the plugin tools
     * @param serviceRegistry the annotated service registry
     * @param secrets the {@link Secrets} manager.
     * @param secretIdRegistry the singleton SecretIds
     */
    @Inject
    public SecretsPlugin(PluginTools pluginTools, AnnotatedServiceRegistry serviceRegistry, Secrets secrets,
                         SecretIdRegistry secretIdRegistry) {
        this.pluginTools = pluginTools;
        this.serviceRegistry = serviceRegistry;
        this.secrets = secrets;
        this.secretIdRegistry = secretIdRegistry;
    }


    @Override
    public String getPluginVersion() {
        // Fixed plugin version string reported to the plugin framework.
        return "2.0.0";
    }

    @Override
    public void onInstall() throws PluginException {
        // Registers the global secrets service and each store type, with no instances yet;
        // instances are created only on startup of a first-time install.
        pluginTools.installService(GlobalSecrets.class);
        pluginTools.installSecretsStoreType(KeyStoreSecretStore.class);
        pluginTools.installSecretsStoreType(HsmSecretStore.class);
        pluginTools.installSecretsStoreType(FileSystemSecretStore.class);
        pluginTools.installSecretsStoreType(EnvironmentAndSystemPropertySecretStore.class);
    }

    @Override
    public void onStartup(StartupType startupType) throws PluginException {
        // Normal startup always creates the default mappings on first install.
        onStartup(startupType, true);
    }

    /**
     * Secret IDs are registered first and the store types started before any default instances are
     * created in them. The second argument lets callers skip the default mappings while still
     * getting the default stores.
     */
    public void onStartup(StartupType startupType, boolean createMappingsToGeneratedKeys) throws PluginException {
        secretIdRegistry.registerSingletonSecretIds();
        pluginTools.startService(GlobalSecrets.class);
        pluginTools.startSecretsStoreType(KeyStoreSecretStore.class);
        pluginTools.startSecretsStoreType(HsmSecretStore.class);
        pluginTools.startSecretsStoreType(FileSystemSecretStore.class);
        pluginTools.startSecretsStoreType(EnvironmentAndSystemPropertySecretStore.class);
        // Default stores are created only for the normal and demo first-time installs; any other
        // startup type just starts the services.
        if (isFirstTimeInstall(startupType)) {
            try {
                KeyStoreSecretStore defaultKeystore = createDefaultKeyStore();

                if (createMappingsToGeneratedKeys) {
                    createDefaultPurposeMappings(defaultKeystore);
                }
            } catch (IOException | SSOException | SMSException e) {
                // Any I/O or configuration failure while creating the defaults aborts startup;
                // secrets.start() is then not reached.
                throw new PluginException("Unable to create default keystore and mappings", e);
            }
        }
        secrets.start();
    }

    private boolean isFirstTimeInstall(StartupType startupType) {
        // True only for FIRST_TIME_INSTALL and FIRST_TIME_DEMO_INSTALL.
        return startupType == StartupType.FIRST_TIME_INSTALL || startupType == StartupType.FIRST_TIME_DEMO_INSTALL;
    }

    /**
     * The "storepass" and "entrypass" files are written encrypted, matching the ENCRYPTED_PLAIN
     * format of the store that reads them. The keystore store is registered after the password
     * store that serves its passwords.
     */
    private KeyStoreSecretStore createDefaultKeyStore() throws IOException, SSOException, SMSException {
        final Path secretsPath = pluginTools.resolveInstallationPath("secrets/encrypted");
        // Creates any missing parent directories and does not fail if the directory already
        // exists.
        Files.createDirectories(secretsPath);
        final AMKeyProvider amKeyProvider = new AMKeyProvider();
        SecretsUtils.writeSecretFile(secretsPath, "storepass", SecretsUtils.encryptSecret(
                amKeyProvider.getKeystorePass()));
        SecretsUtils.writeSecretFile(secretsPath, "entrypass", SecretsUtils.encryptSecret(
                amKeyProvider.getPrivateKeyPass().toCharArray()));
        final FileSystemSecretStore passwordStore = new DefaultFileSystemSecretStore(secretsPath);
        serviceRegistry.createGlobalInstance(passwordStore.id(), passwordStore);
        final KeyStoreSecretStore defaultKeyStore = new DefaultKeyStoreSecretStore(amKeyProvider);
        serviceRegistry.createGlobalInstance(defaultKeyStore.id(), defaultKeyStore);

        // Returns the instance read back from the registry, not the local object, or null if the
        // lookup finds nothing.
        return serviceRegistry.getGlobalInstance(KeyStoreSecretStore.class, defaultKeyStore.id()).orElse(null);
    }

    private void createDefaultPurposeMappings(KeyStoreSecretStore defaultKeyStore) throws SSOException, SMSException {
        // Mappings are added to the store instance passed in, so that instance must be the
        // registry-backed one.
        new MappingsCreator(defaultKeyStore).create();
    }

    /**
     * Maps the key aliases of the default keystore to the equivalent secret ids.
     */
    static class MappingsCreator {
        private final KeyStoreSecretStore defaultKeyStore;

        MappingsCreator(KeyStoreSecretStore defaultKeyStore) {
            this.defaultKeyStore = defaultKeyStore;
        }

        void create() throws SMSException, SSOException {
            // Order matters only for the order in which mappings are stored; each call adds
            // different secret IDs.
            createGenericSigningMappings();
            createRemoteConsentSigningMappings();
            createStatelessTokenSigningMappings();
            createOidcSigningMappings();
            createGenericEncryptionMappings();
        }

        private void createGenericEncryptionMappings() throws SSOException, SMSException {
            // Several secret IDs can share one alias; here most point at the "test" key.
            createDefaultEncMapping("am.default.authentication.modules.persistentcookie.encryption", "test");
            createDefaultEncMapping("am.services.oauth2.stateless.token.encryption", "directenctest");
            createDefaultEncMapping("am.services.oauth2.oidc.decryption.RSA1.5", "test");
            createDefaultEncMapping("am.services.oauth2.oidc.decryption.RSA.OAEP", "test");
            createDefaultEncMapping("am.services.oauth2.oidc.decryption.RSA.OAEP.256", "test");
            createDefaultEncMapping("am.services.oauth2.remote.consent.response.decryption", "test");
        }

        private void createGenericSigningMappings() throws SSOException, SMSException {
            createDefaultSigningMapping("am.default.authentication.modules.persistentcookie.signing", "hmacsigningtest");
            createDefaultSigningMapping("am.services.oauth2.jwt.authenticity.signing", "hmacsigningtest");
            createDefaultSigningMapping("am.global.services.oauth2.oidc.agent.idtoken.signing", "rsajwtsigningkey");
        }

        private void createRemoteConsentSigningMappings() throws SSOException, SMSException {
            createDefaultSigningMapping("am.applications.agents.remote.consent.request.signing.ES256", "es256test");
            createDefaultSigningMapping("am.applications.agents.remote.consent.request.signing.ES384", "es384test");
            createDefaultSigningMapping("am.applications.agents.remote.consent.request.signing.ES512", "es512test");
            createDefaultSigningMapping("am.applications.agents.remote.consent.request.signing.RSA", "rsajwtsigningkey");
        }

        private void createOidcSigningMappings() throws SSOException, SMSException {
            createDefaultSigningMapping("am.services.oauth2.oidc.signing.ES256", "es256test");
            createDefaultSigningMapping("am.services.oauth2.oidc.signing.ES384", "es384test");
            createDefaultSigningMapping("am.services.oauth2.oidc.signing.ES512", "es512test");
            createDefaultSigningMapping("am.services.oauth2.oidc.signing.RSA", "rsajwtsigningkey");
        }

        private void createStatelessTokenSigningMappings() throws SSOException, SMSException {
            createDefaultSigningMapping("am.services.oauth2.stateless.signing.ES256", "es256test");
            createDefaultSigningMapping("am.services.oauth2.stateless.signing.ES384", "es384test");
            createDefaultSigningMapping("am.services.oauth2.stateless.signing.ES512", "es512test");
            createDefaultSigningMapping("am.services.oauth2.stateless.signing.RSA", "rsajwtsigningkey");
            createDefaultSigningMapping("am.services.oauth2.stateless.signing.HMAC", "hmacsigningtest");
        }

        private void createDefaultSigningMapping(String label, String alias) throws SSOException, SMSException {
            // The label serves as both the collection key and the mapping's secret ID, so each
            // label can be added only once per store.
            defaultKeyStore.mappings().add(label,
                    SecretsUtils.purposeMapping(label, Collections.singletonList(alias)));
        }

        private void createDefaultEncMapping(String label, String alias) throws SSOException, SMSException {
            // Same body as createDefaultSigningMapping; the two names only group the calls.
            defaultKeyStore.mappings().add(label,
                    SecretsUtils.purposeMapping(label, Collections.singletonList(alias)));
        }
    }

    /**
     * Fixed settings for the default password store: a constant ID, the absolute secrets
     * directory, no file-name suffix, and ENCRYPTED_PLAIN format.
     */
    private static final class DefaultFileSystemSecretStore implements FileSystemSecretStore {

        private final Path secretsPath;

        DefaultFileSystemSecretStore(Path secretsPath) {
            this.secretsPath = secretsPath;
        }

        @Override
        public String id() {
            return "default-passwords-store";
        }

        @Override
        public String directory() {
            // Made absolute so the stored directory does not depend on the working directory.
            return secretsPath.toAbsolutePath().toString();
        }

        @Override
        public Optional<String> suffix() {
            return Optional.empty();
        }

        @Override
        public PropertyFormat format() {
            // Matches the encrypted files written by createDefaultKeyStore, which are decrypted
            // and then used as plain passwords.
            return PropertyFormat.ENCRYPTED_PLAIN;
        }

    }
}
