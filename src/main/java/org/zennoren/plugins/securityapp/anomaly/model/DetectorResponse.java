/*
 * Keeps only the "_id" that comes back from creating a detector; Jackson passes it to the
 * constructor.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The answer to creating a detector.
 */
public class DetectorResponse {
    private final String id;

    @JsonCreator
    public DetectorResponse(@JsonProperty("_id") String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
