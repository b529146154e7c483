/*
 * Stand-in for the access-management server's system properties (its configured server
 * properties), read here from the JVM's system properties. Called members only.
 */
package com.sun.identity.shared.configuration;

/** The server's system properties. */
public final class SystemPropertiesManager {

    private SystemPropertiesManager() {
    }

    /** The value of the property, or null when it is not set. */
    public static String get(String name) {
        return System.getProperty(name);
    }
}
