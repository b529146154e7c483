/*
 * Stand-in for the maker's monitoring API: a histogram's settings. Called members only.
 */
package org.braledex.monitoring.api.instrument.histogram;

/** Settings of a histogram; none are read here. */
public final class HistogramConfig {

    public static final HistogramConfig DEFAULT = new HistogramConfig();
}
