// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.plugins.views.search;

import java.util.Map;
import java.util.Set;

/** The results of one query, by search type id, and the errors of the search types that failed. */
public class QueryResult {
    private final Map<String, SearchType.Result> searchTypes;
    private final Set<String> errors;

    public QueryResult(Map<String, SearchType.Result> searchTypes, Set<String> errors) {
        this.searchTypes = searchTypes;
        this.errors = errors;
    }

    public Map<String, SearchType.Result> searchTypes() {
        return searchTypes;
    }

    public Set<String> errors() {
        return errors;
    }
}
