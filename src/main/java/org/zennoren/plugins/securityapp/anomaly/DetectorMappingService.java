/*
 * Converts anomaly detector settings between the plugin's shapes: the stored DetectorConfig, the
 * user-facing DetectorDefinition, the OpenSearch AnomalyDetector model, content-pack entities, and
 * MongoDB DBObjects for feature fields. Export turns a DetectorConfig into an AdContentPackEntity,
 * serializes that to JSON and places it in an EntityV1 with version constraints. Import reverses
 * this and yields a config that is disabled and not marked as created. The injected
 * VersionConstraintService and ObjectMapper are used only by the content-pack methods; the other
 * mappings read only their argument and keep no state.
 */
package org.zennoren.plugins.securityapp.anomaly;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableSet;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.zennoren.plugins.contentpack.VersionConstraintService;
import org.zennoren.plugins.securityapp.anomaly.config.DetectorConfig;
import org.zennoren.plugins.securityapp.anomaly.config.DetectorDefinition;
import org.zennoren.plugins.securityapp.anomaly.config.FeatureField;
import org.zennoren.plugins.securityapp.anomaly.contentpack.AdContentPackEntity;
import org.zennoren.plugins.securityapp.anomaly.contentpack.AdContentPackFacade;
import org.zennoren.plugins.securityapp.anomaly.contentpack.AdFeatureFieldEntity;
import org.zennoren.plugins.securityapp.anomaly.model.AnomalyDetector;
import org.zennoren.plugins.securityapp.anomaly.model.DetectorPeriod;
import org.graylog2.contentpacks.EntityDescriptorIds;
import org.graylog2.contentpacks.model.ModelId;
import org.graylog2.contentpacks.model.ModelType;
import org.graylog2.contentpacks.model.constraints.Constraint;
import org.graylog2.contentpacks.model.entities.EntityV1;
import org.graylog2.contentpacks.model.entities.references.ValueReference;

public class DetectorMappingService {
    /**
     * Unit passed to DetectorPeriod.of for both the detection interval and the window delay,
     * because configs and definitions store these as plain minute counts.
     */
    public static final String MINUTES_UNIT = "Minutes";
    /**
     * Status given to configs built from a definition, used as their starting value.
     */
    public static final String DEFAULT_STATUS = "NOT CREATED";

    private final VersionConstraintService versionConstraintService;
    private final ObjectMapper objectMapper;

    @Inject
    public DetectorMappingService(VersionConstraintService versionConstraintService, ObjectMapper objectMapper) {
        this.versionConstraintService = versionConstraintService;
        this.objectMapper = objectMapper;
    }

    /**
     * Only the three list fields are checked, because they are streamed below; a null list throws
     * NullPointerException with the given message, while scalar fields are wrapped as they are.
     */
    public AdContentPackEntity mapToAdContentPackEntity(DetectorConfig detectorConfig) {
        Objects.requireNonNull(detectorConfig.indices(), "Index list must must not be null");
        Objects.requireNonNull(detectorConfig.categoryField(), "Categorical Fields list must not be null");
        Objects.requireNonNull(detectorConfig.featureFields(), "Feature Fields list must not be null");

        // Each list element becomes its own ValueReference in the same order, so indices [a, b]
        // export as two references, a then b.
        final List<ValueReference> indices = detectorConfig.indices().stream().map(ValueReference::of).collect(Collectors.toList());
        List<ValueReference> categoricalFields = detectorConfig.categoryField().stream().map(ValueReference::of).collect(Collectors.toList());
        List<AdFeatureFieldEntity> featureFields = detectorConfig.featureFields().stream().map(AdFeatureFieldEntity::of).collect(Collectors.toList());

        // Every scalar setting, including the integer ones and scope, is wrapped in a
        // ValueReference so the entity holds only references.
        return AdContentPackEntity.Builder.builder()
                .name(ValueReference.of(detectorConfig.name()))
                .title(ValueReference.of(detectorConfig.title()))
                .description(ValueReference.of(detectorConfig.description()))
                .timeField(ValueReference.of(detectorConfig.timeField()))
                .indices(indices)
                .categoricalFields(categoricalFields)
                .featureFields(featureFields)
                .detectorIntervalMinutes(ValueReference.of(detectorConfig.detectorIntervalMinutes()))
                .windowDelayMinutes(ValueReference.of(detectorConfig.windowDelayMinutes()))
                .shingleSize(ValueReference.of(detectorConfig.shingleSize()))
                .scope(ValueReference.of(detectorConfig.scope()))
                .build();
    }

    /**
     * Export entry point: builds the content-pack entity first, then wraps it in an EntityV1 keyed
     * by the config's descriptor id.
     */
    public EntityV1 mapDetectorConfigToEntityV1(DetectorConfig config, EntityDescriptorIds descriptorIds) {
        AdContentPackEntity entity = mapToAdContentPackEntity(config);
        return mapAdContentPackEntityToEntityV1(config, descriptorIds, entity);
    }

