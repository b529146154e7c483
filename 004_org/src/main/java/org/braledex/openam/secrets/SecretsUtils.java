package org.braledex.openam.secrets;

import com.meltatra.sso.SSOException;
import com.meltatra.sso.SSOToken;
import com.sun.identity.security.EncodeAction;
import com.sun.identity.shared.configuration.SystemPropertiesManager;
import com.sun.identity.shared.encode.Hash;
import com.sun.identity.sm.SMSException;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.UserPrincipal;
import java.security.AccessController;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.braledex.guice.core.InjectorHolder;
import org.braledex.json.jose.jwk.KeyUse;
import org.braledex.json.jose.jws.SupportedEllipticCurve;
import org.braledex.openam.core.realms.Realm;
import org.braledex.openam.secrets.config.FileSystemSecretStore;
import org.braledex.openam.secrets.config.KeyStoreSecretStore;
import org.braledex.openam.secrets.config.PropertyFormat;
import org.braledex.openam.secrets.config.PurposeMapping;
import org.braledex.openam.secrets.config.SecretIdRegistry;
import org.braledex.openam.sm.AnnotatedServiceRegistry;
import org.braledex.secrets.Purpose;
import org.braledex.secrets.keys.KeyEncryptionKey;
import org.braledex.util.Reject;
import org.braledex.util.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility methods for dealing with the configurable secrets store.
 *
 */
public class SecretsUtils {

    private static final String DEFAULT_KEYSTORE_ID = "default-keystore";
    private static final Logger logger = LoggerFactory.getLogger(SecretsUtils.class);

    /**
     * Writes target secrets out to file system.
     *
     * @param secretsPath directory to create/write
     * @param label secret label (e.g. my.secret.id)
     * @param bytes secret bytes to persist
     * @throws IOException upon issue encountered when writing secret to file system
     */
    public static void writeSecretFile(Path secretsPath, String label, byte[] bytes) throws IOException {
        // Creates any missing parent directories and does nothing when the directory already
        // exists, so repeated writes into the same store directory succeed.
        Files.createDirectories(secretsPath);
        // A file from an earlier write is owner read-only after lockdown, so it is deleted first
        // and Files.write creates it anew; writing a label again replaces its earlier contents.
        // The label becomes a file name resolved under the directory.
        Files.deleteIfExists(secretsPath.resolve(label));
        Path target = Files.write(secretsPath.resolve(label), bytes);
        // Permissions are narrowed only after the bytes are written, because narrowing them to
        // owner read-only first would block the write itself.
        lockDownFilePermissions(target);
    }

    /**
     * Creates a purpose mapping in a keystore for the specified purpose label.
     *
     * @param secretIdRegistry registry of known secret ids
     * @param keyStore keystore on which to create mapping
     * @param purposeLabel purpose label to map keys to (e.g. my.purpose.name)
     * @param aliases aliases in keys to associate to purpose(s); first one is considered to be the active id
     * @param realm realm to search for known secrets
     * @param admin caller's admin token
     * @throws SMSException when service manager services encounter issue
     * @throws SSOException when token issues related to SSO occur
     */
    public static void createKeyStorePurposeMapping(SecretIdRegistry secretIdRegistry,
            KeyStoreSecretStore keyStore, String purposeLabel, List<String> aliases, Optional<Realm> realm,
            SSOToken admin) throws SMSException, SSOException {
        // A present realm selects that realm's secret ids. An empty Optional falls back to the
        // global secret ids.
        Set<String> knownSecretIds = realm.map(r -> secretIdRegistry.getRealmSecretIds(admin, r))
                .orElseGet(() -> secretIdRegistry.getGlobalSecretIds(admin));

        // Only purposes the registry already knows may be mapped. An unknown label fails here,
        // before the keystore configuration is touched.
        Reject.ifFalse(knownSecretIds.contains(purposeLabel));

        // Alias order matters: the first alias in the list becomes the active one when the store
        // is built.
        keyStore.mappings().add(purposeLabel, purposeMapping(purposeLabel, aliases));
    }

