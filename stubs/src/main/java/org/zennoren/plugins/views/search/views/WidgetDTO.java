// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.plugins.views.search.views;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.graylog2.plugin.indexer.searches.timeranges.TimeRange;

/** A widget of a view; its query, filters and config are kept as given, its search runs through the search types it maps to. */
public class WidgetDTO {
    private final String id;
    private final String type;
    private final Map<String, Object> query;
    private final List<Map<String, Object>> filters;
    private final TimeRange timerange;
    private final Set<String> streams;
    private final Map<String, Object> config;

    @JsonCreator
    public WidgetDTO(@JsonProperty("id") String id,
                     @JsonProperty("type") String type,
                     @JsonProperty("query") Map<String, Object> query,
                     @JsonProperty("filters") List<Map<String, Object>> filters,
                     @JsonProperty("timerange") TimeRange timerange,
                     @JsonProperty("streams") Set<String> streams,
                     @JsonProperty("config") Map<String, Object> config) {
        this.id = id;
        this.type = type;
        this.query = query;
        this.filters = filters == null ? List.of() : filters;
        this.timerange = timerange;
        this.streams = streams == null ? Set.of() : streams;
        this.config = config == null ? Map.of() : config;
    }

    @JsonProperty("id")
    public String id() {
        return id;
    }

    @JsonProperty("type")
    public String type() {
        return type;
    }

    @JsonProperty("query")
    public Map<String, Object> query() {
        return query;
    }

    @JsonProperty("filters")
    public List<Map<String, Object>> filters() {
        return filters;
    }

    @JsonProperty("timerange")
    public Optional<TimeRange> timerange() {
        return Optional.ofNullable(timerange);
    }

    @JsonProperty("streams")
    public Set<String> streams() {
        return streams;
    }

    @JsonProperty("config")
    public Map<String, Object> config() {
        return config;
    }
}
