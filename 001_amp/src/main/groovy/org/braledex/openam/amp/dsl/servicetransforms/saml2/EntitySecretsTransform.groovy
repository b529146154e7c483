/*
 * Converts a SAML2 entity's stored entityConfig XML into secret-store secrets during an upgrade.
 * apply parses the XML from the pointed data and, for hosted entities in a realm, passes each IDP
 * or SP role element to getSecretsFromRoleConfig, which reads the role's encryption and signing
 * cert aliases and its signing key password. secretsFromCertAliases gives each distinct realm,
 * alias and password combination a random identifier and builds that combination's secrets once.
 * It then adds a secretIdIdentifier attribute to the role and writes the reserialized XML back.
 * realmSecrets and signingPasswordToKeystore live on the instance, so reuse across role configs
 * and across apply calls on the same instance depends on them.
 */
package org.braledex.openam.amp.dsl.servicetransforms.saml2

import groovy.transform.PackageScope
import groovy.xml.XmlParser

import org.apache.commons.lang3.RandomStringUtils
import org.braledex.openam.amp.dsl.datapointers.DataPointer
import org.braledex.openam.amp.dsl.datapointers.PointedServiceTransform
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.core.secrets.ExistingKeyStoreSecret
import org.braledex.openam.amp.framework.core.secrets.FileStoreSecret
import org.braledex.openam.amp.framework.core.secrets.Saml2SecretConstants
import org.braledex.openam.amp.framework.core.secrets.Secret
import org.braledex.openam.amp.framework.servicetransform.ConfigProvider
import org.braledex.openam.amp.framework.servicetransform.UpgradeResult

/**
 * Take the entityConfig passed in, deserialize it to XML, pick out the Encryption and Signing cert aliases.
 * Add a secretIdIdentifier that will refer to the thing in the secret store.
 * Collate cert aliases into groups for single secret store secret.
 * Collate signing password is plaintext to the fileStoreSecret representing that same password.
 * Create ExistingKeyStoreSecret secrets for each secretIdIdentifiers.
 */
class EntitySecretsTransform extends PointedServiceTransform {
    /**
     * Set by each apply call and read by secretsFromCertAliases when it writes the updated XML
     * back, so the helpers only work while apply is running.
     */
    private Map<String,Object> pointedData
    /**
     * Combinations already given an identifier; membership uses Saml2EntityRealmSecret equality,
     * which ignores the identifier itself.
     */
    private Set<Saml2EntityRealmSecret> realmSecrets = new HashSet<>()
    /**
     * Maps realm, then signing password, to the keystore config created for it, so roles sharing a
     * password in a realm share one keystore id and entrypass.
     */
    private Map<String, Map<String, KeyStoreSecretStoreSecretConfig>> signingPasswordToKeystore = [:]
    /**
     * Non-validating and namespace aware, so element names come back as qualified names; see the
     * contains test in apply.
     */
    private XmlParser xmlParser = new XmlParser(false, true)

    @Override
    public UpgradeResult apply(DataPointer dataPointer, ServiceInstance config, ConfigProvider configProvider) {
        Map newData = config.data
        pointedData = dataPointer.getPointer(newData)
        List secrets = []

        // When the pointer finds nothing, the config is returned unchanged with an empty secret
        // list.
        if (pointedData != null) {
            Optional realm = config.key.realm
            String entityConfig = pointedData.get("entityConfig")
            Node extendedMetadata = entityConfig != null ? xmlParser.parseText(entityConfig) : null

            // Only hosted entities whose attribute is exactly 'true' and that have a realm get
            // secrets; remote entities pass through unchanged.
            if (extendedMetadata && extendedMetadata.@hosted == 'true' && realm.isPresent()) {
                List roleConfigs = List.of('IDPSSOConfig', 'SPSSOConfig')

                // Iterate over the children of the extendedMetadata searching for IDPSSOConfig and kin
                extendedMetadata.children().each {
                    // Names are qualified, so a child named {namespace}IDPSSOConfig contains
                    // 'IDPSSOConfig' and matches, while other children are skipped.
                    if (roleConfigs.stream().filter(it.name().toString().&contains).findAny()) {
                        secrets.addAll(getSecretsFromRoleConfig(realm, extendedMetadata, it))
                    }
                }
            }
        }

        return UpgradeResult.result(config.withData(newData), secrets)
    }

