/*
 * Stores search filters in a MongoDB collection through the paginated database base class and
 * keeps entity ownership in step with writes. create registers the saving user as owner of the
 * inserted filter, and delete runs every pre-delete hook and unregisters ownership before the
 * document is removed. Query-string lookups go to a retriever built here on the filters
 * collection, while usage lookups go to an injected retriever and are routed by usage type.
 */
package org.zennoren.plugins.searchfilters.db;

import com.google.common.collect.Streams;
import com.mongodb.BasicDBObject;
import com.mongodb.DuplicateKeyException;
import com.mongodb.client.MongoDatabase;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.ws.rs.BadRequestException;

import org.bson.types.ObjectId;
import org.zennoren.grn.GRNTypes;
import org.zennoren.plugins.searchfilters.model.SearchFilter;
import org.zennoren.plugins.searchfilters.model.usage.SearchFilterUsage;
import org.zennoren.plugins.searchfilters.model.usage.SearchFilterUsageSummary;
import org.zennoren.plugins.searchfilters.model.usage.SearchFilterUsageType;
import org.zennoren.plugins.views.search.permissions.SearchUser;
import org.zennoren.security.entities.EntityOwnershipService;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;
import org.graylog2.database.PaginatedList;
import org.graylog2.rest.models.tools.responses.PageListResponse;
import org.graylog2.search.SearchQuery;
import org.mongojack.DBQuery;
import org.mongojack.DBSort;
import org.mongojack.WriteResult;

public class SearchFilterService extends PaginatedDbService<SearchFilter> {

    public static final String SEARCH_FILTERS_MONGO_COLLECTION_NAME = "search_filters";
    /**
     * Public so the usage retriever opens the searches and views collections under the same names.
     */
    public static final String SEARCHES_MONGO_COLLECTION_NAME = "searches";
    public static final String VIEWS_MONGO_COLLECTION_NAME = "views";

    private final EntityOwnershipService entityOwnerShipService;
    private final SearchFiltersQueryStringsRetriever searchFiltersQueryStringsRetriever;
    private final SearchFiltersUsageRetriever searchFiltersUsageRetriever;
    /**
     * A Provider, so the hook set is obtained through get() each time delete runs rather than
     * being fixed at construction.
     */
    private final Provider<Set<PreDeleteFilterHook>> searchFilterHooks;

    @Inject
    public SearchFilterService(MongoConnection mongoConnection,
                               MongoJackObjectMapperProvider mapper,
                               EntityOwnershipService entityOwnerShipService,
                               SearchFiltersUsageRetriever searchFiltersUsageRetriever,
                               Provider<Set<PreDeleteFilterHook>> searchFilterHooks) {
        super(mongoConnection, mapper, SearchFilter.class, SEARCH_FILTERS_MONGO_COLLECTION_NAME);
        this.entityOwnerShipService = entityOwnerShipService;
        this.searchFilterHooks = searchFilterHooks;
        final MongoDatabase mongoDatabase = mongoConnection.getMongoDatabase();
        // Built here directly on the filters collection, unlike the usage retriever, which is
        // injected.
        this.searchFiltersQueryStringsRetriever = new SearchFiltersQueryStringsRetriever(
                mongoDatabase.getCollection(SEARCH_FILTERS_MONGO_COLLECTION_NAME));
        this.searchFiltersUsageRetriever = searchFiltersUsageRetriever;
        // Index on title with unique set to false, so several filters may share a title; creating
        // an index whose spec already exists has no effect in MongoDB, so repeated construction
        // does not fail.
        db.createIndex(new BasicDBObject("title", 1), new BasicDBObject("unique", false));
    }

    public List<SearchFilter> getAll(final Predicate<SearchFilter> filter) {
        // Reads every stored filter and applies the predicate in memory, so cost grows with the
        // whole collection rather than with the number of matches.
        return Streams.stream((Iterable<SearchFilter>) db.find()).filter(filter).collect(Collectors.toList());
    }

    public PaginatedList<SearchFilter> findPaginated(SearchQuery searchQuery,
                                                     final Predicate<SearchFilter> filter,
                                                     final int page,
                                                     final int perPage,
                                                     final String sortField,
                                                     final String order) {
        // The text query narrows documents in the database; the predicate and sort are then passed
        // together to the base class's paginated lookup.
        final DBQuery.Query dbQuery = searchQuery.toDBQuery();
        final DBSort.SortBuilder sortBuilder = getSortBuilder(order, sortField);
        return findPaginatedWithQueryFilterAndSort(dbQuery, filter, sortBuilder, page, perPage);
    }

