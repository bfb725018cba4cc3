/*
 * Serves the current value of one dashboard widget over HTTP. value() resolves the dashboard and
 * the query that holds the widget, then uses mergeGlobalOverride to apply any global result limit
 * to that widget's search types only. It runs the dashboard's search and keeps only the widget's
 * search type results. It then looks up field types over the streams and time range the widget
 * actually uses, which streamIdsOfWidget and timeRangeOfWidget derive through findWidget and
 * findQuery. The three injected services are only read, so the resource keeps no state between
 * requests.
 */
package org.zennoren.plugins.report.rest;

import com.google.common.collect.Sets;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.zennoren.plugins.report.rest.responses.WidgetValueSummary;
import org.zennoren.plugins.views.search.Query;
import org.zennoren.plugins.views.search.QueryResult;
import org.zennoren.plugins.views.search.Search;
import org.zennoren.plugins.views.search.SearchJob;
import org.zennoren.plugins.views.search.SearchType;
import org.zennoren.plugins.views.search.engine.SearchExecutor;
import org.zennoren.plugins.views.search.permissions.SearchUser;
import org.zennoren.plugins.views.search.rest.ExecutionState;
import org.zennoren.plugins.views.search.rest.ExecutionStateGlobalOverride;
import org.zennoren.plugins.views.search.rest.MappedFieldTypeDTO;
import org.zennoren.plugins.views.search.rest.SearchTypeExecutionState;
import org.zennoren.plugins.views.search.views.ViewDTO;
import org.zennoren.plugins.views.search.views.ViewService;
import org.zennoren.plugins.views.search.views.ViewStateDTO;
import org.zennoren.plugins.views.search.views.WidgetDTO;
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.indexer.fieldtypes.MappedFieldTypesService;
import org.graylog2.plugin.indexer.searches.timeranges.TimeRange;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.shared.rest.resources.RestResource;
import org.joda.time.DateTime;

@Api("WidgetResult")
@Path("widgets/{dashboardId}/{widgetId}")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@RequiresAuthentication
public class WidgetResultResource extends RestResource implements PluginRestResource {
    private final ViewService viewService;
    private final MappedFieldTypesService mappedFieldTypesService;
    private final SearchExecutor searchExecutor;

    @Inject
    public WidgetResultResource(ViewService viewService, MappedFieldTypesService mappedFieldTypesService, SearchExecutor searchExecutor) {
        this.viewService = viewService;
        this.mappedFieldTypesService = mappedFieldTypesService;
        this.searchExecutor = searchExecutor;
    }

    @POST
    @ApiOperation(value = "Get a widget's value")
    @Path("/value")
    @AuditEvent(type = "views:search_job:create")
    public WidgetValueSummary value(@ApiParam(name = "dashboardId", required = true) @PathParam("dashboardId") String dashboardId,
                                    @ApiParam(name = "widgetId", required = true) @PathParam("widgetId") String widgetId,
                                    @ApiParam ExecutionState executionState,
                                    @Context SearchUser searchUser) {
        // A view that exists but is not a dashboard, or that the user cannot read, raises the same
        // NotFoundException as a missing id, so callers cannot tell these cases apart.
        final ViewDTO dashboard = viewService.get(dashboardId)
                .filter(view -> view.type().equals(ViewDTO.Type.DASHBOARD))
                .filter(searchUser::canReadView)
                .orElseThrow(() -> new NotFoundException("No dashboard found with id <" + dashboardId + ">"));

        // The widget's query id is the key for both the dashboard state read next and the search
        // job results read below.
        final String queryId = dashboard.queryIdOfWidget(widgetId).orElseThrow(() -> new NotFoundException("Dashboard does not contain widget with id <" + widgetId + ">"));
        // widgetMapping ties the widget to the ids of the search types that compute its data, and
        // only the results for these ids reach the response.
        final Set<String> searchTypeIds = dashboard.state().get(queryId).widgetMapping().get(widgetId);

        // The request's execution state is rebuilt before use, so any global limit covers only
        // this widget's search types.
        final ExecutionState newExecutionState = mergeGlobalOverride(executionState, searchTypeIds);

        // The search to run comes from the dashboard itself; the request body contributes only the
        // execution state.
        final SearchJob searchJob = searchExecutor.execute(dashboard.searchId(), searchUser, newExecutionState);

        final QueryResult queryResult = searchJob.results().get(queryId);
        // A query that is present in the dashboard state but missing from the job results raises
        // IllegalStateException instead of NotFoundException.
        if (queryResult == null) {
            throw new IllegalStateException("Unable to find query results.");
        }

        // Each search type id is looked up in this query's results, and collecting into a Set
        // drops any ordering of the ids.
        final Set<SearchType.Result> results = searchTypeIds
                .stream()
                .map(searchTypeId -> queryResult.searchTypes().get(searchTypeId))
                .collect(Collectors.toSet());

        final Search search = searchJob.getSearch();
        // Field types are scoped to the streams and time range the widget itself sees, not to the
        // whole dashboard.
        final Set<MappedFieldTypeDTO> fieldTypes = mappedFieldTypesService.fieldTypesByStreamIds(
                streamIdsOfWidget(dashboard, search, queryId, widgetId, searchUser),
                timeRangeOfWidget(dashboard, search, queryId, widgetId));

        return WidgetValueSummary.create(results, DateTime.now(), fieldTypes, queryResult.errors());
    }

