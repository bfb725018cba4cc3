/*
 * Builds a flat, JSON-serializable summary of a stored Sigma rule for list views. fromDto is the
 * main entry point. It copies fields from a SigmaRuleDto, lower-cases the status and level enums,
 * and renders the detection into a query string through SigmaQueryBuilder. Its private helper then
 * turns the stored millisecond durations into a number plus a unit. The Jackson-annotated builder
 * lets the same type also be read back from JSON, with field names shared through the FIELD_
 * constants.
 */
package org.zennoren.plugins.securityapp.sigma;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;
import com.google.common.collect.ImmutableSet;

import java.util.Locale;
import java.util.Set;

import javax.annotation.Nullable;

import org.zennoren.plugins.securityapp.sigma.model.SigmaRuleDto;
import org.zennoren.plugins.securityapp.sigma.query.SigmaQueryBuilder;
import org.zennoren.plugins.securityapp.sigma.query.SigmaQueryCreationException;
import org.joda.time.DateTime;
import org.mongojack.Id;
import org.mongojack.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AutoValue generates the immutable implementation, so values are set only through Builder. id,
 * status and lastRun are the only nullable properties. Each other property must be set before
 * build.
 */
@AutoValue
public abstract class SigmaRuleListItem {
    private final static Logger LOG = LoggerFactory.getLogger(SigmaRuleListItem.class);

    /**
     * Shared JSON keys, used by both the accessors and the builder setters so the two sides cannot
     * drift apart.
     */
    public static final String FIELD_SEARCH_WITHIN = "search_within";
    public static final String FIELD_EXECUTE_EVERY = "execute_every";
    public static final String FIELD_SEARCH_WITHIN_UNIT = "search_within_unit";
    public static final String FIELD_EXECUTE_EVERY_UNIT = "execute_every_unit";
    public static final String FIELD_QUERY = "query";

    @Nullable
    @JsonProperty("id")
    public abstract String id();

    @JsonProperty("title")
    public abstract String title();

    @JsonProperty("level")
    public abstract String level();

    @Nullable
    @JsonProperty("status")
    public abstract String status();

    @Nullable
    @JsonProperty("last_run")
    public abstract DateTime lastRun();

    @JsonProperty("updated_at")
    public abstract DateTime updatedAt();

    @JsonProperty("enabled")
    public abstract boolean enabled();

    @JsonProperty("source")
    public abstract String ruleSource();

    @JsonProperty("streams")
    public abstract ImmutableSet<String> streams();

    @JsonProperty(FIELD_SEARCH_WITHIN)
    public abstract long searchWithin();

    @JsonProperty(FIELD_EXECUTE_EVERY)
    public abstract long executeEvery();

    @JsonProperty(FIELD_SEARCH_WITHIN_UNIT)
    public abstract String searchWithinUnit();

    @JsonProperty(FIELD_EXECUTE_EVERY_UNIT)
    public abstract String executeEveryUnit();

    @JsonProperty("event_definition_id")
    public abstract String eventDefinitionId();

    @JsonProperty(FIELD_QUERY)
    public abstract String query();

    public static Builder builder() {
        return Builder.create();
    }

    public abstract Builder toBuilder();

    /**
     * Rule status and level come from the parsed rule, not from top-level DTO fields. A null enum
     * becomes an empty string, because level is required by the builder and status is serialized
     * as text.
     */
    public static SigmaRuleListItem fromDto(final SigmaRuleDto dto) {
        final SigmaRule.Status status = dto.parsedRule().status();
        final SigmaRule.Level level = dto.parsedRule().level();

        // Starts as an empty string, so a rule whose detection cannot be rendered still yields a
        // list item; the failure is only logged and the query field stays empty.
        String query = "";
        try {
            query = SigmaQueryBuilder.createQueryString(dto.parsedRule().detection());
        } catch (SigmaQueryCreationException e) {
            LOG.error("Unable to create query string for existing Sigma rule {}. This is an illegal state.", dto.title());
        }

        final Builder builder = builder()
                .id(dto.id())
                .title(dto.title())
                .status(status != null ? status.toString().toLowerCase(Locale.ROOT) : "")
                .level(level != null ? level.toString().toLowerCase(Locale.ROOT) : "")
                .lastRun(dto.lastRun())
                .updatedAt(dto.updatedAt())
                .enabled(dto.enabled())
                .ruleSource(dto.ruleSource())
                .streams(dto.streams())
                .eventDefinitionId(dto.eventDefinitionId())
                .query(query);

        // Must run before build, because searchWithin, executeEvery and both unit properties are
        // required and are set only here.
        setDurationAndUnits(builder, dto);
        return builder.build();
    }

