/*
 * Holds one hit from an anomaly search response as an immutable value: its underscore-prefixed
 * metadata and its _source body, mapped to JSON through Jackson annotations on the accessors. The
 * nested Builder collects the eight properties, and build() refuses to create a hit unless all
 * seven besides score are set, so only score can be null in a built instance. equals, hashCode and
 * toString rely on that by calling methods on the required fields without null checks.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

final class AutoValue_AnomalySearchResults_SearchHit extends AnomalySearchResults.SearchHit {
    private final String index;

    private final String type;

    private final String id;

    private final Integer version;

    private final Integer sequenceNumber;

    private final Integer primaryTerm;

    private final Double score;

    /**
     * Holds the _source body as given; AnomalySource's own equals and hashCode decide how two hits
     * compare on it.
     */
    private final AnomalySource source;

    /**
     * Private, so only Builder.build() creates hits. Parameter order must match the argument order
     * there, because version, sequenceNumber and primaryTerm are all Integer and a swap would
     * compile.
     */
    private AutoValue_AnomalySearchResults_SearchHit(String index, String type, String id, Integer version,
            Integer sequenceNumber, Integer primaryTerm, @Nullable Double score, AnomalySource source) {
        this.index = index;
        this.type = type;
        this.id = id;
        this.version = version;
        this.sequenceNumber = sequenceNumber;
        this.primaryTerm = primaryTerm;
        this.score = score;
        this.source = source;
    }

    @JsonProperty("_index")
    @Override
    public String index() {
        return index;
    }

    @JsonProperty("_type")
    @Override
    public String type() {
        return type;
    }

    @JsonProperty("_id")
    @Override
    public String id() {
        return id;
    }

    @JsonProperty("_version")
    @Override
    public Integer version() {
        return version;
    }

    @JsonProperty("_seq_no")
    @Override
    public Integer sequenceNumber() {
        return sequenceNumber;
    }

    @JsonProperty("_primary_term")
    @Override
    public Integer primaryTerm() {
        return primaryTerm;
    }

    /**
     * score is the only optional property. It has no inclusion rule here, so whether a null _score
     * is written depends on settings of the class or of the ObjectMapper.
     */
    @Nullable
    @JsonProperty("_score")
    @Override
    public Double score() {
        return score;
    }

    @JsonProperty("_source")
    @Override
    public AnomalySource source() {
        return source;
    }

    @Override
    public String toString() {
        return "SearchHit{"
                + "index=" + index + ", "
                + "type=" + type + ", "
                + "id=" + id + ", "
                + "version=" + version + ", "
                + "sequenceNumber=" + sequenceNumber + ", "
                + "primaryTerm=" + primaryTerm + ", "
                + "score=" + score + ", "
                + "source=" + source
                + "}";
    }

    /**
     * Accepts any SearchHit implementation and reads its values through accessors. Only score is
     * compared null-safely; if another implementation's required String or Integer accessor
     * returns null, equals on that value is false, so the hits compare unequal instead of
     * throwing.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof AnomalySearchResults.SearchHit) {
            AnomalySearchResults.SearchHit that = (AnomalySearchResults.SearchHit) o;
            return this.index.equals(that.index())
                    && this.type.equals(that.type())
                    && this.id.equals(that.id())
                    && this.version.equals(that.version())
                    && this.sequenceNumber.equals(that.sequenceNumber())
                    && this.primaryTerm.equals(that.primaryTerm())
                    && (this.score == null ? that.score() == null : this.score.equals(that.score()))
                    && this.source.equals(that.source());
        }
        return false;
    }

    /**
     * Uses the same scheme as the detector's hash: multiply by 1000003, then XOR each field's
     * hash, with 0 used only for a null score. For example, an index whose hash is 5 gives 1000003
     * ^ 5 = 1000006 after the first field.
     */
    @Override
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= index.hashCode();
        h$ *= 1000003;
        h$ ^= type.hashCode();
        h$ *= 1000003;
        h$ ^= id.hashCode();
        h$ *= 1000003;
        h$ ^= version.hashCode();
        h$ *= 1000003;
        h$ ^= sequenceNumber.hashCode();
        h$ *= 1000003;
        h$ ^= primaryTerm.hashCode();
        h$ *= 1000003;
        h$ ^= (score == null) ? 0 : score.hashCode();
        h$ *= 1000003;
        h$ ^= source.hashCode();
        return h$;
    }

    /**
     * Required setters reject null at once; score(null) is allowed and clears an earlier score.
     * Fields start null and the last call for a property wins.
     */
    static final class Builder extends AnomalySearchResults.SearchHit.Builder {
        private String index;

        private String type;

        private String id;

        private Integer version;

        private Integer sequenceNumber;

        private Integer primaryTerm;

        private Double score;

        private AnomalySource source;

        @Override
        public Builder index(String index) {
            if (index == null) {
                throw new NullPointerException("Null index");
            }
            this.index = index;
            return this;
        }

        @Override
        public Builder type(String type) {
            if (type == null) {
                throw new NullPointerException("Null type");
            }
            this.type = type;
            return this;
        }

        @Override
        public Builder id(String id) {
            if (id == null) {
                throw new NullPointerException("Null id");
            }
            this.id = id;
            return this;
        }

        @Override
        public Builder version(Integer version) {
            if (version == null) {
                throw new NullPointerException("Null version");
            }
            this.version = version;
            return this;
        }

        @Override
        public Builder sequenceNumber(Integer sequenceNumber) {
            if (sequenceNumber == null) {
                throw new NullPointerException("Null sequenceNumber");
            }
            this.sequenceNumber = sequenceNumber;
            return this;
        }

        @Override
        public Builder primaryTerm(Integer primaryTerm) {
            if (primaryTerm == null) {
                throw new NullPointerException("Null primaryTerm");
            }
            this.primaryTerm = primaryTerm;
            return this;
        }

        @Override
        public Builder score(Double score) {
            this.score = score;
            return this;
        }

        @Override
        public Builder source(AnomalySource source) {
            if (source == null) {
                throw new NullPointerException("Null source");
            }
            this.source = source;
            return this;
        }

        /**
         * Gathers every unset required property before throwing. For example, a builder given only
         * source and score fails with "Missing required properties: index type id version
         * sequenceNumber primaryTerm".
         */
        @Override
        public AnomalySearchResults.SearchHit build() {
            String missing = "";
            if (this.index == null) {
                missing += " index";
            }
            if (this.type == null) {
                missing += " type";
            }
            if (this.id == null) {
                missing += " id";
            }
            if (this.version == null) {
                missing += " version";
            }
            if (this.sequenceNumber == null) {
                missing += " sequenceNumber";
            }
            if (this.primaryTerm == null) {
                missing += " primaryTerm";
            }
            if (this.source == null) {
                missing += " source";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // score may still be null here; every other argument has been checked as non-null.
            return new AutoValue_AnomalySearchResults_SearchHit(
                    this.index,
                    this.type,
                    this.id,
                    this.version,
                    this.sequenceNumber,
                    this.primaryTerm,
                    this.score,
                    this.source);
        }
    }

}
