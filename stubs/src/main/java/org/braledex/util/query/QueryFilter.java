/*
 * Stand-in for the REST framework's query filter (outside code that cannot be had).
 */
package org.braledex.util.query;

import java.util.Arrays;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * A filter over fields of type F, tested against a resource's field values.
 */
public final class QueryFilter<F> {

    private final Predicate<Function<F, Object>> predicate;

    private QueryFilter(Predicate<Function<F, Object>> predicate) {
        this.predicate = predicate;
    }

    /**
     * Tests the filter, reading each field's value through the given function.
     */
    public boolean matches(Function<F, Object> fieldValues) {
        return predicate.test(fieldValues);
    }

    @SafeVarargs
    public static <F> QueryFilter<F> or(QueryFilter<F>... filters) {
        return new QueryFilter<>(values -> Arrays.stream(filters).anyMatch(filter -> filter.matches(values)));
    }

    @SafeVarargs
    public static <F> QueryFilter<F> and(QueryFilter<F>... filters) {
        return new QueryFilter<>(values -> Arrays.stream(filters).allMatch(filter -> filter.matches(values)));
    }

    public static <F> QueryFilter<F> equalTo(F field, Object value) {
        return new QueryFilter<>(values -> Objects.equals(values.apply(field), value));
    }

    public static <F> QueryFilter<F> startsWith(F field, Object value) {
        return new QueryFilter<>(values -> text(values.apply(field)).startsWith(String.valueOf(value)));
    }

    public static <F> QueryFilter<F> contains(F field, Object value) {
        return new QueryFilter<>(values -> text(values.apply(field)).contains(String.valueOf(value)));
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }
}
