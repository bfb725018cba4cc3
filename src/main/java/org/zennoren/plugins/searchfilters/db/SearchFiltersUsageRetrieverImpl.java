/*
 * Reports where a search filter is used by running aggregation pipelines, built by a helper, over
 * the searches collection for views and over the views collection for dashboard widgets. The
 * summary combines per-type counts from both sources. Each paginated method turns the caller's
 * text into a Mongo query, fetches one page of matching documents, and takes the total from a
 * count aggregation run with the same query so page and total describe the same set. Page
 * documents are then mapped into view or widget usage objects.
 */
package org.zennoren.plugins.searchfilters.db;

import com.mongodb.BasicDBObject;
import com.mongodb.client.AggregateIterable;
import com.mongodb.client.MongoCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.inject.Inject;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.zennoren.plugins.searchfilters.db.input.UsageDetailsRequestInput;
import org.zennoren.plugins.searchfilters.db.input.UsageSummaryRequestInput;
import org.zennoren.plugins.searchfilters.db.input.UsageSummaryType;
import org.zennoren.plugins.searchfilters.model.usage.SearchFilterUsagePerType;
import org.zennoren.plugins.searchfilters.model.usage.SearchFilterUsageSummary;
import org.zennoren.plugins.searchfilters.model.usage.SearchFilterUsageType;
import org.zennoren.plugins.searchfilters.model.usage.ViewUsingSearchFilter;
import org.zennoren.plugins.searchfilters.model.usage.WidgetUsingSearchFilter;
import org.zennoren.plugins.searchfilters.mongoquery.MongoQueryBuilder;
import org.zennoren.plugins.views.search.views.ViewDTO;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedList;
import org.graylog2.rest.models.tools.responses.PageListResponse;

public class SearchFiltersUsageRetrieverImpl implements SearchFiltersUsageRetriever {

    private final MongoCollection<Document> searchesCollection;
    private final MongoCollection<Document> viewsCollection;
    private final SearchFilterUsageAggregationPipelineHelper aggregationPipelineHelper;
    private final MongoQueryBuilder mongoQueryBuilder;

    @Inject
    protected SearchFiltersUsageRetrieverImpl(MongoConnection mongoConnection,
                                              SearchFilterUsageAggregationPipelineHelper aggregationPipelineHelper,
                                              MongoQueryBuilder mongoQueryBuilder) {
        this.searchesCollection = mongoConnection.getMongoDatabase().getCollection(SearchFilterService.SEARCHES_MONGO_COLLECTION_NAME);
        this.viewsCollection = mongoConnection.getMongoDatabase().getCollection(SearchFilterService.VIEWS_MONGO_COLLECTION_NAME);
        this.aggregationPipelineHelper = aggregationPipelineHelper;
        this.mongoQueryBuilder = mongoQueryBuilder;
    }

    @Override
    public SearchFilterUsageSummary retrieveUsageSummary(String searchFilterId) {
        // The public summary rejects a missing id, while the private helpers below return empty
        // lists for it.
        if (searchFilterId == null || searchFilterId.isEmpty()) {
            throw new IllegalArgumentException("Search filter id cannot be null or empty");
        }
        // A null mongoQuery means no text restriction; the view counts come first and the widget
        // count is appended, which needs the ArrayList built by retrieveUsagesInViews, since its
        // immutable empty-list shortcut cannot be reached after the id check above.
        final List<SearchFilterUsagePerType> usages =
                retrieveUsagesInViews(searchFilterId, null, SearchFilterUsageType.SEARCH);
        usages.addAll(retrieveUsagesInDashboardWidgets(searchFilterId, null));
        return new SearchFilterUsageSummary(usages);
    }

