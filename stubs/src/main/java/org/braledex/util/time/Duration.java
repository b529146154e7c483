/*
 * Stand-in for the maker's duration type (org.braledex.util.time.Duration). Called members only.
 */
package org.braledex.util.time;

import java.util.concurrent.TimeUnit;

/** A length of time in a unit. */
public final class Duration {

    private final long length;
    private final TimeUnit unit;

    private Duration(long length, TimeUnit unit) {
        this.length = length;
        this.unit = unit;
    }

    public static Duration duration(long length, TimeUnit unit) {
        return new Duration(length, unit);
    }

    /** The length in the given unit, rounded down. */
    public long to(TimeUnit target) {
        return target.convert(length, unit);
    }

    @Override
    public String toString() {
        return length + " " + unit;
    }
}
