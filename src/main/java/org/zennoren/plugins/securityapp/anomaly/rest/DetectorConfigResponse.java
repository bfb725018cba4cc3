/*
 * Describes a detector configuration after a status update: an id, a name, an optional description
 * and status, and an enabled flag. Each is exposed under its own JSON property name. Instances
 * come from the nested builder, whose builder() factory returns the builder of
 * AutoValue_DetectorConfigResponse.
 */
package org.zennoren.plugins.securityapp.anomaly.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

/**
 * A detector configuration's state after a status update.
 */
@AutoValue
public abstract class DetectorConfigResponse {
    @JsonProperty("id")
    public abstract String id();

    @JsonProperty("name")
    public abstract String name();

    @JsonProperty("description")
    @Nullable
    public abstract String description();

    @JsonProperty("status")
    @Nullable
    public abstract String status();

    @JsonProperty("enabled")
    public abstract boolean enabled();

    @AutoValue.Builder
    public abstract static class Builder {
        public static Builder builder() {
            return new AutoValue_DetectorConfigResponse.Builder();
        }

        public abstract Builder id(String id);

        public abstract Builder name(String name);

        public abstract Builder description(String description);

        public abstract Builder status(String status);

        public abstract Builder enabled(boolean enabled);

        public abstract DetectorConfigResponse build();
    }
}
