/*
 * Stand-in for the access-management server's authentication exception: a login failed.
 */
package com.sun.identity.authentication.spi;

/**
 * Thrown when the given credentials do not log in.
 */
public class AuthLoginException extends Exception {

    public AuthLoginException(String message) {
        super(message);
    }
}
