/*
 * Stand-in for the access-management server's upgrade framework: the failure of an upgrade step.
 */
package org.braledex.openam.upgrade;

/**
 * Thrown when an upgrade step cannot check or change the configuration.
 */
public class UpgradeException extends Exception {

    public UpgradeException(String message, Throwable cause) {
        super(message, cause);
    }
}
