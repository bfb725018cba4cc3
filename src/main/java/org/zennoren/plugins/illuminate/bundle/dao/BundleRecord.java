/*
 * Defines the stored form of an uploaded bundle as an immutable value, read by Jackson through the
 * nested Builder and kept in MongoDB through mongojack, where @Id makes id the document's _id. The
 * processing and spotlight pack records it holds are nested values of the same kind. builder()
 * presets executedIndexUpdates, so Java callers may omit it. Deserialization creates the builder
 * class directly, so executed_index_updates must be in the input or build() fails.
 */
package org.zennoren.plugins.illuminate.bundle.dao;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;
import java.util.Set;

import org.bson.types.ObjectId;
import org.mongojack.Id;

/**
 * One uploaded bundle version: its stored file, whether it is the active bundle, its packs and the index update
 * files already run for it.
 */
@JsonDeserialize(builder = AutoValue_BundleRecord.Builder.class)
@AutoValue
public abstract class BundleRecord {
    @Id
    @JsonProperty("id")
    public abstract ObjectId id();

    @JsonProperty("bundle_id")
    public abstract String bundleId();

    @JsonProperty("version")
    public abstract String version();

    @JsonProperty("title")
    public abstract String title();

    @JsonProperty("description")
    public abstract String description();

    @JsonProperty("file_id")
    public abstract String fileId();

    @JsonProperty("enabled")
    public abstract boolean enabled();

    @JsonProperty("packs")
    public abstract List<ProcessingPackRecord> packs();

    @JsonProperty("spotlight_packs")
    public abstract List<SpotlightPackRecord> spotlightPacks();

    @JsonProperty("executed_index_updates")
    public abstract Set<String> executedIndexUpdates();

    /**
     * Exact string match against the stored set, so a file name that differs only in case or path
     * counts as not yet run.
     */
    public boolean indexUpdateAlreadyExecuted(String indexUpdateFile) {
        return executedIndexUpdates().contains(indexUpdateFile);
    }

    /**
     * Presets an empty, immutable Set.of(), so a new record starts with no executed index updates.
     * To record one, pass a new set to executedIndexUpdates; adding to this one throws
     * UnsupportedOperationException.
     */
    public static Builder builder() {
        return new AutoValue_BundleRecord.Builder().executedIndexUpdates(Set.of());
    }

    @AutoValue.Builder
    public abstract static class Builder {
        @Id
        @JsonProperty("id")
        public abstract Builder id(ObjectId id);

        @JsonProperty("bundle_id")
        public abstract Builder bundleId(String bundleId);

        @JsonProperty("version")
        public abstract Builder version(String version);

        @JsonProperty("title")
        public abstract Builder title(String title);

        @JsonProperty("description")
        public abstract Builder description(String description);

        @JsonProperty("file_id")
        public abstract Builder fileId(String fileId);

        @JsonProperty("enabled")
        public abstract Builder enabled(boolean enabled);

        @JsonProperty("packs")
        public abstract Builder packs(List<ProcessingPackRecord> packs);

        @JsonProperty("spotlight_packs")
        public abstract Builder spotlightPacks(List<SpotlightPackRecord> spotlightPacks);

        @JsonProperty("executed_index_updates")
        public abstract Builder executedIndexUpdates(Set<String> executedIndexUpdates);

        public abstract BundleRecord build();
    }
}
