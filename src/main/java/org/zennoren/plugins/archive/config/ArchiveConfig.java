/*
 * Holds the archive settings as an immutable AutoValue whose JSON property names are fixed by the
 * FIELD_ constants and which Jackson deserializes through the generated builder. builder() presets
 * defaults for every property except archivePath, and toBuilder lets callers copy a config and
 * change single values, as restoring does for the compression type. Converter maps each of four
 * stored DTO versions to this class, filling values a version lacks with fixed choices or builder
 * defaults, and always writes the fourth version back. Excluded streams pass through a builder
 * step that swaps the legacy "default" stream id for another id, whichever path a config is built
 * by.
 */
package org.zennoren.plugins.archive.config;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.github.joschi.jadconfig.util.Duration;
import com.github.joschi.jadconfig.util.Size;
import com.google.auto.value.AutoValue;
import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.zennoren.plugins.archive.config.dto.ArchiveConfigDTO;
import org.zennoren.plugins.archive.config.dto.ArchiveConfigDTOV1;
import org.zennoren.plugins.archive.config.dto.ArchiveConfigDTOV2;
import org.zennoren.plugins.archive.config.dto.ArchiveConfigDTOV3;
import org.zennoren.plugins.archive.config.dto.ArchiveConfigDTOV4;
import org.zennoren.plugins.archive.dto.VersionedDTOConverter;
import org.zennoren.plugins.archive.segment.checksum.Checksum;
import org.zennoren.plugins.archive.segment.compression.CompressionType;

@AutoValue
@JsonAutoDetect
@JsonDeserialize(builder = AutoValue_ArchiveConfig.Builder.class)
public abstract class ArchiveConfig {
    private static final String FIELD_ARCHIVE_PATH = "archive_path";
    private static final String FIELD_MAX_SEGMENT_SIZE = "max_segment_size";
    private static final String FIELD_SEGMENT_FILENAME_PREFIX = "segment_filename_prefix";
    private static final String FIELD_SEGMENT_COMPRESSION_TYPE = "segment_compression_type";
    private static final String FIELD_METADATA_FILENAME = "metadata_filename";
    private static final String FIELD_HISTOGRAM_BUCKET_SIZE = "histogram_bucket_size";
    private static final String FIELD_RESTORE_INDEX_BATCH_SIZE = "restore_index_batch_size";
    private static final String FIELD_EXCLUDED_STREAMS = "excluded_streams";
    private static final String FIELD_SEGMENT_CHECKSUM_TYPE = "segment_checksum_type";
    private static final String FIELD_FAILURE_THRESHOLD = "archive_failure_threshold";
    private static final String FIELD_RETENTION_TIME = "retention_time";
    private static final String FIELD_RESTRICT_TO_LEADER = "restrict_to_leader";

    /**
     * Default maximum segment size, converted to a byte count by the jadconfig Size helper.
     */
    private static final long DEFAULT_MAX_SEGMENT_SIZE = Size.megabytes(500).toBytes();
    private static final String DEFAULT_SEGMENT_FILENAME_PREFIX = "archive-segment";
    private static final CompressionType DEFAULT_SEGMENT_COMPRESSION_TYPE = CompressionType.GZIP;
    private static final String DEFAULT_METADATA_FILENAME = "archive-metadata.json";
    /**
     * One day in milliseconds, 24 × 3,600,000 = 86,400,000; public so other code can share the
     * default.
     */
    public static final long DEFAULT_HISTOGRAM_BUCKET_SIZE = Duration.hours(24).toMilliseconds();
    private static final int DEFAULT_RESTORE_INDEX_BATCH_SIZE = 1000;
    private static final Checksum.Type DEFAULT_SEGMENT_CHECKSUM_TYPE = Checksum.Type.CRC32;

    public static final String FIELD_BACKEND_ID = "backend_id";
    /**
     * Public default for failureThreshold, also used by builder() below.
     */
    public static final int DEFAULT_FAILURE_THRESHOLD = 1;
    /**
     * builder() uses this value, 0, as the default retentionTime.
     */
    public static final int RETENTION_TIME_INFINITE = 0;

