/*
 * Stand-in for the maker's URL-safe Base64 codec (org.braledex.util.encode.Base64url), which no
 * registry serves. Hands on to the JDK's URL-safe encoder, without padding.
 */
package org.braledex.util.encode;

import java.util.Base64;

/** URL-safe Base64 without padding. */
public final class Base64url {

    private Base64url() {
    }

    public static String encode(byte[] content) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(content);
    }
}
