/*
 * Holds one search field as an immutable value that Jackson deserializes through the Builder;
 * builder() returns the same empty builder, so code and JSON build it the same way. values stays a
 * raw JsonNode, so the code that reads it decides whether it is one value, a list or something
 * else.
 */
package org.zennoren.plugins.securityapp.sigma;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

/**
 * One field of a search with its modifiers and values. For a keyword search the field is the
 * search name.
 */
@JsonDeserialize(builder = SearchIdentifier.Builder.class)
@AutoValue
public abstract class SearchIdentifier {
    @JsonProperty("field")
    public abstract String field();

    /**
     * Null when the JSON has no modifiers key.
     */
    @Nullable
    @JsonProperty("modifiers")
    public abstract List<String> modifiers();

    @JsonProperty("values")
    public abstract JsonNode values();

    public static Builder builder() {
        return Builder.create();
    }

    @AutoValue.Builder
    public static abstract class Builder {
        @JsonCreator
        public static Builder create() {
            return new AutoValue_SearchIdentifier.Builder();
        }

        @JsonProperty("field")
        public abstract Builder field(String field);

        @JsonProperty("modifiers")
        public abstract Builder modifiers(List<String> modifiers);

        @JsonProperty("values")
        public abstract Builder values(JsonNode values);

        /**
         * build() fails when field or values was never set, because neither is marked nullable.
         */
        public abstract SearchIdentifier build();
    }
}
