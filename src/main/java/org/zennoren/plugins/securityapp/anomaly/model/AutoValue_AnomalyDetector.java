/*
 * Holds one anomaly detector definition as an immutable value whose twenty properties map to JSON
 * keys through Jackson annotations on the accessors. Instances are made only through the nested
 * Builder: callers set properties one at a time, and build() checks that the seven required ones
 * (name, description, timeField, indices, featureAttributes, detectionInterval, windowDelay) are
 * present before calling the private constructor. The other thirteen may stay null, and equals,
 * hashCode and toString all handle that. equals and hashCode cover the same twenty fields, so two
 * detectors that compare equal also hash alike, as hash-based collections need.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Overrides each accessor of the abstract AnomalyDetector by returning a final field, with no
 * setters, so an instance's own references never change once built.
 */
final class AutoValue_AnomalyDetector extends AnomalyDetector {
    /**
     * The seven metadata properties from id through score are all optional and may be null in any
     * instance.
     */
    private final String id;

    private final String index;

    private final String type;

    private final Integer version;

    private final Integer sequenceNumber;

    private final Integer primaryTerm;

    private final Double score;

    private final String name;

    private final String description;

    private final String timeField;

    /**
     * Holds the list reference the builder was given, not a copy, so changing that list later
     * changes this detector's value, its equals result and its hash.
     */
    private final List<String> indices;

    private final Integer shingleSize;

    private final Integer schemaVersion;

    private final List<Feature> featureAttributes;

    private final OpenSearchQuery filterQuery;

    private final DetectorPeriod detectionInterval;

    private final DetectorPeriod windowDelay;

    private final Long lastUpdateTime;

    private final List<String> categoryField;

    private final String detectorType;

    /**
     * Private, so Builder.build() is the only way in. Its parameters are positional and must stay
     * in the same order as the arguments in build(); several neighbours share a type (three
     * Integers, two DetectorPeriods, three lists), so a swap would still compile.
     */
    private AutoValue_AnomalyDetector(@Nullable String id, @Nullable String index, @Nullable String type,
            @Nullable Integer version, @Nullable Integer sequenceNumber, @Nullable Integer primaryTerm,
            @Nullable Double score, String name, String description, String timeField, List<String> indices,
            @Nullable Integer shingleSize, @Nullable Integer schemaVersion, List<Feature> featureAttributes,
            @Nullable OpenSearchQuery filterQuery, DetectorPeriod detectionInterval, DetectorPeriod windowDelay,
            @Nullable Long lastUpdateTime, @Nullable List<String> categoryField, @Nullable String detectorType) {
        this.id = id;
        this.index = index;
        this.type = type;
        this.version = version;
        this.sequenceNumber = sequenceNumber;
        this.primaryTerm = primaryTerm;
        this.score = score;
        this.name = name;
        this.description = description;
        this.timeField = timeField;
        this.indices = indices;
        this.shingleSize = shingleSize;
        this.schemaVersion = schemaVersion;
        this.featureAttributes = featureAttributes;
        this.filterQuery = filterQuery;
        this.detectionInterval = detectionInterval;
        this.windowDelay = windowDelay;
        this.lastUpdateTime = lastUpdateTime;
        this.categoryField = categoryField;
        this.detectorType = detectorType;
    }

    /**
     * NON_EMPTY leaves _id out of the JSON both when id is null and when it is an empty string,
     * unlike the NON_NULL properties below, which drop only null.
     */
    @JsonProperty("_id")
    @Override
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public String id() {
        return id;
    }

    /**
     * _index and _type carry no inclusion rule of their own, so whether a null value is written
     * depends on settings of the class or of the ObjectMapper.
     */
    @JsonProperty("_index")
    @Override
    @Nullable
    public String index() {
        return index;
    }

    @JsonProperty("_type")
    @Override
    @Nullable
    public String type() {
        return type;
    }

    @JsonProperty("_version")
    @Override
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Integer version() {
        return version;
    }

    @JsonProperty("_seq_no")
    @Override
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Integer sequenceNumber() {
        return sequenceNumber;
    }

    @JsonProperty("_primary_term")
    @Override
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Integer primaryTerm() {
        return primaryTerm;
    }

    @JsonProperty("_score")
    @Override
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Double score() {
        return score;
    }

    @JsonProperty("name")
    @Override
    public String name() {
        return name;
    }

