/*
 * Stand-in for the REST framework's request error (outside code that cannot be had).
 */
package org.braledex.json.resource;

/**
 * A request failed, with an HTTP-like code.
 */
public class ResourceException extends Exception {

    private final int code;

    public ResourceException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