    /**
     * Deprecated yet still required: builder() sets no default for it, so a config built without
     * archivePath fails in build(), and every converter path copies it from the DTO.
     */
    @JsonProperty(FIELD_ARCHIVE_PATH)
    @Deprecated
    public abstract String archivePath();
    @JsonProperty(FIELD_MAX_SEGMENT_SIZE)
    public abstract long maxSegmentSize();
    @JsonProperty(FIELD_SEGMENT_FILENAME_PREFIX)
    public abstract String segmentFilenamePrefix();
    @JsonProperty(FIELD_SEGMENT_COMPRESSION_TYPE)
    public abstract CompressionType segmentCompressionType();
    @JsonProperty(FIELD_METADATA_FILENAME)
    public abstract String metadataFilename();
    @JsonProperty(FIELD_HISTOGRAM_BUCKET_SIZE)
    public abstract long histogramBucketSize();
    @JsonProperty(FIELD_RESTORE_INDEX_BATCH_SIZE)
    public abstract int restoreIndexBatchSize();
    @JsonProperty(FIELD_EXCLUDED_STREAMS)
    public abstract ImmutableSet<String> excludedStreams();
    @JsonProperty(FIELD_SEGMENT_CHECKSUM_TYPE)
    public abstract Checksum.Type segmentChecksumType();
    @JsonProperty(FIELD_BACKEND_ID)
    public abstract String backendId();
    @JsonProperty(FIELD_FAILURE_THRESHOLD)
    public abstract int failureThreshold();
    @JsonProperty(FIELD_RETENTION_TIME)
    public abstract int retentionTime();
    @JsonProperty(FIELD_RESTRICT_TO_LEADER)
    public abstract boolean restrictToLeader();


    /**
     * Starts a builder with a default for every property except archivePath; values set afterwards
     * replace these defaults, except excluded streams, which accumulate.
     */
    public static Builder builder() {
        return new AutoValue_ArchiveConfig.Builder()
                .maxSegmentSize(DEFAULT_MAX_SEGMENT_SIZE)
                .segmentFilenamePrefix(DEFAULT_SEGMENT_FILENAME_PREFIX)
                .segmentCompressionType(DEFAULT_SEGMENT_COMPRESSION_TYPE)
                .metadataFilename(DEFAULT_METADATA_FILENAME)
                .histogramBucketSize(DEFAULT_HISTOGRAM_BUCKET_SIZE)
                .restoreIndexBatchSize(DEFAULT_RESTORE_INDEX_BATCH_SIZE)
                .addExcludedStreams(Collections.emptySet())
                .segmentChecksumType(DEFAULT_SEGMENT_CHECKSUM_TYPE)
                .backendId("")
                .failureThreshold(DEFAULT_FAILURE_THRESHOLD)
                .retentionTime(RETENTION_TIME_INFINITE)
                .restrictToLeader(true);
    }

    /**
     * Copies all current values, including excluded streams, into a new builder, so calls to
     * addExcludedStreams on it add to the existing set.
     */
    public abstract Builder toBuilder();

    @AutoValue.Builder
    public static abstract class Builder {
        @JsonProperty(FIELD_ARCHIVE_PATH)
        public abstract Builder archivePath(String archivePath);
        @JsonProperty(FIELD_MAX_SEGMENT_SIZE)
        public abstract Builder maxSegmentSize(long maxSegmentSize);
        @JsonProperty(FIELD_SEGMENT_FILENAME_PREFIX)
        public abstract Builder segmentFilenamePrefix(String segmentFilenamePrefix);
        @JsonProperty(FIELD_SEGMENT_COMPRESSION_TYPE)
        public abstract Builder segmentCompressionType(CompressionType segmentCompressionType);
        @JsonProperty(FIELD_METADATA_FILENAME)
        public abstract Builder metadataFilename(String metadataFilename);
        @JsonProperty(FIELD_HISTOGRAM_BUCKET_SIZE)
        public abstract Builder histogramBucketSize(long histogramBucketSize);
        @JsonProperty(FIELD_RESTORE_INDEX_BATCH_SIZE)
        public abstract Builder restoreIndexBatchSize(int restoreIndexBatchSize);