    private EntityV1 mapAdContentPackEntityToEntityV1(DetectorConfig config, EntityDescriptorIds entityDescriptorIds,
                                                      AdContentPackEntity entity) {
        Objects.requireNonNull(config, "DetectorConfig must not be null");
        // The config id is the key for the descriptor lookup below, so a config without an id
        // fails here with NullPointerException.
        Objects.requireNonNull(config.id(), "Cannot convert DetectorConfig to EntityV1 null with DetectorConfig ID");
        // The import in mapEntityToDetectorConfig converts this JSON back with the same
        // ObjectMapper, so both directions depend on one JSON shape for AdContentPackEntity.
        final JsonNode data = objectMapper.convertValue(entity, JsonNode.class);

        // Constraints are looked up by the runtime class of the config, not of the content-pack
        // entity.
        final Set<Constraint> constraints = versionConstraintService.findVersionConstraints(config.getClass());

        final ModelType type = AdContentPackFacade.TYPE_V1;
        return EntityV1.builder()
                .id(ModelId.of(entityDescriptorIds.getOrThrow(config.id(), type)))
                .type(type)
                .data(data)
                .constraints(ImmutableSet.copyOf(constraints))
                .build();
    }

    /**
     * Import entry point: reads the JSON data back into an AdContentPackEntity, then unwraps every
     * ValueReference into a plain value.
     */
    public DetectorConfig mapEntityToDetectorConfig(EntityV1 entity) {
        AdContentPackEntity adEntity = objectMapper.convertValue(entity.data(), AdContentPackEntity.class);

        final List<String> indices = adEntity.indices().stream().map(ValueReference::asString).collect(Collectors.toList());
        final List<String> categoricalFields = adEntity.categoricalFields().stream().map(ValueReference::asString).collect(Collectors.toList());
        final List<FeatureField> featureFields = mapFeatureFields(adEntity.featureFields());

        return DetectorConfig.builder()
                .name(adEntity.name().asString())
                .title(adEntity.title().asString())
                .timeField(adEntity.timeField().asString())
                .description(adEntity.description().asString())
                .indices(indices)
                .categoryField(categoricalFields)
                .featureFields(featureFields)
                .detectorIntervalMinutes(adEntity.detectorIntervalMinutes().asInteger(new HashMap<>()))
                .windowDelayMinutes(adEntity.windowDelayMinutes().asInteger(new HashMap<>()))
                .shingleSize(adEntity.shingleSize().asInteger(new HashMap<>()))
                .wasCreated(false)
                .enabled(false)
                .scope(adEntity.scope().asString())
                .build();
    }

    /**
     * Keeps list order, and an empty list yields an empty list.
     */
    private List<FeatureField> mapFeatureFields(List<AdFeatureFieldEntity> entities) {
        return entities.stream()
                .map(DetectorMappingService::toFeatureField)
                .collect(Collectors.toList());
    }

    /**
     * Map a frontend {@link DetectorConfig} to the corresponding {@link AnomalyDetector} model for OpenSearch
     *
     * @param config the {@link DetectorConfig} to be mapped
     * @return OpenSearch Anomaly Detector model that can be stored
     */
    public final AnomalyDetector mapConfigToDetector(final DetectorConfig config) {
        // Requires timeField, indices, featureFields and categoryField; if any is null, this
        // throws IllegalArgumentException naming the detector. The name and numeric settings are
        // not checked.
        if (hasMissingDetectorDefinition(config)) {
            String error = String.format(Locale.ENGLISH, "Detector '%s' does not have all the detector definition fields",
                    config.name());
            throw new IllegalArgumentException(error);
        }
        Objects.requireNonNull(config.featureFields(), "Feature Fields list must not be null");
        List<AnomalyDetector.Feature> features = mapFeatureFieldsToDetectorFeatures(config.featureFields());
        return AnomalyDetector.builder()
                .name(config.name())
                .description("Created via Graylog Security. Check in Graylog for a full detector description.")
                .timeField(config.timeField())
                .indices(config.indices())
                .featureAttributes(features)
                .detectionInterval(DetectorPeriod.of(config.detectorIntervalMinutes(), MINUTES_UNIT))
                .windowDelay(DetectorPeriod.of(config.windowDelayMinutes(), MINUTES_UNIT))
                .shingleSize(config.shingleSize())
                .categoryField(config.categoryField())
                .build();
    }

    private List<AnomalyDetector.Feature> mapFeatureFieldsToDetectorFeatures(List<FeatureField> featureFields) {
        return featureFields.stream()
                .map(DetectorMappingService::mapDefinitionFeatureFieldToDetectorFeature)
                .collect(Collectors.toList());
    }

