/*
 * Wraps an AMEncryption instance, chosen by mode and keyed with the supplied password, and turns
 * plain strings into Base64 ciphertext. Without a key, encryption is disabled and every encrypt
 * call throws.
 */
package org.braledex.openam.amp.dsl.secrets

import com.meltatra.services.util.AMEncryption
import com.meltatra.services.util.JCEEncryption
import java.nio.charset.StandardCharsets
import java.util.logging.Logger
import org.braledex.openam.shared.security.crypto.AESWrapEncryption

/**
 * Holder for the AMEncryption used to encrypt secrets of a config export.
 */
class Crypto {

    private static Logger logger = Logger.getLogger("amupgrade")

    /**
     * Stays null when no key is given, which is what encrypt checks first.
     */
    private AMEncryption crypto

    Crypto(String encryptionKey, String encryptionMode) {
        if (encryptionKey != null) {
            // Only the exact mode "AES" selects AES key wrapping; any other mode, including null,
            // uses JCEEncryption.
            crypto =  encryptionMode == "AES" ? new AESWrapEncryption() : new JCEEncryption()
            crypto.password = encryptionKey
        }
    }

    /**
     * Encrypt the given string.
     *
     * @param value The string to encrypt.
     * @return The encrypted string, Base64 encoded.
     */
    def encrypt(String value) {
        if (crypto == null) {
            throw new RuntimeException("Unable to encrypt attribute from config export. " +
                    "The 'am.encryption.pwd' was not supplied so encrypting secrets is disabled. " +
                    " Please re-run with the '--secretsConfigFile' flag.")
        }

        // The value is encoded as UTF-8 before encryption.
        return Base64.encoder.encodeToString(crypto.encrypt(value.getBytes(StandardCharsets.UTF_8)))
    }
}