        /**
         * AutoValue collection builder behind addExcludedStreams; each call appends, and duplicate
         * ids collapse because the result is an ImmutableSet.
         */
        abstract ImmutableSet.Builder<String> excludedStreamsBuilder();

        @JsonProperty(FIELD_EXCLUDED_STREAMS)
        public Builder addExcludedStreams(Set<String> excludedStreams) {
            excludedStreamsBuilder().addAll(convertLegacyDefaultStream(excludedStreams));
            return this;
        }
        @JsonProperty(FIELD_SEGMENT_CHECKSUM_TYPE)
        public abstract Builder segmentChecksumType(Checksum.Type segmentChecksumType);
        @JsonProperty(FIELD_BACKEND_ID)
        public abstract Builder backendId(String backendId);
        @JsonProperty(FIELD_FAILURE_THRESHOLD)
        public abstract Builder failureThreshold(int failureThreshold);
        @JsonProperty(FIELD_RETENTION_TIME)
        public abstract Builder retentionTime(int retentionTime);
        @JsonProperty(FIELD_RESTRICT_TO_LEADER)
        public abstract Builder restrictToLeader(boolean restrictToLeader);

        // Replaces the legacy "default" stream id with the current default stream id
        private Set<String> convertLegacyDefaultStream(Set<String> streamIds) {
            // A set without "default" is passed on as given, so only sets that hold the legacy id
            // are rebuilt.
            if (!streamIds.contains("default")) {
                return streamIds;
            }
            // For {"default", "abc"} the result is {"abc", "000000000000000000000001"}; if the
            // replacement id was already present it appears only once, because the result is
            // collected into a set.
            return Stream.concat(
                    streamIds.stream(),
                    Collections.singleton("000000000000000000000001").stream()
            ).filter(streamId -> !"default".equals(streamId))
            .collect(Collectors.toSet());
        }


        public abstract ArchiveConfig build();
    }

    /**
     * Reads DTO versions one to four but writes only the fourth, so any config saved through toDto
     * is upgraded to the newest layout.
     */
    public static class Converter implements VersionedDTOConverter<ArchiveConfigDTO, ArchiveConfig> {

