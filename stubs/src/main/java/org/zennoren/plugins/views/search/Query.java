// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.plugins.views.search;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Set;

import org.graylog2.plugin.indexer.searches.timeranges.TimeRange;

/** One query of a search: a query string over some streams (all when none) and a time range, and its search types. */
public class Query {
    private final String id;
    private final String queryString;
    private final TimeRange timerange;
    private final Set<String> streams;
    private final List<SearchType> searchTypes;

    @JsonCreator
    public Query(@JsonProperty("id") String id,
                 @JsonProperty("query_string") String queryString,
                 @JsonProperty("timerange") TimeRange timerange,
                 @JsonProperty("streams") Set<String> streams,
                 @JsonProperty("search_types") List<SearchType> searchTypes) {
        this.id = id;
        this.queryString = queryString;
        this.timerange = timerange;
        this.streams = streams == null ? Set.of() : streams;
        this.searchTypes = searchTypes == null ? List.of() : searchTypes;
    }

    @JsonProperty("id")
    public String id() {
        return id;
    }

    @JsonProperty("query_string")
    public String queryString() {
        return queryString;
    }

    @JsonProperty("timerange")
    public TimeRange timerange() {
        return timerange;
    }

    @JsonProperty("streams")
    public Set<String> usedStreamIds() {
        return streams;
    }

    @JsonProperty("search_types")
    public List<SearchType> searchTypes() {
        return searchTypes;
    }
}
