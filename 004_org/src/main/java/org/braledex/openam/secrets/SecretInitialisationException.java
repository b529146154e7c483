package org.braledex.openam.secrets;

/**
 * Thrown when a secret store can't be set up from its configuration.
 */
public class SecretInitialisationException extends SecretException {

    public SecretInitialisationException(String message) {
        super(message);
    }

    public SecretInitialisationException(String message, Throwable cause) {
        super(message, cause);
    }
}
