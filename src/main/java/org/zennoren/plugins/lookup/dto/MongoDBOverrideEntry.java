/*
 * Immutable override entry with a snake_case JSON form. Jackson reads it through the builder named
 * in @JsonDeserialize: it starts from the @JsonCreator factory create() and calls the annotated
 * setters. So data_adapter_id, key and value must be present and non-null, while
 * mapped_data_adapter_id may be absent or null.
 */
package org.zennoren.plugins.lookup.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

/**
 * One stored override of a CSV lookup table: the value for a key of a data adapter.
 */
@JsonDeserialize(builder = MongoDBOverrideEntry.Builder.class)
@AutoValue
public abstract class MongoDBOverrideEntry {

    @JsonProperty("data_adapter_id")
    public abstract String dataAdapterId();

    @JsonProperty("mapped_data_adapter_id")
    @Nullable
    public abstract String mappedDataAdapterId();

    @JsonProperty("key")
    public abstract String key();

    @JsonProperty("value")
    public abstract String value();

    /**
     * builder() and Jackson both start from create(), so entries built in code and entries read
     * from JSON go through the same generated builder and the same null checks.
     */
    public static Builder builder() {
        return Builder.create();
    }

    @AutoValue.Builder
    public abstract static class Builder {

        @JsonCreator
        public static Builder create() {
            return new AutoValue_MongoDBOverrideEntry.Builder();
        }

        @JsonProperty("data_adapter_id")
        public abstract Builder dataAdapterId(String dataAdapterId);

        @JsonProperty("mapped_data_adapter_id")
        public abstract Builder mappedDataAdapterId(String mappedDataAdapterId);

        @JsonProperty("key")
        public abstract Builder key(String key);

        @JsonProperty("value")
        public abstract Builder value(String value);

        public abstract MongoDBOverrideEntry build();
    }
}
