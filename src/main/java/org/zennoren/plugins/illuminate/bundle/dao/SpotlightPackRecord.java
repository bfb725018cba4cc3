/*
 * Defines a spotlight pack entry of a bundle record as an immutable value built through the nested
 * Builder, which Jackson also uses for the snake_case keys. build() requires all fields except
 * contentPackId, and builder() presets nothing.
 */
package org.zennoren.plugins.illuminate.bundle.dao;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

/**
 * A spotlight pack of a bundle record: the content pack file it installs, whether it is enabled and the id of
 * the installed content pack.
 */
@JsonDeserialize(builder = AutoValue_SpotlightPackRecord.Builder.class)
@AutoValue
public abstract class SpotlightPackRecord {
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

    @JsonProperty("pack_path")
    public abstract String packPath();

    /**
     * A list, so order and duplicates are kept and take part in equality, unlike the set of
     * required indices on a processing pack.
     */
    @JsonProperty("required_processing_packs")
    public abstract List<String> requiredProcessingPacks();

    /**
     * Absent until set, and the builder accepts null for it, so callers must check before using
     * it.
     */
    @Nullable
    @JsonProperty("content_pack_id")
    public abstract String contentPackId();

    public static Builder builder() {
        return new AutoValue_SpotlightPackRecord.Builder();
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

        @JsonProperty("pack_path")
        public abstract Builder packPath(String packPath);

        @JsonProperty("required_processing_packs")
        public abstract Builder requiredProcessingPacks(List<String> requiredProcessingPacks);

        @JsonProperty("content_pack_id")
        public abstract Builder contentPackId(@Nullable String contentPackId);

        public abstract SpotlightPackRecord build();
    }
}
