/*
 * Turns the secrets gathered earlier in the upgrade into secret store service instances, which are
 * appended to a copy of the configuration. Before any store is built, either initializeFbc or
 * initializeAmster reads the config path, the server context path, the keystore path and type, and
 * the passwords into instance fields, and every builder method below reads those fields. Key store
 * secrets are grouped per realm into sets of KeyStoreSecretStoreConfig, and each secret's mapping
 * is appended. File store secrets are grouped per realm by store id. Keystores are then created
 * per realm, and for Amster upgrades encrypted file system stores are created as well.
 */
package org.braledex.openam.amp.rules

import java.nio.file.Path
import java.nio.file.Paths

import org.apache.commons.lang3.NotImplementedException
import org.braledex.openam.amp.dsl.CustomVariables
import org.braledex.openam.amp.dsl.ServiceTransforms
import org.braledex.openam.amp.dsl.fbc.FileBasedConfigTransforms
import org.braledex.openam.amp.dsl.scopes.ServiceMatchers
import org.braledex.openam.amp.dsl.secrets.SecretsUtils
import org.braledex.openam.amp.framework.core.ConfigState
import org.braledex.openam.amp.framework.core.ConfigTransform
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.core.ServiceInstanceKey
import org.braledex.openam.amp.framework.core.UpgradeContext
import org.braledex.openam.amp.framework.core.secrets.ExistingKeyStoreSecret
import org.braledex.openam.amp.framework.core.secrets.FileStoreSecret
import org.braledex.openam.amp.framework.core.secrets.KeyStoreSecret

/**
 * The fields are rewritten on each apply call, so they always hold values from the latest
 * initialization.
 */
public class CreateSecretStores implements ConfigTransform {

    private static final String FILE_SYSTEM_SECRET_STORE = "FileSystemSecretStore"
    private static final String DEFAULT_PASSWORDS_STORE = "default-passwords-store"

    private static final String KEY_STORE_SECRET_STORE= "KeyStoreSecretStore"
    private static final String DEFAULT_KEYSTORE = "default-keystore"

    private String configPath
    private String amContextPath

    private String keyStorePath
    private String storeType

    private String storePass
    private String entryPass
    private String providerName

    /**
     * we need to cater for..
     * amster with all configurations defined in AM in a single realm
     * amster with configurations spread across multiple realms
     * fbc with default realm
     * fbc with multi realm
     */

    @Override
    ConfigState apply(ConfigState configState) {
        // With no secrets, the state is returned unchanged and no initialization runs.
        if (configState.secrets.empty) {
            return configState
        }

        // Stores are appended to this copy, so configState.config itself is not modified.
        List<ServiceInstance> upgradedConfigs = new ArrayList<>(configState.config)

        def isFileBasedUpgrade = CustomVariables.get().isFileBasedUpgrade

        // Only initializeAmster can return false, when the export has no GeneralProperties;
        // initializeFbc returns true or throws.
        def initializedSuccessfully = isFileBasedUpgrade ? initializeFbc(upgradedConfigs) : initializeAmster(upgradedConfigs)

        if (!initializedSuccessfully) {
            return configState
        }

        // Groovy [:] creates a LinkedHashMap, which matches the parameter types of the add methods
        // and keeps realms in first-seen order.
        def keyStores = [:]
        def fileStores = [:]

        configState.secrets.each { secret ->
            if (secret instanceof KeyStoreSecret) {
                // The set compares entries by secretStoreId alone. A second secret with the same
                // store id in the same realm is dropped, and the first one's entry password and
                // existing flag are kept, but that second secret's mapping is still appended
                // below.
                keyStores.computeIfAbsent(secret.realm, {key -> new HashSet<>()}).add(new KeyStoreSecretStoreConfig(secret.secretStoreId,
                                                                                                                    secret.entryPass,
                                                                                                                    secret instanceof ExistingKeyStoreSecret))
                upgradedConfigs << secret.secretMapping
            } else if (secret instanceof FileStoreSecret) {
                fileStores.computeIfAbsent(secret.realm, {key -> new HashSet<>()}).add(secret.getSecretStoreId())
            }
        }

        addKeyStoreSecretStoresToUpgradedConfigs(keyStores, upgradedConfigs)
        // Keystores have already been added to the list, but throwing here abandons the whole
        // result.
        if (isFileBasedUpgrade && !fileStores.isEmpty()) {
            throw new NotImplementedException("Creation of File System Secret Stores is not yet implemented in FBC.")
        } else if (!isFileBasedUpgrade) {
            addFileSystemStoresToUpgradedConfigs(fileStores, upgradedConfigs)
        }

        // Removed config and secrets are passed through unchanged.
        new ConfigState(upgradedConfigs, configState.removedConfig, configState.secrets)
    }

