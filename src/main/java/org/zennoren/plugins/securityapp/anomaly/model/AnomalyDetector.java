/*
 * Describes an anomaly detector as an immutable value whose accessors Jackson reads to write the
 * detector JSON, with underscore keys for the document metadata. Instances come from builder(),
 * and AutoValue's build() rejects any property without @Nullable that was not given. The nested
 * Feature and Aggregation values make up feature_attributes: each Feature holds one Aggregation,
 * which writes itself as a nested map through its @JsonValue method. Properties marked NON_NULL or
 * NON_EMPTY are left out of the JSON when unset, so a new detector with no id, version or sequence
 * number serializes without those keys.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.auto.value.AutoValue;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * An OpenSearch anomaly detector as sent to the anomaly detection API.
 */
@AutoValue
public abstract class AnomalyDetector {
    /**
     * NON_EMPTY drops the key for an empty string as well as for null, so a detector not yet
     * stored carries no "_id".
     */
    @JsonProperty("_id")
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public abstract String id();

    /**
     * No inclusion rule is set here or on type(), so an unset value follows the mapper's default
     * inclusion and may appear as null.
     */
    @JsonProperty("_index")
    @Nullable
    public abstract String index();

    @JsonProperty("_type")
    @Nullable
    public abstract String type();

    /**
     * The version, sequence number, primary term and score are read back from stored documents and
     * are omitted when null.
     */
    @JsonProperty("_version")
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public abstract Integer version();

    @JsonProperty("_seq_no")
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public abstract Integer sequenceNumber();

    @JsonProperty("_primary_term")
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public abstract Integer primaryTerm();

    @JsonProperty("_score")
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public abstract Double score();

    @JsonProperty("name")
    public abstract String name();

    @JsonProperty("description")
    public abstract String description();

    @JsonProperty("time_field")
    public abstract String timeField();

    @JsonProperty("indices")
    public abstract List<String> indices();

    @JsonProperty("shingle_size")
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public abstract Integer shingleSize();

    @JsonProperty("schema_version")
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public abstract Integer schemaVersion();

    @JsonProperty("feature_attributes")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public abstract List<Feature> featureAttributes();

    /**
     * OpenSearchQuery declares no properties, so a value set here carries no query fields of its
     * own.
     */
    @JsonProperty("filter_query")
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public abstract OpenSearchQuery filterQuery();

    /**
     * DetectorPeriod writes itself as {"period": {"interval": n, "unit": u}}, so this key and
     * window_delay each hold that nested object.
     */
    @JsonProperty("detection_interval")
    public abstract DetectorPeriod detectionInterval();

    @JsonProperty("window_delay")
    public abstract DetectorPeriod windowDelay();

    @JsonProperty("last_update_time")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Nullable
    public abstract Long lastUpdateTime();

    /**
     * Holds the category field names as a list; null leaves the key out.
     */
    @JsonProperty("category_field")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Nullable
    public abstract List<String> categoryField();

    @JsonProperty("detector_type")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Nullable
    public abstract String detectorType();

    /**
     * Each call returns a fresh builder, so builders are not shared between detectors.
     */
    public static Builder builder() {
        return new AutoValue_AnomalyDetector.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder id(String id);

        public abstract Builder index(String index);

        public abstract Builder type(String type);

        public abstract Builder version(Integer version);

        public abstract Builder sequenceNumber(Integer sequenceNumber);

        public abstract Builder primaryTerm(Integer primaryTerm);

        public abstract Builder score(Double score);

        public abstract Builder name(String name);

        public abstract Builder description(String description);

        public abstract Builder timeField(String timeField);

        public abstract Builder indices(List<String> indices);

        public abstract Builder shingleSize(Integer shingleSize);

        public abstract Builder schemaVersion(Integer schemaVersion);

        public abstract Builder featureAttributes(List<Feature> featureAttributes);

        public abstract Builder filterQuery(OpenSearchQuery filterQuery);

        public abstract Builder detectionInterval(DetectorPeriod detectionInterval);

        public abstract Builder windowDelay(DetectorPeriod windowDelay);

        public abstract Builder lastUpdateTime(Long lastUpdateTime);

        public abstract Builder categoryField(List<String> categoryField);

        public abstract Builder detectorType(String detectorType);

        public abstract AnomalyDetector build();
    }

    /**
     * One feature of a detector: a named aggregation over a field.
     */
    @AutoValue
    public abstract static class Feature {
        @JsonProperty("feature_name")
        public abstract String featureName();

        @JsonProperty("feature_enabled")
        public abstract boolean enabled();

        @JsonProperty("aggregation_query")
        public abstract Aggregation aggregation();

        public static Builder builder() {
            return new AutoValue_AnomalyDetector_Feature.Builder();
        }

        @AutoValue.Builder
        public abstract static class Builder {
            public abstract Builder featureName(String featureName);

            public abstract Builder enabled(boolean enabled);

            public abstract Builder aggregation(Aggregation aggregation);

            public abstract Feature build();
        }
    }

    /**
     * A single-field aggregation, written as {"name": {"method": {"field": "field"}}}.
     */
    @AutoValue
    public abstract static class Aggregation {
        public abstract String name();

        public abstract String method();

        public abstract String field();

        @JsonValue
        public Map<String, Object> aggregationQuery() {
            // Nests three single-entry maps; for example name "max_bytes", method "max" and field
            // "bytes" become {"max_bytes": {"max": {"field": "bytes"}}}. Map.of throws on a null
            // key or value, which the builder already prevents.
            return Map.of(name(), Map.of(method(), Map.of("field", field())));
        }

        public static Builder builder() {
            return new AutoValue_AnomalyDetector_Aggregation.Builder();
        }

        @AutoValue.Builder
        public abstract static class Builder {
            public abstract Builder name(String name);

            public abstract Builder method(String method);

            public abstract Builder field(String field);

            public abstract Aggregation build();
        }
    }
}
