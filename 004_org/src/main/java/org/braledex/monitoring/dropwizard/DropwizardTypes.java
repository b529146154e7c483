package org.braledex.monitoring.dropwizard;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Gauge;
import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Reservoir;
import com.codahale.metrics.Timer;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.LongAdder;
import java.util.function.Supplier;
import java.util.function.ToDoubleFunction;

import org.braledex.monitoring.api.instrument.DistributionSummary;
import org.braledex.monitoring.api.instrument.HistogramSnapshot;
import org.braledex.monitoring.api.instrument.Meter;
import org.braledex.monitoring.api.instrument.MeterRegistry;
import org.braledex.monitoring.api.instrument.histogram.HistogramConfig;

/**
 * Abstract dimension types based on the Dropwizard Java client.
 */
public final class DropwizardTypes {

    private DropwizardTypes() {

    }

    /**
     * Common type for all custom metric types of this registry.
     */
    public interface DescribableMetric extends Metric {
        /**
         * @return the {@link Meter} Id object corresponding to the described meter.
         */
        Meter.Id getId();
    }

    /**
     * Gauge extending Dropwizard {@link Gauge}, with a supplier function for values.
     * Its implementation doesn't store values, they are computed when requested (and not only at
     * {@link com.codahale.metrics.MetricRegistry#register(String, Metric)} call).
     */
    public static final class DescribableGauge<T>
            implements com.codahale.metrics.Gauge<Double>, DescribableMetric, org.braledex.monitoring.api.instrument.Gauge {
        private final Meter.Id id;
        private final T obj;
        private final ToDoubleFunction<T> valueFunction;

        DescribableGauge(final Meter.Id id, final T obj, final ToDoubleFunction<T> valueFunction) {
            this.id = id;
            this.obj = obj;
            this.valueFunction = valueFunction;
        }

        @Override
        public Meter.Id getId() {
            return this.id;
        }

        @Override
        public Double getValue() {
            // Boxed for the Dropwizard Gauge contract. Each call evaluates the value function
            // again.
            return this.value();
        }

        @Override
        public double value() {
            // The function runs on every read, so its result reflects obj at read time. The gauge
            // keeps a strong reference to obj.
            return valueFunction.applyAsDouble(obj);
        }

        @Override
        public String toString() {
            // Building this string evaluates the value function, with its cost and any side
            // effects.
            return getClass().getSimpleName() + "(" + this.id.toString() + ", value=" + this.value() + ")";
        }
    }

    /**
     * Counter extending Dropwizard {@link Counter}.
     * Increments of non-natural amounts (double) are casted into {@code long}s.
     */
    public static final class DescribableCounter extends Counter implements DescribableMetric,
            org.braledex.monitoring.api.instrument.Counter {
        private final Meter.Id id;

        DescribableCounter(final Meter.Id id) {
            this.id = id;
        }

        @Override
        public Meter.Id getId() {
            return this.id;
        }

        /**
         * The cast truncates toward zero: 2.9 adds 2 and -0.5 adds 0. NaN adds 0, and values past
         * the long range clamp to Long.MIN_VALUE or Long.MAX_VALUE.
         */
        @Override
        public void increment(double amount) {
            // Dropwizard counters only accept whole amounts.
            this.inc((long) amount);
        }

        @Override
        public double count() {
            return this.getCount();
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "(" + this.id.toString() + ", count=" + this.count() + ")";
        }
    }

