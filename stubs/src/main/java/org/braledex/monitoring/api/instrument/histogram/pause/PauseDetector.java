/*
 * Stand-in for the maker's monitoring API: a detector of pauses in the process. Called members only.
 */
package org.braledex.monitoring.api.instrument.histogram.pause;

/** Detects pauses that timers may correct for. */
public interface PauseDetector {
}
