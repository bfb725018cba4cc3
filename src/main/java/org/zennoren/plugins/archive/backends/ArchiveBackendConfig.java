/*
 * Maps one stored archive backend as a record. Jackson reads and writes the fields under their
 * JSON names, mongojack stores id as the document's ObjectId _id, and the nested Settings carries
 * the output path template string.
 */
package org.zennoren.plugins.archive.backends;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.mongojack.Id;
import org.mongojack.ObjectId;

/**
 * A stored archive backend. Its output path is a template (see OutputTemplate).
 */
public record ArchiveBackendConfig(@JsonProperty("id") @Id @ObjectId String id,
                                   @JsonProperty("title") String title,
                                   @JsonProperty("description") String description,
                                   @JsonProperty("settings") Settings settings) {
    @JsonCreator
    public ArchiveBackendConfig {
    }

    public record Settings(@JsonProperty("output_path") String outputPath) {
        @JsonCreator
        public Settings {
        }
    }
}
