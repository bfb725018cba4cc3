// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.plugins.views.search.views;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;
import java.util.Optional;

import org.mongojack.Id;
import org.mongojack.ObjectId;

/** A saved search or dashboard, stored in the "views" collection: per query id, the state of its widgets. */
public class ViewDTO {
    public static final String COLLECTION_NAME = "views";
    public static final String FIELD_ID = "id";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_SEARCH_ID = "search_id";
    public static final String FIELD_OWNER = "owner";
    public static final String FIELD_STATE = "state";

    public enum Type {
        SEARCH, DASHBOARD
    }

    private final String id;
    private final Type type;
    private final String title;
    private final String searchId;
    private final String owner;
    private final Map<String, ViewStateDTO> state;

    @JsonCreator
    public ViewDTO(@JsonProperty(FIELD_ID) @Id @ObjectId String id,
                   @JsonProperty(FIELD_TYPE) Type type,
                   @JsonProperty(FIELD_TITLE) String title,
                   @JsonProperty(FIELD_SEARCH_ID) String searchId,
                   @JsonProperty(FIELD_OWNER) String owner,
                   @JsonProperty(FIELD_STATE) Map<String, ViewStateDTO> state) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.searchId = searchId;
        this.owner = owner;
        this.state = state == null ? Map.of() : state;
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

    @JsonProperty(FIELD_STATE)
    public Map<String, ViewStateDTO> state() {
        return state;
    }

    public Optional<String> queryIdOfWidget(String widgetId) {
        return state.entrySet().stream()
                .filter(entry -> entry.getValue().widgets().stream().anyMatch(widget -> widget.id().equals(widgetId)))
                .map(Map.Entry::getKey)
                .findFirst();
    }

    public Optional<ViewStateDTO> findQueryContainingWidgetId(String widgetId) {
        return queryIdOfWidget(widgetId).map(state::get);
    }

    public Optional<WidgetDTO> findWidgetById(String widgetId) {
        return state.values().stream()
                .flatMap(queryState -> queryState.widgets().stream())
                .filter(widget -> widget.id().equals(widgetId))
                .findFirst();
    }
}