    /**
     * Anonymous implementation that just returns configured values.
     *
     * @param label purpose label
     * @param aliases associated aliases; keyentries to be associated to the purpose
     * @return instance
     */
    public static PurposeMapping purposeMapping(String label, List<String> aliases) {
        // The mapping keeps the caller's list by reference, so later changes to that list show
        // through aliases().
        return new PurposeMapping() {

            @Override
            public String secretId() {
                return label;
            }

            @Override
            public List<String> aliases() {
                return aliases;
            }
        };
    }

    /**
     * Clean the realm path - turn "null" into "/" and strip off any trailing "/" (but not where there is only a
     * leading "/"). This method doesn't throw exceptions.
     *
     * @param realm Realm path
     * @return The realm path with trailing "/" stripped
     */
    private static String cleanRealm(String realm) {
        // Examples: null becomes "/", "" becomes "/", "top/" becomes "/top", and "/" stays "/".
        if (realm == null) {
            return "/";
        }
        if (!realm.startsWith("/")) {
            realm = '/' + realm;
        }
        // The length check keeps a lone "/" intact. Only one trailing slash is removed, so
        // "/top//" becomes "/top/".
        if (realm.length() > 1 && realm.endsWith("/")) {
            realm = realm.substring(0, realm.length() - 1);
        }
        return realm;
    }

    /**
     * null and "" both count as root, because cleanRealm maps them to "/".
     */
    private static boolean isRoot(String realm) {
        return "/".equals(cleanRealm(realm));
    }

