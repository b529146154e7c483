/*
 * Checks the upgrade rules by writing input config with put, naming the rules in a generated rules
 * script with run, running Main over the temporary directory, and reading the results with read.
 * Some tests add GeneralProperties, SecurityProperties and a secrets properties file through
 * putInstallPropertiesAndSecretsSettings, which the secret-store rules read. Two tests call a
 * condition or a transform directly on in-memory ServiceInstance and ConfigState objects instead
 * of going through Main. UpgradeContext.instance is reset before each test so that every test is a
 * separate run.
 */
package org.braledex.openam.amp

import groovy.json.JsonOutput
import groovy.json.JsonSlurper
import groovy.xml.XmlParser
import org.braledex.openam.amp.dsl.fbc.FileBasedConfigTransforms
import org.braledex.openam.amp.framework.core.ConfigState
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.core.ServiceInstanceKey
import org.braledex.openam.amp.framework.core.UpgradeContext
import org.braledex.openam.amp.rules.AddNewGlobalScriptSettings
import org.braledex.openam.amp.rules.CustomMatcherConditions
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

import java.security.KeyStore

import static org.junit.jupiter.api.Assertions.assertEquals
import static org.junit.jupiter.api.Assertions.assertFalse
import static org.junit.jupiter.api.Assertions.assertThrows
import static org.junit.jupiter.api.Assertions.assertTrue

/** Each rule of rules/ named in a rules file and run through Main, in the mode its users run it. */
class RulesTest {

    /**
     * Prepended to every generated rules script, so that rule expressions can call the DSL,
     * custom-rule, condition and value-provider methods without qualifying them.
     */
    static final String IMPORTS = '''
        import static org.braledex.openam.amp.dsl.ConfigTransforms.*
        import static org.braledex.openam.amp.dsl.ServiceTransforms.*
        import static org.braledex.openam.amp.rules.CustomRules.*
        import static org.braledex.openam.amp.rules.CustomMatcherConditions.key
        import static org.braledex.openam.amp.dsl.valueproviders.ValueProviders.*
        '''

    @TempDir
    File dir

    @BeforeEach
    void resetUpgradeContext() {
        UpgradeContext.instance = null
    }

    /**
     * Writes one input file under in/, creating its parent directories first. meta is merged last
     * into the metadata map, so it can add keys such as uid or override the defaults.
     */
    void put(String path, String realm, String type, String id, Map data, Map meta = [:]) {
        def file = new File(dir, "in/" + path)
        file.parentFile.mkdirs()
        file.text = JsonOutput.toJson([metadata: [realm: realm, entityType: type, entityId: id, pathParams: [:]] + meta,
                                       data    : data])
    }

    /**
     * Gives the secret rules an install directory of /home/am and a JCEKS keystore path written
     * with the %BASE_DIR% placeholder. It also writes a properties file with the store, entry and
     * encryption passwords that tests pass with -f.
     */
    void putInstallPropertiesAndSecretsSettings() {
        put("global/GeneralProperties.json", null, "GeneralProperties", "null",
                ["amconfig.header.installdir": ["com.meltatra.services.configpath": [value: "/home/am"]]])
        put("global/SecurityProperties.json", null, "SecurityProperties", "null",
                ["amconfig.header.securitykey": ["com.sun.identity.saml.xmlsig.keystore": [value: "%BASE_DIR%/security/k.jceks"],
                                                 "com.sun.identity.saml.xmlsig.storetype": [value: "JCEKS"]]])
        new File(dir, "secrets.properties").text = "am.keystore.store.password=storepw\n" +
                "am.keystore.entry.password=entrypw\nam.encryption.pwd=encryption\n"
    }

    /**
     * Wraps the rule expressions in the getRules list and spreads the options ahead of the input,
     * output and rules arguments, so a test passes only its mode flags.
     */
    void run(String rules, String... options) {
        new File(dir, "rules.groovy").text = IMPORTS + "def getRules() { [$rules] }"
        Main.main(*options, "-i", "$dir/in", "-o", "$dir/out", "$dir/rules.groovy")
    }

    Map read(String path) {
        new JsonSlurper().parse(new File(dir, "out/" + path)) as Map
    }

    @Test
    void addsScriptSettingsFromTheRuleResources() {
        put("global/Scripting.json", null, "Scripting", "Scripting", [:])

        // The -a value ends up as metadata.amsterVersion in the generated script files.
        run('addAccessTokenScriptSettings(), addMayActScriptSettings()', "-a", "7.0.0")

        assertEquals("OAUTH2_ACCESS_TOKEN_MODIFICATION",
                read("global/GlobalScripts/d22f9a0c-426a-4466-b95e-d0f125b0d5fa.json").data.context)
        assertTrue(new File(dir, "out/global/ScriptTypes/OAUTH2_ACCESS_TOKEN_MODIFICATION.json").exists())
        assertEquals("7.0.0", read("global/GlobalScripts/c735de08-f8f2-4e69-aa4a-2d8d3d438323.json").metadata.amsterVersion)
    }

