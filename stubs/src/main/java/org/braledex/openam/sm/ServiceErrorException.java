/*
 * Stand-in for the access-management server's failure to check a service configuration.
 */
package org.braledex.openam.sm;

/** Thrown when a configuration could not be validated. */
public class ServiceErrorException extends Exception {

    public ServiceErrorException(String message, Throwable cause) {
        super(message, cause);
    }
}
