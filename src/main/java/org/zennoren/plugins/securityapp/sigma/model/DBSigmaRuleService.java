/*
 * Stores SigmaRuleDto documents on top of PaginatedDbService. Besides the inherited methods, it
 * adds two partial updates that each change only named fields of one rule, found by id. It also
 * adds a paginated listing that combines a search query, a Java predicate filter and a sort.
 */
package org.zennoren.plugins.securityapp.sigma.model;

import java.util.function.Predicate;

import javax.inject.Inject;

import org.bson.types.ObjectId;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;
import org.graylog2.database.PaginatedList;
import org.graylog2.search.SearchQuery;
import org.joda.time.DateTime;
import org.mongojack.DBUpdate;

/**
 * Stores Sigma rules in the "sigma_rules" collection. The unique title index comes from
 * V202211181530_UpdateSigmaRuleMongoIndex.
 */
public class DBSigmaRuleService extends PaginatedDbService<SigmaRuleDto> {
    public static final String COLLECTION_NAME = "sigma_rules";

    @Inject
    public DBSigmaRuleService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        super(mongoConnection, mapper, SigmaRuleDto.class, COLLECTION_NAME);
    }

    public void setEventDefinitionId(String ruleId, String eventDefinitionId) {
        // new ObjectId throws IllegalArgumentException when ruleId is not a valid ObjectId hex
        // string; a valid id that matches no document updates nothing.
        db.updateById(new ObjectId(ruleId), DBUpdate.set(SigmaRuleDto.FIELD_EVENT_DEFINITION_ID, eventDefinitionId));
    }

    public void updateStatus(String ruleId, boolean enabled, DateTime lastRun) {
        // Both fields are set in one update, so enabled and last_run change together; every other
        // field, updated_at included, stays as it is.
        db.updateById(new ObjectId(ruleId), DBUpdate.set(SigmaRuleDto.FIELD_ENABLED, enabled).set(SigmaRuleDto.FIELD_LAST_RUN, lastRun));
    }

    public PaginatedList<SigmaRuleDto> allFiltered(String query, int page, int perPage, String order, String sort,
                                                   Predicate<SigmaRuleDto> filter) {
        // The query string is turned into a database query by SearchQuery, and order and sort go
        // to getSortBuilder.
        return findPaginatedWithQueryFilterAndSort(new SearchQuery(query).toDBQuery(), filter, getSortBuilder(order, sort), page, perPage);
    }
}
