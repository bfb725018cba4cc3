package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

/**
 * The answer to starting or stopping a detector; error is set when OpenSearch refused it.
 */
public class DetectorStatusResponse {
    private final ApiError.Error error;

    @JsonCreator
    public DetectorStatusResponse(@JsonProperty("error") ApiError.Error error) {
        this.error = error;
    }

    @Nullable
    public ApiError.Error error() {
        return error;
    }
}
