/*
 * Stand-in for the access-management server's identity repository exception.
 */
package com.sun.identity.idm;

/**
 * Thrown when an identity cannot be read or changed.
 */
public class IdRepoException extends Exception {

    public IdRepoException(String message) {
        super(message);
    }
}
