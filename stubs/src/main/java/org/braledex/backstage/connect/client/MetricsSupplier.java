/*
 * Stand-in for the usage-reporting client library's source of metrics (an outside service's
 * client that cannot be had).
 */
package org.braledex.backstage.connect.client;

import org.braledex.json.JsonValue;

/**
 * Gives the metrics that a usage report carries.
 */
public interface MetricsSupplier {

    /**
     * Returns the current metrics, or null when none could be collected.
     */
    JsonValue getMetrics();
}
