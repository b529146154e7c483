/*
 * Groups the alias names and secret ids for the Remote Consent Service's response signing and
 * request encryption keys as static string constants with no behaviour.
 */
package org.braledex.openam.amp.framework.core.secrets

/**
 * Secret constants for the Remote Consent Service.
 */
final class RemoteConsentServiceSecretConstants {

    final static String SIGNING_KEY_ALIAS = "signingKeyAlias"
    final static String ENCRYPTION_KEY_ALIAS = "encryptionKeyAlias"
    final static String SIGNING_SECRET_ID = "am.services.oauth2.remote.consent.response.signing.RSA"
    final static String ENCRYPTION_SECRET_ID = "am.services.oauth2.remote.consent.request.encryption"
}