    private void addKeyStoreSecretStoresToUpgradedConfigs(LinkedHashMap<Optional<String>, Set<KeyStoreSecretStoreConfig>> keyStores, List<ServiceInstance> upgradedConfigs) {
        keyStores.each{realm, keystoreConfigs ->

            keystoreConfigs.each{keystoreConfig ->
                String secretStoreId = keystoreConfig.secretStoreId

                // The default keystore reuses the path, type and passwords read during
                // initialization. In a file-based upgrade only realm-scoped copies are created,
                // and the realm-less entry is skipped.
                if (secretStoreId == DEFAULT_KEYSTORE) {
                    if (CustomVariables.get().isFileBasedUpgrade) {
                        if (realm.isPresent()) {
                            upgradedConfigs << createFbcRealmKeyStoreSecretStore(realm, secretStoreId, Paths.get(keyStorePath), storeType, entryPass)
                            createFbcRealmDefaultKeystoreInstances(realm, upgradedConfigs)
                        }
                    } else {
                        upgradedConfigs << createKeyStoreSecretStore(realm, secretStoreId, Paths.get(keyStorePath), storeType, storePass, entryPass, providerName)
                    }
                } else if (keystoreConfig.isExistingSecret) {
                    if (CustomVariables.get().isFileBasedUpgrade) {
                        if (realm.isPresent()) {
                            upgradedConfigs << createFbcRealmKeyStoreSecretStore(realm, secretStoreId, Paths.get(keyStorePath), storeType, keystoreConfig.entryPass)
                        }
                    } else {
                        upgradedConfigs << createKeyStoreSecretStore(realm, secretStoreId, Paths.get(keyStorePath), storeType, storePass, keystoreConfig.entryPass, providerName)
                    }
                } else {
                    // Any other store gets a new PKCS12 file named after its id, with no provider.
                    // For example, myStore with a realm resolves to
                    // <configPath>[/security]/secrets/realm/<realm path>/myStore.p12.
                    def secretsPath = getSecretsPath(realm).resolve(secretStoreId + ".p12")
                    upgradedConfigs << createKeyStoreSecretStore(realm, secretStoreId, secretsPath, "PKCS12", storePass, entryPass, null)
                }
            }
        }
    }

