/*
 * Stand-in for the maker's monitoring API: the clock a registry reads. Called members only.
 */
package org.braledex.monitoring.api.instrument;

/** The time source of a registry. */
public interface Clock {

    /** The system's clock. */
    Clock SYSTEM = System::currentTimeMillis;

    long wallTime();
}
