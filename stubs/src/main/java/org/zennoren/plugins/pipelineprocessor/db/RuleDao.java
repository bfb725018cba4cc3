// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.plugins.pipelineprocessor.db;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/** A stored processing rule: its title, description and source text. */
public class RuleDao {
    private final String id;
    private final String title;
    private final String description;
    private final String source;

    @JsonCreator
    public RuleDao(@JsonProperty("id") String id,
                   @JsonProperty("title") String title,
                   @JsonProperty("description") String description,
                   @JsonProperty("source") String source) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.source = source;
    }

    public String id() {
        return id;
    }

    public String title() {
        return title;
    }

    public String description() {
        return description;
    }

    public String source() {
        return source;
    }
}
