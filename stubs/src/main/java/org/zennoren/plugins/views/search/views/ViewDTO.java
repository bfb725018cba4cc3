// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.plugins.views.search.views;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;

import org.mongojack.Id;
import org.mongojack.ObjectId;

/** A saved search or dashboard, stored in the "views" collection. */
public class ViewDTO {
    public static final String COLLECTION_NAME = "views";
    public static final String FIELD_ID = "id";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_SEARCH_ID = "search_id";
    public static final String FIELD_OWNER = "owner";

    public enum Type {
        SEARCH, DASHBOARD
    }

    private final String id;
    private final Type type;
    private final String title;
    private final String searchId;
    private final String owner;

    @JsonCreator
    public ViewDTO(@JsonProperty(FIELD_ID) @Id @ObjectId String id,
                   @JsonProperty(FIELD_TYPE) Type type,
                   @JsonProperty(FIELD_TITLE) String title,
                   @JsonProperty(FIELD_SEARCH_ID) String searchId,
                   @JsonProperty(FIELD_OWNER) String owner) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.searchId = searchId;
        this.owner = owner;
    }

    @JsonProperty(FIELD_ID)
    @Id
    @ObjectId
    public String id() {
        return id;
    }

    @JsonProperty(FIELD_TYPE)
    public Type type() {
        return type;
    }

    @JsonProperty(FIELD_TITLE)
    public String title() {
        return title;
    }

    @JsonProperty(FIELD_SEARCH_ID)
    public String searchId() {
        return searchId;
    }

    @JsonProperty(FIELD_OWNER)
    public Optional<String> owner() {
        return Optional.ofNullable(owner);
    }
}
