/*
 * Stand-in for the access-management server's service management (SMS) exception.
 */
package com.sun.identity.sm;

/**
 * Thrown when a service configuration cannot be read or written.
 */
public class SMSException extends Exception {

    public SMSException(String message) {
        super(message);
    }
}
