/*
 * Maps the version-2 stored config, chosen when the version field is "2". The compression type
 * arrives as a plain string, and this record does not check or convert it.
 */
package org.zennoren.plugins.archive.config.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Version 2 adds the segment compression type.
 */
public record ArchiveConfigDTOV2(@JsonProperty("archive_path") String archivePath,
                                 @JsonProperty("max_segment_size") long maxSegmentSize,
                                 @JsonProperty("segment_filename_prefix") String segmentFilenamePrefix,
                                 @JsonProperty("segment_compression_type") String segmentCompressionType,
                                 @JsonProperty("metadata_filename") String metadataFilename,
                                 @JsonProperty("source_histogram_bucket_size") long sourceHistogramBucketSize,
                                 @JsonProperty("restore_index_batch_size") int restoreIndexBatchSize) implements ArchiveConfigDTO {
    /**
     * Jackson fills the components through this constructor. Nothing is validated or defaulted
     * here, so absent fields arrive as whatever Jackson supplies.
     */
    @JsonCreator
    public ArchiveConfigDTOV2 {
    }
}