    /**
     * Timer extending Dropwizard {@link Timer} and the {@link org.braledex.monitoring.api.instrument.Timer} interface.
     */
    public static final class DescribableTimer extends Timer implements DescribableMetric,
            org.braledex.monitoring.api.instrument.Timer {
        private final Meter.Id id;

        // Adding to the nanoseconds sum, which is stored exactly as it appears and not with an approximation as the
        // dropwizard Reservoir.

        private final LongAdder totalTime = new LongAdder();

        DescribableTimer(final Meter.Id id, Reservoir reservoir) {
            super(reservoir);
            this.id = id;
        }

        @Override
        public Meter.Id getId() {
            return this.id;
        }

        @Override
        public void record(final long amount, final TimeUnit unit) {
            // The exact sum is kept in nanoseconds. For example, record(3, SECONDS) adds
            // 3_000_000_000. toNanos saturates at Long.MAX_VALUE instead of overflowing.
            totalTime.add(unit.toNanos(amount));
            this.update(amount, unit);
        }

        @Override
        public <T> T record(Supplier<T> f) {
            throw new UnsupportedOperationException();
        }

        @Override
        public <T> T recordCallable(Callable<T> f) throws Exception {
            throw new UnsupportedOperationException();
        }

        @Override
        public void record(Runnable f) {
            throw new UnsupportedOperationException();
        }

        @Override
        public long count() {
            // The count comes from the Dropwizard timer, which counts update calls made by record.
            return this.getCount();
        }

        @Override
        public double totalTime(final TimeUnit unit) {
            final long nanos = totalTime.longValue();
            // This is held as a double so the division below is not integer division. For example,
            // 1_500_000_000 ns in SECONDS gives 1.5. For NANOSECONDS the divisor is 1.
            final double nbNanosInOneUnit = TimeUnit.NANOSECONDS.convert(1, unit);
            return nanos / nbNanosInOneUnit;
        }

        @Override
        public double max(final TimeUnit unit) {
            throw new UnsupportedOperationException();
        }

        @Override
        public double percentile(final double percentile, final TimeUnit unit) {
            throw new UnsupportedOperationException();
        }

        @Override
        public double histogramCountAtValue(final long valueNanos) {
            throw new UnsupportedOperationException();
        }

        @Override
        public HistogramSnapshot takeSnapshot(final boolean supportsAggregablePercentiles) {
            throw new UnsupportedOperationException();
        }

        @Override
        public TimeUnit baseTimeUnit() {
            throw new UnsupportedOperationException();
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "(" + this.id.toString() + ")";
        }
    }

    /**
     * Distribution summary Meter, based on the Dropwizard low level Meter, and implementing
     * {@link org.braledex.monitoring.api.instrument.DistributionSummary}.
     * It is lacking a lot of information.
     * The implementation of this class is highly incomplete.
     */
    public static final class DescribableMeter extends com.codahale.metrics.Meter implements DescribableMetric,
            DistributionSummary {
        private final Meter.Id id;
        private final HistogramConfig histogramConfig;

        // Number of recorded events; the Dropwizard meter count holds the total amount.
        private final LongAdder events = new LongAdder();

        DescribableMeter(final Meter.Id id, HistogramConfig histogramConfig) {
            this.id = id;
            this.histogramConfig = histogramConfig;
        }

        @Override
        public Meter.Id getId() {
            return this.id;
        }

        /**
         * Each call adds one event and the truncated amount to the Dropwizard meter's count. For
         * example, record(2.7) then record(3) gives count() 2 and totalAmount() 5.
         */
        @Override
        public void record(final double amount) {
            // The amount is truncated to a whole number.
            this.mark((long) amount);
            events.increment();
        }

        @Override
        public long count() {
            return events.longValue();
        }

        @Override
        public double totalAmount() {
            // The total is the sum of truncated amounts, not of the amounts passed in.
            return this.getCount();
        }

        @Override
        public double max() {
            throw new UnsupportedOperationException();
        }

        @Override
        public double percentile(double percentile) {
            throw new UnsupportedOperationException();
        }

        @Override
        public double histogramCountAtValue(long value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public HistogramSnapshot takeSnapshot(boolean supportsAggregablePercentiles) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "(" + this.id.toString() + ")";
        }
    }

    /**
     * Bridge building a MetricRegistry register all meters from this registry by their hierarchical names.
     */
    public static MetricRegistry toMetricRegistry(MeterRegistry meterRegistry) {
        // A new registry is built on each call. Meters created later are not included.
        final MetricRegistry metricRegistry = new MetricRegistry();
        for (final Meter meter : meterRegistry.getMeters()) {
            // Every meter must be a Dropwizard Metric, or the cast throws ClassCastException.
            // Dropwizard rejects a second metric with the same name, so hierarchical names must be
            // unique.
            metricRegistry.register(meter.getId().getHierarchicalName(), (Metric) meter);
        }
        return metricRegistry;
    }

}
