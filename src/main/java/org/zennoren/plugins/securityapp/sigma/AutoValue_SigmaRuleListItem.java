/*
 * Immutable row describing one Sigma rule for listing: id, title, level and status, last run and
 * update times, the enabled flag, the rule source, target streams, search window and run interval
 * with their units, the linked event definition, and the query. Jackson serializes it through the
 * annotated accessors, which map properties to snake_case JSON names such as last_run and
 * event_definition_id. Values are made only through the nested Builder. Its setters reject null
 * for required properties, and build() checks that every required one was set. Only id, status and
 * lastRun may be null, and equals and hashCode give those three a separate null branch.
 */
package org.zennoren.plugins.securityapp.sigma;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

final class AutoValue_SigmaRuleListItem extends SigmaRuleListItem {

    /**
     * One of three nullable fields. equals and hashCode treat null as a value of its own, and
     * toString prints it as "null".
     */
    @Nullable
    private final String id;

    private final String title;

    private final String level;

    @Nullable
    private final String status;

    @Nullable
    private final DateTime lastRun;

    private final DateTime updatedAt;

    /**
     * A primitive here, so a built item always has a definite value. The Builder keeps a boxed
     * Boolean instead, so it can tell "never set" apart from false.
     */
    private final boolean enabled;

    private final String ruleSource;

    /**
     * Held as an ImmutableSet because the Builder passes whatever Set it receives through
     * ImmutableSet.copyOf. Later changes to the caller's set do not reach the item.
     */
    private final ImmutableSet<String> streams;

    /**
     * Stored apart from searchWithinUnit. Nothing in this class converts the number using its
     * unit.
     */
    private final long searchWithin;

    private final long executeEvery;

    private final String searchWithinUnit;

    private final String executeEveryUnit;

    private final String eventDefinitionId;

    private final String query;

    private AutoValue_SigmaRuleListItem(
            @Nullable String id,
            String title,
            String level,
            @Nullable String status,
            @Nullable DateTime lastRun,
            DateTime updatedAt,
            boolean enabled,
            String ruleSource,
            ImmutableSet<String> streams,
            long searchWithin,
            long executeEvery,
            String searchWithinUnit,
            String executeEveryUnit,
            String eventDefinitionId,
            String query) {
        this.id = id;
        this.title = title;
        this.level = level;
        this.status = status;
        this.lastRun = lastRun;
        this.updatedAt = updatedAt;
        this.enabled = enabled;
        this.ruleSource = ruleSource;
        this.streams = streams;
        this.searchWithin = searchWithin;
        this.executeEvery = executeEvery;
        this.searchWithinUnit = searchWithinUnit;
        this.executeEveryUnit = executeEveryUnit;
        this.eventDefinitionId = eventDefinitionId;
        this.query = query;
    }

    @Nullable
    @JsonProperty("id")
    @Override
    public String id() {
        return id;
    }

    @JsonProperty("title")
    @Override
    public String title() {
        return title;
    }

    @JsonProperty("level")
    @Override
    public String level() {
        return level;
    }

    @Nullable
    @JsonProperty("status")
    @Override
    public String status() {
        return status;
    }

    @Nullable
    @JsonProperty("last_run")
    @Override
    public DateTime lastRun() {
        return lastRun;
    }

    @JsonProperty("updated_at")
    @Override
    public DateTime updatedAt() {
        return updatedAt;
    }

    @JsonProperty("enabled")
    @Override
    public boolean enabled() {
        return enabled;
    }

    /**
     * Serialized under "source" rather than "rule_source". Every other accessor's JSON name is the
     * snake_case form of its method name.
     */
    @JsonProperty("source")
    @Override
    public String ruleSource() {
        return ruleSource;
    }

    @JsonProperty("streams")
    @Override
    public ImmutableSet<String> streams() {
        return streams;
    }

    @JsonProperty("search_within")
    @Override
    public long searchWithin() {
        return searchWithin;
    }

    @JsonProperty("execute_every")
    @Override
    public long executeEvery() {
        return executeEvery;
    }

    @JsonProperty("search_within_unit")
    @Override
    public String searchWithinUnit() {
        return searchWithinUnit;
    }

    @JsonProperty("execute_every_unit")
    @Override
    public String executeEveryUnit() {
        return executeEveryUnit;
    }

    @JsonProperty("event_definition_id")
    @Override
    public String eventDefinitionId() {
        return eventDefinitionId;
    }

    @JsonProperty("query")
    @Override
    public String query() {
        return query;
    }

