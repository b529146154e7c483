/*
 * Stand-in for the maker's monitoring API: a counter meter. Called members only.
 */
package org.braledex.monitoring.api.instrument;

/** A count that only goes up. */
public interface Counter extends Meter {

    void increment(double amount);

    double count();
}
