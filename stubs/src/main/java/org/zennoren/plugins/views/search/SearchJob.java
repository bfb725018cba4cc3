// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.plugins.views.search;

import java.util.Map;

/** A run of a search: the result of each query, by query id. */
public class SearchJob {
    private final Search search;
    private final Map<String, QueryResult> results;

    public SearchJob(Search search, Map<String, QueryResult> results) {
        this.search = search;
        this.results = results;
    }

    public Search getSearch() {
        return search;
    }

    public Map<String, QueryResult> results() {
        return results;
    }
}
