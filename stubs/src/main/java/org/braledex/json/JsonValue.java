/*
 * Stand-in for the maker's JSON value library (outside code that cannot be had). Minimal version
 * for the usage-reporting part: the members it calls only.
 */
package org.braledex.json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A JSON value held as plain Java objects (maps, lists, strings, numbers, booleans, null).
 */
public class JsonValue {

    private final Object object;

    public JsonValue(Object object) {
        this.object = object;
    }

    public static JsonValue json(Object object) {
        return new JsonValue(object);
    }

    public static List<Object> array(Object... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    public Object getObject() {
        return object;
    }

    /**
     * Appends a value to this array.
     */
    @SuppressWarnings("unchecked")
    public JsonValue add(Object value) {
        ((List<Object>) object).add(value);
        return this;
    }

    @Override
    public String toString() {
        return String.valueOf(object);
    }
}