    @Test
    void addsANamedGlobalScriptAndRejectsABlankOne() {
        put("global/Scripting.json", null, "Scripting", "Scripting", [:])

        run('addNewGlobalScriptSettings("c735de08-f8f2-4e69-aa4a-2d8d3d438323", "/7_1_0_config/global/GlobalScripts")',
                "-a", "7.0.0")

        assertTrue(read("global/GlobalScripts/c735de08-f8f2-4e69-aa4a-2d8d3d438323.json").data.script != null)
        // A blank script id fails when the rule is constructed, before any config is read.
        assertThrows(IllegalArgumentException) { new AddNewGlobalScriptSettings(" ", "/x") }
    }

    @Test
    void migratesIdmIntegrationToOneGlobalInstanceFromTheEnabledRealm() {
        put("global/IdmIntegrationService.json", null, "IdmIntegrationService", "IdmIntegrationService",
                [_id: "", _type: [_id: "idm"], defaults: [enabled: false]])
        put("realm/root/IdmIntegrationService.json", "/", "IdmIntegrationService", "IdmIntegrationService",
                [enabled: true, idmProvisioningClient: "client"])

        // The realm instance with enabled true supplies the setting for the single global
        // instance, and the realm file is not written out.
        run('migrateIdmIntegrationService()', "-a", "7.0.0", "-c")

        assertEquals("client", read("global/IdmIntegrationService.json").data.idmProvisioningClient)
        assertFalse(new File(dir, "out/realm/root/IdmIntegrationService.json").exists())
    }

    @Test
    void createsSmtpTransportsForRealmEmailServicesWithoutOne() {
        def settings = [hostname: "smtp.local", port: 25, username: "u", password: "p", sslState: "SSL",
                        emailImplClassName: "x.Mail"]
        put("realm/root/EmailService.json", "/", "EmailService", "EmailService", settings)
        put("realm/root-done/EmailService.json", "/done", "EmailService", "EmailService", [transportType: "smtp"])

        run('createEmailServiceInstancesAmster()', "-a", "7.0.0")

        // The new transport keeps every email setting and adds _id and _type. The realm whose
        // service already has transportType smtp gets no Smtp instance.
        assertEquals(settings + [_id: "default-smtp", _type: [_id: "smtpTransports", collection: true, name: "smtp"]],
                read("realm/root/Smtp/default-smtp.json").data)
        assertFalse(new File(dir, "out/realm/root-done/Smtp").exists())
    }

    @Test
    void createsFileBasedSmtpTransportUnderTheSourceBaseDn() {
        put("realm/root/mailserver/1.0/organizationconfig/default.json", "/", "MailServer", "default",
                [hostname: "smtp.local", port: 25], [uid: "ou=default,ou=MailServer,ou=services,dc=am,dc=local"])

        // File-based mode, where the uid passed through meta gives the source base DN.
        run('createEmailServiceInstancesFbc()', "-m")

        def written = read("realm/root/mailserver/1.0/globalconfig/default/smtptransports/default-smtp.json")
        assertEquals(25, written.data.port)
        // The realm "/" appears as o=/ between the service entries and the original dc=am,dc=local
        // suffix.
        assertTrue(written.metadata.uid.endsWith(",ou=MailServer,ou=services,o=/,dc=am,dc=local"))
    }

    @Test
    void upgradesOAuth2ProviderSectionsAndFlagsWeakHashes() {
        put("realm/root/OAuth2Provider.json", "/", "OAuth2Provider", "OAuth2Provider",
                [pluginsConfig: [scopeImplementationClass: "com.acme.Scopes"],
                 coreOIDCConfig: [nbfClaimRequiredInRequestObject: true], advancedOAuth2Config: [x: 1],
                 store: [hash: "{SHA_1}abc"]])

        // within narrows the following transforms to the named nested section, and where applies
        // the addAttribute only when the hash condition holds.
        run('''forRealmService("OAuth2Provider", migrateFapiSettingsAcrossServiceSections(),
                within("pluginsConfig", updateOAuth2PluginsSettings()),
                within("store", where(key("hash").isNotSecure(), addAttribute("weak").with(true))))''', "-a", "7.0.0")

        def data = read("realm/root/OAuth2Provider.json").data
        // The FAPI flag moves out of coreOIDCConfig and is merged into advancedOAuth2Config next
        // to its existing key instead of replacing it.
        assertEquals([x: 1, nbfClaimRequiredInRequestObject: true], data.advancedOAuth2Config)
        assertEquals("JAVA", data.pluginsConfig.oidcClaimsPluginType)
        assertTrue(data.store.weak)
    }

