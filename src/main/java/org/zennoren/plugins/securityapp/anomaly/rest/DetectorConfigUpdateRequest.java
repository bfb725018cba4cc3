/*
 * Carries the id of a detector configuration and whether its detector should run. Jackson reads it
 * from JSON through the nested builder named in @JsonDeserialize.
 */
package org.zennoren.plugins.securityapp.anomaly.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

/**
 * Asks to start (enabled) or stop a detector configuration's OpenSearch detector.
 */
@AutoValue
@JsonDeserialize(builder = DetectorConfigUpdateRequest.Builder.class)
public abstract class DetectorConfigUpdateRequest {
    @JsonProperty("id")
    public abstract String id();

    @JsonProperty("enabled")
    public abstract boolean enabled();

    @AutoValue.Builder
    public abstract static class Builder {
        /**
         * Jackson calls this factory to get an empty builder, then sets each JSON property through
         * the matching annotated setter and finishes with build(). build() fails if id or enabled
         * was absent from the input.
         */
        @JsonCreator
        public static Builder builder() {
            return new AutoValue_DetectorConfigUpdateRequest.Builder();
        }

        @JsonProperty("id")
        public abstract Builder id(String id);

        @JsonProperty("enabled")
        public abstract Builder enabled(boolean enabled);

        public abstract DetectorConfigUpdateRequest build();
    }
}