        @Override
        public ArchiveConfig fromDto(ArchiveConfigDTO dto) {
            // The first version carries no compression, checksum or stream settings, so GZIP, no
            // checksum and no excluded streams are fixed here; backend id, failure threshold,
            // retention time and restrictToLeader keep their builder() defaults.
            if (dto instanceof ArchiveConfigDTOV1) {
                final ArchiveConfigDTOV1 dtoV1 = (ArchiveConfigDTOV1) dto;
                return builder()
                        .archivePath(dtoV1.archivePath())
                        .maxSegmentSize(dtoV1.maxSegmentSize())
                        .segmentFilenamePrefix(dtoV1.segmentFilenamePrefix())
                        .segmentCompressionType(CompressionType.GZIP)
                        .metadataFilename(dtoV1.metadataFilename())
                        .histogramBucketSize(dtoV1.sourceHistogramBucketSize())
                        .restoreIndexBatchSize(dtoV1.restoreIndexBatchSize())
                        .addExcludedStreams(Collections.emptySet())
                        .segmentChecksumType(Checksum.Type.NONE)
                        .build();
            }
            // From the second version on, compression is stored as text and parsed with valueOf,
            // which throws IllegalArgumentException for a name that is not a CompressionType
            // constant.
            if (dto instanceof ArchiveConfigDTOV2) {
                final ArchiveConfigDTOV2 dtoV2 = (ArchiveConfigDTOV2) dto;
                return builder()
                        .archivePath(dtoV2.archivePath())
                        .maxSegmentSize(dtoV2.maxSegmentSize())
                        .segmentFilenamePrefix(dtoV2.segmentFilenamePrefix())
                        .segmentCompressionType(CompressionType.valueOf(dtoV2.segmentCompressionType()))
                        .metadataFilename(dtoV2.metadataFilename())
                        .histogramBucketSize(dtoV2.sourceHistogramBucketSize())
                        .restoreIndexBatchSize(dtoV2.restoreIndexBatchSize())
                        .addExcludedStreams(Collections.emptySet())
                        .segmentChecksumType(Checksum.Type.NONE)
                        .build();
            }
            // The third version adds excluded streams, which pass through
            // convertLegacyDefaultStream like any other call to addExcludedStreams.
            if (dto instanceof ArchiveConfigDTOV3) {
                final ArchiveConfigDTOV3 dtoV3 = (ArchiveConfigDTOV3) dto;
                return builder()
                        .archivePath(dtoV3.archivePath())
                        .maxSegmentSize(dtoV3.maxSegmentSize())
                        .segmentFilenamePrefix(dtoV3.segmentFilenamePrefix())
                        .segmentCompressionType(CompressionType.valueOf(dtoV3.segmentCompressionType()))
                        .metadataFilename(dtoV3.metadataFilename())
                        .histogramBucketSize(dtoV3.histogramBucketSize())
                        .restoreIndexBatchSize(dtoV3.restoreIndexBatchSize())
                        .addExcludedStreams(dtoV3.excludedStreams())
                        .segmentChecksumType(Checksum.Type.NONE)
                        .build();

            }
            // Only the fourth version stores the checksum type, backend id, failure threshold,
            // retention time and restrictToLeader; the earlier versions get NONE for the checksum
            // and the builder defaults for the rest.
            if (dto instanceof ArchiveConfigDTOV4) {
                final ArchiveConfigDTOV4 dtoV4 = (ArchiveConfigDTOV4) dto;
                return builder()
                        .archivePath(dtoV4.archivePath())
                        .maxSegmentSize(dtoV4.maxSegmentSize())
                        .segmentFilenamePrefix(dtoV4.segmentFilenamePrefix())
                        .segmentCompressionType(CompressionType.valueOf(dtoV4.segmentCompressionType()))
                        .metadataFilename(dtoV4.metadataFilename())
                        .histogramBucketSize(dtoV4.histogramBucketSize())
                        .restoreIndexBatchSize(dtoV4.restoreIndexBatchSize())
                        .addExcludedStreams(dtoV4.excludedStreams())
                        .segmentChecksumType(Checksum.Type.valueOf(dtoV4.segmentChecksumType()))
                        .backendId(dtoV4.backendId())
                        .failureThreshold(dtoV4.failureThreshold())
                        .retentionTime(dtoV4.retentionTime())
                        .restrictToLeader(dtoV4.restrictToLeader())
                        .build();

            }
            // Reached by any other ArchiveConfigDTO type; a null dto fails all the instanceof
            // checks and then throws NullPointerException on toString.
            throw new IllegalArgumentException("Unknown archive config type: " + dto.toString());
        }

        @Override
        public ArchiveConfigDTO toDto(ArchiveConfig config) {
            // Always writes the fourth version with every property set. Enums are stored through
            // toString, so reading them back with valueOf in fromDto needs toString to return the
            // constant's name.
            return ArchiveConfigDTOV4.builder()
                    .archivePath(config.archivePath())
                    .maxSegmentSize(config.maxSegmentSize())
                    .segmentFilenamePrefix(config.segmentFilenamePrefix())
                    .segmentCompressionType(config.segmentCompressionType().toString())
                    .metadataFilename(config.metadataFilename())
                    .histogramBucketSize(config.histogramBucketSize())
                    .restoreIndexBatchSize(config.restoreIndexBatchSize())
                    .addExcludedStreams(config.excludedStreams())
                    .segmentChecksumType(config.segmentChecksumType().toString())
                    .backendId(config.backendId())
                    .failureThreshold(config.failureThreshold())
                    .retentionTime(config.retentionTime())
                    .restrictToLeader(config.restrictToLeader())
                    .build();
        }

        @Override
        public Class<ArchiveConfigDTO> dtoClass() {
            // Reports the common DTO base type rather than a single version, since fromDto accepts
            // any of the four.
            return ArchiveConfigDTO.class;
        }
    }
}
