/*
 * Stand-in for the access-management server's string helpers. Called members only.
 */
package org.braledex.openam.utils;

/** String checks. */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