    /**
     * Prints all fifteen fields in declaration order. This includes the full rule source and query
     * text, so the output can be long.
     */
    @Override
    public String toString() {
        return "SigmaRuleListItem{"
                + "id=" + id + ", "
                + "title=" + title + ", "
                + "level=" + level + ", "
                + "status=" + status + ", "
                + "lastRun=" + lastRun + ", "
                + "updatedAt=" + updatedAt + ", "
                + "enabled=" + enabled + ", "
                + "ruleSource=" + ruleSource + ", "
                + "streams=" + streams + ", "
                + "searchWithin=" + searchWithin + ", "
                + "executeEvery=" + executeEvery + ", "
                + "searchWithinUnit=" + searchWithinUnit + ", "
                + "executeEveryUnit=" + executeEveryUnit + ", "
                + "eventDefinitionId=" + eventDefinitionId + ", "
                + "query=" + query
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SigmaRuleListItem) {
            SigmaRuleListItem that = (SigmaRuleListItem) o;
            // Accepts any SigmaRuleListItem and compares through its accessors, stopping at the
            // first mismatch. Only id, status and lastRun get null handling. The other reference
            // fields are dereferenced directly, and primitives are compared with ==.
            return (this.id == null ? that.id() == null : this.id.equals(that.id()))
                    && this.title.equals(that.title())
                    && this.level.equals(that.level())
                    && (this.status == null ? that.status() == null : this.status.equals(that.status()))
                    && (this.lastRun == null ? that.lastRun() == null : this.lastRun.equals(that.lastRun()))
                    && this.updatedAt.equals(that.updatedAt())
                    && this.enabled == that.enabled()
                    && this.ruleSource.equals(that.ruleSource())
                    && this.streams.equals(that.streams())
                    && this.searchWithin == that.searchWithin()
                    && this.executeEvery == that.executeEvery()
                    && this.searchWithinUnit.equals(that.searchWithinUnit())
                    && this.executeEveryUnit.equals(that.executeEveryUnit())
                    && this.eventDefinitionId.equals(that.eventDefinitionId())
                    && this.query.equals(that.query());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Same fold as the field order in equals: multiply by 1000003, then XOR in the field's
        // hash. Each null among id, status and lastRun contributes 0.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (id == null) ? 0 : id.hashCode();
        h$ *= 1000003;
        h$ ^= title.hashCode();
        h$ *= 1000003;
        h$ ^= level.hashCode();
        h$ *= 1000003;
        h$ ^= (status == null) ? 0 : status.hashCode();
        h$ *= 1000003;
        h$ ^= (lastRun == null) ? 0 : lastRun.hashCode();
        h$ *= 1000003;
        h$ ^= updatedAt.hashCode();
        h$ *= 1000003;
        // Uses the values Boolean.hashCode gives for true (1231) and false (1237), so the result
        // matches hashing a boxed flag.
        h$ ^= enabled ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= ruleSource.hashCode();
        h$ *= 1000003;
        h$ ^= streams.hashCode();
        h$ *= 1000003;
        // Folds the high 32 bits into the low ones, as Long.hashCode does. For example, 300000 has
        // zero high bits and contributes 300000 unchanged, while 2^32 contributes 1.
        h$ ^= (int) ((searchWithin >>> 32) ^ searchWithin);
        h$ *= 1000003;
        h$ ^= (int) ((executeEvery >>> 32) ^ executeEvery);
        h$ *= 1000003;
        h$ ^= searchWithinUnit.hashCode();
        h$ *= 1000003;
        h$ ^= executeEveryUnit.hashCode();
        h$ *= 1000003;
        h$ ^= eventDefinitionId.hashCode();
        h$ *= 1000003;
        h$ ^= query.hashCode();
        return h$;
    }

    @Override
    public SigmaRuleListItem.Builder toBuilder() {
        return new AutoValue_SigmaRuleListItem.Builder(this);
    }

