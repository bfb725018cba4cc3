/*
 * Abstract delivery settings, read from and written to JSON under snake_case names, with the
 * concrete class supplied by AutoValue. builder() presets inactive and empty collections, so a
 * fresh builder can build at once. Jackson goes through create, which turns absent collections
 * into empty ones while subject and body may stay null.
 */
package org.zennoren.plugins.report.rest.requests;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;
import com.google.common.base.MoreObjects;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * When a report is sent (one cron trigger per scheduling while active) and to whom: users, by name, and e-mail
 * addresses.
 */
@AutoValue
@JsonAutoDetect
public abstract class ReportDelivery {
    @JsonProperty("active")
    public abstract boolean active();

    @JsonProperty("scheduling")
    public abstract List<ReportScheduling> scheduling();

    @JsonProperty("user_receivers")
    public abstract Set<String> userReceivers();

    @JsonProperty("email_receivers")
    public abstract Set<String> emailReceivers();

    @JsonProperty("email_subject")
    @Nullable
    public abstract String emailSubject();

    @JsonProperty("email_body")
    @Nullable
    public abstract String emailBody();

    /**
     * The presets cover every required property, so callers override only what they need.
     * builder().build() gives an inactive delivery with no scheduling, no receivers, and a null
     * subject and body.
     */
    public static Builder builder() {
        return new AutoValue_ReportDelivery.Builder()
                .active(false)
                .scheduling(Collections.emptyList())
                .userReceivers(Collections.emptySet())
                .emailReceivers(Collections.emptySet());
    }

    @JsonCreator
    public static ReportDelivery create(@JsonProperty("active") boolean active,
                                        @JsonProperty("scheduling") List<ReportScheduling> scheduling,
                                        @JsonProperty("user_receivers") Set<String> userReceivers,
                                        @JsonProperty("email_receivers") Set<String> emailReceivers,
                                        @JsonProperty("email_subject") String emailSubject,
                                        @JsonProperty("email_body") String emailBody) {
        // firstNonNull turns a null or missing JSON array into an empty collection, which is
        // needed because the builder's setters throw on null.
        return builder()
                .active(active)
                .scheduling(MoreObjects.firstNonNull(scheduling, Collections.emptyList()))
                .userReceivers(MoreObjects.firstNonNull(userReceivers, Collections.emptySet()))
                .emailReceivers(MoreObjects.firstNonNull(emailReceivers, Collections.emptySet()))
                .emailSubject(emailSubject)
                .emailBody(emailBody)
                .build();
    }

    /**
     * Collection setters reject null, and subject and body accept it. build throws
     * IllegalStateException if active was never set, which builder() always presets.
     */
    @AutoValue.Builder
    public static abstract class Builder {
        public abstract Builder active(boolean active);

        public abstract Builder scheduling(List<ReportScheduling> scheduling);

        public abstract Builder userReceivers(Set<String> userReceivers);

        public abstract Builder emailReceivers(Set<String> emailReceivers);

        public abstract Builder emailSubject(@Nullable String emailSubject);

        public abstract Builder emailBody(@Nullable String emailBody);

        public abstract ReportDelivery build();
    }
}
