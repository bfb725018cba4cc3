/*
 * Connects detector configurations to content packs. Export reads a stored config and maps it to
 * an entity, install maps an entity back to a config and inserts it, and uninstall hands the
 * config to the OpenSearch detector service. DetectorMappingService does the mapping in both
 * directions.
 */
package org.zennoren.plugins.securityapp.anomaly.contentpack;

import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;

import org.graylog2.contentpacks.EntityDescriptorIds;
import org.graylog2.contentpacks.facades.EntityFacade;
import org.graylog2.contentpacks.model.ModelId;
import org.graylog2.contentpacks.model.ModelType;
import org.graylog2.contentpacks.model.entities.EntityV1;
import org.graylog2.contentpacks.model.entities.references.ValueReference;
import org.zennoren.plugins.securityapp.anomaly.DetectorMappingService;
import org.zennoren.plugins.securityapp.anomaly.OpenSearchAnomalyDetectorService;
import org.zennoren.plugins.securityapp.anomaly.config.DetectorConfig;
import org.zennoren.plugins.securityapp.anomaly.config.DetectorConfigService;

/**
 * Exports detector configurations into content packs, installs them from one, and uninstalls them.
 */
public class AdContentPackFacade implements EntityFacade<DetectorConfig> {
    /**
     * Model type "anomaly_detector", version "1", under which these entities appear in packs.
     */
    public static final ModelType TYPE_V1 = ModelType.of("anomaly_detector", "1");

    private final DetectorConfigService configService;
    private final DetectorMappingService mappingService;
    private final OpenSearchAnomalyDetectorService detectorService;

    @Inject
    public AdContentPackFacade(DetectorConfigService configService, DetectorMappingService mappingService,
                               OpenSearchAnomalyDetectorService detectorService) {
        this.configService = configService;
        this.mappingService = mappingService;
        this.detectorService = detectorService;
    }

    @Override
    public Optional<EntityV1> exportEntity(ModelId id, EntityDescriptorIds entityDescriptorIds) {
        // An unknown id, or one that is not a valid ObjectId, gives empty rather than an error.
        return configService.getConfigurationById(id.id())
                .map(config -> mappingService.mapDetectorConfigToEntityV1(config, entityDescriptorIds));
    }

    @Override
    public DetectorConfig createNativeEntity(EntityV1 entity, Map<String, ValueReference> parameters, String username) {
        // Ignores the parameters and username; each install inserts a new document.
        return configService.save(mappingService.mapEntityToDetectorConfig(entity));
    }

    @Override
    public void delete(DetectorConfig nativeEntity) {
        // Takes the immutable deletion path, since installed configs fall outside DEFAULT_SCOPE
        // and DetectorConfigService.delete would leave them in place.
        detectorService.deleteImmutableDetector(nativeEntity);
    }
}
