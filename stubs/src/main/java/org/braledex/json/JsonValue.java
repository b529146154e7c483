/*
 * Stand-in for the maker's JSON value library (outside code that cannot be had). Minimal version
 * for the usage-reporting part: the members it calls only.
 */
package org.braledex.json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

    /** The member of this object under the key (a null value if absent). */
    public JsonValue get(String key) {
        return new JsonValue(((Map<?, ?>) object).get(key));
    }

    public String asString() {
        return (String) object;
    }

    /** Sets the member of this object under the key. */
    @SuppressWarnings("unchecked")
    public JsonValue put(String key, Object value) {
        ((Map<String, Object>) object).put(key, value);
        return this;
    }

    /** A deep copy of this value's maps and lists. */
    public JsonValue copy() {
        return new JsonValue(copy(object));
    }

    private static Object copy(Object value) {
        if (value instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(k, copy(v)));
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<?>) value).forEach(v -> list.add(copy(v)));
            return list;
        }
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(object);
    }
}
