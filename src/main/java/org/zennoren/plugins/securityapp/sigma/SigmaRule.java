/*
 * Holds a parsed Sigma rule as an immutable value that Jackson fills through its Builder. Each key
 * goes to the setter of the same name, and the "logsource" and "falsepositives" keys map to the
 * camel-case logSource and falsePositives. Status and level are read into the enums declared here.
 * The other optional keys stay null when absent.
 */
package org.zennoren.plugins.securityapp.sigma;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

/**
 * A parsed Sigma rule. Only title, logsource and detection are required.
 */
@JsonDeserialize(builder = SigmaRule.Builder.class)
@AutoValue
public abstract class SigmaRule {
    /**
     * The values the rule's status key can take.
     */
    public enum Status {
        STABLE, TEST, EXPERIMENTAL, DEPRECATED, UNSUPPORTED
    }

    /**
     * Declared in order from INFORMATIONAL to CRITICAL, so ordinal() and compareTo follow that
     * order.
     */
    public enum Level {
        INFORMATIONAL, LOW, MEDIUM, HIGH, CRITICAL
    }

    @JsonProperty("title")
    public abstract String title();

    @JsonProperty("logsource")
    public abstract LogSource logSource();

    /**
     * The detection block, which SigmaFieldMapper passes to SigmaQueryBuilder to build the rule's
     * query string.
     */
    @JsonProperty("detection")
    public abstract Detection detection();

    /**
     * Null when the rule has no id key; the title, not this id, is what the unique index covers.
     */
    @Nullable
    @JsonProperty("id")
    public abstract String id();

    @Nullable
    @JsonProperty("status")
    public abstract Status status();

    @Nullable
    @JsonProperty("author")
    public abstract String author();

    @Nullable
    @JsonProperty("description")
    public abstract String description();

    @Nullable
    @JsonProperty("level")
    public abstract Level level();

    @Nullable
    @JsonProperty("falsepositives")
    public abstract List<String> falsePositives();

    @Nullable
    @JsonProperty("references")
    public abstract List<String> references();

    @Nullable
    @JsonProperty("tags")
    public abstract List<String> tags();

    /**
     * Null when the rule has no date key.
     */
    @Nullable
    @JsonProperty("date")
    public abstract DateTime date();

    /**
     * Returns the same empty builder that Jackson starts from, for building rules in code.
     */
    public static Builder builder() {
        return Builder.create();
    }

    @AutoValue.Builder
    public static abstract class Builder {
        @JsonCreator
        public static Builder create() {
            return new AutoValue_SigmaRule.Builder();
        }

        @JsonProperty("title")
        public abstract Builder title(String title);

        @JsonProperty("logsource")
        public abstract Builder logSource(LogSource logSource);

        @JsonProperty("detection")
        public abstract Builder detection(Detection detection);

        @JsonProperty("id")
        public abstract Builder id(String id);

        @JsonProperty("status")
        public abstract Builder status(Status status);

        @JsonProperty("author")
        public abstract Builder author(String author);

        @JsonProperty("description")
        public abstract Builder description(String description);

        @JsonProperty("level")
        public abstract Builder level(Level level);

        @JsonProperty("falsepositives")
        public abstract Builder falsePositives(List<String> falsePositives);

        @JsonProperty("references")
        public abstract Builder references(List<String> references);

        @JsonProperty("tags")
        public abstract Builder tags(List<String> tags);

        @JsonProperty("date")
        public abstract Builder date(DateTime date);

        public abstract SigmaRule build();
    }
}
