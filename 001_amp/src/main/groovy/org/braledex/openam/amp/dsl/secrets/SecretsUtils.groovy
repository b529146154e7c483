/*
 * Reads secret values out of config-export data and maps realm names to unique directory paths. A
 * secret comes from the plain attribute, or else from its "-encrypted" twin. That twin is Base64
 * data holding a length-prefixed algorithm name followed by ciphertext, which is decrypted with
 * the transport key of the current UpgradeContext. Realm paths are built recursively from the
 * parent realm and remembered in a static map, so the results depend on the order in which realms
 * are first requested.
 */
package org.braledex.openam.amp.dsl.secrets

import com.meltatra.services.util.JCEEncryption
import java.nio.charset.StandardCharsets
import java.util.stream.Collectors
import org.braledex.openam.amp.framework.core.UpgradeContext
import org.braledex.openam.amp.framework.core.secrets.Secret
import org.braledex.openam.shared.security.crypto.AESWrapEncryption

class SecretsUtils {

    /**
     * Every computed path is stored here, both so it can be returned again and so later realms can
     * detect clashes.
     */
    private static final Map<String, String> realmPaths = ["/": "root"]

    /**
     * Returns the decoded content of the data element <code>attributeName</code>.
     * Returns {@link Optional#empty()} if the attribute is not in data.
     *
     * @param data the configuration file data.
     * @param attributeName the name of the secret attribute.
     * @param format the format of the value of the attribute.
     * @return decoded content, or {@link Optional#empty()} if not present.
     */
    static Optional<byte[]> getSecret(Map<String, Object> data, String attributeName, Secret.Format format) {
        return Optional.ofNullable(getValue(data, attributeName)).map { v -> format.decode(v) }
    }

    // Removes every character other than letters, digits and periods
    static String sanitize(String secretId) {
        return secretId.replaceAll("[^a-zA-Z0-9.]", "")
    }

    static String getRealmPath(String realm) {

        // A single leading slash is dropped so "/a/b" and "a/b" share one cache entry, while "/"
        // itself stays as the root key.
        if (realm.startsWith("/") && realm.length() > 1) {
            realm = realm.substring(1)
        }

        if (realmPaths.containsKey(realm)) {
            return realmPaths[realm]
        }

        String[] realmComponents = realm.split("/")
        String[] parentRealmComponents = Arrays.copyOfRange(realmComponents, 0, realmComponents.length - 1)
        // For "a/b" the parent is "a"; for "a" it is "/", which resolves to "root", so "a/b"
        // becomes "root/a/b".
        String parentRealm = parentRealmComponents.length == 0 ? "/" : Arrays.stream(parentRealmComponents).collect(Collectors.joining("/"))

        String parentPath = getRealmPath(parentRealm)

        String realmName = realmComponents[realmComponents.length - 1]

        // Long realm names are cut to 20 characters
        if (realmName.length() > 20) {
            realmName = realmName.substring(0, 20)
        }

        String directoryName = realmName
        int duplicateCounter = 1
        String fullPath = null

        // Append a counter until the path is not used by another realm
        while (true) {
            fullPath = parentPath + "/" + directoryName
            if (!realmPaths.values().contains(fullPath)) {
                break
            }
            // Two realms under one parent whose names share their first 20 characters get "name",
            // then "name(1)", "name(2)" and so on.
            directoryName = realmName + "(" + duplicateCounter + ")"
            ++duplicateCounter
        }
        realmPaths[realm] = fullPath
        return fullPath
    }

    private static String getValue(Map<String, Object> data, String attributeName) {
        String value
        value = data[attributeName]
        // Groovy truth treats null and empty strings as absent, so an empty plain value falls
        // through to the encrypted attribute.
        if (value) {
            return value
        }
        // Retrieve the transport-encrypted secret.
        value = data[attributeName + "-encrypted"]
        if (value) {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(Base64.decoder.decode(value)))
            def secret = decrypt(dis)
            if (secret == null) {
                throw new RuntimeException("Unable to decrypt " + attributeName + " from config export. " +
                        "Invalid transport key.")
            }
            return new String(secret, StandardCharsets.UTF_8)
        }
        return null
    }

    // Reads the algorithm name, then decrypts the rest of the stream with the transport key
    private static byte[] decrypt(DataInputStream dis) {
        int length = dis.readInt()
        byte[] algorithm = new byte[length]
        int read = 0
        // A read may return fewer bytes than requested, so it repeats until the whole name is
        // filled.
        while (read < length) {
            read += dis.read(algorithm, read, length - read)
        }

        def crypto = new String(algorithm, StandardCharsets.UTF_8) == "AES"
                ? new AESWrapEncryption() : new JCEEncryption()

        crypto.password = UpgradeContext.get().transportKey.get()
        // All bytes left after the name form the ciphertext.
        return crypto.decrypt(dis.bytes)
    }
}
