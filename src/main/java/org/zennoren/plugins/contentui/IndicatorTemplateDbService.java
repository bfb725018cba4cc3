/*
 * Adds a template-level delete and sorted paging on top of the paginated base service, bound to
 * the indicator_templates collection and the IndicatorTemplate mapping.
 */
package org.zennoren.plugins.contentui;

import javax.inject.Inject;

import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;
import org.graylog2.database.PaginatedList;
import org.mongojack.DBQuery;

/**
 * Stores indicator templates in the "indicator_templates" collection.
 */
public class IndicatorTemplateDbService extends PaginatedDbService<IndicatorTemplate> {
    public static final String COLLECTION_NAME = "indicator_templates";

    @Inject
    public IndicatorTemplateDbService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        super(mongoConnection, mapper, IndicatorTemplate.class, COLLECTION_NAME);
    }

    public int delete(IndicatorTemplate template) {
        // Deletes by the template's id and returns the count reported by the base delete.
        return delete(template.id());
    }

    public PaginatedList<IndicatorTemplate> findAll(int page, int perPage, String sortField) {
        // Matches every document and sorts it ascending by sortField; page and perPage pass
        // straight to the base query.
        return findPaginatedWithQueryAndSort(DBQuery.empty(), getSortBuilder("asc", sortField), page, perPage);
    }
}
