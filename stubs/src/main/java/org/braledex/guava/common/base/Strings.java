/*
 * Stand-in for the maker's repackaged Guava (org.braledex.guava): Strings. Called members only.
 */
package org.braledex.guava.common.base;

/** String checks. */
public final class Strings {

    private Strings() {
    }

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }
}
