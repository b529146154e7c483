/*
 * Stand-in for the maker's monitoring API: a snapshot of a histogram. Called members only.
 */
package org.braledex.monitoring.api.instrument;

/** A histogram's values at one time. */
public final class HistogramSnapshot {
}
