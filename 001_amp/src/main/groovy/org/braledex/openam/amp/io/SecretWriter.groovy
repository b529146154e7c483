/*
 * Writes upgrade secrets under an output root: generated keys go into PKCS12 keystores, and
 * file-store secrets go into plain files. Non-plain content is encrypted with AES wrap or JCE
 * encryption, chosen from the upgrade options. Keystores build up in memory across writeSecret
 * calls and reach disk only when writeKeyStores runs, so that call must follow the last keystore
 * secret. The first keystore secret also creates the global secrets/encrypted directory and writes
 * the encrypted store and entry passwords there, once per instance.
 */
package org.braledex.openam.amp.io

import com.meltatra.services.util.AMEncryption
import com.meltatra.services.util.JCEEncryption

import java.nio.file.Path
import java.nio.file.Paths
import java.security.KeyStore
import java.security.SecureRandom

import javax.crypto.SecretKey
import javax.crypto.spec.PBEParameterSpec
import javax.crypto.spec.SecretKeySpec

import java.nio.charset.StandardCharsets

import org.braledex.openam.amp.dsl.secrets.SecretsUtils
import org.braledex.openam.amp.framework.core.UpgradeContext
import org.braledex.openam.amp.framework.core.secrets.FileStoreSecret
import org.braledex.openam.amp.framework.core.secrets.GeneratedKeyStoreSecret
import org.braledex.openam.shared.security.crypto.AESWrapEncryption

class SecretWriter {

	private final static SecureRandom SECURE_RANDOM = new SecureRandom()
	/**
	 * Keyed by normalized absolute path, so secrets with the same store id and realm land in one
	 * shared keystore.
	 */
	private final Map<String, KeyStore> keyStores = [:]
	private final File outputRoot
	private final UpgradeContext upgradeContext
	private String keyStoreEntryPass
	private String keyStoreStorePass
	private String encryptionKey
	private AMEncryption crypto
	private Path globalSecretsPath
	private boolean writtenGlobalSecretsDir = false
	private boolean writtenStoreAndEntryPass = false

	SecretWriter(File outputRoot) {
		this.outputRoot = outputRoot
		this.upgradeContext = UpgradeContext.get()

		encryptionKey = upgradeContext.options.getProperty(UpgradeContext.ENCRYPTION_PASSWORD)
		// Any mode other than exactly "AES", including an unset one, selects JCEEncryption.
		crypto = upgradeContext.options.getProperty(UpgradeContext.ENCRYPTION_MODE) == "AES" ? new AESWrapEncryption() : new JCEEncryption()
		crypto.password = encryptionKey

		globalSecretsPath = outputRoot.toPath().resolve("secrets").resolve("encrypted")
		keyStoreStorePass = upgradeContext.options.getProperty(UpgradeContext.STORE_PASSWORD)
		keyStoreEntryPass = upgradeContext.options.getProperty(UpgradeContext.ENTRY_PASSWORD)
	}

	public void writeSecret(final GeneratedKeyStoreSecret generatedKeyStoreSecret) {
		// With no realm an empty segment is resolved, so store id "x" maps to secrets/x.p12; with
		// a realm it maps to secrets/realm/<realm path>/x.p12.
		def keyStorePath = outputRoot.toPath().resolve("secrets")
				.resolve(generatedKeyStoreSecret.realm.map { r -> "realm/" + SecretsUtils.getRealmPath(r)}.orElse(""))
				.resolve(generatedKeyStoreSecret.secretStoreId + ".p12").normalize().toAbsolutePath().toString()

		def keyStore = keyStores[keyStorePath]
		if (keyStore == null) {
			keyStore = KeyStore.getInstance("PKCS12")
			// Loading with null initialises an empty keystore, which must happen before entries
			// can be set.
			keyStore.load(null, null)
			keyStores[keyStorePath] = keyStore
		}

		final SecretKey key = new SecretKeySpec(generatedKeyStoreSecret.rawKey, "AES")
		// One random 20-byte salt per call, shared by every alias of this secret.
		final byte[] salt = new byte[20]
		SECURE_RANDOM.nextBytes(salt)

		// Every alias gets the same key, protected by the entry password
		generatedKeyStoreSecret.aliases.each { alias ->
			keyStore.setEntry(alias,
					new KeyStore.SecretKeyEntry(key),
					new KeyStore.PasswordProtection(keyStoreEntryPass.toCharArray(), "PBEWithHmacSHA512AndAES_128", new PBEParameterSpec(salt, 100_000)))
		}

		writeGlobalSecretsDir()
		writeStoreAndEntryPass()
	}

	public void writeSecret(final FileStoreSecret fileStoreSecret) {
		Path fsSecretLocation = outputRoot.toPath().resolve("secrets")
			.resolve(fileStoreSecret.realm.map {r -> "realm/" + SecretsUtils.getRealmPath(r)}.orElse(""))
			.resolve("encrypted")

		fsSecretLocation.toFile().mkdirs()

		// Writing replaces any existing file, storing either the content as UTF-8 text or the
		// Base64 of its encrypted bytes.
		fsSecretLocation.resolve(fileStoreSecret.fileName).toFile().write(fileStoreSecret.writeUnencrypted ?
			new String(fileStoreSecret.content, StandardCharsets.UTF_8) :
			Base64.encoder.encodeToString(crypto.encrypt(fileStoreSecret.content)))
	}

	public void writeKeyStores() {
		keyStores.each { path, keyStore ->
			Paths.get(path).parent.toFile().mkdirs()
			// Each keystore is saved with the store password, replacing any file already at that
			// path.
			keyStore.store(new FileOutputStream(path), keyStoreStorePass.toCharArray())
		}
	}
	private void writeGlobalSecretsDir() {
		if (!writtenGlobalSecretsDir) {
			globalSecretsPath.toFile().mkdirs()
			writtenGlobalSecretsDir = true
		}
	}
	private void writeStoreAndEntryPass() {
		// The flag keeps later keystore secrets from rewriting the password files.
		if (!writtenStoreAndEntryPass) {
			globalSecretsPath.resolve("storepass").toFile().write(Base64.encoder.encodeToString(crypto.encrypt(keyStoreStorePass.getBytes(StandardCharsets.UTF_8))))
			globalSecretsPath.resolve("entrypass").toFile().write(Base64.encoder.encodeToString(crypto.encrypt(keyStoreEntryPass.getBytes(StandardCharsets.UTF_8))))
			writtenStoreAndEntryPass = true
		}
	}

}
