/*
 * Stand-in for the maker's monitoring API: an immutable set of key/value tags. Called members only.
 */
package org.braledex.monitoring.api.instrument;

import java.util.Map;
import java.util.TreeMap;

/** Immutable key/value tags, sorted by key. */
public final class Tags {
    private final Map<String, String> tags;

    private Tags(Map<String, String> tags) {
        this.tags = tags;
    }

    public static Tags empty() {
        return new Tags(new TreeMap<>());
    }

    public Tags and(String key, String value) {
        final Map<String, String> all = new TreeMap<>(tags);
        all.put(key, value);
        return new Tags(all);
    }

    /** These tags with the other's added; the other's value wins on a shared key. */
    public Tags and(Tags other) {
        final Map<String, String> all = new TreeMap<>(tags);
        all.putAll(other.tags);
        return new Tags(all);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Tags && tags.equals(((Tags) o).tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return tags.toString();
    }
}
