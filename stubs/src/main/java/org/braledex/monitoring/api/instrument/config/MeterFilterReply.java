/*
 * Stand-in for the maker's monitoring API: a meter filter's answer. Called members only.
 */
package org.braledex.monitoring.api.instrument.config;

/** What a {@link MeterFilter} says of a meter. */
public enum MeterFilterReply { DENY, ACCEPT }