    private void addFileSystemStoresToUpgradedConfigs(LinkedHashMap<Optional<String>, Set<String>> fileStores, List<ServiceInstance> upgradedConfigs) {
        fileStores.each{realm, secretStoreIds ->
            secretStoreIds.each{secretStoreId ->
                if (realm.isPresent()) {
                    // Realm-less file store secrets produce no store here; the global store is
                    // decided below.
                    upgradedConfigs << createFileSystemStore(realm, getSecretsPath(realm).resolve("encrypted"), secretStoreId)
                }
            }
        }

        // This matches on type and id only, in any realm. When no match is found, a global
        // default-passwords-store pointing at the global encrypted directory is appended.
        def globalDefaultPasswordsStoreExists = ServiceMatchers.serviceMatching()
                .entityType(FILE_SYSTEM_SECRET_STORE)
                .entityId(DEFAULT_PASSWORDS_STORE)
                .within(upgradedConfigs) != null

        if (!globalDefaultPasswordsStoreExists) {
            upgradedConfigs << createFileSystemStore(Optional.empty(), getSecretsPath(Optional.empty()).resolve("encrypted"), DEFAULT_PASSWORDS_STORE)
        } else {
            // Otherwise a global default-passwords-store is added only when no realm-less
            // ENCRYPTED_PLAIN file system store exists yet.
            def globalEncryptedFileSystemStoreExists = ServiceMatchers.serviceMatching()
                    .entityType(FILE_SYSTEM_SECRET_STORE)
                    .realm(Optional::isEmpty)
                    .data("format", "ENCRYPTED_PLAIN")
                    .within(upgradedConfigs) != null

            if (!globalEncryptedFileSystemStoreExists) {
                upgradedConfigs << createFileSystemStore(Optional.empty(), getSecretsPath(Optional.empty()).resolve("encrypted"), DEFAULT_PASSWORDS_STORE)
            }
        }
    }

    /**
     * Initializes the store values from the Amster exported configuration.
     */
    private boolean initializeAmster(List<ServiceInstance> upgradedConfigs) {
        // A missing GeneralProperties makes apply return the state untouched.
        ServiceInstance generalProperties = upgradedConfigs.find {it.key.entityType == "GeneralProperties"}

        if (null == generalProperties) {
            return false
        }

        def generalSettings = generalProperties.data["amconfig.header.installdir"]
        // Values are nested maps: section, then property, then "value".
        this.configPath = generalSettings["com.meltatra.services.configpath"]["value"]
        this.amContextPath = getAmContextPathAmster(generalProperties)

        // There is no null check here, so SecurityProperties must be present whenever
        // GeneralProperties is.
        ServiceInstance securitySettings = upgradedConfigs.find {it.key.entityType == "SecurityProperties"}

        def keyStoreSettings = securitySettings.data["amconfig.header.securitykey"]
        // buildKeyStorePath reads configPath and amContextPath, so both must be set before this
        // line.
        this.keyStorePath = buildKeyStorePath(keyStoreSettings["com.sun.identity.saml.xmlsig.keystore"]["value"])
        this.storeType = keyStoreSettings["com.sun.identity.saml.xmlsig.storetype"]["value"]

        // The store is matched by entity id alone, of any type or realm. If none is found, the
        // fallbacks are "storepass", "entrypass" and an empty provider name.
        def defaultSecretStore = Optional.ofNullable(upgradedConfigs.find {it.key.entityId == DEFAULT_KEYSTORE})
        this.storePass = defaultSecretStore.map { defaultKeystore -> defaultKeystore.data["storePassword"] }.orElse("storepass")
        this.entryPass = defaultSecretStore.map { defaultKeystore -> defaultKeystore.data["keyEntryPassword"] }.orElse("entrypass")
        this.providerName = defaultSecretStore.map { defaultKeystore -> defaultKeystore.data["providerName"] }.orElse("")

        return true
    }

    /**
     * Initialize values specific to File Based Configurations
     */
    private boolean initializeFbc(List<ServiceInstance> upgradedConfigs) {
        // Looks for the server instance with id 01. Without it, fixed default paths are used.
        ServiceInstance generalProperties = ServiceMatchers.serviceMatching()
                .entityType("iPlanetAMPlatformService")
                .metadata("sunServiceID", "server")
                .data("id", "01")
                .within(upgradedConfigs)
        if (generalProperties == null) {
            this.configPath = "/home/braledex/openam"
            this.amContextPath = "/am"
        } else {
            // serverconfig holds "key=value" strings, which property searches.
            this.configPath = property(generalProperties.data["serverconfig"], "com.meltatra.services.configpath")
            this.amContextPath = getAmContextPathFbc(generalProperties)
        }

        // orElseThrow makes a missing default/default-keystore fail the upgrade, so initializeFbc
        // never returns false.
        ServiceInstance keyStoreSettings = ServiceMatchers.serviceMatching()
                .entityType(KEY_STORE_SECRET_STORE)
                .entityId("default/default-keystore")
                .orElseThrow()
                .within(upgradedConfigs)
        this.keyStorePath = buildKeyStorePath(keyStoreSettings.data["file"])
        this.storeType = keyStoreSettings.data["storetype"]
        this.storePass = keyStoreSettings.data["storePassword"]
        this.entryPass = keyStoreSettings.data["keyEntryPassword"]
        this.providerName = keyStoreSettings.data["providerName"]

        return true
    }

