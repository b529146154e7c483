/*
 * Stand-in for the maker's set of typed options (org.braledex.util.Options). Called members only.
 */
package org.braledex.util;

import java.util.LinkedHashMap;
import java.util.Map;

/** Option values; an option not set has its default. */
public final class Options {

    private final Map<Option<?>, Object> values = new LinkedHashMap<>();

    private Options() {
    }

    public static Options defaultOptions() {
        return new Options();
    }

    public <T> Options set(Option<T> option, T value) {
        values.put(option, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Option<T> option) {
        return values.containsKey(option) ? (T) values.get(option) : option.getDefaultValue();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
