/*
 * Paged access to the report configurations kept in the "reports" collection, which the inherited
 * PaginatedDbService maps through MongoJack.
 */
package org.zennoren.plugins.report.api;

import javax.inject.Inject;

import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;
import org.graylog2.database.PaginatedList;
import org.graylog2.search.SearchQuery;

/**
 * Pages through the "reports" collection.
 */
public class PaginatedReportService extends PaginatedDbService<ReportConfiguration> {
    @Inject
    public PaginatedReportService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        super(mongoConnection, mapper, ReportConfiguration.class, "reports");
    }

    public PaginatedList<ReportConfiguration> findPaginated(SearchQuery searchQuery, int page, int perPage, String sortField, String order) {
        // Turns the search query into a database filter and builds the sort from sortField and the
        // order direction, then returns the requested page of perPage entries.
        return findPaginatedWithQueryAndSort(searchQuery.toDBQuery(), getSortBuilder(order, sortField), page, perPage);
    }
}
