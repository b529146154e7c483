package org.braledex.openam.secrets;

/**
 * Thrown when a secret store can't be built or a secret can't be had.
 */
public class SecretException extends Exception {

    public SecretException(String message) {
        super(message);
    }

    public SecretException(String message, Throwable cause) {
        super(message, cause);
    }
}
