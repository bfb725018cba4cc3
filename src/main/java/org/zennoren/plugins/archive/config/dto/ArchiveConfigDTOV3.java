/*
 * Maps the version-3 stored config, chosen when the version field is "3". The bucket size is read
 * from histogram_bucket_size, not source_histogram_bucket_size, so the old field name is ignored
 * for this version.
 */
package org.zennoren.plugins.archive.config.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;

/**
 * Version 3 renames the histogram bucket size and adds the excluded streams.
 */
public record ArchiveConfigDTOV3(@JsonProperty("archive_path") String archivePath,
                                 @JsonProperty("max_segment_size") long maxSegmentSize,
                                 @JsonProperty("segment_filename_prefix") String segmentFilenamePrefix,
                                 @JsonProperty("segment_compression_type") String segmentCompressionType,
                                 @JsonProperty("metadata_filename") String metadataFilename,
                                 @JsonProperty("histogram_bucket_size") long histogramBucketSize,
                                 @JsonProperty("restore_index_batch_size") int restoreIndexBatchSize,
                                 @JsonProperty("excluded_streams") Set<String> excludedStreams) implements ArchiveConfigDTO {
    /**
     * The excluded streams are taken exactly as Jackson supplies them, with no check or defaulting
     * here, so an absent field is not replaced by an empty set.
     */
    @JsonCreator
    public ArchiveConfigDTOV3 {
    }
}
