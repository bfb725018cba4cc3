/*
 * Reads the archive config from the cluster config service and upgrades it on read. A version-4
 * DTO is converted and returned without touching storage. An older DTO is converted, or a missing
 * one replaced by a config built around the default path, and the result is written back before
 * being returned.
 */
package org.zennoren.plugins.archive.config;

import javax.inject.Inject;

import org.zennoren.plugins.archive.config.dto.ArchiveConfigDTO;
import org.zennoren.plugins.archive.config.dto.ArchiveConfigDTOV4;
import org.graylog2.plugin.cluster.ClusterConfigService;

/**
 * The archive config stored in the cluster config. A config stored in an older version, or none,
 * is written back as version 4.
 */
public class ArchiveConfigProvider {
    /**
     * Used only when no config is stored at all.
     */
    static final String DEFAULT_ARCHIVE_PATH = "data/archives";

    private final ArchiveConfig.Converter converter = new ArchiveConfig.Converter();
    private final ClusterConfigService clusterConfigService;

    @Inject
    public ArchiveConfigProvider(ClusterConfigService clusterConfigService) {
        this.clusterConfigService = clusterConfigService;
    }

    public ArchiveConfig get() {
        final ArchiveConfigDTO dto = clusterConfigService.get(converter.dtoClass());
        // The current stored version needs no rewrite, so this branch never writes.
        if (dto instanceof ArchiveConfigDTOV4) {
            return converter.fromDto(dto);
        }
        // A null DTO means nothing has been stored yet.
        final ArchiveConfig config = dto == null
                ? ArchiveConfig.builder().archivePath(DEFAULT_ARCHIVE_PATH).build()
                : converter.fromDto(dto);
        // Storing the result means the next read finds a version-4 DTO and takes the early return
        // above.
        clusterConfigService.write(converter.dtoClass(), converter.toDto(config));
        return config;
    }
}
