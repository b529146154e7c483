/*
 * Stand-in for the access-management server's collection helper. Called members only.
 */
package com.sun.identity.shared.datastruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** Reads attribute value sets. */
public final class CollectionHelper {

    private CollectionHelper() {
    }

    /** The first value of the attribute, or null when it has none. */
    public static String getMapAttr(Map<String, Set<String>> attributes, String name) {
        Set<String> values = attributes.get(name);
        return values == null || values.isEmpty() ? null : values.iterator().next();
    }

    /** The values of indexed strings of the form {@code [index]=value}, in index order. */
    public static List<String> toValueList(Set<String> values) {
        TreeMap<Integer, String> byIndex = new TreeMap<>();
        for (String value : values) {
            int end = value.indexOf("]=");
            if (value.startsWith("[") && end > 0) {
                byIndex.put(Integer.parseInt(value.substring(1, end).trim()), value.substring(end + 2));
            }
        }
        return new ArrayList<>(byIndex.values());
    }
}
