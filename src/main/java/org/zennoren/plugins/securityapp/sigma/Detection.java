/*
 * Declares the detection part of a Sigma rule as an abstract value type whose concrete class is
 * AutoValue_Detection. Jackson deserializes it by getting a builder from the @JsonCreator method
 * Builder.create(). It then feeds the condition, timeframe and searches properties to the matching
 * setters and calls build(). build() fails if condition or searches was absent from the input. The
 * name constants keep the JSON names the same on accessors and setters.
 */
package org.zennoren.plugins.securityapp.sigma;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

@JsonDeserialize(builder = Detection.Builder.class)
@AutoValue
public abstract class Detection {
    public static final String FIELD_CONDITION = "condition";
    public static final String FIELD_TIMEFRAME = "timeframe";
    public static final String SEARCHES = "searches";


    @JsonProperty(FIELD_CONDITION)
    public abstract List<String> condition();

    @Nullable
    @JsonProperty(FIELD_TIMEFRAME)
    public abstract String timeframe();

    @JsonProperty(SEARCHES)
    public abstract Map<String, Set<SearchIdentifier>> searches();

    /**
     * Equivalent to Builder.create(). Both return an empty builder with nothing set.
     */
    public static Detection.Builder builder() {
        return Builder.create();
    }

    public abstract Detection.Builder toBuilder();

    @AutoValue.Builder
    public static abstract class Builder {
        @JsonProperty(FIELD_CONDITION)
        public abstract Builder condition(List<String> condition);

        @JsonProperty(FIELD_TIMEFRAME)
        public abstract Builder timeframe(String timeframe);

        @JsonProperty(SEARCHES)
        public abstract Builder searches(Map<String, Set<SearchIdentifier>> searches);

        @JsonCreator
        public static Detection.Builder create() {
            return new AutoValue_Detection.Builder();
        }

        public abstract Detection build();
    }
}