    /**
     * The override is replaced only when it carries a limit: a new override gets one entry per
     * widget search type, each built from the whole original override by
     * SearchTypeExecutionState.from. For ids {a, b} and limit 10, the new override holds entries a
     * and b and nothing else set through this builder. With no override or no limit, the state is
     * copied back unchanged.
     */
    private ExecutionState mergeGlobalOverride(ExecutionState executionState, Set<String> searchTypeIds) {
        ExecutionState.Builder builder = executionState.toBuilder();
        if (executionState.globalOverride() != null) {
            executionState.globalOverride().limit().ifPresent(limit -> {
                ExecutionStateGlobalOverride.Builder globalOverrideBuilder = ExecutionStateGlobalOverride.builder();
                searchTypeIds.forEach(searchTypeId -> {
                    globalOverrideBuilder.searchTypesBuilder().put(searchTypeId, SearchTypeExecutionState.from(executionState.globalOverride()));
                });
                builder.setGlobalOverride(globalOverrideBuilder.build());
            });
        }
        return builder.build();
    }

    private Set<String> streamIdsOfWidget(ViewDTO dashboard, Search search, String queryId, String widgetId, SearchUser searchUser) {
        final WidgetDTO widget = findWidget(dashboard, queryId, widgetId);
        final Query query = findQuery(search, queryId);
        // Both stream sets pass through the user's stream permissions before they are combined.
        final Set<String> queryStreamIds = searchUser.streams().readableOrAllIfEmpty(query.usedStreamIds());
        final Set<String> widgetStreamIds = searchUser.streams().readableOrAllIfEmpty(widget.streams());

        // Only streams in both sets are kept: query streams {s1, s2} and widget streams {s2, s3}
        // give {s2}.
        return Sets.intersection(queryStreamIds, widgetStreamIds);
    }

    /**
     * Null queries and queries without an id are skipped instead of causing a
     * NullPointerException, and the first query with a matching id wins.
     */
    private Query findQuery(Search search, String queryId) {
        return search.queries().stream()
                .filter(q -> q != null && q.id() != null)
                .filter(q -> q.id().equals(queryId))
                .findFirst()
                .orElseThrow(() -> new NotFoundException("Unable to find query in search."));
    }

    private TimeRange timeRangeOfWidget(ViewDTO dashboard, Search search, String queryId, String widgetId) {
        final WidgetDTO widget = findWidget(dashboard, queryId, widgetId);
        final Query query = findQuery(search, queryId);
        // A time range set on the widget takes precedence; otherwise the widget inherits its
        // query's range.
        return widget.timerange().orElse(query.timerange());

    }

    /**
     * The state for queryId is expected to exist, because value() has already read it from the
     * same dashboard.
     */
    private WidgetDTO findWidget(ViewDTO dashboard, String queryId, String widgetId) {
        return dashboard.state().get(queryId)
                .widgets().stream()
                .filter(w -> w.id().equals(widgetId))
                .findFirst().orElseThrow(() -> new NotFoundException("Unable to find widget in dashboard."));
    }
}
