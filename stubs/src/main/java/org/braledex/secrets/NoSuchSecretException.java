/*
 * Stand-in for the maker's secrets library (org.braledex.secrets), which no registry serves:
 * no secret could be found or read.
 */
package org.braledex.secrets;

/** Thrown when no secret serves a purpose. */
public class NoSuchSecretException extends Exception {

    public NoSuchSecretException(String message) {
        super(message);
    }

    public NoSuchSecretException(String message, Throwable cause) {
        super(message, cause);
    }
}
