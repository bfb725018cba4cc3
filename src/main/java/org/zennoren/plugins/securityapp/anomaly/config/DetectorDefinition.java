/*
 * Carries the ten user-editable fields of a detector, with no id, scope or OpenSearch state, so
 * those cannot be set through this type. DetectorConfig.withDefinition copies exactly these fields
 * onto a stored config. DetectorConfigService.saveDetectorConfiguration turns a definition into a
 * new config through DetectorMappingService. Jackson builds it through Builder.create under the
 * JSON names shown.
 */
package org.zennoren.plugins.securityapp.anomaly.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

/**
 * What a user defines of a detector: the fields that the REST resource takes and returns.
 */
@AutoValue
@JsonDeserialize(builder = DetectorDefinition.Builder.class)
public abstract class DetectorDefinition {
    @JsonProperty("name")
    public abstract String name();

    @JsonProperty("title")
    public abstract String title();

    /**
     * The only optional property; every other one, the three ints included, must be set or build
     * throws.
     */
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

    /**
     * Both time settings are whole minutes; nothing here checks their range.
     */
    @JsonProperty("detector_interval_minutes")
    public abstract int detectorIntervalMinutes();

    @JsonProperty("window_delay_minutes")
    public abstract int windowDelayMinutes();

    @JsonProperty("shingle_size")
    public abstract int shingleSize();

    /**
     * Unlike DetectorConfig.builder, this presets nothing.
     */
    public static Builder builder() {
        return Builder.create();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        @JsonCreator
        public static Builder create() {
            return new AutoValue_DetectorDefinition.Builder();
        }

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

        public abstract DetectorDefinition build();
    }
}
