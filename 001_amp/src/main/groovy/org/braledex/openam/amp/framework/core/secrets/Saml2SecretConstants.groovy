/*
 * Static string constants for SAML2 metadata signing, for per-entity signing and encryption
 * secrets, and for their key store files and entry passwords.
 */
package org.braledex.openam.amp.framework.core.secrets

/**
 * Class to encapsulate SAML2 secret constants
 */
final class Saml2SecretConstants {

    final static String SAML2_METADATA_SIGNING_PURPOSE = "am.services.saml2.metadata.signing.RSA"
    final static String METADATA_SIGNING_KEY_ALIAS = "metadataSigningKey"
    final static String METADATA_SIGNING_KEY_PASS = "metadataSigningKeyPass"
    final static String SAML2_ENTRYPASS = "saml2.keystore.entrypass"
    final static String SAML2_METADATA_SIGNING_KEYSTORE = "saml2-metadata-signing-keystore"
    /**
     * This and the next three constants each hold one %s placeholder, so each needs formatting
     * with one argument before it names a secret id, an entry password or a store file.
     */
    final static String SAML2_ENTITY_ROLE_SIGNING = "am.applications.federation.entity.providers.saml2.%s.signing"
    final static String SAML2_ENTITY_ROLE_ENCRYPTION = "am.applications.federation.entity.providers.saml2.%s.encryption"
    final static String SAML2_SIGNING_ENTRYPASS = "saml2.%s.signing.keystore.entrypass"
    final static String SAML2_KEYSTORE_FILE = "saml2-%s-keystore"

}
