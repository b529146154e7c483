/*
 * Stand-in for the maker's promise library (outside code that cannot be had).
 */
package org.braledex.util.promise;

/**
 * The result of an asynchronous task.
 *
 * @param <V> the type of the result
 * @param <E> the type of the failure
 */
public interface Promise<V, E extends Exception> {

    /**
     * Waits for the result and returns it, or throws the failure.
     */
    V getOrThrow() throws InterruptedException, E;
}