    /**
     * Turns stored millisecond durations into a whole number plus a unit. A duration moves to the
     * next unit only when it is a whole number of it. For example, 5,400,000 ms is 5400 s, then
     * 90 MINUTES. 90,000 ms stays 90 SECONDS. Nothing goes above HOURS, so 172,800,000 ms ends up
     * as 48 HOURS.
     */
    private static void setDurationAndUnits(Builder builder, SigmaRuleDto dto) {
        // Integer division drops sub-second parts, so 1,500 ms becomes 1 SECONDS and 999 ms
        // becomes 0 SECONDS.
        long searchWithin = dto.searchWithinMs() / 1000;
        long executeEvery = dto.executeEveryMs() / 1000;

        // Convert duration to largest possible units and set duration, keeping seconds as
        // the base unit.
        if (searchWithin < 60 || searchWithin % 60 != 0) {
            // Values under 60, including 0, stay in seconds, because the first branch catches them
            // before any division.
            builder.searchWithinUnit("SECONDS");
        } else {
            searchWithin = searchWithin / 60;
            if (searchWithin < 60 || searchWithin % 60 != 0) {
                builder.searchWithinUnit("MINUTES");
            } else {
                searchWithin = searchWithin / 60;
                builder.searchWithinUnit("HOURS");
            }
        }

        // Same rule, applied separately, so the two durations can end in different units, for
        // example 90 MINUTES and 30 SECONDS.
        if (executeEvery < 60 || executeEvery % 60 != 0) {
            builder.executeEveryUnit("SECONDS");
        } else {
            executeEvery = executeEvery / 60;
            if (executeEvery < 60 || executeEvery % 60 != 0) {
                builder.executeEveryUnit("MINUTES");
            } else {
                executeEvery = executeEvery / 60;
                builder.executeEveryUnit("HOURS");
            }
        }

        builder
                .searchWithin(searchWithin)
                .executeEvery(executeEvery);
    }

    @AutoValue.Builder
    public static abstract class Builder {

        /**
         * Marked as the Jackson creator, so JSON is deserialized by filling this builder through
         * the annotated setters.
         */
        @JsonCreator
        public static Builder create() {
            return new AutoValue_SigmaRuleListItem.Builder();
        }

        /**
         * mongojack maps this property to the document _id and stores it as an ObjectId, while the
         * Java side keeps a String.
         */
        @Id
        @ObjectId
        @JsonProperty("id")
        public abstract Builder id(String id);

        @JsonProperty("title")
        public abstract Builder title(String title);

        @JsonProperty("level")
        public abstract Builder level(String level);

        @JsonProperty("status")
        public abstract Builder status(String status);

        @JsonProperty("updated_at")
        public abstract Builder updatedAt(DateTime updatedAt);

        @JsonProperty("source")
        public abstract Builder ruleSource(String ruleSource);

        @JsonProperty("enabled")
        public abstract Builder enabled(boolean enabled);

        @JsonProperty("streams")
        public abstract Builder streams(Set<String> streams);

        @JsonProperty(FIELD_SEARCH_WITHIN)
        public abstract Builder searchWithin(long searchWithin);

        @JsonProperty(FIELD_SEARCH_WITHIN_UNIT)
        public abstract Builder searchWithinUnit(String searchWithinUnit);

        @JsonProperty("last_run")
        public abstract Builder lastRun(DateTime lastRun);

        @JsonProperty(FIELD_EXECUTE_EVERY)
        public abstract Builder executeEvery(long executeEvery);

        @JsonProperty(FIELD_EXECUTE_EVERY_UNIT)
        public abstract Builder executeEveryUnit(String executeEveryUnit);

        /**
         * Also stored as an ObjectId by mongojack, but it is not the document id.
         */
        @ObjectId
        @JsonProperty("event_definition_id")
        public abstract Builder eventDefinitionId(String eventDefinitionId);

        @JsonProperty(FIELD_QUERY)
        public abstract Builder query(String query);

        /**
         * Throws if a required property was never set, so builders not created through fromDto
         * must set every non-nullable field, both units included.
         */
        public abstract SigmaRuleListItem build();
    }
}