    /**
     * Builds the key store path by replacing the %BASE_DIR% and %SERVER_URI% placeholders
     * and collapsing double slashes.
     */
    private String buildKeyStorePath(String keyStorePath) {
        // Example: "%BASE_DIR%/%SERVER_URI%/keystore.jceks" with configPath "/home/am" and context
        // "/am" becomes "/home/am//am/keystore.jceks", then "/home/am/am/keystore.jceks".
        return keyStorePath.replace('%BASE_DIR%', configPath)
                .replace('%SERVER_URI%', amContextPath)
                .replace("//", "/")
    }

    /**
     * Generates a new FileSystemSecretStore config
     */
    private ServiceInstance createFileSystemStore(Optional<String> realm, Path directory, String name) {
        // A relative directory is made absolute against the process working directory.
        new ServiceInstance(new ServiceInstanceKey(realm, FILE_SYSTEM_SECRET_STORE, name, [:], null),
                [_id: name,
                 directory: directory.normalize().toAbsolutePath().toString(),
                 format: "ENCRYPTED_PLAIN"
                ],
                [:])
    }

    /**
     * Generates a new KeyStoresecretStore config
     */
    private ServiceInstance createKeyStoreSecretStore(Optional<String> realm, String secretStoreId, Path path, String storeType, String storepassSecret, String entryPassSecret, String providerName) {
        // providerName is null for newly created PKCS12 stores.
        new ServiceInstance(new ServiceInstanceKey(realm, KEY_STORE_SECRET_STORE, secretStoreId, [:], null),
                [_id: secretStoreId,
                 file: path.normalize().toAbsolutePath().toString(),
                 storetype: storeType,
                 storePassword: storepassSecret,
                 keyEntryPassword: entryPassSecret,
                 providerName: providerName],
                [:])
    }

    /**
     * Generates a new KeyStoreSecretStore config for File Based Configurations
     */
    private ServiceInstance createFbcRealmKeyStoreSecretStore(Optional<String> realm, String secretStoreId, Path path, String storeType, String entryPassSecret) {
        // The instance is built in a throwaway state, and the first config produced is returned.
        // Store password and provider come from the fields; only the entry password varies per
        // call.
        def configState = new ConfigState([], [], [])
        // realm.get() requires a present realm; both callers check isPresent first.
        FileBasedConfigTransforms.addNewRealmServiceInstance(realm.get(), KEY_STORE_SECRET_STORE, "instance", ["default"], secretStoreId)
        .then(ServiceTransforms.addAttribute("leaseExpiryDuration").with(5),
              ServiceTransforms.addAttribute("storetype").with(storeType),
              ServiceTransforms.addAttribute("storePassword").with(storePass),
              ServiceTransforms.addAttribute("providerName").with(providerName),
              ServiceTransforms.addAttribute("keyEntryPassword").with(entryPassSecret),
              ServiceTransforms.addAttribute("file").with(path.normalize().toAbsolutePath().toString()))
        .apply(configState)
        .config.get(0)
    }

