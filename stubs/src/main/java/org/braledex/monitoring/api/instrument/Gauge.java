/*
 * Stand-in for the maker's monitoring API: a gauge meter. Called members only.
 */
package org.braledex.monitoring.api.instrument;

/** A value read when asked for. */
public interface Gauge extends Meter {

    double value();
}
