package org.zennoren.plugins.searchfilters.db;

import com.mongodb.client.model.Accumulators;
import com.mongodb.client.model.Aggregates;
import com.mongodb.client.model.Field;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Projections;
import com.mongodb.client.model.Sorts;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.zennoren.plugins.searchfilters.db.input.UsageDetailsRequestInput;
import org.zennoren.plugins.searchfilters.db.input.UsageSummaryRequestInput;
import org.zennoren.plugins.searchfilters.db.input.UsageSummaryType;
import org.zennoren.plugins.views.search.views.ViewDTO;

/**
 * Builds the aggregation stages that find the usages of a search filter. VIEWS runs on "searches": searches whose
 * queries use the filter by reference, each joined with the views that show it as "referencedViews". DASHBOARD_WIDGETS
 * runs on "views": one row per dashboard widget that uses the filter, with the titles of its query's widgets as
 * [{k: widget id, v: title}].
 */
public class SearchFilterUsageAggregationPipelineHelper {

    /** Rows {_id: view type, count} for VIEWS, a single row {count} (none when unused) for DASHBOARD_WIDGETS. */
    public List<Bson> stagesForUsageSummaryRetrieval(UsageSummaryRequestInput input) {
        final List<Bson> stages = stagesMatchingUsages(input);
        stages.add(input.usageSummaryType() == UsageSummaryType.VIEWS
                ? Aggregates.group("$referencedViews." + ViewDTO.FIELD_TYPE, Accumulators.sum("count", 1))
                : Aggregates.count("count"));
        return stages;
    }

    public List<Bson> stagesForPaginatedUsageDetailsRetrieval(UsageDetailsRequestInput input) {
        final List<Bson> stages = stagesMatchingUsages(input.summaryInput());
        stages.add(Aggregates.sort("desc".equalsIgnoreCase(input.order())
                ? Sorts.descending(input.sortField())
                : Sorts.ascending(input.sortField())));
        stages.add(Aggregates.skip((input.page() - 1) * input.perPage()));
        stages.add(Aggregates.limit(input.perPage()));
        return stages;
    }

    private List<Bson> stagesMatchingUsages(UsageSummaryRequestInput input) {
        final List<Bson> stages = new ArrayList<>();
        if (input.usageSummaryType() == UsageSummaryType.VIEWS) {
            stages.add(Aggregates.match(Filters.eq("queries.filters.id", input.filterId())));
            // Views keep the search id as a string.
            stages.add(Aggregates.addFields(new Field<>(ViewDTO.FIELD_SEARCH_ID,
                    new Document("$convert", new Document("input", "$_id").append("to", "string")))));
            stages.add(Aggregates.lookup(ViewDTO.COLLECTION_NAME, ViewDTO.FIELD_SEARCH_ID, ViewDTO.FIELD_SEARCH_ID, "referencedViews"));
            stages.add(Aggregates.unwind("$referencedViews"));
            if (input.viewType() != null) {
                stages.add(Aggregates.match(Filters.eq("referencedViews." + ViewDTO.FIELD_TYPE, input.viewType().name())));
            }
            addMongoQuery(stages, input);
        } else {
            stages.add(Aggregates.match(Filters.eq(ViewDTO.FIELD_TYPE, ViewDTO.Type.DASHBOARD.name())));
            addMongoQuery(stages, input);
            stages.add(Aggregates.project(Projections.fields(
                    Projections.include(ViewDTO.FIELD_TITLE, ViewDTO.FIELD_OWNER),
                    Projections.computed("state", new Document("$objectToArray", "$state")))));
            stages.add(Aggregates.unwind("$state"));
            stages.add(Aggregates.unwind("$state.v.widgets"));
            stages.add(Aggregates.match(Filters.eq("state.v.widgets.filters.id", input.filterId())));
            stages.add(Aggregates.project(Projections.fields(
                    Projections.include(ViewDTO.FIELD_TITLE, ViewDTO.FIELD_OWNER),
                    Projections.computed("query_id", "$state.k"),
                    Projections.computed("widget_id", "$state.v.widgets.id"),
                    Projections.computed("titles", new Document("$objectToArray", "$state.v.titles.widget")))));
        }
        return stages;
    }

    private static void addMongoQuery(List<Bson> stages, UsageSummaryRequestInput input) {
        if (input.mongoQuery() != null && !input.mongoQuery().isEmpty()) {
            stages.add(Aggregates.match(input.mongoQuery()));
        }
    }
}
