/*
 * Abstract schedule timing, read from and written to JSON under snake_case names, with the
 * concrete class supplied by AutoValue. Every string is optional and stored without format checks.
 * create, used by Jackson, wraps a missing time range in an empty Optional.
 */
package org.zennoren.plugins.report.rest.requests;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.Optional;

import javax.annotation.Nullable;

import org.graylog2.plugin.indexer.searches.timeranges.TimeRange;

/**
 * The time of day ("HH:mm"), day of week ("monday") and day of month ("1" to "31") that a frequency runs at, read in
 * the time zone (UTC when none), and the time range the report then covers instead of the last period.
 */
@AutoValue
@JsonAutoDetect
public abstract class ReportFrequencyConfiguration {
    @JsonProperty("time")
    @Nullable
    public abstract String time();

    @JsonProperty("day_of_week")
    @Nullable
    public abstract String dayOfWeek();

    @JsonProperty("day_of_month")
    @Nullable
    public abstract String dayOfMonth();

    @JsonProperty("timezone")
    @Nullable
    public abstract String timezone();

    /**
     * Not nullable: an absent range is an empty Optional, and the builder rejects null.
     */
    @JsonProperty("timerange")
    public abstract Optional<TimeRange> timerange();

    /**
     * Nothing is required, so the new builder can build immediately with every field absent.
     */
    public static Builder builder() {
        return new AutoValue_ReportFrequencyConfiguration.Builder();
    }

    @JsonCreator
    public static ReportFrequencyConfiguration create(@JsonProperty("time") String time,
                                                      @JsonProperty("day_of_week") String dayOfWeek,
                                                      @JsonProperty("day_of_month") String dayOfMonth,
                                                      @JsonProperty("timezone") String timezone,
                                                      @JsonProperty("timerange") TimeRange timerange) {
        // Optional.ofNullable turns a null or missing "timerange" into an empty Optional instead
        // of tripping the builder's null check.
        return builder().time(time).dayOfWeek(dayOfWeek).dayOfMonth(dayOfMonth).timezone(timezone)
                .timerange(Optional.ofNullable(timerange)).build();
    }

    @AutoValue.Builder
    public static abstract class Builder {
        public abstract Builder time(@Nullable String time);

        public abstract Builder dayOfWeek(@Nullable String dayOfWeek);

        public abstract Builder dayOfMonth(@Nullable String dayOfMonth);

        public abstract Builder timezone(@Nullable String timezone);

        public abstract Builder timerange(Optional<TimeRange> timerange);

        public abstract ReportFrequencyConfiguration build();
    }
}
