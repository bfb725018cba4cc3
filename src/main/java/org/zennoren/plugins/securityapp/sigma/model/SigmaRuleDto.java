/*
 * Defines a stored rule as an abstract type that Jackson and mongojack read and write through its
 * builder and accessors, with AutoValue_SigmaRuleDto as the implementation. The FIELD_ constants
 * give the stored key names, so the partial updates in DBSigmaRuleService, the sync periodical and
 * the unique index use the same keys as the JSON properties.
 */
package org.zennoren.plugins.securityapp.sigma.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.Set;

import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.mongojack.Id;
import org.mongojack.ObjectId;
import org.zennoren.plugins.securityapp.sigma.SigmaRule;

/**
 * A stored Sigma rule: its source, the parsed rule, where and how often it runs, and the id of the
 * event definition that runs it. A new rule is disabled.
 */
@JsonDeserialize(builder = SigmaRuleDto.Builder.class)
@AutoValue
public abstract class SigmaRuleDto {
    /**
     * This key is written from title(); the builder has no title setter.
     */
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_ENABLED = "enabled";
    public static final String FIELD_EVENT_DEFINITION_ID = "event_definition_id";
    public static final String FIELD_LAST_RUN = "last_run";

    /**
     * May be null; mongojack maps it to the document's _id, stored as an ObjectId.
     */
    @Id
    @ObjectId
    @Nullable
    @JsonProperty("id")
    public abstract String id();

    @JsonProperty("created_at")
    public abstract DateTime createdAt();

    @JsonProperty("updated_at")
    public abstract DateTime updatedAt();

    @JsonProperty("parsed_rule")
    public abstract SigmaRule parsedRule();

    @JsonProperty("rule_source")
    public abstract String ruleSource();

    @JsonProperty("streams")
    public abstract Set<String> streams();

    /**
     * In milliseconds; for example, every 5 minutes is 300000.
     */
    @JsonProperty("execute_every_ms")
    public abstract long executeEveryMs();

    @JsonProperty("search_within_ms")
    public abstract long searchWithinMs();

    /**
     * SigmaRuleStatusSyncPeriodical rewrites this from whether the event definition's job has a
     * trigger.
     */
    @JsonProperty(FIELD_ENABLED)
    public abstract boolean enabled();

    /**
     * Set by DBSigmaRuleService.setEventDefinitionId; while it is null, the sync periodical skips
     * the rule.
     */
    @Nullable
    @JsonProperty(FIELD_EVENT_DEFINITION_ID)
    public abstract String eventDefinitionId();

    /**
     * SigmaRuleStatusSyncPeriodical fills this from the trigger's triggeredAt, and keeps the
     * stored value when there is none.
     */
    @Nullable
    @JsonProperty(FIELD_LAST_RUN)
    public abstract DateTime lastRun();

    /**
     * Stored beside the parsed rule, so that rules are searched, sorted and kept unique by title.
     */
    @JsonProperty(FIELD_TITLE)
    public String title() {
        return parsedRule().title();
    }

    public static Builder builder() {
        return Builder.create();
    }

    /**
     * Returns a builder with all values copied and the primitives counted as set, so changing one
     * field and calling build() succeeds.
     */
    public abstract Builder toBuilder();

    @AutoValue.Builder
    public static abstract class Builder {
        @JsonCreator
        public static Builder create() {
            // Presetting enabled(false) makes every builder from create() or builder() start
            // disabled, so build() never reports enabled as missing; an enabled key in the JSON
            // overrides it.
            return new AutoValue_SigmaRuleDto.Builder().enabled(false);
        }

        @Id
        @ObjectId
        @JsonProperty("id")
        public abstract Builder id(String id);

        @JsonProperty("created_at")
        public abstract Builder createdAt(DateTime createdAt);

        @JsonProperty("updated_at")
        public abstract Builder updatedAt(DateTime updatedAt);

        @JsonProperty("parsed_rule")
        public abstract Builder parsedRule(SigmaRule parsedRule);

        @JsonProperty("rule_source")
        public abstract Builder ruleSource(String ruleSource);

        @JsonProperty("streams")
        public abstract Builder streams(Set<String> streams);

        @JsonProperty("execute_every_ms")
        public abstract Builder executeEveryMs(long executeEveryMs);

        @JsonProperty("search_within_ms")
        public abstract Builder searchWithinMs(long searchWithinMs);

        @JsonProperty(FIELD_ENABLED)
        public abstract Builder enabled(boolean enabled);

        @JsonProperty(FIELD_EVENT_DEFINITION_ID)
        public abstract Builder eventDefinitionId(String eventDefinitionId);

        @JsonProperty(FIELD_LAST_RUN)
        public abstract Builder lastRun(DateTime lastRun);

        /**
         * Throws IllegalStateException naming every required property that is still unset.
         */
        public abstract SigmaRuleDto build();
    }
}
