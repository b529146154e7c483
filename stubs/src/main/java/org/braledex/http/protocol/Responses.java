/*
 * Stand-in for the maker's HTTP framework response factory (outside code that cannot be had).
 */
package org.braledex.http.protocol;

/**
 * Ready-made responses.
 */
public final class Responses {

    private Responses() {
    }

    public static Response newInternalServerError(Exception cause) {
        return new Response(500, "", cause);
    }
}
