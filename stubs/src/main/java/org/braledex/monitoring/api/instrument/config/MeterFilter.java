/*
 * Stand-in for the maker's monitoring API: a filter over meter ids. Called members only.
 */
package org.braledex.monitoring.api.instrument.config;

import org.braledex.monitoring.api.instrument.Meter;

/** Decides whether a meter is kept. */
public interface MeterFilter {

    MeterFilterReply accept(Meter.Id id);

    /** A filter that denies every meter. */
    static MeterFilter deny() {
        return id -> MeterFilterReply.DENY;
    }
}
