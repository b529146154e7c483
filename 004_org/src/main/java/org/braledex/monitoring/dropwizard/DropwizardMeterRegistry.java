package org.braledex.monitoring.dropwizard;

import com.codahale.metrics.ExponentiallyDecayingReservoir;
import com.codahale.metrics.Reservoir;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.function.ToDoubleFunction;

import org.braledex.monitoring.api.instrument.Clock;
import org.braledex.monitoring.api.instrument.Counter;
import org.braledex.monitoring.api.instrument.DistributionSummary;
import org.braledex.monitoring.api.instrument.Gauge;
import org.braledex.monitoring.api.instrument.Measurement;
import org.braledex.monitoring.api.instrument.Meter;
import org.braledex.monitoring.api.instrument.Timer;
import org.braledex.monitoring.api.instrument.histogram.HistogramConfig;
import org.braledex.monitoring.api.instrument.histogram.pause.PauseDetector;

/**
 * Implementation based on the Dropwizard metrics library, providing abstract dimensional types.
 */
public class DropwizardMeterRegistry extends AbstractMeterRegistry {
    private final Supplier<Reservoir> newReservoirSupplier;

    /**
     * Dropwizard MeterRegistry constructor using by default the {@link ExponentiallyDecayingReservoir} for any new
     * Timer.
     * @param clock the clock to use for the registry.
     */
    public DropwizardMeterRegistry(Clock clock) {
        // A method reference is used so that each timer gets its own new reservoir rather than a
        // shared one.
        this(clock, ExponentiallyDecayingReservoir::new);
    }

    /**
     * Dropwizard MeterRegistry constructor providing the {@link Reservoir}s supplier used for new Timers.
     * @param clock the clock to use for the registry.
     * @param newReservoirSupplier the supplier of new {@link Reservoir}s.
     */
    public DropwizardMeterRegistry(final Clock clock, final Supplier<Reservoir> newReservoirSupplier) {
        super(clock);
        // The supplier is not checked here. A null supplier only fails when the first timer is
        // created.
        this.newReservoirSupplier = newReservoirSupplier;
    }

    @Override
    protected <T> Gauge newGauge(final Meter.Id id, final T obj, final ToDoubleFunction<T> valueFunction) {
        return new DropwizardTypes.DescribableGauge<>(id, obj, valueFunction);
    }

    @Override
    protected Counter newCounter(final Meter.Id id) {
        return new DropwizardTypes.DescribableCounter(id);
    }

    @Override
    protected Timer newTimer(final Meter.Id id, final HistogramConfig histogramConfig,
            final PauseDetector pauseDetector) {
        // The histogram configuration and the pause detector are ignored. Percentile behaviour
        // comes only from the supplied reservoir, which is fetched anew for every timer.
        return new DropwizardTypes.DescribableTimer(id, newReservoirSupplier.get());
    }

    @Override
    protected DistributionSummary newDistributionSummary(final Meter.Id id, final HistogramConfig histogramConfig) {
        return new DropwizardTypes.DescribableMeter(id, histogramConfig);
    }

    @Override
    protected Meter newMeter(final Meter.Id id, final Meter.Type type, final Iterable<Measurement> measurements) {
        // Meters with custom measurements are not supported by this registry, so register fails
        // for them.
        throw new UnsupportedOperationException();
    }

    @Override
    protected TimeUnit getBaseTimeUnit() {
        // Milliseconds is the base time unit used by this registry.
        return TimeUnit.MILLISECONDS;
    }


    @Override
    protected HistogramConfig defaultHistogramConfig() {
        return HistogramConfig.DEFAULT;
    }
}
