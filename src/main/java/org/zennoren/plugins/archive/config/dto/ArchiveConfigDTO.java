package org.zennoren.plugins.archive.config.dto;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * The stored archive config, in one of its versions; the "version" field tells which.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "version")
@JsonSubTypes({
        @JsonSubTypes.Type(value = ArchiveConfigDTOV1.class, name = "1"),
        @JsonSubTypes.Type(value = ArchiveConfigDTOV2.class, name = "2"),
        @JsonSubTypes.Type(value = ArchiveConfigDTOV3.class, name = "3"),
        @JsonSubTypes.Type(value = ArchiveConfigDTOV4.class, name = "4")
})
public interface ArchiveConfigDTO {
}
