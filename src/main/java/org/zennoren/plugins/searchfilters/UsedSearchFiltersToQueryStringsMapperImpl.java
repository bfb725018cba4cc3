/*
 * Turns the filters attached to a search into the set of query strings they contribute. Null or
 * empty input gives an empty set and disabled filters are dropped. Each remaining filter must
 * carry a query string, which is wrapped in a negation when the filter is marked negated; because
 * results are collected into sets, equal entries collapse and input order is lost.
 */
package org.zennoren.plugins.searchfilters;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import org.zennoren.plugins.views.search.searchfilters.db.UsedSearchFiltersToQueryStringsMapper;
import org.zennoren.plugins.views.search.searchfilters.model.QueryStringSearchFilter;
import org.zennoren.plugins.views.search.searchfilters.model.UsedSearchFilter;

public class UsedSearchFiltersToQueryStringsMapperImpl implements UsedSearchFiltersToQueryStringsMapper {

    @Override
    public Set<String> map(Collection<UsedSearchFilter> usedSearchFilters) {
        if (usedSearchFilters == null || usedSearchFilters.isEmpty()) {
            return Collections.emptySet();
        }

        // Collecting to a set removes filters that are equal before mapping, so a repeated filter
        // contributes its query string once.
        final Collection<UsedSearchFilter> enabledSearchFilters = usedSearchFilters.stream()
                .filter(f -> !f.disabled())
                .collect(Collectors.toSet());

        return enabledSearchFilters.stream()
                .map(searchFilter -> {
                    // Only query-string filters can be mapped; any other enabled filter aborts the
                    // whole mapping with an exception instead of being skipped, while disabled
                    // ones of any kind are ignored above.
                    if (searchFilter instanceof QueryStringSearchFilter) {
                        final String queryString = ((QueryStringSearchFilter) searchFilter).queryString();
                        return isNegatedFilter(searchFilter)
                                ? negateQueryString(queryString)
                                : queryString;
                    } else {
                        throw new IllegalStateException("Trying to extract query string from non-query string search filter!");
                    }
                })
                .collect(Collectors.toSet());
    }

    private boolean isNegatedFilter(UsedSearchFilter sf) {
        // negation() may be null; Boolean.TRUE.equals treats null like false, so only an explicit
        // true negates the query.
        return Boolean.TRUE.equals(sf.negation());
    }

    private String negateQueryString(String queryString) {
        // The parentheses keep the whole query under the NOT, e.g. "a OR b" becomes "NOT (a OR b)"
        // rather than negating only "a".
        return "NOT (" + queryString + ")";
    }
}
