// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.lookup.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import org.graylog2.database.entities.ScopedEntity;
import org.mongojack.Id;
import org.mongojack.ObjectId;

/** A stored lookup cache (collection lut_caches). */
public class CacheDto implements ScopedEntity {
    private final String id;
    private final String name;
    private final String title;
    /**
     * The config is kept as raw JSON here. The host's cache reads it into a typed cache
     * configuration chosen by its type field.
     */
    private final JsonNode config;

    @JsonCreator
    public CacheDto(@JsonProperty("id") @Id @ObjectId String id,
                    @JsonProperty("name") String name,
                    @JsonProperty("title") String title,
                    @JsonProperty("config") JsonNode config) {
        this.id = id;
        this.name = name;
        this.title = title;
        this.config = config;
    }

    @Override
    @JsonProperty("id")
    @Id
    @ObjectId
    public String id() {
        return id;
    }

    @JsonProperty("name")
    public String name() {
        return name;
    }

    @JsonProperty("title")
    public String title() {
        return title;
    }

    @JsonProperty("config")
    public JsonNode config() {
        return config;
    }
}