    /**
     * Use to encrypt secrets before persisting.
     *
     * @param secret secret chars
     * @return encrypted bytes
     */
    public static byte[] encryptSecret(char[] secret) {
        CharBuffer charBuffer = CharBuffer.wrap(secret);
        ByteBuffer byteBuffer = StandardCharsets.UTF_8.encode(charBuffer);
        // The buffer's backing array can be longer than the encoded data, so the copy is sized by
        // limit() and not by the array length.
        byte[] bytes = new byte[byteBuffer.limit()];
        byteBuffer.get(bytes);

        // be a good boy and clean up the buffer
        Arrays.fill(byteBuffer.array(), (byte) 0);

        // encode the secret value before storing it.
        String encryptedValue = AccessController.doPrivileged(new EncodeAction(bytes));
        // EncodeAction returns a String, which is handed back as UTF-8 bytes ready for
        // writeSecretFile.
        return encryptedValue.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Base64-encodes a binary secret and then encrypts it using existing mechanisms.
     *
     * @param secret binary secret
     * @return encrypted bytes
     */
    public static byte[] encodeAndEncryptSecret(byte[] secret) {
        // The secret is Base64-encoded first, so arbitrary binary input reaches EncodeAction as
        // ASCII text. Reading it back therefore means decrypting first and then Base64-decoding.
        String encryptedValue = AccessController.doPrivileged(new EncodeAction(Base64.getEncoder().encode(secret)));
        return encryptedValue.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Create a FileSystemSecretStore.
     *
     * @param id id of store
     * @param path path for store to write secrets; will be normalised
     * @param propertyFormat format services should decode secrets into / format stored secrets are in
     * @return instance
     */
    public static FileSystemSecretStore fileSystemSecretStore(String id, Path path, PropertyFormat propertyFormat) {
        return new FileSystemSecretStore() {

            @Override
            public String id() {
                return id;
            }

            @Override
            public String directory() {
                // The path is normalised and made absolute on every call. A relative path resolves
                // against the JVM working directory, so "a/../secrets" becomes "<cwd>/secrets".
                return path.normalize().toAbsolutePath().toString();
            }

            @Override
            public Optional<String> suffix() {
                // With no suffix, each secret is a file named exactly by its label, which matches
                // what writeSecretFile produces.
                return Optional.empty();
            }

            @Override
            public PropertyFormat format() {
                return propertyFormat;
            }
        };
    }

    /**
     * Construct a realm-qualified secret purpose.  Purposes have format realmWithDots.name with optional
     * per-realm configuration then a root realm default configuration.
     * <p>
     * The '/' in the top level realm is represented by "Root".
     * <p>
     * In the root realm, the format will be:
     *
     * Root.name
     * <p>
     * In a sample sub-realm named "top", the format will be:
     *
     * top.name
     * <p>
     * In a sample sub-sub-realm named "top/middle/bottom" - you guessed it - the format will be:
     *
     * top.middle.bottom.name
     *
     * @param realm Fully-qualified realm path
     * @param rootPurpose the root purpose of the secret, before it is adorned by sub-realm qualifiers
     * @return the purpose this key will be stored under
     */
    public static Purpose<KeyEncryptionKey> realmQualifiedEncryptionPurpose(String realm,
            String rootPurpose) {
        // Example: "/top/middle/" cleans to "/top/middle" and becomes "top.middle", so the result
        // is "top.middle.name".
        String realmLabel = isRoot(realm)
                ? "Root" : cleanRealm(realm).substring(1).replace('/', '.');
        String label = realmLabel + '.' + rootPurpose;
        // Sanitising covers the whole label, including rootPurpose. Because of this, "/a-b" and
        // "/ab" both yield "ab.name".
        return Purpose.purpose(sanitisePurposeLabel(label), KeyEncryptionKey.class);
    }

    /**
     * Construct a realm-qualified secret purpose label. Purposes have format realmWithDots.name with optional
     * per-realm configuration then a root realm default configuration.
     * <p>
     * The '/' in the top level realm is represented by "Root".
     * <p>
     * In the root realm, the format will be:
     *
     * Root.name
     * <p>
     * In a sample sub-realm named "top", the format will be:
     *
     * top.name
     * <p>
     * In a sample sub-sub-realm named "top/middle/bottom" - you guessed it - the format will be:
     *
     * top.middle.bottom.name
     *
     * @param realm Fully-qualified realm path
     * @param label the root purpose of the secret, before it is adorned by sub-realm qualifiers
     * @return the purpose this key will be stored under
     */
    public static String realmQualifiedPurposeLabel(String realm,
            String label) {
        // This builds the same string that realmQualifiedEncryptionPurpose names its purpose with,
        // given the same realm and label.
        String realmLabel = isRoot(realm)
                ? "Root" : cleanRealm(realm).substring(1).replace('/', '.');
        return sanitisePurposeLabel(realmLabel + '.' + label);
    }

    /**
     * Convenience lookup of the default keystore secret store instance.
     * @return keystore instance
     * @throws SMSException when service manager services encounter issue
     * @throws SSOException when token issues related to SSO occur
     */
    public static KeyStoreSecretStore getDefaultKeyStore(AnnotatedServiceRegistry serviceRegistry)
            throws SMSException, SSOException {
        // A missing default keystore is an error, not an empty result. The id must match the one
        // DefaultKeyStoreSecretStore.id() returns.
        return serviceRegistry.getGlobalInstance(KeyStoreSecretStore.class, DEFAULT_KEYSTORE_ID)
                .orElseThrow(() -> new IllegalStateException("default keystore not available"));
    }

    /**
     * Convenience formatter to turn secret id format plus (typically realm-qualified) instance name into the
     * full secret id for the referenced secret.
     * <p>
     * Sanitises the instance name.
     *
     * @param secretIdFormat secret id format in which to paste instance name
     * @param instanceName instance name to paste
     * @return secret id
     */
    public static String secretId(String secretIdFormat, String instanceName) {
        // Only the instance name is sanitised. If the format has no placeholder, String.format
        // silently drops the name; if it has two, it throws MissingFormatArgumentException.
        return String.format(secretIdFormat, sanitisePurposeLabel(instanceName));
    }

    /**
     * Strips out non-alphanumerics from the identified name.
     *
     * @param name name to sanitised
     * @return name without the non-alphanumerics (just [a-zA-Z0-9.] left)
     */
    public static String sanitisePurposeLabel(String name) {
        // Dots are kept, so realm separators produced by the qualifying methods survive. A null
        // name throws NullPointerException.
        return name.replaceAll("[^a-zA-Z0-9.]", "");
    }

    /**
     * Lock file permission so only user (read-only) can access.
     *
     * @param target file for in which to adjust file system permissions
     * @throws IOException thrown on attempt to get owner and update access control list
     */
    private static void lockDownFilePermissions(Path target) throws IOException {
        // Either view may be null depending on the file system. Both are applied when both are
        // supported, and neither when neither is.
        PosixFileAttributeView posixView = Files.getFileAttributeView(target, PosixFileAttributeView.class);
        AclFileAttributeView aclView = Files.getFileAttributeView(target, AclFileAttributeView.class);
        if (posixView != null) {
            // XXX these apparently don't work for AM on Windows - use ACL view
            posixView.setPermissions(EnumSet.of(PosixFilePermission.OWNER_READ));
        }
        if (aclView != null) {
            // setAcl replaces the whole list with this single allow entry for the owner, dropping
            // entries for every other principal.
            UserPrincipal owner = Files.getOwner(target);
            AclEntry acl = AclEntry.newBuilder()
                    .setPrincipal(owner)
                    .setType(AclEntryType.ALLOW)
                    .setPermissions(AclEntryPermission.READ_DATA, AclEntryPermission.READ_NAMED_ATTRS,
                                    AclEntryPermission.SYNCHRONIZE)
                    .build();
            aclView.setAcl(Collections.singletonList(acl));
        }
    }

    /**
     * Given a public key, generate a stable id string that is unique to the subject id provide. Of course, each
     *      stable id will be based on elements derived from the key thus one particular "type" of key should
     *      yield the same, consistent id. For example, an e.c. p-256 key will out a particular thumbprint
     *      for each unique key pair while an RSA 2048-bit key will yield another. But within their own paradigm,
     *      each thumbprint should be consistent.
     *
     * @param keyUse Use of the key
     * @param subjectId Subject for the key
     * @param key Public key used to generate the stable thumbprint.
     * @return String based on the traits of the incoming {@link PublicKey} parameter.
     * @throws IllegalArgumentException if the key is neither an EC nor an RSA public key
     */
    public static String getStaticId(KeyUse keyUse, String subjectId, PublicKey key) {
        // The EC id covers the subject, use, curve name and both coordinates. The same key under
        // another use or subject therefore gets a different id.
        if (key instanceof ECPublicKey) {
            ECPublicKey ecPublicKey = (ECPublicKey) key;
            BigInteger x = ecPublicKey.getW().getAffineX();
            BigInteger y = ecPublicKey.getW().getAffineY();
            SupportedEllipticCurve curve = SupportedEllipticCurve.forKey(ecPublicKey);
            return Hash.hash(subjectId + ":" + keyUse + ':' + curve.getStandardName() + ':' + x.toString() + ':' +
                    y.toString());
        } else if (key instanceof RSAPublicKey) {
            RSAPublicKey rsaPublicKey = (RSAPublicKey) key;
            // RSA ids stay stable only while this exact concatenation is kept. Changing its order
            // or separators changes the id of every existing RSA key.
            return Hash.hash(subjectId + ":" + keyUse +
                    rsaPublicKey.getModulus().toString() + rsaPublicKey.getPublicExponent().toString());
        }
        // Any other key type ends here, and so does null, since instanceof is false for null; the
        // message then reads 'null'.
        throw new IllegalArgumentException("Public key type '" + key + "' not supported.");
    }

    /**
     * Get an instance of a {@link KeyStoreKeyIdProvider} which decides which key id to use to resolve
     * a secret accessed via the {@link org.braledex.secrets.keystore.KeyStoreSecretStore} from one of the mounted
     * keystores.
     *
     * @return An instance of a {@link KeyStoreKeyIdProvider}
     */
    public static KeyStoreKeyIdProvider getKeyStoreKeyIdProvider() {
        // The property names a class implementing KeyStoreKeyIdProvider. It is built through
        // Guice, so it may have injected dependencies.
        String impl = SystemPropertiesManager.get("org.braledex.openam.secrets.keystore.keyid.provider");
        if (!Strings.isNullOrEmpty(impl)) {
            try {
                // If the class is not a provider, asSubclass throws ClassCastException. That
                // exception propagates instead of falling back to the default.
                return InjectorHolder.getInstance(Class.forName(impl).asSubclass(KeyStoreKeyIdProvider.class));
            } catch (ReflectiveOperationException ex) {
                logger.error("Unable to instantiate keystore key ID provider implementation: {}", impl, ex);
            }
        }
        // Used when the property is unset or empty, or when the named class cannot be loaded or
        // instantiated.
        return new DefaultKeyStoreKeyIdProvider();
    }
}
