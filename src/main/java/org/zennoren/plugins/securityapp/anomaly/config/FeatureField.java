/*
 * Names one detector feature as three required strings: the feature's name, the message field it
 * reads and the operation applied. The value is immutable and is made through the nested Builder,
 * which rejects nulls and unset properties.
 */
package org.zennoren.plugins.securityapp.anomaly.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

/**
 * One feature of a detector definition: an aggregation operation over a message field.
 */
@AutoValue
@JsonDeserialize(builder = FeatureField.Builder.class)
public abstract class FeatureField {
    @JsonProperty("feature_name")
    public abstract String featureName();

    @JsonProperty("field_name")
    public abstract String fieldName();

    /**
     * A free string; nothing here limits it to known operations.
     */
    @JsonProperty("operation")
    public abstract String operation();

    @AutoValue.Builder
    public abstract static class Builder {
        /**
         * Named builder() rather than create() as in the other config types; Jackson calls it to
         * start deserialization.
         */
        @JsonCreator
        public static Builder builder() {
            return new AutoValue_FeatureField.Builder();
        }

        @JsonProperty("feature_name")
        public abstract Builder featureName(String featureName);

        @JsonProperty("field_name")
        public abstract Builder fieldName(String fieldName);

        @JsonProperty("operation")
        public abstract Builder operation(String operation);

        public abstract FeatureField build();
    }
}