    static final class Builder extends SigmaRuleListItem.Builder {
        private String id;
        private String title;
        private String level;
        private String status;
        private DateTime lastRun;
        private DateTime updatedAt;
        /**
         * Boxed so build() can tell a flag that was never set (null) from false. The same
         * reasoning applies to searchWithin and executeEvery below.
         */
        private Boolean enabled;
        private String ruleSource;
        private ImmutableSet<String> streams;
        private Long searchWithin;
        private Long executeEvery;
        private String searchWithinUnit;
        private String executeEveryUnit;
        private String eventDefinitionId;
        private String query;
        Builder() {
        }
        /**
         * Copies every property from the source, boxing the primitives. A builder made by
         * toBuilder therefore already has every required property set, and build() succeeds
         * unchanged.
         */
        private Builder(SigmaRuleListItem source) {
            this.id = source.id();
            this.title = source.title();
            this.level = source.level();
            this.status = source.status();
            this.lastRun = source.lastRun();
            this.updatedAt = source.updatedAt();
            this.enabled = source.enabled();
            this.ruleSource = source.ruleSource();
            this.streams = source.streams();
            this.searchWithin = source.searchWithin();
            this.executeEvery = source.executeEvery();
            this.searchWithinUnit = source.searchWithinUnit();
            this.executeEveryUnit = source.executeEveryUnit();
            this.eventDefinitionId = source.eventDefinitionId();
            this.query = source.query();
        }
        @Override
        public SigmaRuleListItem.Builder id(@Nullable String id) {
            this.id = id;
            return this;
        }
        @Override
        public SigmaRuleListItem.Builder title(String title) {
            if (title == null) {
                throw new NullPointerException("Null title");
            }
            this.title = title;
            return this;
        }
        @Override
        public SigmaRuleListItem.Builder level(String level) {
            if (level == null) {
                throw new NullPointerException("Null level");
            }
            this.level = level;
            return this;
        }
        @Override
        public SigmaRuleListItem.Builder status(@Nullable String status) {
            this.status = status;
            return this;
        }
        @Override
        public SigmaRuleListItem.Builder lastRun(@Nullable DateTime lastRun) {
            this.lastRun = lastRun;
            return this;
        }
        @Override
        public SigmaRuleListItem.Builder updatedAt(DateTime updatedAt) {
            if (updatedAt == null) {
                throw new NullPointerException("Null updatedAt");
            }
            this.updatedAt = updatedAt;
            return this;
        }
        @Override
        public SigmaRuleListItem.Builder enabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }
        @Override
        public SigmaRuleListItem.Builder ruleSource(String ruleSource) {
            if (ruleSource == null) {
                throw new NullPointerException("Null ruleSource");
            }
            this.ruleSource = ruleSource;
            return this;
        }
        @Override
        public SigmaRuleListItem.Builder streams(Set<String> streams) {
            // A null set makes ImmutableSet.copyOf throw NullPointerException. Otherwise the
            // contents are held immutably, detached from the caller's set.
            this.streams = ImmutableSet.copyOf(streams);
            return this;
        }
        @Override
        public SigmaRuleListItem.Builder searchWithin(long searchWithin) {
            // Autoboxes into the Long field. Any call, even with 0, counts as set for build().
            this.searchWithin = searchWithin;
            return this;
        }
        @Override
        public SigmaRuleListItem.Builder executeEvery(long executeEvery) {
            this.executeEvery = executeEvery;
            return this;
        }
        @Override
        public SigmaRuleListItem.Builder searchWithinUnit(String searchWithinUnit) {
            if (searchWithinUnit == null) {
                throw new NullPointerException("Null searchWithinUnit");
            }
            this.searchWithinUnit = searchWithinUnit;
            return this;
        }
        @Override
        public SigmaRuleListItem.Builder executeEveryUnit(String executeEveryUnit) {
            if (executeEveryUnit == null) {
                throw new NullPointerException("Null executeEveryUnit");
            }
            this.executeEveryUnit = executeEveryUnit;
            return this;
        }
        @Override
        public SigmaRuleListItem.Builder eventDefinitionId(String eventDefinitionId) {
            if (eventDefinitionId == null) {
                throw new NullPointerException("Null eventDefinitionId");
            }
            this.eventDefinitionId = eventDefinitionId;
            return this;
        }
        @Override
        public SigmaRuleListItem.Builder query(String query) {
            if (query == null) {
                throw new NullPointerException("Null query");
            }
            this.query = query;
            return this;
        }
        @Override
        public SigmaRuleListItem build() {
            // Lists every unset required property in field order, so one exception names all gaps.
            // For example, a fresh builder given only title and query reports " level updatedAt
            // enabled ruleSource streams searchWithin executeEvery searchWithinUnit
            // executeEveryUnit eventDefinitionId". id, status and lastRun are not checked because
            // they may be null.
            String missing = "";
            if (this.title == null) {
                missing += " title";
            }
            if (this.level == null) {
                missing += " level";
            }
            if (this.updatedAt == null) {
                missing += " updatedAt";
            }
            if (this.enabled == null) {
                missing += " enabled";
            }
            if (this.ruleSource == null) {
                missing += " ruleSource";
            }
            if (this.streams == null) {
                missing += " streams";
            }
            if (this.searchWithin == null) {
                missing += " searchWithin";
            }
            if (this.executeEvery == null) {
                missing += " executeEvery";
            }
            if (this.searchWithinUnit == null) {
                missing += " searchWithinUnit";
            }
            if (this.executeEveryUnit == null) {
                missing += " executeEveryUnit";
            }
            if (this.eventDefinitionId == null) {
                missing += " eventDefinitionId";
            }
            if (this.query == null) {
                missing += " query";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // enabled, searchWithin and executeEvery are unboxed here. They cannot be null at this
            // point because the checks above would already have thrown.
            return new AutoValue_SigmaRuleListItem(
                    this.id,
                    this.title,
                    this.level,
                    this.status,
                    this.lastRun,
                    this.updatedAt,
                    this.enabled,
                    this.ruleSource,
                    this.streams,
                    this.searchWithin,
                    this.executeEvery,
                    this.searchWithinUnit,
                    this.executeEveryUnit,
                    this.eventDefinitionId,
                    this.query);
        }
    }

}
