/*
 * Keeps only the "_id" of a detector found by a search; other hit keys are not read into it.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A detector found by a detector search.
 */
public class SearchHit {
    private final String id;

    @JsonCreator
    public SearchHit(@JsonProperty("_id") String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
