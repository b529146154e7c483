/*
 * Stand-in for the maker's argument-check utility (org.braledex.util.Reject), which no registry
 * serves. Called members only.
 */
package org.braledex.util;

/** Throws when an argument breaks a precondition. */
public final class Reject {

    private Reject() {
    }

    /** Throws NullPointerException when the object is null. */
    public static void ifNull(Object object) {
        if (object == null) {
            throw new NullPointerException();
        }
    }

    /** Throws NullPointerException when the object is null, else returns it. */
    public static <T> T checkNotNull(T object) {
        ifNull(object);
        return object;
    }

    /** Throws IllegalArgumentException with the message when the string is null, empty or blank. */
    public static String checkNotBlank(String value, String message) {
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }

    /** Throws NullPointerException with the message when the object is null. */
    public static void ifNull(Object object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
    }

    /** Throws IllegalArgumentException with the message when the condition holds. */
    public static void ifTrue(boolean condition, String message) {
        if (condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /** Throws IllegalArgumentException when the condition holds. */
    public static void ifTrue(boolean condition) {
        ifTrue(condition, null);
    }

    /** Throws IllegalArgumentException when the condition fails. */
    public static void ifFalse(boolean condition) {
        ifTrue(!condition);
    }

    /** Throws IllegalArgumentException with the message when the condition fails. */
    public static void ifFalse(boolean condition, String message) {
        ifTrue(!condition, message);
    }
}
