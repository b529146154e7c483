/*
 * Decodes a stored secret property string into a SecretBuilder, one enum constant per storage
 * format. The encrypted constants first decrypt the value with DecodeAction under
 * AccessController.doPrivileged and then pass the result to their unencrypted counterpart. The
 * HMAC constants wrap the BASE64 decoder in a SecretKeyPropertyFormat with the "HMAC" algorithm,
 * so the decoded bytes become a key instead of a password.
 */
package org.braledex.openam.secrets.config;

import com.sun.identity.security.DecodeAction;

import java.security.AccessController;

import org.braledex.secrets.NoSuchSecretException;
import org.braledex.secrets.SecretBuilder;
import org.braledex.secrets.propertyresolver.PropertyFormatBase64;
import org.braledex.secrets.propertyresolver.SecretKeyPropertyFormat;
import org.braledex.secrets.propertyresolver.SecretPropertyFormat;

/**
 * Formats in which secret property values can be stored, optionally encrypted.
 */
public enum PropertyFormat implements SecretPropertyFormat {
    /**
     * Uses the raw string's characters as a password with no transformation.
     */
    PLAIN {
        @Override
        public SecretBuilder decode(String value) {
            return new SecretBuilder().password(value.toCharArray());
        }
    },
    BASE64 {
        @Override
        public SecretBuilder decode(String value) {
            // Delegates to the shared base64 property format.
            return PropertyFormatBase64.BASE64.decode(value);
        }
    },
    ENCRYPTED_PLAIN {
        @Override
        public SecretBuilder decode(String value) throws NoSuchSecretException {
            // Decryption runs in a privileged block so it works under a security manager; the
            // decrypted text is then treated as PLAIN.
            final String decrypted = AccessController.doPrivileged(new DecodeAction(value));
            return PLAIN.decode(decrypted);
        }
    },
    ENCRYPTED_BASE64 {
        @Override
        public SecretBuilder decode(String value) throws NoSuchSecretException {
            final String decrypted = AccessController.doPrivileged(new DecodeAction(value));
            return BASE64.decode(decrypted);
        }
    },
    /**
     * Differs from ENCRYPTED_BASE64 only in how the decoded bytes are typed.
     */
    ENCRYPTED_HMAC_KEY {
        @Override
        public SecretBuilder decode(String value) throws NoSuchSecretException {
            final String decrypted = AccessController.doPrivileged(new DecodeAction(value));
            // Decrypted like ENCRYPTED_BASE64, but the bytes become a key typed for HMAC.
            return new SecretKeyPropertyFormat(BASE64, "HMAC").decode(decrypted);
        }
    },
    /**
     * Same as ENCRYPTED_HMAC_KEY without the decryption step: the value must already be base64
     * text.
     */
    BASE64_HMAC_KEY {
        @Override
        public SecretBuilder decode(String value) throws NoSuchSecretException {
            return new SecretKeyPropertyFormat(BASE64, "HMAC").decode(value);
        }
    }
}
