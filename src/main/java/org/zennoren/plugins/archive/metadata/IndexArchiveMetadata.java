package org.zennoren.plugins.archive.metadata;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import org.joda.time.DateTime;

/**
 * The metadata file of an archive: which index it holds, how many documents, and in which segments.
 */
public record IndexArchiveMetadata(@JsonProperty("archive_id") String archiveId,
                                   @JsonProperty("index_name") String indexName,
                                   @JsonProperty("created_at") DateTime createdAt,
                                   @JsonProperty("document_count") long documentCount,
                                   @JsonProperty("segments") List<IndexArchiveSegment> segments) {
    @JsonCreator
    public IndexArchiveMetadata {
    }
}
