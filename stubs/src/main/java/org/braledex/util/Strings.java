/*
 * Stand-in for the maker's string helpers (org.braledex.util.Strings). Called members only.
 */
package org.braledex.util;

/** String checks. */
public final class Strings {

    private Strings() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isBlank(String value) {
        return value == null || value.isBlank();
    }
}