    /**
     * Adds the default keystore mappings and default instances for the realm
     */
    private void createFbcRealmDefaultKeystoreInstances(Optional<String> realm, List<ServiceInstance> upgradedConfigs) {
        String realmString = realm.get()
        // The same empty state is given to both applies, and each result's first config is taken.
        def newConfigState = new ConfigState([], [], [])

        // Adds the mappings instance under default/default-keystore, followed by the instance with
        // _id "default".
        upgradedConfigs << FileBasedConfigTransforms.addNewRealmServiceInstance(realmString, KEY_STORE_SECRET_STORE, "mappings", ["default", DEFAULT_KEYSTORE], "mappings")
        .then(ServiceTransforms.addAttribute("_id").with("default/default-keystore/mappings"))
        .apply(newConfigState)
        .config.get(0)

        upgradedConfigs << FileBasedConfigTransforms.addNewRealmServiceInstance(realmString, KEY_STORE_SECRET_STORE, null, [], "default")
        .then(ServiceTransforms.addAttribute("_id").with("default"))
        .apply(newConfigState)
        .config.get(0)
    }

    private String getAmContextPathAmster(ServiceInstance generalProperties) {
        try {
            URL platformUrl = new URL(generalProperties.key.pathParams["serverName"])
            return platformUrl.path
        } catch (MalformedURLException e) {
            return UpgradeContext.get().options.getProperty("am.server.context", "/openam")
        }
    }

    private String property(def properties, String key) {
        // This is a prefix match on the whole "key=value" string, and the first hit wins. A value
        // containing "=" keeps only the text up to the next "=". A missing key gives "".
        def value = properties.find {it.toString().startsWith(key)}
        Optional.ofNullable(value).map{it -> it.toString().split("=")[1]}.orElse("")
    }

    private Path getSecretsPath(Optional<String> realm) {
        // An empty middle segment is dropped by Paths.get, and resolving "" leaves the path
        // unchanged. For example, "/home/am" with the structured layout and a realm gives
        // /home/am/security/secrets/realm/<realm path>.
        Paths.get(configPath,
                isStructuredHomeDirectory() ? "security" : "",
                "secrets")
                .resolve(realm.map({r -> "realm/" + SecretsUtils.getRealmPath(r)}).orElse(""))
    }

    private boolean isStructuredHomeDirectory() {
        // Takes the keystore path segment that follows the config path's segments. "/home/am"
        // splits into 3 segments, and "/home/am/security/keystores/keystore.jceks" has "security"
        // at index 3, so the result is true. This assumes keyStorePath starts with configPath.
        String[] configPathSplit = configPath.split(File.separator)
        String[] keyStorePathSplit = keyStorePath.split(File.separator)

        keyStorePathSplit[configPathSplit.length].equals("security")
    }

    private String getAmContextPathFbc(def properties) {
        try {
            URL platformUrl = new URL(property(properties, "com.meltatra.am.server.protocol") + "://" +
                    property(properties, "com.meltatra.am.server.host") + ":" +
                    property(properties, "com.meltatra.am.server.port") +
                    property(properties, "com.meltatra.am.services.deploymentDescriptor"))
            return platformUrl.path
        } catch (MalformedURLException e) {
            return UpgradeContext.get().options.getProperty("am.server.context", "/openam")
        }
    }

    /**
     * Holds one keystore secret's store id, entry password and whether it refers to an existing
     * keystore.
     */
    private class KeyStoreSecretStoreConfig {
        String secretStoreId
        String entryPass
        boolean isExistingSecret

        KeyStoreSecretStoreConfig(String secretStoreId, String entryPass, boolean isExistingSecret) {
            this.secretStoreId = secretStoreId
            this.entryPass = entryPass
            this.isExistingSecret = isExistingSecret
        }

        @Override
        boolean equals(o) {
            // Identity check first, then class and store id; the entry password and flag are
            // ignored.
            if (is(o)) return true
            if (getClass() != o.class) return false

            KeyStoreSecretStoreConfig that = (KeyStoreSecretStoreConfig) o
            if (secretStoreId != that.secretStoreId) return false

            return true
        }

        int hashCode() {
            // The hash uses only the store id, in line with equals, so the per-realm sets
            // deduplicate by id.
            return secretStoreId.hashCode()
        }
    }
}
