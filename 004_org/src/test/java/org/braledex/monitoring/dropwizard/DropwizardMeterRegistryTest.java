/*
 * Tests the Dropwizard-backed meter registry through a holder that gives meter names an "am."
 * prefix and adds a realm tag. Counters and distribution summaries keep whole amounts, the timer
 * keeps an exact total, and a gauge reads its object on every read.
 * DropwizardTypes.toMetricRegistry exposes the meters under Dropwizard names, and the holder
 * deregisters only the meters it made itself.
 */
package org.braledex.monitoring.dropwizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.codahale.metrics.MetricRegistry;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.braledex.monitoring.api.instrument.Clock;
import org.braledex.monitoring.api.instrument.Counter;
import org.braledex.monitoring.api.instrument.DistributionSummary;
import org.braledex.monitoring.api.instrument.Gauge;
import org.braledex.monitoring.api.instrument.Meter;
import org.braledex.monitoring.api.instrument.MeterRegistryHolder;
import org.braledex.monitoring.api.instrument.Tags;
import org.braledex.monitoring.api.instrument.Timer;
import org.junit.jupiter.api.Test;

class DropwizardMeterRegistryTest {

    private final DropwizardMeterRegistry registry = new DropwizardMeterRegistry(Clock.SYSTEM);
    /**
     * The "AM" name shows up as "am." in the ids of the holder's meters, and the realm tag "/" is
     * added to them, as the counter test checks.
     */
    private final MeterRegistryHolder holder = new MeterRegistryHolder("AM", registry).tag("realm", "/");

    private static Meter.Id id(String name) {
        return new Meter.Id(name, Tags.empty(), null, null, name, null);
    }

    @Test
    void counterIsNamedByTheHolderAndCountsWholeAmounts() {
        // The hierarchical prefix changes only the Dropwizard name, "root.logins", while the meter
        // id keeps "am.logins".
        Counter counter = holder.hierarchicalNamePrefix("root").counter(id("logins"));
        // Only whole amounts count: 2.9 adds 2 and 1 adds 1, so the count is 3.
        counter.increment(2.9);
        counter.increment(1);

        assertEquals(3, counter.count());
        assertEquals("am.logins", counter.getId().getName());
        assertEquals(Tags.empty().and("realm", "/"), counter.getId().getTags());
        MetricRegistry metrics = DropwizardTypes.toMetricRegistry(holder);
        assertEquals(3, metrics.counter("root.logins").getCount());
    }

    @Test
    void timerKeepsTheExactTotalInAnyUnit() {
        Timer timer = holder.timer(id("time"), null, null);
        timer.record(1, TimeUnit.SECONDS);
        timer.record(500, TimeUnit.MILLISECONDS);

        assertEquals(2, timer.count());
        // 1 s plus 500 ms is 1.5 s, or exactly 1,500,000,000 ns, so no rounding is lost between
        // units; timing a Runnable is not supported.
        assertEquals(1.5, timer.totalTime(TimeUnit.SECONDS));
        assertEquals(1_500_000_000.0, timer.totalTime(TimeUnit.NANOSECONDS));
        assertThrows(UnsupportedOperationException.class, () -> timer.record(() -> { }));
    }

    @Test
    void summaryCountsEventsAndTruncatedAmounts() {
        DistributionSummary summary = holder.summary(id("size"), null);
        // 2.7 is truncated to 2, plus 3 gives a total of 5 over 2 events.
        summary.record(2.7);
        summary.record(3);

        assertEquals(2, summary.count());
        assertEquals(5, summary.totalAmount());
    }

    @Test
    void gaugeReadsItsObjectOnEveryRead() {
        AtomicInteger sessions = new AtomicInteger(1);
        // The value function is applied on each read, so setting 7 after the gauge is made still
        // shows 7; the Dropwizard gauge, named "am.sessions" with no hierarchical prefix, gives it
        // as the double 7.0.
        Gauge gauge = holder.gauge(id("sessions"), sessions, AtomicInteger::get);
        sessions.set(7);

        assertEquals(7, gauge.value());
        assertEquals(7.0, DropwizardTypes.toMetricRegistry(holder).getGauges().get("am.sessions").getValue());
    }

    @Test
    void holderDeregistersOnlyItsOwnMeters() {
        registry.counter(id("other"));
        holder.counter(id("mine"));

        // "other" was made on the registry, not the holder, so it survives; the holder also
        // refuses custom meter registration.
        holder.deregisterAll();

        assertTrue(holder.getMeters().isEmpty());
        assertEquals(List.of("other"), registry.getMeters().stream().map(m -> m.getId().getName()).toList());
        assertThrows(UnsupportedOperationException.class, () -> holder.register(id("custom"), null, List.of()));
    }
}