    @Test
    void hashConditionAcceptsOnlyStrongAlgorithms() {
        // The condition reads only the instance data, so these calls pass null as the config
        // provider.
        def notSecure = CustomMatcherConditions.key("hash").isNotSecure()
        def instance = { String hash -> new ServiceInstance(new ServiceInstanceKey(Optional.empty(), "S", "S", [:]),
                [hash: hash], [:]) }

        assertFalse(notSecure.applies(instance("{SHA-256}x"), null))
        assertFalse(notSecure.applies(instance("{SCRYPT}x"), null))
        assertTrue(notSecure.applies(instance("{SHA_1}x"), null))
        assertTrue(notSecure.applies(instance("plain"), null))
        // Only the SHA-256 and SCRYPT prefixes count as secure here. An unprefixed value, an empty
        // string and a null hash all count as not secure.
        assertTrue(notSecure.applies(instance(""), null))
        assertTrue(notSecure.applies(instance(null), null))
    }

    @Test
    void createsSecretStoresAndWritesTheGeneratedKey() {
        putInstallPropertiesAndSecretsSettings()

        run('generateSymmetricSecret("am.test.key", 16), createSecretStores()', "-a", "7.0.0",
                "-f", "$dir/secrets.properties")

        // The store's JSON file name gives the name of its PKCS12 file under out/secrets.
        def store = new File(dir, "out/global/KeyStoreSecretStore").listFiles().find { it.file }
        def keyStoreFile = new File(dir, "out/secrets/" + store.name.replace(".json", ".p12"))
        def keyStore = KeyStore.getInstance("PKCS12")
        keyStore.load(new FileInputStream(keyStoreFile), "storepw".toCharArray())
        // The 16 passed to generateSymmetricSecret is the length in bytes of the stored key, read
        // back with the entry password from the properties file.
        assertEquals(16, keyStore.getKey("am.test.key", "entrypw".toCharArray()).encoded.length)
        // The directory is built on the /home/am install directory from GeneralProperties.
        assertEquals("/home/am/security/secrets/encrypted", read("global/FileSystemSecretStore/default-passwords-store.json").data.directory)
        assertTrue(new File(dir, "out/secrets/encrypted/storepass").text.length() > 0)
    }

    @Test
    void upgradesSocialProvidersAndSaml2EntitiesWithTheDslFamilies() {
        put("realm/root/Social.json", "/", "OpenIDConnectSocialProvider", "google",
                [basicAuth: false, redirectURI: "https://am/oauth2/client/form_post", oauth2ProviderJwksCacheTimeout: 1])
        put("realm/root/Saml.json", "/", "Saml2Entity", "idp",
                [entityConfig: '<EntityConfig hosted="true"><IDPSSOConfig/></EntityConfig>',
                 metadata: '<EntityDescriptor><IDPSSODescriptor><KeyDescriptor><EncryptionMethod Algorithm="aes"/>' +
                         '</KeyDescriptor></IDPSSODescriptor></EntityDescriptor>'])

        run('''forRealmService("OpenIDConnectSocialProvider", upgradePrivateKeyJwtAttributes(),
                upgradeSocialProviderSigningAndEncryptionAttributes(), appendSocialProviderFormPostRedirectUriWithEntityId()),
            forRealmService("Saml2Entity", moveSaml2EncryptionAlgorihtmsToExtendedMetadata())''', "-a", "7.0.0")

        def social = read("realm/root/Social.json").data
        // jwtSigningAlgorithm is left out of the comparison, so its value is not pinned. basicAuth
        // and oauth2ProviderJwksCacheTimeout must be gone, and the redirect URI gains the entity
        // id.
        assertEquals([redirectURI: "https://am/oauth2/client/form_post/google", privateKeyJwtExpTime: 3600,
                      jwksUriEndpoint: "", clientAuthenticationMethod: "CLIENT_SECRET_POST"],
                social.findAll { it.key != "jwtSigningAlgorithm" })
        assertTrue(read("realm/root/Saml.json").data.entityConfig.contains('<Attribute name="encryptionAlgorithms">'))
    }

