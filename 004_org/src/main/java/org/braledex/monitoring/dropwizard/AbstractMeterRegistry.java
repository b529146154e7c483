/*
 * Caches meters by Meter.Id: each lookup method creates its meter through an abstract factory
 * method only when the id is absent, and otherwise returns the cached meter. Timers and
 * distribution summaries fall back to the subclass's default histogram config when none is given.
 * deregisterMatching drops the ids that a filter denies, and getMeters returns a snapshot list.
 */
package org.braledex.monitoring.dropwizard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.ToDoubleFunction;

import org.braledex.monitoring.api.instrument.Clock;
import org.braledex.monitoring.api.instrument.Counter;
import org.braledex.monitoring.api.instrument.DistributionSummary;
import org.braledex.monitoring.api.instrument.Gauge;
import org.braledex.monitoring.api.instrument.Measurement;
import org.braledex.monitoring.api.instrument.Meter;
import org.braledex.monitoring.api.instrument.MeterRegistry;
import org.braledex.monitoring.api.instrument.Timer;
import org.braledex.monitoring.api.instrument.config.MeterFilter;
import org.braledex.monitoring.api.instrument.config.MeterFilterReply;
import org.braledex.monitoring.api.instrument.histogram.HistogramConfig;
import org.braledex.monitoring.api.instrument.histogram.pause.PauseDetector;

/**
 * Holds the meters of a registry by id: a meter is created by the implementation the first time its id is asked
 * for, and the same meter is returned afterwards.
 */
public abstract class AbstractMeterRegistry implements MeterRegistry {
    private final Clock clock;
    /**
     * A LinkedHashMap, so getMeters lists meters in the order their ids were first asked for.
     */
    private final Map<Meter.Id, Meter> meters = new LinkedHashMap<>();

    protected AbstractMeterRegistry(final Clock clock) {
        this.clock = clock;
    }

    protected abstract <T> Gauge newGauge(Meter.Id id, T obj, ToDoubleFunction<T> valueFunction);

    protected abstract Counter newCounter(Meter.Id id);

    protected abstract Timer newTimer(Meter.Id id, HistogramConfig histogramConfig, PauseDetector pauseDetector);

    protected abstract DistributionSummary newDistributionSummary(Meter.Id id, HistogramConfig histogramConfig);

    protected abstract Meter newMeter(Meter.Id id, Meter.Type type, Iterable<Measurement> measurements);

    protected abstract TimeUnit getBaseTimeUnit();

    protected abstract HistogramConfig defaultHistogramConfig();

    @Override
    public Counter counter(final Meter.Id id) {
        // The cast assumes the id was first registered as a counter. If the id was first
        // registered as another meter kind, the cached meter is returned and the cast throws
        // ClassCastException.
        return (Counter) meters.computeIfAbsent(id, this::newCounter);
    }

    @Override
    public <T> Gauge gauge(final Meter.Id id, final T obj, final ToDoubleFunction<T> valueFunction) {
        // obj and valueFunction are used only when the gauge is new. A later call with the same id
        // keeps the first gauge's object and function.
        return (Gauge) meters.computeIfAbsent(id, key -> newGauge(key, obj, valueFunction));
    }

    @Override
    public Timer timer(final Meter.Id id, final HistogramConfig histogramConfig,
            final PauseDetector pauseDetectorOverride) {
        // orDefault runs inside the lambda, so defaultHistogramConfig is called only when a new
        // timer is actually created.
        return (Timer) meters.computeIfAbsent(id, key -> newTimer(key, orDefault(histogramConfig),
                pauseDetectorOverride));
    }

    @Override
    public DistributionSummary summary(final Meter.Id id, final HistogramConfig histogramConfig) {
        return (DistributionSummary) meters.computeIfAbsent(id,
                key -> newDistributionSummary(key, orDefault(histogramConfig)));
    }

    @Override
    public Meter register(final Meter.Id id, final Meter.Type type, final Iterable<Measurement> measurements) {
        return meters.computeIfAbsent(id, key -> newMeter(key, type, measurements));
    }

    @Override
    public void deregisterMatching(final MeterFilter filter) {
        // Removing through keySet removes the entries from the map itself. Only a DENY reply
        // removes a meter, so every other reply keeps it.
        meters.keySet().removeIf(id -> filter.accept(id) == MeterFilterReply.DENY);
    }

    @Override
    public Config config() {
        // Config is returned as a lambda, so it has a single abstract method, and that method
        // yields this registry's clock.
        return () -> clock;
    }

    @Override
    public More more() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Meter> getMeters() {
        // Copies the values, so changing the returned list leaves the registry's map untouched.
        return new ArrayList<>(meters.values());
    }

    private HistogramConfig orDefault(final HistogramConfig histogramConfig) {
        return histogramConfig != null ? histogramConfig : defaultHistogramConfig();
    }
}