    @JsonProperty("description")
    @Override
    public String description() {
        return description;
    }

    @JsonProperty("time_field")
    @Override
    public String timeField() {
        return timeField;
    }

    @JsonProperty("indices")
    @Override
    public List<String> indices() {
        return indices;
    }

    @JsonProperty("shingle_size")
    @Override
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Integer shingleSize() {
        return shingleSize;
    }

    @JsonProperty("schema_version")
    @Override
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Integer schemaVersion() {
        return schemaVersion;
    }

    /**
     * NON_NULL keeps empty lists, and the builder never lets this property be null, so for built
     * instances feature_attributes is always written, even as an empty array.
     */
    @JsonProperty("feature_attributes")
    @Override
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public List<Feature> featureAttributes() {
        return featureAttributes;
    }

    @JsonProperty("filter_query")
    @Override
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public OpenSearchQuery filterQuery() {
        return filterQuery;
    }

    /**
     * Required, with no inclusion rule, because build() guarantees it is non-null; the same holds
     * for window_delay.
     */
    @JsonProperty("detection_interval")
    @Override
    public DetectorPeriod detectionInterval() {
        return detectionInterval;
    }

    @JsonProperty("window_delay")
    @Override
    public DetectorPeriod windowDelay() {
        return windowDelay;
    }

    @JsonProperty("last_update_time")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Override
    @Nullable
    public Long lastUpdateTime() {
        return lastUpdateTime;
    }

    @JsonProperty("category_field")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Override
    @Nullable
    public List<String> categoryField() {
        return categoryField;
    }

    @JsonProperty("detector_type")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Override
    @Nullable
    public String detectorType() {
        return detectorType;
    }

    /**
     * Labels the output with the abstract type name AnomalyDetector rather than this class's name,
     * and prints every field in declaration order, with nulls as the text null and lists through
     * their own toString.
     */
    @Override
    public String toString() {
        return "AnomalyDetector{"
                + "id=" + id + ", "
                + "index=" + index + ", "
                + "type=" + type + ", "
                + "version=" + version + ", "
                + "sequenceNumber=" + sequenceNumber + ", "
                + "primaryTerm=" + primaryTerm + ", "
                + "score=" + score + ", "
                + "name=" + name + ", "
                + "description=" + description + ", "
                + "timeField=" + timeField + ", "
                + "indices=" + indices + ", "
                + "shingleSize=" + shingleSize + ", "
                + "schemaVersion=" + schemaVersion + ", "
                + "featureAttributes=" + featureAttributes + ", "
                + "filterQuery=" + filterQuery + ", "
                + "detectionInterval=" + detectionInterval + ", "
                + "windowDelay=" + windowDelay + ", "
                + "lastUpdateTime=" + lastUpdateTime + ", "
                + "categoryField=" + categoryField + ", "
                + "detectorType=" + detectorType
                + "}";
    }

