/*
 * Defines a processing pack entry of a bundle record as an immutable value that Jackson builds
 * through the nested Builder, keyed by snake_case names such as pack_id and required_indices.
 * Unlike BundleRecord.builder(), builder() here presets nothing, so every field, including
 * requiredIndices and both flags, must be set before build().
 */
package org.zennoren.plugins.illuminate.bundle.dao;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.Set;

/**
 * A processing pack of a bundle record and whether it is enabled.
 */
@JsonDeserialize(builder = AutoValue_ProcessingPackRecord.Builder.class)
@AutoValue
public abstract class ProcessingPackRecord {
    @JsonProperty("pack_id")
    public abstract String packId();

    @JsonProperty("title")
    public abstract String title();

    @JsonProperty("description")
    public abstract String description();

    @JsonProperty("is_core")
    public abstract boolean isCore();

    @JsonProperty("enabled")
    public abstract boolean enabled();

    /**
     * Must be supplied even when empty, because build() fails when it was never set.
     */
    @JsonProperty("required_indices")
    public abstract Set<String> requiredIndices();

    public static Builder builder() {
        return new AutoValue_ProcessingPackRecord.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        @JsonProperty("pack_id")
        public abstract Builder packId(String packId);

        @JsonProperty("title")
        public abstract Builder title(String title);

        @JsonProperty("description")
        public abstract Builder description(String description);

        @JsonProperty("is_core")
        public abstract Builder isCore(boolean isCore);

        @JsonProperty("enabled")
        public abstract Builder enabled(boolean enabled);

        @JsonProperty("required_indices")
        public abstract Builder requiredIndices(Set<String> requiredIndices);

        public abstract ProcessingPackRecord build();
    }
}
