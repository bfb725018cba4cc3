// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.scheduler;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.mongojack.Id;
import org.mongojack.ObjectId;

/** A stored job: its title and its type-specific config. */
public class JobDefinitionDto {
    private final String id;
    private final String title;
    private final String description;
    private final JobDefinitionConfig config;

    @JsonCreator
    public JobDefinitionDto(@JsonProperty("id") @Id @ObjectId String id,
                            @JsonProperty("title") String title,
                            @JsonProperty("description") String description,
                            @JsonProperty("config") JobDefinitionConfig config) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.config = config;
    }

    @JsonProperty("id")
    @Id
    @ObjectId
    public String id() {
        return id;
    }

    @JsonProperty("title")
    public String title() {
        return title;
    }

    @JsonProperty("description")
    public String description() {
        return description;
    }

    @JsonProperty("config")
    public JobDefinitionConfig config() {
        return config;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder toBuilder() {
        return builder().id(id).title(title).description(description).config(config);
    }

    public static class Builder {
        private String id;
        private String title;
        private String description;
        private JobDefinitionConfig config;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder config(JobDefinitionConfig config) {
            this.config = config;
            return this;
        }

        public JobDefinitionDto build() {
            return new JobDefinitionDto(id, title, description, config);
        }
    }
}
