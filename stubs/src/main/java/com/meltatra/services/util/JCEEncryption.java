/*
 * Stand-in for the server's password-based encryption (com.meltatra.services.util.JCEEncryption),
 * which no registry serves. Real password-based encryption with the JDK: AES-128 keyed from the
 * password (PBKDF2/HMAC-SHA256), a random salt and IV written before the ciphertext.
 */
package com.meltatra.services.util;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;

/** Password-based encryption: output is salt (16 bytes), IV (16 bytes), then ciphertext. */
public class JCEEncryption implements AMEncryption {

    private static final String ALGORITHM = "PBEWithHmacSHA256AndAES_128";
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
        byte[] iv = new byte[SALT_LENGTH];
        RANDOM.nextBytes(salt);
        RANDOM.nextBytes(iv);
        try {
            byte[] cipherText = cipher(Cipher.ENCRYPT_MODE, salt, iv).doFinal(clearText);
            byte[] out = new byte[2 * SALT_LENGTH + cipherText.length];
            System.arraycopy(salt, 0, out, 0, SALT_LENGTH);
            System.arraycopy(iv, 0, out, SALT_LENGTH, SALT_LENGTH);
            System.arraycopy(cipherText, 0, out, 2 * SALT_LENGTH, cipherText.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Returns null when the content can't be decrypted with this password. */
    @Override
    public byte[] decrypt(byte[] encText) {
        if (encText.length < 2 * SALT_LENGTH) {
            return null;
        }
        try {
            return cipher(Cipher.DECRYPT_MODE, Arrays.copyOfRange(encText, 0, SALT_LENGTH),
                    Arrays.copyOfRange(encText, SALT_LENGTH, 2 * SALT_LENGTH))
                    .doFinal(encText, 2 * SALT_LENGTH, encText.length - 2 * SALT_LENGTH);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    private Cipher cipher(int mode, byte[] salt, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(mode, SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new PBEKeySpec(password)),
                new PBEParameterSpec(salt, ITERATIONS, new IvParameterSpec(iv)));
        return cipher;
    }
}