    private List<Secret> getSecretsFromRoleConfig(Optional<String> realm, Node extendedMetadata, Node roleConfig) {
        def newSecrets = []

        // Makes sure the realm's map exists so createSigningSecrets can call get on it without a
        // null check.
        signingPasswordToKeystore.putIfAbsent(realm.get(), new HashMap<>())

        List encryptionAliases = getAliasesFromRoleConfig(roleConfig, "encryptionCertAlias")
        List signingAliases = getAliasesFromRoleConfig(roleConfig, "signingCertAlias")

        // A role with no aliases of either kind gets no identifier and leaves the XML as it was.
        if (!(encryptionAliases.isEmpty() && signingAliases.isEmpty())) {
            newSecrets.addAll(secretsFromCertAliases(extendedMetadata, roleConfig, realm, encryptionAliases, signingAliases))
        }

        return newSecrets
    }

    private List<Secret> secretsFromCertAliases(Node extendedMetadata, Node roleConfig, Optional<String> realm, List<String> encryptionAliases, List<String> signingAliases) {
        List encryptionAndSigningSecrets = []

        // Prepare some pieces of new secrets to be used or discarded
        Saml2EntityRealmSecret secret = new Saml2EntityRealmSecret(realm.get(), encryptionAliases, signingAliases,
                getSigningPasswordFromRoleConfig(roleConfig))
        // For an unseen combination the closure registers it with a fresh six-character identifier
        // and builds its secrets; for a known one no secrets are returned and the earlier
        // identifier is reused.
        String secretIdIdentifier = getSecretIdentifierForThisConfig(secret).orElseGet {
            String randomIdentifier = RandomStringUtils.randomAlphanumeric(6)
            secret.setSecretIdentifier(randomIdentifier)
            realmSecrets.add(secret)

            if (!encryptionAliases.isEmpty()) {
                // Encryption secrets are single alias certificates
                encryptionAndSigningSecrets << createEncryptionSecret(realm, encryptionAliases, randomIdentifier)
            }

            if (!signingAliases.isEmpty()) {
                // Signing secrets may share secretid and password, so account for that in the helper
                encryptionAndSigningSecrets.addAll(createSigningSecrets(realm, signingAliases, randomIdentifier, secret.signingPassword))
            }

            return randomIdentifier
        }

        // If we did not just create a new one that did not previously exist,
        // there is now an existing secret we can point our updated metadata to.
        addSecretIdentifierToNode(roleConfig, extendedMetadata, secretIdIdentifier)
        // Reserializes the whole document, so every role processed so far carries its added
        // identifier.
        pointedData.put("entityConfig", XmlUtil.serialize(extendedMetadata))

        return encryptionAndSigningSecrets
    }

    private String getSigningPasswordFromRoleConfig(Node roleConfig) {
        // Takes the first Attribute named signingCertKeyPass; the password is the text of its
        // first child when that child is an element, else null, which sends createSigningSecrets
        // down the no-password path.
        Optional.ofNullable(roleConfig.get("Attribute").find {
            it.@name == "signingCertKeyPass"
        })
        .filter { pwNode -> pwNode.value()[0] instanceof Node }
        .map { pw -> pw.value()[0].text() }.orElse(null)
    }

    private List<String> getAliasesFromRoleConfig(Node roleConfig, String aliasPropertyName) {
        List aliases = new ArrayList()

        // Collects the text of every child of the matching Attribute and drops empty values, so an
        // attribute with only blank Value elements yields an empty list.
        Optional.ofNullable(roleConfig.get("Attribute").find {
            it.@name == aliasPropertyName
        }).ifPresent { node ->
            node.value().each { Node aliasNode ->
                if (!aliasNode.text().isEmpty()) {
                    aliases.add(aliasNode.text())
                }
            }
        }

        aliases
    }

    private Secret createEncryptionSecret(Optional<String> realm, List<String> encryptionAliases, String secretIdIdentifier) {
        // The secret id is the constant's format with the identifier filled in, tying it to the
        // secretIdIdentifier written into the XML.
        String encryptionSecretId = String.format(Saml2SecretConstants.SAML2_ENTITY_ROLE_ENCRYPTION, secretIdIdentifier)
        new ExistingKeyStoreSecret(realm, encryptionSecretId, encryptionAliases)
    }

