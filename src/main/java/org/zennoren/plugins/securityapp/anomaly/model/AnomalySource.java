/*
 * Keeps one anomaly result document as an ordered map of its raw fields, filled by Jackson for
 * every property it reads and written back out unchanged. dataEndTime() reads one field from that
 * map as a long.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One anomaly detection result document as OpenSearch stores it; every field is passed on.
 */
public class AnomalySource {
    public static final String FIELD_DATA_END_TIME = "data_end_time";

    /**
     * LinkedHashMap keeps the order in which fields were read, so they are written back in that
     * order.
     */
    private final Map<String, Object> fields = new LinkedHashMap<>();

    @JsonAnySetter
    public void set(String name, Object value) {
        fields.put(name, value);
    }

    @JsonAnyGetter
    public Map<String, Object> fields() {
        return fields;
    }

    public long dataEndTime() {
        // Casts to Number because Jackson yields Integer for small whole numbers and Long above
        // Integer.MAX_VALUE. A missing field makes the cast yield null and the unboxing throw
        // NullPointerException.
        return ((Number) fields.get(FIELD_DATA_END_TIME)).longValue();
    }
}
