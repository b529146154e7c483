/*
 * Stand-in for the maker's helper that lets lambdas throw checked exceptions. Called members only.
 */
package org.braledex.util;

import java.util.function.Function;

/** Wraps throwing functions as plain functions that rethrow the same exception. */
public final class LambdaExceptionUtils {

    private LambdaExceptionUtils() {
    }

    /** A function that may throw a checked exception. */
    @FunctionalInterface
    public interface FunctionWithExceptions<T, R, E extends Exception> {
        R apply(T t) throws E;
    }

    public static <T, R, E extends Exception> Function<T, R> rethrowFunction(FunctionWithExceptions<T, R, E> function) {
        return t -> {
            try {
                return function.apply(t);
            } catch (Exception e) {
                throw LambdaExceptionUtils.<RuntimeException>rethrow(e);
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static <E extends Exception> E rethrow(Exception e) throws E {
        throw (E) e;
    }
}
