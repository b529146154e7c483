/*
 * Stand-in for the maker's monitoring API: the registry that creates and holds meters. Called members only.
 */
package org.braledex.monitoring.api.instrument;

import java.util.List;
import java.util.function.ToDoubleFunction;

import org.braledex.monitoring.api.instrument.config.MeterFilter;
import org.braledex.monitoring.api.instrument.histogram.HistogramConfig;
import org.braledex.monitoring.api.instrument.histogram.pause.PauseDetector;

/** Creates meters by id and holds them. */
public interface MeterRegistry {

    Counter counter(Meter.Id id);

    <T> Gauge gauge(Meter.Id id, T obj, ToDoubleFunction<T> valueFunction);

    Timer timer(Meter.Id id, HistogramConfig histogramConfig, PauseDetector pauseDetectorOverride);

    DistributionSummary summary(Meter.Id id, HistogramConfig histogramConfig);

    Meter register(Meter.Id id, Meter.Type type, Iterable<Measurement> measurements);

    /** Removes the meters the filter denies. */
    void deregisterMatching(MeterFilter filter);

    Config config();

    More more();

    List<Meter> getMeters();

    /** The registry's settings. */
    interface Config {
        Clock clock();
    }

    /** Less common meter kinds. */
    interface More {
    }
}
