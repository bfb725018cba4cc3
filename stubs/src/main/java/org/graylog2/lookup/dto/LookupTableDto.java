// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.lookup.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.graylog2.database.entities.ScopedEntity;
import org.mongojack.Id;
import org.mongojack.ObjectId;

/** A stored lookup table (collection lut_tables): a name bound to one cache and one data adapter. */
public class LookupTableDto implements ScopedEntity {
    private final String id;
    private final String name;
    private final String title;
    private final String cacheId;
    private final String dataAdapterId;

    @JsonCreator
    public LookupTableDto(@JsonProperty("id") @Id @ObjectId String id,
                          @JsonProperty("name") String name,
                          @JsonProperty("title") String title,
                          @JsonProperty("cache") String cacheId,
                          @JsonProperty("data_adapter") String dataAdapterId) {
        this.id = id;
        this.name = name;
        this.title = title;
        this.cacheId = cacheId;
        this.dataAdapterId = dataAdapterId;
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

    @JsonProperty("cache")
    public String cacheId() {
        return cacheId;
    }

    @JsonProperty("data_adapter")
    public String dataAdapterId() {
        return dataAdapterId;
    }
}
