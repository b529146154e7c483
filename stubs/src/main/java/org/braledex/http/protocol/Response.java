/*
 * Stand-in for the maker's HTTP framework response (outside code that cannot be had).
 */
package org.braledex.http.protocol;

/**
 * An HTTP response: status code, body text and, for a failure, its cause.
 */
public final class Response {

    private final int status;
    private final String entity;
    private final Exception cause;

    public Response(int status, String entity, Exception cause) {
        this.status = status;
        this.entity = entity;
        this.cause = cause;
    }

    public int getStatus() {
        return status;
    }

    public String getEntity() {
        return entity;
    }

    public Exception getCause() {
        return cause;
    }
}
