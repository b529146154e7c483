/*
 * Stand-in for the maker's promise library (outside code that cannot be had).
 */
package org.braledex.util.promise;

/**
 * The failure type of a promise that never fails; never made.
 */
public final class NeverThrowsException extends Exception {

    private NeverThrowsException() {
    }
}
