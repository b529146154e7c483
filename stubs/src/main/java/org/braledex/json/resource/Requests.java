/*
 * Stand-in for the REST framework's request factory (outside code that cannot be had).
 */
package org.braledex.json.resource;

/**
 * Makes requests.
 */
public final class Requests {

    private Requests() {
    }

    public static QueryRequest newQueryRequest(String resourcePath) {
        return new QueryRequest(resourcePath);
    }
}
