// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.plugins.views.search;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/** A part of a query that gives one result: the newest matching messages, narrowed by its own query string. */
public class SearchType {
    public static final int DEFAULT_LIMIT = 150;

    private final String id;
    private final String queryString;
    private final Integer limit;

    @JsonCreator
    public SearchType(@JsonProperty("id") String id,
                      @JsonProperty("query_string") String queryString,
                      @JsonProperty("limit") Integer limit) {
        this.id = id;
        this.queryString = queryString;
        this.limit = limit;
    }

    @JsonProperty("id")
    public String id() {
        return id;
    }

    @JsonProperty("query_string")
    public String queryString() {
        return queryString;
    }

    @JsonProperty("limit")
    public Integer limit() {
        return limit;
    }

    /** The messages found for a search type, and how many matched in all. */
    public static class Result {
        private final String id;
        private final long totalResults;
        private final List<Map<String, Object>> messages;

        public Result(String id, long totalResults, List<Map<String, Object>> messages) {
            this.id = id;
            this.totalResults = totalResults;
            this.messages = messages;
        }

        @JsonProperty("id")
        public String id() {
            return id;
        }

        @JsonProperty("total_results")
        public long totalResults() {
            return totalResults;
        }

        @JsonProperty("messages")
        public List<Map<String, Object>> messages() {
            return messages;
        }
    }
}
