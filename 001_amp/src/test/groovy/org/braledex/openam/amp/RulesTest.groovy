package org.braledex.openam.amp

import groovy.json.JsonOutput
import groovy.json.JsonSlurper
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

    static final String IMPORTS = '''
        import static org.braledex.openam.amp.dsl.ConfigTransforms.*
        import static org.braledex.openam.amp.dsl.ServiceTransforms.*
        import static org.braledex.openam.amp.rules.CustomRules.*
        import static org.braledex.openam.amp.rules.CustomMatcherConditions.key
        '''

    @TempDir
    File dir

    @BeforeEach
    void resetUpgradeContext() {
        UpgradeContext.instance = null
    }

    void put(String path, String realm, String type, String id, Map data, Map meta = [:]) {
        def file = new File(dir, "in/" + path)
        file.parentFile.mkdirs()
        file.text = JsonOutput.toJson([metadata: [realm: realm, entityType: type, entityId: id, pathParams: [:]] + meta,
                                       data    : data])
    }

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
        assertThrows(IllegalArgumentException) { new AddNewGlobalScriptSettings(" ", "/x") }
    }

    @Test
    void migratesIdmIntegrationToOneGlobalInstanceFromTheEnabledRealm() {
        put("global/IdmIntegrationService.json", null, "IdmIntegrationService", "IdmIntegrationService",
                [_id: "", _type: [_id: "idm"], defaults: [enabled: false]])
        put("realm/root/IdmIntegrationService.json", "/", "IdmIntegrationService", "IdmIntegrationService",
                [enabled: true, idmProvisioningClient: "client"])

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

        assertEquals(settings + [_id: "default-smtp", _type: [_id: "smtpTransports", collection: true, name: "smtp"]],
                read("realm/root/Smtp/default-smtp.json").data)
        assertFalse(new File(dir, "out/realm/root-done/Smtp").exists())
    }

    @Test
    void createsFileBasedSmtpTransportUnderTheSourceBaseDn() {
        put("realm/root/mailserver/1.0/organizationconfig/default.json", "/", "MailServer", "default",
                [hostname: "smtp.local", port: 25], [uid: "ou=default,ou=MailServer,ou=services,dc=am,dc=local"])

        run('createEmailServiceInstancesFbc()', "-m")

        def written = read("realm/root/mailserver/1.0/globalconfig/default/smtptransports/default-smtp.json")
        assertEquals(25, written.data.port)
        assertTrue(written.metadata.uid.endsWith(",ou=MailServer,ou=services,o=/,dc=am,dc=local"))
    }

    @Test
    void upgradesOAuth2ProviderSectionsAndFlagsWeakHashes() {
        put("realm/root/OAuth2Provider.json", "/", "OAuth2Provider", "OAuth2Provider",
                [pluginsConfig: [scopeImplementationClass: "com.acme.Scopes"],
                 coreOIDCConfig: [nbfClaimRequiredInRequestObject: true], advancedOAuth2Config: [x: 1],
                 store: [hash: "{SHA_1}abc"]])

        run('''forRealmService("OAuth2Provider", migrateFapiSettingsAcrossServiceSections(),
                within("pluginsConfig", updateOAuth2PluginsSettings()),
                within("store", where(key("hash").isNotSecure(), addAttribute("weak").with(true))))''', "-a", "7.0.0")

        def data = read("realm/root/OAuth2Provider.json").data
        assertEquals([x: 1, nbfClaimRequiredInRequestObject: true], data.advancedOAuth2Config)
        assertEquals("JAVA", data.pluginsConfig.oidcClaimsPluginType)
        assertTrue(data.store.weak)
    }

    @Test
    void hashConditionAcceptsOnlyStrongAlgorithms() {
        def notSecure = CustomMatcherConditions.key("hash").isNotSecure()
        def instance = { String hash -> new ServiceInstance(new ServiceInstanceKey(Optional.empty(), "S", "S", [:]),
                [hash: hash], [:]) }

        assertFalse(notSecure.applies(instance("{SHA-256}x"), null))
        assertFalse(notSecure.applies(instance("{SCRYPT}x"), null))
        assertTrue(notSecure.applies(instance("{SHA_1}x"), null))
        assertTrue(notSecure.applies(instance("plain"), null))
    }

    @Test
    void createsSecretStoresAndWritesTheGeneratedKey() {
        put("global/GeneralProperties.json", null, "GeneralProperties", "null",
                ["amconfig.header.installdir": ["com.meltatra.services.configpath": [value: "/home/am"]]])
        put("global/SecurityProperties.json", null, "SecurityProperties", "null",
                ["amconfig.header.securitykey": ["com.sun.identity.saml.xmlsig.keystore": [value: "%BASE_DIR%/security/k.jceks"],
                                                 "com.sun.identity.saml.xmlsig.storetype": [value: "JCEKS"]]])
        new File(dir, "secrets.properties").text = "am.keystore.store.password=storepw\n" +
                "am.keystore.entry.password=entrypw\nam.encryption.pwd=encryption\n"

        run('generateSymmetricSecret("am.test.key", 16), createSecretStores()', "-a", "7.0.0",
                "-f", "$dir/secrets.properties")

        def store = new File(dir, "out/global/KeyStoreSecretStore").listFiles().find { it.file }
        def keyStoreFile = new File(dir, "out/secrets/" + store.name.replace(".json", ".p12"))
        def keyStore = KeyStore.getInstance("PKCS12")
        keyStore.load(new FileInputStream(keyStoreFile), "storepw".toCharArray())
        assertEquals(16, keyStore.getKey("am.test.key", "entrypw".toCharArray()).encoded.length)
        assertEquals("/home/am/security/secrets/encrypted", read("global/FileSystemSecretStore/default-passwords-store.json").data.directory)
        assertTrue(new File(dir, "out/secrets/encrypted/storepass").text.length() > 0)
    }
}
