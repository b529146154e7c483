/*
 * Stand-in for the access-management server's collection helpers. Called members only.
 */
package org.braledex.openam.utils;

import java.util.Collection;

/** Collection checks. */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** The first item, or null for a null or empty collection. */
    public static <T> T getFirstItem(Collection<T> collection) {
        return isEmpty(collection) ? null : collection.iterator().next();
    }
}
