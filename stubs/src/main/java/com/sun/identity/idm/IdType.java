/*
 * Stand-in for the access-management server's identity types (only users are used).
 */
package com.sun.identity.idm;

/**
 * A type of identity.
 */
public final class IdType {

    public static final IdType USER = new IdType("user");

    private final String name;

    private IdType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
