/*
 * Stand-in for the access-management server's rejection of a service configuration.
 */
package org.braledex.openam.sm;

/** Thrown when a configuration is not valid; the message is shown to the administrator. */
public class ServiceConfigException extends Exception {

    public ServiceConfigException(String message) {
        super(message);
    }
}
