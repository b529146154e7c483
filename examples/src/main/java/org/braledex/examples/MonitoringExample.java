/*
 * Shows how meters created through a MeterRegistryHolder end up in a Dropwizard MetricRegistry.
 * The holder wraps a DropwizardMeterRegistry, and each argument is recorded in a counter, a timer
 * and a distribution summary. The program prints the holder's meters, then converts the holder
 * with DropwizardTypes and prints counters, timers and meters. Some printed figures come from the
 * Dropwizard objects and others from the holder's instruments.
 */
package org.braledex.examples;

import com.codahale.metrics.MetricRegistry;

import java.util.concurrent.TimeUnit;

import org.braledex.monitoring.api.instrument.Clock;
import org.braledex.monitoring.api.instrument.Counter;
import org.braledex.monitoring.api.instrument.DistributionSummary;
import org.braledex.monitoring.api.instrument.Meter;
import org.braledex.monitoring.api.instrument.MeterRegistryHolder;
import org.braledex.monitoring.api.instrument.Tags;
import org.braledex.monitoring.api.instrument.Timer;
import org.braledex.monitoring.dropwizard.DropwizardMeterRegistry;
import org.braledex.monitoring.dropwizard.DropwizardTypes;

/**
 * Does the server's part for monitoring: creates the Dropwizard registry, wraps it in a
 * MeterRegistryHolder with a prefix and a tag, registers a counter, a timer and a histogram
 * (distribution summary), records each argument (a number) in all three, and prints what the
 * Dropwizard registry holds.
 */
public final class MonitoringExample {

    private MonitoringExample() {
    }

    public static void main(final String[] args) {
        // The prefix and the realm tag are applied to meters created through this holder.
        final MeterRegistryHolder holder = new MeterRegistryHolder("AM", new DropwizardMeterRegistry(Clock.SYSTEM))
                .hierarchicalNamePrefix("am")
                .tag("realm", "/");
        final Counter counter = holder.counter(id("logins", Meter.Type.COUNTER));
        final Timer timer = holder.timer(id("login.time", Meter.Type.TIMER), null, null);
        final DistributionSummary summary = holder.summary(id("request.size", Meter.Type.DISTRIBUTION_SUMMARY), null);
        for (final String arg : args) {
            final double value = Double.parseDouble(arg);
            // The counter grows by the value, not by one: arguments 5 and 7 add 12.
            counter.increment(value);
            // The cast drops the fraction, so 2.9 is recorded as 2 ms.
            timer.record((long) value, TimeUnit.MILLISECONDS);
            summary.record(value);
        }
        for (final Meter meter : holder.getMeters()) {
            System.out.println(meter);
        }
        final MetricRegistry metrics = DropwizardTypes.toMetricRegistry(holder);
        metrics.getCounters().forEach((name, c) -> System.out.println(name + ": count=" + c.getCount()));
        // Total time is read from the holder's Timer in milliseconds, while the maximum comes from
        // the Dropwizard snapshot in nanoseconds.
        metrics.getTimers().forEach((name, t) -> System.out.println(name + ": count=" + t.getCount()
                + ", total ms=" + timer.totalTime(TimeUnit.MILLISECONDS)
                + ", max ns=" + t.getSnapshot().getMax()));
        // The event count comes from the summary itself, and the total from the count of the
        // Dropwizard meter.
        metrics.getMeters().forEach((name, m) -> System.out.println(name + ": events=" + summary.count()
                + ", total=" + m.getCount()));
    }

    /**
     * Builds an id with empty tags, with the name given as both the first and fifth arguments.
     */
    private static Meter.Id id(final String name, final Meter.Type type) {
        return new Meter.Id(name, Tags.empty(), null, null, name, type);
    }
}
