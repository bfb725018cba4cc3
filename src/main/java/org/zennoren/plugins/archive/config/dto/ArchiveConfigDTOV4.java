/*
 * Describes the version-4 stored config, which is built through a builder rather than a
 * constructor. Jackson fills AutoValue_ArchiveConfigDTOV4.Builder through the @JsonProperty-named
 * setters and then calls build(), which rejects any missing field. Code gets the same builder from
 * builder(). The subtype name "4" links it to the version field of ArchiveConfigDTO, and the
 * compression and checksum types stay plain strings.
 */
package org.zennoren.plugins.archive.config.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * Version 4 adds the checksum type, the backend, the failure threshold, the retention time and the
 * restriction to the leader. It is the version that is written.
 */
@AutoValue
@JsonTypeName("4")
@JsonDeserialize(builder = AutoValue_ArchiveConfigDTOV4.Builder.class)
public abstract class ArchiveConfigDTOV4 implements ArchiveConfigDTO {
    @JsonProperty("archive_path")
    public abstract String archivePath();
    @JsonProperty("max_segment_size")
    public abstract long maxSegmentSize();
    @JsonProperty("segment_filename_prefix")
    public abstract String segmentFilenamePrefix();
    @JsonProperty("segment_compression_type")
    public abstract String segmentCompressionType();
    @JsonProperty("metadata_filename")
    public abstract String metadataFilename();
    @JsonProperty("histogram_bucket_size")
    public abstract long histogramBucketSize();
    @JsonProperty("restore_index_batch_size")
    public abstract int restoreIndexBatchSize();
    /**
     * Never null after build(), which uses an empty set when no streams were added.
     */
    @JsonProperty("excluded_streams")
    public abstract ImmutableSet<String> excludedStreams();
    @JsonProperty("segment_checksum_type")
    public abstract String segmentChecksumType();
    @JsonProperty("backend_id")
    public abstract String backendId();
    /**
     * The JSON name archive_failure_threshold differs from the accessor name.
     */
    @JsonProperty("archive_failure_threshold")
    public abstract int failureThreshold();
    @JsonProperty("retention_time")
    public abstract int retentionTime();
    @JsonProperty("restrict_to_leader")
    public abstract boolean restrictToLeader();

    /**
     * Returns an empty builder. Every field except the excluded streams must be set before
     * build().
     */
    public static Builder builder() {
        return new AutoValue_ArchiveConfigDTOV4.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        @JsonProperty("archive_path")
        public abstract Builder archivePath(String archivePath);
        @JsonProperty("max_segment_size")
        public abstract Builder maxSegmentSize(long maxSegmentSize);
        @JsonProperty("segment_filename_prefix")
        public abstract Builder segmentFilenamePrefix(String segmentFilenamePrefix);
        @JsonProperty("segment_compression_type")
        public abstract Builder segmentCompressionType(String segmentCompressionType);
        @JsonProperty("metadata_filename")
        public abstract Builder metadataFilename(String metadataFilename);
        @JsonProperty("histogram_bucket_size")
        public abstract Builder histogramBucketSize(long histogramBucketSize);
        @JsonProperty("restore_index_batch_size")
        public abstract Builder restoreIndexBatchSize(int restoreIndexBatchSize);

        /**
         * The package-private accumulator behind addExcludedStreams. It is created on first use,
         * and the same instance is returned afterwards.
         */
        abstract ImmutableSet.Builder<String> excludedStreamsBuilder();

        /**
         * Jackson routes the excluded_streams array here. Repeated calls add to the set rather
         * than replace it, and duplicates collapse: {a, b} then {b, c} gives {a, b, c}.
         */
        @JsonProperty("excluded_streams")
        public Builder addExcludedStreams(Set<String> excludedStreams) {
            excludedStreamsBuilder().addAll(excludedStreams);
            return this;
        }
        @JsonProperty("segment_checksum_type")
        public abstract Builder segmentChecksumType(String segmentChecksumType);
        @JsonProperty("backend_id")
        public abstract Builder backendId(String backendId);
        @JsonProperty("archive_failure_threshold")
        public abstract Builder failureThreshold(int failureThreshold);
        @JsonProperty("retention_time")
        public abstract Builder retentionTime(int retentionTime);
        @JsonProperty("restrict_to_leader")
        public abstract Builder restrictToLeader(boolean restrictToLeader);

        /**
         * Throws IllegalStateException naming every missing field. Excluded streams default to an
         * empty set.
         */
        public abstract ArchiveConfigDTOV4 build();
    }
}
