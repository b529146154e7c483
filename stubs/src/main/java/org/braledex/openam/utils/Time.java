/*
 * Stand-in for the access-management server's time source. Minimal version for the
 * usage-reporting part.
 */
package org.braledex.openam.utils;

import java.time.Clock;

/**
 * The server's clock.
 */
public final class Time {

    private Time() {
    }

    public static Clock getClock() {
        return Clock.systemUTC();
    }
}
