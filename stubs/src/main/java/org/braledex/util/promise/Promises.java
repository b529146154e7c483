/*
 * Stand-in for the maker's promise library (outside code that cannot be had).
 */
package org.braledex.util.promise;

/**
 * Makes promises.
 */
public final class Promises {

    private Promises() {
    }

    /**
     * A promise already completed with the result.
     */
    public static <V, E extends Exception> Promise<V, E> newResultPromise(V result) {
        return () -> result;
    }
}
