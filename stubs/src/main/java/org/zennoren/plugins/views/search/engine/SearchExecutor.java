// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.plugins.views.search.engine;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;
import javax.ws.rs.NotFoundException;

import org.zennoren.plugins.views.search.Query;
import org.zennoren.plugins.views.search.QueryResult;
import org.zennoren.plugins.views.search.Search;
import org.zennoren.plugins.views.search.SearchJob;
import org.zennoren.plugins.views.search.SearchType;
import org.zennoren.plugins.views.search.db.SearchDbService;
import org.zennoren.plugins.views.search.permissions.SearchUser;
import org.zennoren.plugins.views.search.rest.ExecutionState;
import org.zennoren.plugins.views.search.rest.SearchTypeExecutionState;
import standin.SearchStore;

/** Runs a stored search over the search stand-in, for the streams the user may read. */
public class SearchExecutor {
    private final SearchDbService searchDbService;
    private final SearchStore searchStore;

    @Inject
    public SearchExecutor(SearchDbService searchDbService, SearchStore searchStore) {
        this.searchDbService = searchDbService;
        this.searchStore = searchStore;
    }

    public SearchJob execute(String searchId, SearchUser searchUser, ExecutionState executionState) {
        final Search search = searchDbService.get(searchId).orElseThrow(() -> new NotFoundException("No search found with id <" + searchId + ">"));
        final Map<String, QueryResult> results = new HashMap<>();
        for (Query query : search.queries()) {
            final Map<String, SearchType.Result> searchTypeResults = new HashMap<>();
            final Set<String> errors = new HashSet<>();
            for (SearchType searchType : query.searchTypes()) {
                try {
                    final SearchStore.Hits hits = searchStore.search(queryString(query, searchType), null,
                            searchUser.streams().readableOrAllIfEmpty(query.usedStreamIds()),
                            query.timerange() == null ? null : query.timerange().getFrom(),
                            query.timerange() == null ? null : query.timerange().getTo(),
                            0, limit(searchType, executionState));
                    searchTypeResults.put(searchType.id(), new SearchType.Result(searchType.id(), hits.total(), hits.documents()));
                } catch (IllegalArgumentException e) {
                    errors.add("Search type <" + searchType.id() + ">: " + e.getMessage());
                }
            }
            results.put(query.id(), new QueryResult(searchTypeResults, errors));
        }
        return new SearchJob(search, results);
    }

    private static String queryString(Query query, SearchType searchType) {
        if (searchType.queryString() == null || searchType.queryString().isBlank()) {
            return query.queryString();
        }
        if (query.queryString() == null || query.queryString().isBlank()) {
            return searchType.queryString();
        }
        return "(" + query.queryString() + ") AND (" + searchType.queryString() + ")";
    }

    /** The search type's own limit in the run, else the run's limit for all, else the stored one. */
    private static int limit(SearchType searchType, ExecutionState executionState) {
        final Optional<Integer> requested = Optional.ofNullable(executionState.globalOverride())
                .flatMap(override -> Optional.ofNullable(override.searchTypes().get(searchType.id()))
                        .flatMap(SearchTypeExecutionState::limit)
                        .or(override::limit));
        return requested.orElse(searchType.limit() == null ? SearchType.DEFAULT_LIMIT : searchType.limit());
    }
}
