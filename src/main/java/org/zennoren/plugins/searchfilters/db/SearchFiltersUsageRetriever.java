/*
 * Declares three reads of where a search filter is used: a count summary per usage type, and two
 * paged detail lists, one for views and one for dashboard widgets. The paged reads take page, page
 * size, free search text, a sort field and an order.
 */
package org.zennoren.plugins.searchfilters.db;

import org.zennoren.plugins.searchfilters.model.usage.SearchFilterUsageSummary;
import org.zennoren.plugins.searchfilters.model.usage.SearchFilterUsageType;
import org.zennoren.plugins.searchfilters.model.usage.ViewUsingSearchFilter;
import org.zennoren.plugins.searchfilters.model.usage.WidgetUsingSearchFilter;
import org.graylog2.rest.models.tools.responses.PageListResponse;

public interface SearchFiltersUsageRetriever {
    /**
     * Counts are grouped by SearchFilterUsageType; SearchFilterUsageSummary.countTotalUsages adds
     * them up.
     */
    SearchFilterUsageSummary retrieveUsageSummary(String searchFilterId);

    /**
     * The type argument narrows the listed views to one kind of usage.
     */
    PageListResponse<ViewUsingSearchFilter> retrieveUsageDetailsInViewsPaginated(String searchFilterId, int page, int perPage,
                                                                                 String query, SearchFilterUsageType type,
                                                                                 String sortField, String order);

    /**
     * Takes no type argument, because every result is a dashboard widget.
     */
    PageListResponse<WidgetUsingSearchFilter> retrieveUsageDetailsInDashboardWidgetsPaginated(String searchFilterId, int page, int perPage,
                                                                                              String query, String sortField, String order);
}