    /**
     * Map a frontend {@link org.zennoren.plugins.securityapp.anomaly.config.DetectorDefinition} to the corresponding
     * {@link org.zennoren.plugins.securityapp.anomaly.model.AnomalyDetector} model for OpenSearch
     *
     * @param definition the {@link org.zennoren.plugins.securityapp.anomaly.config.DetectorDefinition} to be mapped
     * @return OpenSearch Anomaly Detector model that can be stored
     */
    public final AnomalyDetector mapDefinitionToDetector(DetectorDefinition definition) {
        // Unlike mapConfigToDetector, this path checks nothing before streaming and passes the
        // definition's own description through; a null featureFields list throws
        // NullPointerException at the stream call.
        List<AnomalyDetector.Feature> features = mapFeatureFieldsToDetectorFeatures(definition.featureFields());
        DetectorPeriod interval = DetectorPeriod.of(definition.detectorIntervalMinutes(), MINUTES_UNIT);
        DetectorPeriod delay = DetectorPeriod.of(definition.windowDelayMinutes(), MINUTES_UNIT);

        return AnomalyDetector.builder()
                .name(definition.name())
                .description(definition.description())
                .timeField(definition.timeField())
                .indices(definition.indices())
                .featureAttributes(features)
                .detectionInterval(interval)
                .windowDelay(delay)
                .shingleSize(definition.shingleSize())
                .categoryField(definition.categoryField())
                .build();
    }

    /**
     * Map a {@link DetectorDefinition} to the {@link DetectorConfig} model, extracting all corresponding fields
     * and setting OpenSearch specific fields to the default values.
     *
     * @param definition the supplied {@link DetectorDefinition} to be converted.
     */
    public static DetectorConfig mapDefinitionToConfig(DetectorDefinition definition) {
        // Copies every shared definition field and sets the OpenSearch-facing state to its
        // starting values: disabled, status NOT CREATED, and wasCreated false.
        return DetectorConfig.builder()
                .name(definition.name())
                .title(definition.title())
                .description(definition.description())
                .timeField(definition.timeField())
                .indices(definition.indices())
                .featureFields(definition.featureFields())
                .categoryField(definition.categoryField())
                .detectorIntervalMinutes(definition.detectorIntervalMinutes())
                .windowDelayMinutes(definition.windowDelayMinutes())
                .shingleSize(definition.shingleSize())
                .enabled(false)
                .currentStatus(DEFAULT_STATUS)
                .wasCreated(false)
                .build();
    }

    private static AnomalyDetector.Feature mapDefinitionFeatureFieldToDetectorFeature(FeatureField field) {
        // The aggregation name joins field and operation with an underscore; field bytes with
        // operation sum gives bytes_sum.
        final String aggName = String.format(Locale.ENGLISH, "%s_%s", field.fieldName(), field.operation());
        final AnomalyDetector.Aggregation aggregation = AnomalyDetector.Aggregation.builder()
                .name(aggName)
                .method(field.operation())
                .field(field.fieldName())
                .build();

        return AnomalyDetector.Feature.builder()
                .featureName(field.featureName())
                .enabled(true)
                .aggregation(aggregation)
                .build();
    }

    /**
     * Reverse of mapDefinitionToConfig for the shared fields; status, enabled, wasCreated and
     * scope are not carried over to the definition.
     */
    public static DetectorDefinition mapConfigToDefinition(DetectorConfig savedConfig) {
        return DetectorDefinition.builder()
                .name(savedConfig.name())
                .title(savedConfig.title())
                .description(savedConfig.description())
                .timeField(savedConfig.timeField())
                .indices(savedConfig.indices())
                .categoryField(savedConfig.categoryField())
                .featureFields(savedConfig.featureFields())
                .detectorIntervalMinutes(savedConfig.detectorIntervalMinutes())
                .windowDelayMinutes(savedConfig.windowDelayMinutes())
                .shingleSize(savedConfig.shingleSize())
                .build();
    }

    /**
     * Produces one DBObject for each feature field, in list order.
     */
    public static List<DBObject> toDbObjects(List<FeatureField> fields) {
        return fields.stream().map(DetectorMappingService::toDbObject).collect(Collectors.toList());
    }

    public static DBObject toDbObject(FeatureField featureField) {
        // Keys are feature_name, field_name and operation, each holding the matching FeatureField
        // value as it is.
        return new BasicDBObject("feature_name", featureField.featureName())
                .append("field_name", featureField.fieldName())
                .append("operation", featureField.operation());
    }

    private static FeatureField toFeatureField(AdFeatureFieldEntity adEntity) {
        // Each of the three references is read with asString to rebuild a FeatureField.
        return FeatureField.Builder.builder()
                .featureName(adEntity.featureName().asString())
                .fieldName(adEntity.fieldName().asString())
                .operation(adEntity.operation().asString())
                .build();
    }

    private static boolean hasMissingDetectorDefinition(DetectorConfig config) {
        // Returns true as soon as one of the four required fields is null; empty lists pass this
        // check.
        return config.timeField() == null || config.indices() == null || config.featureFields() == null || config.categoryField() == null;
    }
}
