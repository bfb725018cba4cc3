/*
 * Request body for creating or updating a rule, read from JSON with snake_case names through the
 * builder that Jackson gets from create. A missing rule_source or either missing interval makes
 * build throw IllegalStateException; a null rule_source is refused earlier, by the setter.
 */
package org.zennoren.plugins.securityapp.sigma.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.Set;

import javax.annotation.Nullable;

/**
 * The YAML source of a rule, the streams it searches (all when empty) and its two intervals.
 */
@JsonDeserialize(builder = CreateUpdateRuleRequest.Builder.class)
@AutoValue
public abstract class CreateUpdateRuleRequest {
    @JsonProperty("rule_source")
    public abstract String ruleSource();

    /**
     * Nullable, unlike the other properties, so a body without streams still builds, with streams
     * set to null.
     */
    @Nullable
    @JsonProperty("streams")
    public abstract Set<String> streams();

    /**
     * The intervals are primitive longs, so the builder tracks their presence with a bit mask
     * instead of null.
     */
    @JsonProperty("execute_every_ms")
    public abstract long executeEveryMs();

    @JsonProperty("search_within_ms")
    public abstract long searchWithinMs();

    public static Builder builder() {
        return Builder.create();
    }

    @AutoValue.Builder
    public static abstract class Builder {
        @JsonCreator
        public static Builder create() {
            return new AutoValue_CreateUpdateRuleRequest.Builder();
        }

        @JsonProperty("rule_source")
        public abstract Builder ruleSource(String ruleSource);

        @JsonProperty("streams")
        public abstract Builder streams(Set<String> streams);

        @JsonProperty("execute_every_ms")
        public abstract Builder executeEveryMs(long executeEveryMs);

        @JsonProperty("search_within_ms")
        public abstract Builder searchWithinMs(long searchWithinMs);

        public abstract CreateUpdateRuleRequest build();
    }
}
