package org.zennoren.plugins.archive.metadata;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.zennoren.plugins.archive.segment.compression.CompressionType;

/**
 * One segment file of an archive and how it is compressed.
 */
public record IndexArchiveSegment(@JsonProperty("path") String path,
                                  @JsonProperty("compression_type") CompressionType compressionType) {
    @JsonCreator
    public IndexArchiveSegment {
    }
}