    private List<Secret> createSigningSecrets(Optional<String> realm, List<String> signingAliases, String secretIdIdentifier, String signingPassword) {
        def signingSecrets = []
        String signingSecretId = String.format(Saml2SecretConstants.SAML2_ENTITY_ROLE_SIGNING, secretIdIdentifier)

        if (signingPassword == null) {
            // Without a signing password, there is no need for this signing secret to not be usable with the shared
            // keystore secret, so we create a secret per "signingSecretId" until we know otherwise (e.g., when there
            // is a signing password present in the entity config).
            signingSecrets << new ExistingKeyStoreSecret(realm, signingSecretId, signingAliases)
        } else {
            String entrypass = null
            String keyStoreId = null

            // Looks up by realm, then by plaintext password: a second role in the same realm with
            // the same password reuses the first role's keystore id and entrypass.
            KeyStoreSecretStoreSecretConfig existingKeyStoreSecretStore = signingPasswordToKeystore.get(realm.get()).get(signingPassword)

            if (existingKeyStoreSecretStore == null) {
                // The keystore id is built from the identifier of the first role seen with this
                // password.
                keyStoreId = String.format(Saml2SecretConstants.SAML2_KEYSTORE_FILE, secretIdIdentifier)
                entrypass = RandomStringUtils.randomAlphanumeric(6)
                signingPasswordToKeystore.get(realm.get()).put(signingPassword,
                        new KeyStoreSecretStoreSecretConfig(keyStoreId, entrypass))
            } else {
                keyStoreId = existingKeyStoreSecretStore.keyStoreId
                entrypass = existingKeyStoreSecretStore.entrypass
            }

            // Stores the password bytes as a file store secret whose id is built from the
            // entrypass; the keystore secret below names that same id as its entry password, which
            // links the two.
            signingSecrets << new FileStoreSecret(realm,
                    String.format(Saml2SecretConstants.SAML2_SIGNING_ENTRYPASS, entrypass),
                    signingPassword.getBytes(), true)

            signingSecrets << new ExistingKeyStoreSecret(realm, signingSecretId, signingAliases, keyStoreId,
                    String.format(Saml2SecretConstants.SAML2_SIGNING_ENTRYPASS, entrypass))
        }

        signingSecrets
    }

    private Node addSecretIdentifierToNode(Node parent, Node extendedMetadata, String secretIdentifier ) {
        // Appends an Attribute named secretIdIdentifier to the role element, with one Value child
        // holding the identifier; the Value node is returned.
        Node attributeNode = new Node(parent, "Attribute", Collections.singletonMap("name", "secretIdIdentifier"))
        new Node(attributeNode, "Value", secretIdentifier)
    }

    /**
     * Finds stored combinations equal to the given one and yields their identifiers.
     */
    private Optional<String> getSecretIdentifierForThisConfig(Saml2EntityRealmSecret saml2EntityConfig) {
        // the first stored identifier, or empty when the combination is new
        realmSecrets.stream()
                .filter { realmSecret -> realmSecret == saml2EntityConfig }
                .map { realmSecret -> realmSecret.secretIdentifier }
                .findFirst()
    }

    /**
     * Key for deduplicating role configs by realm, both alias lists and the signing password;
     * secretIdentifier is set afterwards and is left out of equals and hashCode.
     */
    @PackageScope
    final static class Saml2EntityRealmSecret {
        String realm
        String secretIdentifier
        List<String> encryptionAliases
        List<String> signingAliases
        String signingPassword

        Saml2EntityRealmSecret(String realm, List<String> encryptionAliases,
                               List<String> signingAliases, String signingPassword) {
            this.realm = realm
            this.encryptionAliases = encryptionAliases
            this.signingAliases = signingAliases
            this.signingPassword = signingPassword
        }

        @Override
        boolean equals(Object o) {
            if (is(o)) {
                return true
            }
            if (getClass() != o.class) {
                return false
            }

            Saml2EntityRealmSecret that = (Saml2EntityRealmSecret) o

            // Groovy == compares lists element by element in order, so the same aliases in a
            // different order count as a different combination.
            if (encryptionAliases != that.encryptionAliases) {
                return false
            }
            if (realm != that.realm) {
                return false
            }
            if (signingAliases != that.signingAliases) {
                return false
            }
            if (signingPassword != that.signingPassword) {
                return false
            }

            return true
        }

        @Override
        int hashCode() {
            int result
            // Uses the same four fields as equals, keeping HashSet lookups in realmSecrets
            // consistent with equality.
            result = realm.hashCode()
            result = 31 * result + (encryptionAliases != null ? encryptionAliases.hashCode() : 0)
            result = 31 * result + (signingAliases != null ? signingAliases.hashCode() : 0)
            result = 31 * result + (signingPassword != null ? signingPassword.hashCode() : 0)
            return result
        }
    }

    /**
     * Holds the keystore id and random entrypass shared by every signing secret in a realm that
     * has the same password.
     */
    private final static class KeyStoreSecretStoreSecretConfig {
        String keyStoreId
        String entrypass

        KeyStoreSecretStoreSecretConfig(String keyStoreId, String entrypass) {
            this.keyStoreId = keyStoreId
            this.entrypass = entrypass
        }
    }
}
