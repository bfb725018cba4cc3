/*
 * Looks up filter documents by id in the collection given to the constructor and returns their
 * query strings as a set.
 */
package org.zennoren.plugins.searchfilters.db;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.zennoren.plugins.searchfilters.model.SearchFilter;

/**
 * Reads the query strings of stored search filters, for filters that are used by reference.
 */
public class SearchFiltersQueryStringsRetriever {

    private final MongoCollection<Document> searchFiltersCollection;

    public SearchFiltersQueryStringsRetriever(MongoCollection<Document> searchFiltersCollection) {
        this.searchFiltersCollection = searchFiltersCollection;
    }

    public Set<String> retrieveQueryFilters(Set<String> searchFiltersIds) {
        // Each id must be a valid ObjectId hex string, or the ObjectId constructor throws
        // IllegalArgumentException before any query runs. Duplicate ids collapse.
        final Set<ObjectId> ids = searchFiltersIds.stream().map(ObjectId::new).collect(Collectors.toSet());
        // Ids with no matching document are skipped silently, and an empty id set yields an empty
        // result. A document without query_string contributes null. Two filters with the same
        // query string yield one entry.
        return searchFiltersCollection.find(Filters.in("_id", ids))
                .map(document -> document.getString(SearchFilter.FIELD_QUERY_STRING))
                .into(new HashSet<>());
    }
}
