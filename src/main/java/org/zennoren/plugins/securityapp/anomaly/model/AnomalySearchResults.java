/*
 * Reads the body of a search over anomaly results and keeps only the list inside its nested "hits"
 * object. Each SearchHit is filled through its builder, and its "_source" becomes an AnomalySource
 * that passes on every field. On output, hits() writes the list directly under "hits", one level
 * flatter than the input.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

/**
 * The hits of a search in the anomaly detection results.
 */
public class AnomalySearchResults {
    /**
     * Holds the inner list taken from the outer hits object.
     */
    private final List<SearchHit> hits;

    @JsonCreator
    public AnomalySearchResults(@JsonProperty("hits") Hits hits) {
        // Reads hits.hits directly, so the body must carry a "hits" object; a missing one leaves
        // the parameter null and this line throws NullPointerException.
        this.hits = hits.hits;
    }

    /**
     * Writes the list itself under "hits", so the JSON produced is {"hits": [...]}, not the nested
     * {"hits": {"hits": [...]}} that was read.
     */
    @JsonProperty("hits")
    public List<SearchHit> hits() {
        return hits;
    }

    /**
     * Only the inner "hits" key is mapped; other keys inside the outer object, such as totals, are
     * not kept here.
     */
    static class Hits {
        @JsonProperty("hits")
        List<SearchHit> hits;
    }

    /**
     * Jackson fills the builder and then calls build(), so every property except score must be
     * present in each hit or build() fails.
     */
    @AutoValue
    @JsonDeserialize(builder = SearchHit.Builder.class)
    public abstract static class SearchHit {
        @JsonProperty("_index")
        public abstract String index();

        @JsonProperty("_type")
        public abstract String type();

        @JsonProperty("_id")
        public abstract String id();

        @JsonProperty("_version")
        public abstract Integer version();

        @JsonProperty("_seq_no")
        public abstract Integer sequenceNumber();

        @JsonProperty("_primary_term")
        public abstract Integer primaryTerm();

        @JsonProperty("_score")
        @Nullable
        public abstract Double score();

        @JsonProperty("_source")
        public abstract AnomalySource source();

        @AutoValue.Builder
        public abstract static class Builder {
            @JsonCreator
            public static Builder create() {
                return new AutoValue_AnomalySearchResults_SearchHit.Builder();
            }

            @JsonProperty("_index")
            public abstract Builder index(String index);

            @JsonProperty("_type")
            public abstract Builder type(String type);

            @JsonProperty("_id")
            public abstract Builder id(String id);

            @JsonProperty("_version")
            public abstract Builder version(Integer version);

            @JsonProperty("_seq_no")
            public abstract Builder sequenceNumber(Integer sequenceNumber);

            @JsonProperty("_primary_term")
            public abstract Builder primaryTerm(Integer primaryTerm);

            @JsonProperty("_score")
            public abstract Builder score(Double score);

            @JsonProperty("_source")
            public abstract Builder source(AnomalySource source);

            public abstract SearchHit build();
        }
    }
}
