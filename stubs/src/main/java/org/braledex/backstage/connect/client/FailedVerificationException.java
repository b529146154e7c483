/*
 * Stand-in for the usage-reporting client library's error for a connect key it does not accept.
 */
package org.braledex.backstage.connect.client;

/**
 * Thrown when the usage service is started without an acceptable connect key.
 */
public class FailedVerificationException extends Exception {

    public FailedVerificationException(String message) {
        super(message);
    }
}
