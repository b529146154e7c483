/*
 * Stand-in for the maker's typed option key (org.braledex.util.Option), used with Options.
 */
package org.braledex.util;

/** A named option with the value it has when not set. */
public final class Option<T> {

    private final String name;
    private final T defaultValue;

    private Option(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public static <T> Option<T> withDefault(String name, T defaultValue) {
        return new Option<>(name, defaultValue);
    }

    T getDefaultValue() {
        return defaultValue;
    }

    @Override
    public String toString() {
        return name;
    }
}
