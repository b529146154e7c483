/*
 * Stand-in for the access-management server's parser of map attribute values. Called members
 * only.
 */
package org.braledex.openam.configuration;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Reads map attribute values stored as strings of the form {@code [key]=value}. */
public class MapValueParser {

    /** The entries of the values; strings of another form are left out. */
    public Map<String, String> parse(Set<String> values) {
        Map<String, String> result = new HashMap<>();
        for (String value : values) {
            int end = value.indexOf("]=");
            if (value.startsWith("[") && end > 0) {
                result.put(value.substring(1, end), value.substring(end + 2));
            }
        }
        return result;
    }
}
