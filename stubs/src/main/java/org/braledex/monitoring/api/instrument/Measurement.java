/*
 * Stand-in for the maker's monitoring API: one measurement of a custom meter. Called members only.
 */
package org.braledex.monitoring.api.instrument;

/** One value of a custom meter. */
public final class Measurement {
}
