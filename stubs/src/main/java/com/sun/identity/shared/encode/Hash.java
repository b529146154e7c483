/*
 * Stand-in for the access-management server's hash helper: SHA-1 of the UTF-8 text, Base64.
 */
package com.sun.identity.shared.encode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/** Hashes strings. */
public final class Hash {

    private Hash() {
    }

    public static String hash(String text) {
        try {
            return Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