    /**
     * Reads the other object only through its accessors, so a different AnomalyDetector
     * implementation holding equal values compares equal. Optional fields are compared
     * null-safely; required ones call equals directly because the builder guarantees they are
     * non-null here. Double.equals treats two NaN scores as equal but 0.0 and -0.0 as different.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false without reaching any field
        // access.
        if (o instanceof AnomalyDetector) {
            AnomalyDetector that = (AnomalyDetector) o;
            return (this.id == null ? that.id() == null : this.id.equals(that.id()))
                    && (this.index == null ? that.index() == null : this.index.equals(that.index()))
                    && (this.type == null ? that.type() == null : this.type.equals(that.type()))
                    && (this.version == null ? that.version() == null : this.version.equals(that.version()))
                    && (this.sequenceNumber == null ? that.sequenceNumber() == null : this.sequenceNumber.equals(that.sequenceNumber()))
                    && (this.primaryTerm == null ? that.primaryTerm() == null : this.primaryTerm.equals(that.primaryTerm()))
                    && (this.score == null ? that.score() == null : this.score.equals(that.score()))
                    && this.name.equals(that.name())
                    && this.description.equals(that.description())
                    && this.timeField.equals(that.timeField())
                    && this.indices.equals(that.indices())
                    && (this.shingleSize == null ? that.shingleSize() == null : this.shingleSize.equals(that.shingleSize()))
                    && (this.schemaVersion == null ? that.schemaVersion() == null : this.schemaVersion.equals(that.schemaVersion()))
                    && this.featureAttributes.equals(that.featureAttributes())
                    && (this.filterQuery == null ? that.filterQuery() == null : this.filterQuery.equals(that.filterQuery()))
                    && this.detectionInterval.equals(that.detectionInterval())
                    && this.windowDelay.equals(that.windowDelay())
                    && (this.lastUpdateTime == null ? that.lastUpdateTime() == null : this.lastUpdateTime.equals(that.lastUpdateTime()))
                    && (this.categoryField == null ? that.categoryField() == null : this.categoryField.equals(that.categoryField()))
                    && (this.detectorType == null ? that.detectorType() == null : this.detectorType.equals(that.detectorType()));
        }
        // Anything that is not an AnomalyDetector, including a SearchHit holding the same
        // metadata, is never equal.
        return false;
    }

    /**
     * Starts at 1 and, for each field in declaration order, multiplies by 1000003 and XORs in that
     * field's hash, using 0 for null; int arithmetic wraps on overflow. With id and index both
     * null, h is 1000003 after the first field and 1000003 * 1000003 = 1000006000009, wrapped to
     * -721379959, after the second. Any field added to equals must be added here too.
     */
    @Override
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (id == null) ? 0 : id.hashCode();
        h$ *= 1000003;
        h$ ^= (index == null) ? 0 : index.hashCode();
        h$ *= 1000003;
        h$ ^= (type == null) ? 0 : type.hashCode();
        h$ *= 1000003;
        h$ ^= (version == null) ? 0 : version.hashCode();
        h$ *= 1000003;
        h$ ^= (sequenceNumber == null) ? 0 : sequenceNumber.hashCode();
        h$ *= 1000003;
        h$ ^= (primaryTerm == null) ? 0 : primaryTerm.hashCode();
        h$ *= 1000003;
        h$ ^= (score == null) ? 0 : score.hashCode();
        h$ *= 1000003;
        h$ ^= name.hashCode();
        h$ *= 1000003;
        h$ ^= description.hashCode();
        h$ *= 1000003;
        h$ ^= timeField.hashCode();
        h$ *= 1000003;
        h$ ^= indices.hashCode();
        h$ *= 1000003;
        h$ ^= (shingleSize == null) ? 0 : shingleSize.hashCode();
        h$ *= 1000003;
        h$ ^= (schemaVersion == null) ? 0 : schemaVersion.hashCode();
        h$ *= 1000003;
        h$ ^= featureAttributes.hashCode();
        h$ *= 1000003;
        h$ ^= (filterQuery == null) ? 0 : filterQuery.hashCode();
        h$ *= 1000003;
        h$ ^= detectionInterval.hashCode();
        h$ *= 1000003;
        h$ ^= windowDelay.hashCode();
        h$ *= 1000003;
        h$ ^= (lastUpdateTime == null) ? 0 : lastUpdateTime.hashCode();
        h$ *= 1000003;
        h$ ^= (categoryField == null) ? 0 : categoryField.hashCode();
        h$ *= 1000003;
        h$ ^= (detectorType == null) ? 0 : detectorType.hashCode();
        return h$;
    }

    /**
     * Mutable and unsynchronized. Every field starts null and each setter overwrites it, so the
     * last call for a property wins. build() may be called more than once, and each result shares
     * the builder's list references.
     */
    static final class Builder extends AnomalyDetector.Builder {
        private String id;

        private String index;

        private String type;

        private Integer version;

        private Integer sequenceNumber;

        private Integer primaryTerm;

        private Double score;

        private String name;

        private String description;

        private String timeField;

        private List<String> indices;

        private Integer shingleSize;

        private Integer schemaVersion;

        private List<Feature> featureAttributes;

        private OpenSearchQuery filterQuery;

        private DetectorPeriod detectionInterval;

        private DetectorPeriod windowDelay;

        private Long lastUpdateTime;

        private List<String> categoryField;

        private String detectorType;

        /**
         * Optional setters accept null, which clears any value set earlier.
         */
        @Override
        public Builder id(String nullableId) {
            this.id = nullableId;
            return this;
        }

        @Override
        public Builder index(String nullableIndex) {
            this.index = nullableIndex;
            return this;
        }

        @Override
        public Builder type(String nullableType) {
            this.type = nullableType;
            return this;
        }

        @Override
        public Builder version(Integer nullableVersion) {
            this.version = nullableVersion;
            return this;
        }

        @Override
        public Builder sequenceNumber(Integer nullableSequenceNumber) {
            this.sequenceNumber = nullableSequenceNumber;
            return this;
        }

        @Override
        public Builder primaryTerm(Integer nullablePrimaryTerm) {
            this.primaryTerm = nullablePrimaryTerm;
            return this;
        }

        @Override
        public Builder score(Double nullableScore) {
            this.score = nullableScore;
            return this;
        }

        /**
         * Required setters throw NullPointerException with the property named in the message as
         * soon as null is passed, so the error points at the offending call rather than at
         * build().
         */
        @Override
        public Builder name(String name) {
            if (name == null) {
                throw new NullPointerException("Null name");
            }
            this.name = name;
            return this;
        }

        @Override
        public Builder description(String description) {
            if (description == null) {
                throw new NullPointerException("Null description");
            }
            this.description = description;
            return this;
        }

        @Override
        public Builder timeField(String timeField) {
            if (timeField == null) {
                throw new NullPointerException("Null timeField");
            }
            this.timeField = timeField;
            return this;
        }

        @Override
        public Builder indices(List<String> indices) {
            if (indices == null) {
                throw new NullPointerException("Null indices");
            }
            this.indices = indices;
            return this;
        }

        @Override
        public Builder shingleSize(Integer nullableShingleSize) {
            this.shingleSize = nullableShingleSize;
            return this;
        }

        @Override
        public Builder schemaVersion(Integer nullableSchemaVersion) {
            this.schemaVersion = nullableSchemaVersion;
            return this;
        }

        @Override
        public Builder featureAttributes(List<Feature> featureAttributes) {
            if (featureAttributes == null) {
                throw new NullPointerException("Null featureAttributes");
            }
            this.featureAttributes = featureAttributes;
            return this;
        }

        @Override
        public Builder filterQuery(OpenSearchQuery nullableFilterQuery) {
            this.filterQuery = nullableFilterQuery;
            return this;
        }

        @Override
        public Builder detectionInterval(DetectorPeriod detectionInterval) {
            if (detectionInterval == null) {
                throw new NullPointerException("Null detectionInterval");
            }
            this.detectionInterval = detectionInterval;
            return this;
        }

        @Override
        public Builder windowDelay(DetectorPeriod windowDelay) {
            if (windowDelay == null) {
                throw new NullPointerException("Null windowDelay");
            }
            this.windowDelay = windowDelay;
            return this;
        }

        @Override
        public Builder lastUpdateTime(Long nullableLastUpdateTime) {
            this.lastUpdateTime = nullableLastUpdateTime;
            return this;
        }

        @Override
        public Builder categoryField(List<String> nullableCategoryField) {
            this.categoryField = nullableCategoryField;
            return this;
        }

        @Override
        public Builder detectorType(String nullableDetectorType) {
            this.detectorType = nullableDetectorType;
            return this;
        }

        /**
         * Checks all seven required properties before failing, so one exception lists every gap.
         * Each name is appended with a leading space: with name and indices unset, missing becomes
         * " name indices" and the message reads "Missing required properties: name indices".
         */
        @Override
        public AnomalyDetector build() {
            String missing = "";
            if (this.name == null) {
                missing += " name";
            }
            if (this.description == null) {
                missing += " description";
            }
            if (this.timeField == null) {
                missing += " timeField";
            }
            if (this.indices == null) {
                missing += " indices";
            }
            if (this.featureAttributes == null) {
                missing += " featureAttributes";
            }
            if (this.detectionInterval == null) {
                missing += " detectionInterval";
            }
            if (this.windowDelay == null) {
                missing += " windowDelay";
            }
            // An empty string here means every required property was set; the check depends only
            // on emptiness, never on the text itself.
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // Passes the builder's current values positionally; optional properties that were
            // never set arrive as null.
            return new AutoValue_AnomalyDetector(
                    this.id,
                    this.index,
                    this.type,
                    this.version,
                    this.sequenceNumber,
                    this.primaryTerm,
                    this.score,
                    this.name,
                    this.description,
                    this.timeField,
                    this.indices,
                    this.shingleSize,
                    this.schemaVersion,
                    this.featureAttributes,
                    this.filterQuery,
                    this.detectionInterval,
                    this.windowDelay,
                    this.lastUpdateTime,
                    this.categoryField,
                    this.detectorType);
        }
    }

}
