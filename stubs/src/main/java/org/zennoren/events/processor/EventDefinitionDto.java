// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.events.processor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import org.mongojack.Id;
import org.mongojack.ObjectId;
import org.zennoren.events.notifications.EventNotificationHandler;
import org.zennoren.events.notifications.EventNotificationSettings;

/** A stored event definition: the config of its processor, the priority of its events and their notifications. */
public class EventDefinitionDto {
    @Id
    @ObjectId
    @JsonProperty("id")
    private String id;
    @JsonProperty("title")
    private String title;
    @JsonProperty("description")
    private String description;
    @JsonProperty("config")
    private EventProcessorConfig config;
    @JsonProperty("alert")
    private boolean alert;
    @JsonProperty("priority")
    private int priority;
    @JsonProperty("key_spec")
    private ImmutableList<String> keySpec;
    @JsonProperty("notification_settings")
    private EventNotificationSettings notificationSettings;
    @JsonProperty("notifications")
    private ImmutableList<EventNotificationHandler.Config> notifications;

    public String id() {
        return id;
    }

    public String title() {
        return title;
    }

    public EventProcessorConfig config() {
        return config;
    }

    public int priority() {
        return priority;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder toBuilder() {
        return builder().id(id).title(title).description(description).config(config).alert(alert).priority(priority)
                .keySpec(keySpec).notificationSettings(notificationSettings).notifications(notifications);
    }

    public static class Builder {
        private final EventDefinitionDto dto = new EventDefinitionDto();

        public Builder id(String id) {
            dto.id = id;
            return this;
        }

        public Builder title(String title) {
            dto.title = title;
            return this;
        }

        public Builder description(String description) {
            dto.description = description;
            return this;
        }

        public Builder config(EventProcessorConfig config) {
            dto.config = config;
            return this;
        }

        public Builder alert(boolean alert) {
            dto.alert = alert;
            return this;
        }

        public Builder priority(int priority) {
            dto.priority = priority;
            return this;
        }

        public Builder keySpec(ImmutableList<String> keySpec) {
            dto.keySpec = keySpec;
            return this;
        }

        public Builder notificationSettings(EventNotificationSettings notificationSettings) {
            dto.notificationSettings = notificationSettings;
            return this;
        }

        public Builder notifications(ImmutableList<EventNotificationHandler.Config> notifications) {
            dto.notifications = notifications;
            return this;
        }

        /**
         * This stub hands back the builder's own instance without any checks, so later builder
         * calls change the built definition; the host's builder makes an immutable definition and
         * fails when a required value is missing.
         */
        public EventDefinitionDto build() {
            return dto;
        }
    }
}
