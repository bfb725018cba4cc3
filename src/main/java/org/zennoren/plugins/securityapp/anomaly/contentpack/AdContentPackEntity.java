/*
 * Holds a detector configuration in the form stored in a content pack, with each scalar and each
 * list element wrapped as a ValueReference instead of a plain string or int. It carries the
 * definition fields plus scope but no id, enabled flag or OpenSearch state, so none of those
 * travel with a pack. Every property is required, and Jackson reads it through Builder.builder.
 */
package org.zennoren.plugins.securityapp.anomaly.contentpack;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

import org.graylog2.contentpacks.model.entities.references.ValueReference;

/**
 * A detector configuration inside a content pack.
 */
@AutoValue
@JsonDeserialize(builder = AdContentPackEntity.Builder.class)
public abstract class AdContentPackEntity {
    @JsonProperty("name")
    public abstract ValueReference name();

    @JsonProperty("title")
    public abstract ValueReference title();

    /**
     * Required here, although DetectorConfig allows it to be null.
     */
    @JsonProperty("description")
    public abstract ValueReference description();

    @JsonProperty("time_field")
    public abstract ValueReference timeField();

    @JsonProperty("indices")
    public abstract List<ValueReference> indices();

    /**
     * Serialized as "categorical_fields", not "category_field" as in DetectorConfig, so pack JSON
     * and stored config JSON use different keys for this list.
     */
    @JsonProperty("categorical_fields")
    public abstract List<ValueReference> categoricalFields();

    @JsonProperty("feature_fields")
    public abstract List<AdFeatureFieldEntity> featureFields();

    /**
     * The three numeric settings are ValueReferences too, not ints.
     */
    @JsonProperty("detector_interval_minutes")
    public abstract ValueReference detectorIntervalMinutes();

    @JsonProperty("window_delay_minutes")
    public abstract ValueReference windowDelayMinutes();

    @JsonProperty("shingle_size")
    public abstract ValueReference shingleSize();

    /**
     * Kept in the pack so that an installed config keeps the scope that decides whether it can be
     * changed.
     */
    @JsonProperty("scope")
    public abstract ValueReference scope();

    @AutoValue.Builder
    public abstract static class Builder {
        @JsonCreator
        public static Builder builder() {
            return new AutoValue_AdContentPackEntity.Builder();
        }

        @JsonProperty("name")
        public abstract Builder name(ValueReference name);

        @JsonProperty("title")
        public abstract Builder title(ValueReference title);

        @JsonProperty("description")
        public abstract Builder description(ValueReference description);

        @JsonProperty("time_field")
        public abstract Builder timeField(ValueReference timeField);

        @JsonProperty("indices")
        public abstract Builder indices(List<ValueReference> indices);

        @JsonProperty("categorical_fields")
        public abstract Builder categoricalFields(List<ValueReference> categoricalFields);

        @JsonProperty("feature_fields")
        public abstract Builder featureFields(List<AdFeatureFieldEntity> featureFields);

        @JsonProperty("detector_interval_minutes")
        public abstract Builder detectorIntervalMinutes(ValueReference detectorIntervalMinutes);

        @JsonProperty("window_delay_minutes")
        public abstract Builder windowDelayMinutes(ValueReference windowDelayMinutes);

        @JsonProperty("shingle_size")
        public abstract Builder shingleSize(ValueReference shingleSize);

        @JsonProperty("scope")
        public abstract Builder scope(ValueReference scope);

        public abstract AdContentPackEntity build();
    }
}
