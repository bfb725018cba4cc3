/*
 * Reads the answer to a delete request through its builder and exposes the outcome through
 * isDeleted() and isNotFound(). Jackson calls create(), fills each property by its key, then calls
 * build(). No property is @Nullable, so a body missing any key, for example forced_refresh, fails
 * at build() with IllegalStateException.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

/**
 * The answer to deleting a detector; result is "deleted" or "not_found".
 */
@AutoValue
@JsonDeserialize(builder = DeleteDetectorResponse.Builder.class)
public abstract class DeleteDetectorResponse {
    /**
     * The underscore keys mirror the metadata OpenSearch returns for the document that was
     * deleted.
     */
    @JsonProperty(value = "_id")
    public abstract String id();

    @JsonProperty(value = "_index")
    public abstract String index();

    @JsonProperty(value = "_type")
    public abstract String type();

    @JsonProperty(value = "_version")
    public abstract Integer version();

    @JsonProperty(value = "result")
    public abstract String result();

    /**
     * Boxed Boolean, but still required, so a missing forced_refresh fails at build().
     */
    @JsonProperty(value = "forced_refresh")
    public abstract Boolean forcedRefresh();

    @JsonProperty(value = "_shards")
    public abstract Shards shards();

    @JsonProperty(value = "_seq_no")
    public abstract Integer sequenceNumber();

    @JsonProperty(value = "_primary_term")
    public abstract Integer primaryTerm();

    /**
     * Calls equals on the literal, so it returns false and does not throw when result() is null.
     */
    public boolean isDeleted() {
        return "deleted".equals(result());
    }

    /**
     * Any result other than "deleted" or "not_found" makes both checks false.
     */
    public boolean isNotFound() {
        return "not_found".equals(result());
    }

    @AutoValue.Builder
    public abstract static class Builder {
        /**
         * Each response gets its own builder from this factory.
         */
        @JsonCreator
        public static Builder create() {
            return new AutoValue_DeleteDetectorResponse.Builder();
        }

        @JsonProperty("_id")
        public abstract Builder id(String id);

        @JsonProperty("_index")
        public abstract Builder index(String index);

        @JsonProperty("_type")
        public abstract Builder type(String type);

        @JsonProperty("_version")
        public abstract Builder version(Integer version);

        @JsonProperty("result")
        public abstract Builder result(String result);

        @JsonProperty("forced_refresh")
        public abstract Builder forcedRefresh(Boolean forcedRefresh);

        @JsonProperty("_shards")
        public abstract Builder shards(Shards shards);

        @JsonProperty("_seq_no")
        public abstract Builder sequenceNumber(Integer sequenceNumber);

        @JsonProperty("_primary_term")
        public abstract Builder primaryTerm(Integer primaryTerm);

        public abstract DeleteDetectorResponse build();
    }

    /**
     * Plain public ints filled by Jackson; a count absent from the body stays 0.
     */
    public static class Shards {
        @JsonProperty("total")
        public int total;

        @JsonProperty("successful")
        public int successful;

        @JsonProperty("failed")
        public int failed;
    }
}
