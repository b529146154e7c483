/*
 * Stand-in for the maker's monitoring API: a distribution summary meter. Called members only.
 */
package org.braledex.monitoring.api.instrument;

/** Records amounts. */
public interface DistributionSummary extends Meter {

    void record(double amount);

    long count();

    double totalAmount();

    double max();

    double percentile(double percentile);

    double histogramCountAtValue(long value);

    HistogramSnapshot takeSnapshot(boolean supportsAggregablePercentiles);
}