    public Optional<SearchFilter> create(SearchFilter searchFilter, final SearchUser searchUser) {
        try {
            final WriteResult<SearchFilter, ObjectId> result = db.insert(searchFilter);
            final SearchFilter savedObject = result.getSavedObject();
            // Ownership is registered only when the insert returned a saved object, and it uses
            // that object's id; otherwise the empty Optional tells the caller nothing was created.
            if (savedObject != null) {
                entityOwnerShipService.registerNewEntity(
                        savedObject.id(),
                        searchUser.getUser(),
                        GRNTypes.SEARCH_FILTER);
            }
            return Optional.ofNullable(savedObject);
        } catch (DuplicateKeyException e) {
            // A duplicate id surfaces as IllegalStateException carrying the id of the filter that
            // was passed in.
            throw new IllegalStateException("Unable to create a filter, filter with this id already exists : " + searchFilter.id());
        }
    }

    public Optional<SearchFilter> update(String id, SearchFilter searchFilter) {
        // new ObjectId(id) throws IllegalArgumentException when id is not a valid ObjectId hex
        // string; upsert and multi are both false, so an unknown id inserts nothing and at most
        // one document is replaced.
        final WriteResult<SearchFilter, ObjectId> result = db.update(DBQuery.is("_id", new ObjectId(id)), searchFilter, false, false);
        // Returns the filter passed in, not a re-read document, when an existing document matched;
        // an unmatched id gives an empty Optional.
        return result.isUpdateOfExisting() ? Optional.of(searchFilter) : Optional.empty();
    }

    public int delete(String id, final SearchUser searchUser) {
        // An unknown id returns 0 without running hooks; for a known id the hooks receive the
        // loaded filter first, so an exception from any hook stops both the ownership removal and
        // the delete.
        return get(id)
                .map(filter -> {
                    searchFilterHooks.get().forEach(h -> h.preDelete(filter, searchUser));
                    entityOwnerShipService.unregisterEntity(id, GRNTypes.SEARCH_FILTER);
                    // The base class delete's count becomes the result, so a caller sees 0 both
                    // for an unknown id and for a document removed nothing.
                    return super.delete(id);
                })
                .orElse(0);
    }

    public Set<String> retrieveQueryFilters(Set<String> searchFiltersIds) {
        return searchFiltersQueryStringsRetriever.retrieveQueryFilters(searchFiltersIds);
    }

    public SearchFilterUsageSummary retrieveUsageSummary(String searchFilterId) {
        return searchFiltersUsageRetriever.retrieveUsageSummary(searchFilterId);
    }

    public PageListResponse<? extends SearchFilterUsage> retrieveUsageDetailsPaginated(String searchFilterId,
                                                                                       int page,
                                                                                       int perPage,
                                                                                       String query,
                                                                                       SearchFilterUsageType type,
                                                                                       String sort,
                                                                                       String order) {
        // Callers may sort by "id", which MongoDB stores as "_id", so that name is mapped
        // case-insensitively; every other sort field passes through unchanged.
        final String sortField = "id".equalsIgnoreCase(sort) ? "_id" : sort;
        // Enum constants are compared with ==; a null type or any other constant falls through to
        // the BadRequestException, which JAX-RS turns into an HTTP 400 response.
        if (SearchFilterUsageType.SEARCH == type) {
            return searchFiltersUsageRetriever.retrieveUsageDetailsInViewsPaginated(searchFilterId,
                    page,
                    perPage,
                    query,
                    SearchFilterUsageType.SEARCH,
                    sortField,
                    order);
        } else if (SearchFilterUsageType.DASHBOARD_WIDGET == type) {
            return searchFiltersUsageRetriever.retrieveUsageDetailsInDashboardWidgetsPaginated(searchFilterId,
                    page,
                    perPage,
                    query,
                    sortField,
                    order);
        } else {
            throw new BadRequestException("Type of usage has to be either SEARCH or DASHBOARD_WIDGET");
        }
    }

}
