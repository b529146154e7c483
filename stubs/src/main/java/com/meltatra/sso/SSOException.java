/*
 * Stand-in for the access-management server's session exception: the session token is missing
 * or no longer valid.
 */
package com.meltatra.sso;

/**
 * Thrown when a session token cannot be used.
 */
public class SSOException extends Exception {

    public SSOException(String message) {
        super(message);
    }
}
