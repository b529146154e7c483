package org.braledex.monitoring.api.instrument;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;

import org.braledex.monitoring.api.instrument.config.MeterFilter;
import org.braledex.monitoring.api.instrument.config.MeterFilterReply;
import org.braledex.monitoring.api.instrument.histogram.HistogramConfig;
import org.braledex.monitoring.api.instrument.histogram.pause.PauseDetector;
import org.braledex.util.Reject;

/**
 * A wrapper around {@link MeterRegistry} which enriches the {@link Meter.Id} objects when the used methods
 * implementations are calling the wrapped implementations.
 * This class also holds the {@link Meter}s created, mainly to be able later to deregister them.
 *
 */
public final class MeterRegistryHolder implements MeterRegistry {

    private final MeterRegistry registry;

    private final String dimensionalNamePrefix;
    private String hierarchicalNamePrefix;
    private Tags additionalTags = Tags.empty();

    private final List<Meter> meters = new ArrayList<>();

    /**
     * Constructor.
     *
     * @param name
     *         prefix name used for the dimensional meter name.
     * @param registry
     *         the registry to wrap.
     */
    public MeterRegistryHolder(final String name, final MeterRegistry registry) {
        this.registry = Reject.checkNotNull(registry);
        // Lowercasing with Locale.ROOT gives the same prefix whatever the default locale is. A
        // null name throws here. The hierarchical prefix starts out equal to this lowercased
        // value.
        this.dimensionalNamePrefix = name.toLowerCase(Locale.ROOT);
        this.hierarchicalNamePrefix = dimensionalNamePrefix;
    }

    /**
     * Adds a tag to enrich the generated name by the instument factories of this instance.
     *
     * @param key
     *         tag key
     * @param value
     *         tag value
     * @return this
     */
    public MeterRegistryHolder tag(final String key, final String value) {
        // Tags are read only when a meter is created, so a tag added here applies only to meters
        // created afterwards.
        additionalTags = additionalTags.and(key, value);
        return this;
    }

    /**
     * Sets a value to be used at the beginning of the hierarchical meter names.
     *
     * @param value
     *         the hierarchical name prefix
     * @return this
     */
    public MeterRegistryHolder hierarchicalNamePrefix(final String value) {
        // A null or empty value is skipped when names are joined, so hierarchical names then hold
        // only the meter's own name.
        hierarchicalNamePrefix = value;
        return this;
    }

    @Override
    public org.braledex.monitoring.api.instrument.Counter counter(final Meter.Id id) {
        return addToMeters(registry.counter(enrich(id)));
    }

    @Override
    public <T> Gauge gauge(final Meter.Id id, final T obj, final ToDoubleFunction<T> valueFunction) {
        return addToMeters(registry.gauge(enrich(id), obj, valueFunction));
    }

    @Override
    public Timer timer(final Meter.Id id,
                       final HistogramConfig histogramConfig,
                       final PauseDetector pauseDetectorOverride) {
        return addToMeters(registry.timer(enrich(id), histogramConfig, pauseDetectorOverride));
    }

    @Override
    public DistributionSummary summary(final Meter.Id id, final HistogramConfig histogramConfig) {
        return addToMeters(registry.summary(enrich(id), histogramConfig));
    }

    @Override
    public Meter register(final Meter.Id id, final Meter.Type type, final Iterable<Measurement> measurements) {
        return addToMeters(registry.register(enrich(id), type, measurements));
    }

    @Override
    public void deregisterMatching(final MeterFilter filter) {
        // A snapshot of the tracked ids. With none tracked, the wrapped registry is not called at
        // all.
        final Set<Meter.Id> ids = meters.stream().map(Meter::getId).collect(Collectors.toSet());
        if ( ids.isEmpty()) {
            return;
        }

        final MeterFilter meterFilter = new MeterFilter() {
            @Override
            public MeterFilterReply accept(final Meter.Id id) {
                // Meters created elsewhere are always accepted, so the wrapped registry keeps
                // them.
                if (!ids.contains(id)) {
                    // not one of our meters, do not filter
                    return MeterFilterReply.ACCEPT;
                }

                final MeterFilterReply reply = filter.accept(id);
                if (reply == MeterFilterReply.DENY) {
                    // Ids are compared by reference here. Only a meter whose id is the very
                    // instance given to the filter is dropped from the tracked list.
                    meters.removeIf(meter -> meter.getId() == id);
                }

                return reply;
            }
        };

        registry.deregisterMatching(meterFilter);
    }

    /**
     * Deregistered all meters created in the scope of this instance.
     */
    public void deregisterAll() {
        // Only meters created through this holder end up denied.
        deregisterMatching(MeterFilter.deny());
    }

    @Override
    public MeterRegistry.Config config() {
        return registry.config();
    }

    @Override
    public MeterRegistry.More more() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Meter> getMeters() {
        // This is the live internal list, not a copy. Later creations and deregistrations show up
        // in it.
        return meters;
    }

    private <T extends Meter> T addToMeters(final T meter) {
        meters.add(meter);
        return meter;
    }

    /**
     * For example, prefix "ds" and id name "requests" give the dimensional name "ds.requests". The
     * holder's tags come first, combined with the id's own tags.
     */
    private Meter.Id enrich(final Meter.Id id) {
        return new Meter.Id(name(dimensionalNamePrefix, id.getName()),
                            additionalTags.and(id.getTags()),
                            id.getBaseUnit(),
                            id.getDescription(),
                            name(hierarchicalNamePrefix, id.getHierarchicalName()),
                            id.getType());
    }

    /**
     * Joins the non-null, non-empty parts with '.'. For example, ("ds", "", "ops") gives "ds.ops",
     * (null, "x") gives "x", and all-empty parts give "".
     */
    private static String name(final String name, final String... names) {
        final StringBuilder builder = new StringBuilder();
        append(builder, name);
        if (names != null) {
            for (final String s : names) {
                append(builder, s);
            }
        }
        return builder.toString();
    }

    private static void append(final StringBuilder builder, final String part) {
        if (part == null || part.isEmpty()) {
            return;
        }

        if (builder.length() > 0) {
            builder.append('.');
        }

        builder.append(part);
    }
}
