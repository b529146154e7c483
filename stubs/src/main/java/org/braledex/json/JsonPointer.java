/*
 * Stand-in for the maker's JSON pointer (outside code that cannot be had). Minimal version for the
 * usage-reporting part.
 */
package org.braledex.json;

import java.util.List;

/**
 * A path into a JSON value, written as in RFC 6901 ("/a/b"); a leading slash may be left out.
 */
public final class JsonPointer {

    private final List<String> tokens;

    private JsonPointer(List<String> tokens) {
        this.tokens = tokens;
    }

    public static JsonPointer ptr(String pointer) {
        String path = pointer.startsWith("/") ? pointer.substring(1) : pointer;
        return new JsonPointer(path.isEmpty() ? List.of() : List.of(path.split("/", -1)));
    }

    /**
     * The last token, or null for the empty pointer.
     */
    public String leaf() {
        return tokens.isEmpty() ? null : tokens.get(tokens.size() - 1);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof JsonPointer && tokens.equals(((JsonPointer) other).tokens);
    }

    @Override
    public int hashCode() {
        return tokens.hashCode();
    }

    @Override
    public String toString() {
        return tokens.isEmpty() ? "" : "/" + String.join("/", tokens);
    }
}
