/*
 * Holds raw bytes to be written under a file name into one fixed file-based secret store,
 * optionally for a realm; accept hands the whole object to SecretWriter.writeSecret, which can
 * read the fields and the unencrypted flag.
 */
package org.braledex.openam.amp.framework.core.secrets

import org.braledex.openam.amp.io.SecretWriter

class FileStoreSecret implements Secret {

    private static final FS_SECRET_STORE_NAME = "default-encrypted_plain-store"
    public final Optional<String> realm
    final String fileName
    final byte[] content
    private final writeUnencrypted

    /**
     * The varargs form lets bytes be passed inline, and it always marks the content for encrypted
     * writing.
     */
    FileStoreSecret(Optional<String> realm, String fileName, byte... content) {
        this.realm = realm
        this.fileName = fileName
        this.content = content
        this.writeUnencrypted = false
    }

    public FileStoreSecret(Optional<String> realm, String fileName, byte[] content, boolean writeUnencrypted) {
        this.realm = realm
        this.fileName = fileName
        this.content = content
        this.writeUnencrypted = writeUnencrypted
    }

    boolean getWriteUnencrypted() {
        return writeUnencrypted
    }

    @Override
    void accept(SecretWriter secretWriter) {
        secretWriter.writeSecret(this)
    }

    @Override
    String getSecretStoreId() {
        return FS_SECRET_STORE_NAME
    }
}