    @Test
    void saml2AlgorithmsStayInThePointedEntityAndSkipARoleWithoutConfig() {
        // The entity sits under the key "entity" next to an unrelated key. The metadata lists an
        // SP role algorithm that has no SPSSOConfig in entityConfig.
        put("realm/root/Saml.json", "/", "Saml2Entity", "idp", [other: 1, entity: [
                entityConfig: '<EntityConfig hosted="true"><IDPSSOConfig/></EntityConfig>',
                metadata: '<EntityDescriptor><IDPSSODescriptor><KeyDescriptor><EncryptionMethod Algorithm="aes"/>' +
                        '</KeyDescriptor></IDPSSODescriptor><SPSSODescriptor><KeyDescriptor><EncryptionMethod ' +
                        'Algorithm="rsa"/></KeyDescriptor></SPSSODescriptor></EntityDescriptor>']])

        run('forRealmService("Saml2Entity", within("entity", moveSaml2EncryptionAlgorihtmsToExtendedMetadata()))', "-a", "7.0.0")

        def data = read("realm/root/Saml.json").data
        // The sibling key outside the within path is left as it was.
        assertEquals(1, data.other)
        assertTrue(data.entity.entityConfig.contains('<Attribute name="encryptionAlgorithms">'))
    }

    @Test
    void saml2RolesWithTheSameAliasesShareOneSecretInTheDefaultKeyStorePath() {
        // Both roles name the same encryption alias, enc.
        def role = { String name -> "<$name><Attribute name=\"encryptionCertAlias\"><Value>enc</Value></Attribute></$name>" }
        put("realm/root/Saml.json", "/", "Saml2Entity", "idp",
                [entityConfig: '<EntityConfig hosted="true">' + role("IDPSSOConfig") + role("SPSSOConfig") + '</EntityConfig>'])
        put("realm/root/KeyStoreSecretStore.json", "/", "KeyStoreSecretStore", "default/default-keystore",
                [file: "%BASE_DIR%/%SERVER_URI%/keystore.jceks", storetype: "JCEKS", storePassword: "storepass",
                 keyEntryPassword: "entrypass", providerName: "SunJCE"])
        putInstallPropertiesAndSecretsSettings()

        run('forRealmService("Saml2Entity", migrateSaml2EntitiesToSecrets()), createSecretStores()', "-m",
                "-f", "$dir/secrets.properties")

        def stores = []
        // Collects the file attribute of every written JSON file that has one, wherever it lies in
        // the output.
        new File(dir, "out").eachFileRecurse { if (it.file && it.text.contains('"file"')) stores << new JsonSlurper().parse(it).data.file }
        assertTrue("/home/braledex/openam/am/keystore.jceks" in stores)
        def ids = new XmlParser().parseText(read("realm/root/Saml.json").data.entityConfig)
                .'**'.findAll { it.@name == "secretIdIdentifier" }.collect { it.Value.text() }
        // Two roles yield two identifiers with one distinct value, so identical aliases map to one
        // shared secret id.
        assertEquals(2, ids.size())
        assertEquals(1, ids.toSet().size())
    }

    @Test
    void addedToSetProviderAndAddToSetPassOverAMissingAttribute() {
        put("realm/root/S.json", "/", "S", "S", [a: ["x"]])

        run('''forRealmService("S", addAttribute("b").with(addedToSetProvider(valueOfAttribute("a"), "y")),
                addAttribute("c").with(addedToSetProvider(valueOfAttribute("missing"), "z")),
                addToSet("missing", "d").with("z"))''', "-a", "7.0.0")

        // b gets the list from a with y appended, while a itself is unchanged. The provider gives
        // null when its source attribute is missing, and addToSet creates neither missing
        // attribute.
        assertEquals([a: ["x"], b: ["x", "y"], c: null], read("realm/root/S.json").data)
    }

    @Test
    void renamesALowerCaseServiceOnceWhenTheNewNameExtendsIt() {
        def key = new ServiceInstanceKey(Optional.of("/"), "foo", "foo", [:], [path: "/realm/root/foo.json"])
        // Called directly on a ConfigState, without Main.
        def state = FileBasedConfigTransforms.renameService("foo", "foobar")
                .apply(new ConfigState([new ServiceInstance(key, [name: "foo"], [:])], []))

        // The name becomes foobar once, not foobarbar, even though the new name contains the old
        // one, and the path in extraIoData is renamed the same way.
        assertEquals([name: "foobar"], state.config[0].data)
        assertEquals("/realm/root/foobar.json", state.config[0].key.extraIoData.path)
    }

    @Test
    void keepsAnExistingGlobalDefaultPasswordsStore() {
        putInstallPropertiesAndSecretsSettings()
        put("global/FileSystemSecretStore/default-passwords-store.json", null, "FileSystemSecretStore",
                "default-passwords-store", [_id: "default-passwords-store", directory: "/custom", format: "ENCRYPTED_PLAIN"])

        run('generateSymmetricSecret("am.test.key", 16), createSecretStores()', "-a", "7.0.0", "-f", "$dir/secrets.properties")

        // An existing global default-passwords-store keeps its own directory, so
        // createSecretStores does not overwrite it with the /home/am one.
        assertEquals("/custom", read("global/FileSystemSecretStore/default-passwords-store.json").data.directory)
    }
}
