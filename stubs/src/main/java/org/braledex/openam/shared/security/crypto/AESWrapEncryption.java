/*
 * Stand-in for the server's AES key-wrap encryption
 * (org.braledex.openam.shared.security.crypto.AESWrapEncryption), which no registry serves. Real
 * AES key wrap with padding (JDK "AES/KWP/NoPadding") under a key derived from the password
 * (PBKDF2/HMAC-SHA256 with a random salt written before the wrapped content).
 */
package org.braledex.openam.shared.security.crypto;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import com.meltatra.services.util.AMEncryption;

/** AES key wrap: output is salt (16 bytes), then the wrapped content. */
public class AESWrapEncryption implements AMEncryption {

    private static final int SALT_LENGTH = 16;
    private static final int ITERATIONS = 10_000;
    private static final SecureRandom RANDOM = new SecureRandom();

    private char[] password;

    @Override
    public void setPassword(String password) {
        this.password = password.toCharArray();
    }

    @Override
    public byte[] encrypt(byte[] clearText) {
        byte[] salt = new byte[SALT_LENGTH];
        RANDOM.nextBytes(salt);
        try {
            byte[] wrapped = cipher(Cipher.ENCRYPT_MODE, salt).doFinal(clearText);
            byte[] out = Arrays.copyOf(salt, SALT_LENGTH + wrapped.length);
            System.arraycopy(wrapped, 0, out, SALT_LENGTH, wrapped.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Returns null when the content can't be unwrapped with this password. */
    @Override
    public byte[] decrypt(byte[] encText) {
        if (encText.length <= SALT_LENGTH) {
            return null;
        }
        try {
            return cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(encText, SALT_LENGTH))
                    .doFinal(encText, SALT_LENGTH, encText.length - SALT_LENGTH);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    private Cipher cipher(int mode, byte[] salt) throws GeneralSecurityException {
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec(password, salt, ITERATIONS, 256)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/KWP/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }
}
