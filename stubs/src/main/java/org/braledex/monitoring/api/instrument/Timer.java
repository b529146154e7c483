/*
 * Stand-in for the maker's monitoring API: a timer meter. Called members only.
 */
package org.braledex.monitoring.api.instrument;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/** Records durations. */
public interface Timer extends Meter {

    void record(long amount, TimeUnit unit);

    <T> T record(Supplier<T> f);

    <T> T recordCallable(Callable<T> f) throws Exception;

    void record(Runnable f);

    long count();

    double totalTime(TimeUnit unit);

    double max(TimeUnit unit);

    double percentile(double percentile, TimeUnit unit);

    double histogramCountAtValue(long valueNanos);

    HistogramSnapshot takeSnapshot(boolean supportsAggregablePercentiles);

    TimeUnit baseTimeUnit();
}
