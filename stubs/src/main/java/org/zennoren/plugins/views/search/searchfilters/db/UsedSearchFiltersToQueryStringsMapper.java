// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.plugins.views.search.searchfilters.db;

import java.util.Collection;
import java.util.Set;

import org.zennoren.plugins.views.search.searchfilters.model.UsedSearchFilter;

/** Turns the search filters a query uses into query strings, which the search adds to the query. */
public interface UsedSearchFiltersToQueryStringsMapper {
    Set<String> map(Collection<UsedSearchFilter> usedSearchFilters);
}
