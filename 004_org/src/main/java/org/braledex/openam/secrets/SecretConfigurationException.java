package org.braledex.openam.secrets;

/**
 * Thrown when a secret store's configuration is incomplete.
 */
public class SecretConfigurationException extends SecretException {

    public SecretConfigurationException(String message) {
        super(message);
    }

    public SecretConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
