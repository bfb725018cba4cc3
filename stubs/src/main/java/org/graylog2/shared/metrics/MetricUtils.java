// Stand-in for the host server API: holds only what the plugin calls.
package org.graylog2.shared.metrics;

import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricRegistry;

public final class MetricUtils {
    private MetricUtils() {
    }

    /** Registers the metric unless one is already registered under the name. */
    public static void safelyRegister(MetricRegistry metricRegistry, String name, Metric metric) {
        if (!metricRegistry.getMetrics().containsKey(name)) {
            metricRegistry.register(name, metric);
        }
    }
}
