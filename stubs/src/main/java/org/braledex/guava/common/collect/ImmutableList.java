/*
 * Stand-in for the maker's repackaged Guava (org.braledex.guava): ImmutableList. Called members only.
 */
package org.braledex.guava.common.collect;

import java.util.List;

/** Unmodifiable lists. */
public final class ImmutableList {

    private ImmutableList() {
    }

    @SafeVarargs
    public static <E> List<E> of(E... elements) {
        return List.of(elements);
    }
}
