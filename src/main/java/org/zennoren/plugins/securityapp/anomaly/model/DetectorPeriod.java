package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Map;

/**
 * A detection interval or window delay, written as {"period": {"interval": n, "unit": "Minutes"}}.
 */
public class DetectorPeriod {
    private final int interval;
    private final String unit;

    private DetectorPeriod(int interval, String unit) {
        this.interval = interval;
        this.unit = unit;
    }

    public static DetectorPeriod of(int interval, String unit) {
        return new DetectorPeriod(interval, unit);
    }

    @JsonValue
    public Map<String, Object> period() {
        return Map.of("period", Map.of("interval", interval, "unit", unit));
    }
}
