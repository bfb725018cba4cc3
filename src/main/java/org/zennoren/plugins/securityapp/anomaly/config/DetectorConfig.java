/*
 * Describes one stored detector: the ten definition fields a user supplies, its scope, whether it
 * is enabled, and the state of its OpenSearch counterpart (whether it was created, its id there,
 * its last status and error). Instances are immutable and are changed by copying through
 * toBuilder. Jackson reads them through Builder.create using the JSON names shown, both from the
 * REST layer and from MongoDB. DetectorConfigService treats a config outside DEFAULT_SCOPE as
 * installed and immutable.
 */
package org.zennoren.plugins.securityapp.anomaly.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

import org.mongojack.Id;
import org.mongojack.ObjectId;

/**
 * A stored detector: its definition, scope, and the state of its OpenSearch detector.
 */
@AutoValue
@JsonDeserialize(builder = DetectorConfig.Builder.class)
public abstract class DetectorConfig {
    /**
     * Configurations in this scope are made by users and may be changed; others are installed and
     * immutable.
     */
    public static final String DEFAULT_SCOPE = "DEFAULT";

    /**
     * Maps to the MongoDB _id and is exposed as the hex string of its ObjectId; it is nullable so
     * that a config can be built before it is first inserted.
     */
    @Id
    @ObjectId
    @JsonProperty("id")
    @Nullable
    public abstract String id();

    @JsonProperty("name")
    public abstract String name();

    @JsonProperty("title")
    public abstract String title();

    @JsonProperty("description")
    @Nullable
    public abstract String description();

    @JsonProperty("time_field")
    public abstract String timeField();

    @JsonProperty("indices")
    public abstract List<String> indices();

    @JsonProperty("category_field")
    public abstract List<String> categoryField();

    @JsonProperty("feature_fields")
    public abstract List<FeatureField> featureFields();

    @JsonProperty("detector_interval_minutes")
    public abstract int detectorIntervalMinutes();

    @JsonProperty("window_delay_minutes")
    public abstract int windowDelayMinutes();

    @JsonProperty("shingle_size")
    public abstract int shingleSize();

    /**
     * DetectorConfigService compares this with DEFAULT_SCOPE to decide whether the config may be
     * changed or deleted through its normal paths.
     */
    @JsonProperty("scope")
    public abstract String scope();

    @JsonProperty("enabled")
    public abstract boolean enabled();

    /**
     * Set to true together with openSearchId by DetectorConfigService.updateCreatedStatus.
     */
    @JsonProperty("was_created")
    public abstract boolean wasCreated();

    @JsonProperty("opensearch_id")
    @Nullable
    public abstract String openSearchId();

    /**
     * Set together with errorMessage by DetectorConfigService.updateCurrentStatus; both may be
     * null.
     */
    @JsonProperty("current_status")
    @Nullable
    public abstract String currentStatus();

    @JsonProperty("error_message")
    @Nullable
    public abstract String errorMessage();

    public abstract Builder toBuilder();

    /**
     * This configuration with the definition fields taken from the given definition.
     */
    public DetectorConfig withDefinition(DetectorDefinition definition) {
        // Replaces only the ten fields a DetectorDefinition carries and keeps id, scope, enabled,
        // wasCreated, openSearchId, currentStatus and errorMessage, so an edit does not lose the
        // link to the OpenSearch detector or the enabled state.
        return toBuilder()
                .name(definition.name())
                .title(definition.title())
                .description(definition.description())
                .timeField(definition.timeField())
                .indices(definition.indices())
                .categoryField(definition.categoryField())
                .featureFields(definition.featureFields())
                .detectorIntervalMinutes(definition.detectorIntervalMinutes())
                .windowDelayMinutes(definition.windowDelayMinutes())
                .shingleSize(definition.shingleSize())
                .build();
    }

    public static Builder builder() {
        // Presets scope to DEFAULT_SCOPE so that configs made in code are mutable by default;
        // every other non-nullable property, the ints and booleans included, still has to be set
        // before build.
        return Builder.create().scope(DEFAULT_SCOPE);
    }

    @AutoValue.Builder
    public abstract static class Builder {
        @JsonCreator
        public static Builder create() {
            // Jackson also enters here, and this path does not preset scope, so a stored or posted
            // document without "scope" fails to build.
            return new AutoValue_DetectorConfig.Builder();
        }

        @Id
        @ObjectId
        @JsonProperty("id")
        public abstract Builder id(String id);

        @JsonProperty("name")
        public abstract Builder name(String name);

        @JsonProperty("title")
        public abstract Builder title(String title);

        @JsonProperty("description")
        public abstract Builder description(String description);

        @JsonProperty("time_field")
        public abstract Builder timeField(String timeField);

        @JsonProperty("indices")
        public abstract Builder indices(List<String> indices);

        @JsonProperty("category_field")
        public abstract Builder categoryField(List<String> categoryField);

        @JsonProperty("feature_fields")
        public abstract Builder featureFields(List<FeatureField> featureFields);

        @JsonProperty("detector_interval_minutes")
        public abstract Builder detectorIntervalMinutes(int detectorIntervalMinutes);

        @JsonProperty("window_delay_minutes")
        public abstract Builder windowDelayMinutes(int windowDelayMinutes);

        @JsonProperty("shingle_size")
        public abstract Builder shingleSize(int shingleSize);

        @JsonProperty("scope")
        public abstract Builder scope(String scope);

        @JsonProperty("enabled")
        public abstract Builder enabled(boolean enabled);

        @JsonProperty("was_created")
        public abstract Builder wasCreated(boolean wasCreated);

        @JsonProperty("opensearch_id")
        public abstract Builder openSearchId(String openSearchId);

        @JsonProperty("current_status")
        public abstract Builder currentStatus(String currentStatus);

        @JsonProperty("error_message")
        public abstract Builder errorMessage(String errorMessage);

        /**
         * Throws IllegalStateException naming each unset required property, in the same way as the
         * FeatureField builder.
         */
        public abstract DetectorConfig build();
    }
}
