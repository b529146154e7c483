/*
 * A secret produced by an upgrade rule: it names the secret store it belongs to and hands itself to
 * the SecretWriter that writes it. Format tells how a secret value is held in the config data.
 */
package org.braledex.openam.amp.framework.core.secrets

import java.nio.charset.StandardCharsets

import org.braledex.openam.amp.io.SecretWriter

interface Secret {

    /**
     * How a secret value is stored in a config attribute.
     */
    enum Format {
        PLAIN({ String value -> value.getBytes(StandardCharsets.UTF_8) }),
        BASE64({ String value -> Base64.decoder.decode(value) })

        private final Closure<byte[]> decoder

        Format(Closure<byte[]> decoder) {
            this.decoder = decoder
        }

        byte[] decode(String value) {
            return decoder.call(value)
        }
    }

    String getSecretStoreId()

    void accept(SecretWriter secretWriter)
}
