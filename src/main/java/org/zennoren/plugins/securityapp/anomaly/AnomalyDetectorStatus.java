package org.zennoren.plugins.securityapp.anomaly;

import java.util.Arrays;

/**
 * The states of an OpenSearch detector as its profile reports them, and UNKNOWN when none could be
 * read.
 */
public enum AnomalyDetectorStatus {
    DISABLED(false),
    INIT(true),
    RUNNING(true),
    UNKNOWN(false);

    private final boolean enabled;

    AnomalyDetectorStatus(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Whether the detector job runs.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public static AnomalyDetectorStatus getByNameOrDefault(String name) {
        return Arrays.stream(values()).filter(status -> status.name().equals(name)).findFirst().orElse(UNKNOWN);
    }
}