    private List<SearchFilterUsagePerType> retrieveUsagesInDashboardWidgets(String searchFilterId,
                                                                            BasicDBObject mongoQuery) {
        if (searchFilterId == null || searchFilterId.isEmpty()) {
            return Collections.emptyList();
        }
        // The widget pipeline gets no view type (null) and only its first result document is read,
        // as the total in its "count" field.
        final AggregateIterable<Document> result = viewsCollection.aggregate(
                aggregationPipelineHelper.stagesForUsageSummaryRetrieval(
                        UsageSummaryRequestInput.create(searchFilterId, mongoQuery, null, UsageSummaryType.DASHBOARD_WIDGETS)));
        final Document countDocument = result.first();
        // No result document means no widget usage and yields an empty list rather than an entry
        // with a zero count.
        return countDocument == null ?
                Collections.emptyList() :
                Collections.singletonList(new SearchFilterUsagePerType(SearchFilterUsageType.DASHBOARD_WIDGET, countDocument.get("count", Integer.class)));
    }

    private List<SearchFilterUsagePerType> retrieveUsagesInViews(String searchFilterId,
                                                                 BasicDBObject mongoQuery,
                                                                 SearchFilterUsageType viewType) {
        if (searchFilterId == null || searchFilterId.isEmpty()) {
            return Collections.emptyList();
        }
        // Here the pipeline groups by usage type: each result document holds the type name in
        // "_id" and its count in "count", e.g. {_id: "SEARCH", count: 3} becomes a SEARCH entry
        // with 3; valueOf throws IllegalArgumentException for a name that is not an enum constant.
        final Iterable<Document> result = searchesCollection.aggregate(
                aggregationPipelineHelper.stagesForUsageSummaryRetrieval(UsageSummaryRequestInput.create(searchFilterId, mongoQuery, viewType, UsageSummaryType.VIEWS)));
        // Kept mutable because retrieveUsageSummary appends the widget count to this list.
        final List<SearchFilterUsagePerType> usages = new ArrayList<>();
        result.forEach(
                doc -> usages.add(
                        new SearchFilterUsagePerType(SearchFilterUsageType.valueOf(doc.get("_id", String.class)),
                                doc.get("count", Integer.class))
                )
        );
        return usages;
    }

    @Override
    public PageListResponse<WidgetUsingSearchFilter> retrieveUsageDetailsInDashboardWidgetsPaginated(String searchFilterId,
                                                                                                     int page,
                                                                                                     int perPage,
                                                                                                     String query,
                                                                                                     String sortField,
                                                                                                     String order) {
        if (searchFilterId == null || searchFilterId.isEmpty()) {
            throw new IllegalArgumentException("Search filter id cannot be null or empty");
        }
        // Pages start at 1, so page 0 is rejected, as is an empty page size.
        if (page <= 0 || perPage <= 0) {
            throw new IllegalArgumentException("Both page and perPage parameters have to greater than zero");
        }
        // The same query restricts both the page fetch and the count below, so the total reflects
        // the caller's text search.
        final BasicDBObject mongoQuery = mongoQueryBuilder.buildMongoQueryForViews(query, ViewDTO.class);
        final Iterable<Document> result = viewsCollection.aggregate(
                aggregationPipelineHelper.stagesForPaginatedUsageDetailsRetrieval(
                        UsageDetailsRequestInput.create(searchFilterId, mongoQuery, null, UsageSummaryType.DASHBOARD_WIDGETS, page, perPage, sortField, order))
        );
        final List<WidgetUsingSearchFilter> usages = retrieveUsagesFromAggregationResultDashboardVersion(result);
        // The total comes from a separate count aggregation rather than from the page size, so
        // e.g. 23 matches with perPage 10 on page 3 give 3 items and a total of 23.
        final SearchFilterUsageSummary summary =
                new SearchFilterUsageSummary(retrieveUsagesInDashboardWidgets(searchFilterId, mongoQuery));
        return PageListResponse.create(query,
                new PaginatedList<>(usages, summary.countTotalUsages(), page, perPage),
                sortField,
                order);
    }

