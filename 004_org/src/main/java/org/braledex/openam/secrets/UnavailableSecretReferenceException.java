package org.braledex.openam.secrets;

/**
 * Thrown when a resolved secret reference cannot be located in an available secret store.
 */
public class UnavailableSecretReferenceException extends SecretException {

    /**
     * Carries a message only; no cause is chained.
     */
    public UnavailableSecretReferenceException(String message) {
        super(message);
    }

}
