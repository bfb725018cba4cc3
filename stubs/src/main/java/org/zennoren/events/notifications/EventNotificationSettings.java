// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.events.notifications;

import com.fasterxml.jackson.annotation.JsonProperty;

/** How long notifications of an event definition wait between events, and how many past messages they carry. */
public class EventNotificationSettings {
    @JsonProperty("grace_period_ms")
    private long gracePeriodMs;
    @JsonProperty("backlog_size")
    private int backlogSize;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final EventNotificationSettings settings = new EventNotificationSettings();

        public Builder gracePeriodMs(long gracePeriodMs) {
            settings.gracePeriodMs = gracePeriodMs;
            return this;
        }

        public Builder backlogSize(int backlogSize) {
            settings.backlogSize = backlogSize;
            return this;
        }

        public EventNotificationSettings build() {
            return settings;
        }
    }
}