    @Override
    public PageListResponse<ViewUsingSearchFilter> retrieveUsageDetailsInViewsPaginated(String searchFilterId,
                                                                                        int page,
                                                                                        int perPage,
                                                                                        String query,
                                                                                        SearchFilterUsageType type,
                                                                                        String sortField,
                                                                                        String order) {
        if (searchFilterId == null || searchFilterId.isEmpty()) {
            throw new IllegalArgumentException("Search filter id cannot be null or empty");
        }
        if (page <= 0 || perPage <= 0) {
            throw new IllegalArgumentException("Both page and perPage parameters have to greater than zero");
        }
        // Built for view fields nested in the referenced views, matching how the searches pipeline
        // exposes them.
        final BasicDBObject mongoQuery = mongoQueryBuilder.buildMongoQueryForReferencedViews(query, ViewDTO.class);
        final Iterable<Document> result = searchesCollection.aggregate(
                aggregationPipelineHelper.stagesForPaginatedUsageDetailsRetrieval(
                        UsageDetailsRequestInput.create(searchFilterId, mongoQuery, type, UsageSummaryType.VIEWS, page, perPage, "referencedViews." + sortField, order))
        );
        final List<ViewUsingSearchFilter> usages = retrieveUsagesFromAggregationResult(result);
        final SearchFilterUsageSummary summary =
                new SearchFilterUsageSummary(retrieveUsagesInViews(searchFilterId, mongoQuery, type));
        return PageListResponse.create(query,
                new PaginatedList<>(usages, summary.countTotalUsages(), page, perPage),
                sortField,
                order);
    }

    private List<ViewUsingSearchFilter> retrieveUsagesFromAggregationResult(Iterable<Document> result) {
        return StreamSupport.stream(result.spliterator(), false)
                .map(doc -> doc.get("referencedViews", Document.class))
                .map(subDoc -> ViewUsingSearchFilter.create(
                        subDoc.get("_id", ObjectId.class).toString(),
                        SearchFilterUsageType.valueOf(subDoc.get("type", String.class)),
                        subDoc.get("title", String.class),
                        subDoc.get("owner", String.class)))
                .collect(Collectors.toList());
    }

    private List<WidgetUsingSearchFilter> retrieveUsagesFromAggregationResultDashboardVersion(Iterable<Document> result) {
        return StreamSupport.stream(result.spliterator(), false)
                .peek(doc -> extractWidgetTitleToItsOwnField(doc, "widget_title"))
                .map(doc -> WidgetUsingSearchFilter.create(
                        doc.get("_id", ObjectId.class).toString(),
                        SearchFilterUsageType.DASHBOARD_WIDGET,
                        doc.get("title", String.class),
                        doc.get("owner", String.class),
                        doc.get("query_id", String.class),
                        doc.get("widget_id", String.class),
                        doc.get("widget_title", String.class))
                )
                .collect(Collectors.toList());
    }

    // "titles" holds key/value documents ("k" = widget id, "v" = title); the matching title is stored in its own field
    private void extractWidgetTitleToItsOwnField(Document doc, String fieldForWidgetTitle) {
        String widgetId = doc.get("widget_id", String.class);
        List<?> titles = doc.get("titles", List.class);
        // The title stays "" when the document has no titles, no widget id, or no matching entry,
        // e.g. widget_id "w1" with titles [{k:"w1", v:"Errors"}] yields "Errors", and a widget id
        // missing from the list yields "".
        String widgetTitle = "";
        if (titles != null && widgetId != null) {
            widgetTitle = titles.stream()
                    .filter(titleDoc -> titleDoc instanceof Document)
                    .map(titleDoc -> (Document) titleDoc)
                    .filter(titleDoc -> widgetId.equals(titleDoc.get("k", String.class)))
                    .map(titleDoc -> titleDoc.get("v", String.class))
                    .findFirst()
                    .orElse("");
        }
        // The field is always written, even as "", so the mapper reads an empty string rather than
        // null for widgets without a title.
        doc.put(fieldForWidgetTitle, widgetTitle);
    }
}
