/*
 * Serves GET reports/widgets to authenticated users who hold the report read permission. It
 * returns the widgets a report could show, wrapped in a JSON object under the single key
 * "widgets". The list comes from AvailableWidgetsService, filtered by the requesting user's own
 * view read rights.
 */
package org.zennoren.plugins.report.rest;

import com.google.common.collect.ImmutableMap;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.zennoren.plugins.report.rest.responses.ReportDashboardWidget;
import org.zennoren.plugins.views.search.permissions.SearchUser;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.shared.rest.resources.RestResource;

@Api("AvailableWidgets")
@Path("reports/widgets")
@Produces(MediaType.APPLICATION_JSON)
@RequiresAuthentication
public class AvailableWidgetsResource extends RestResource implements PluginRestResource {
    private final AvailableWidgetsService availableWidgetsService;

    @Inject
    public AvailableWidgetsResource(AvailableWidgetsService availableWidgetsService) {
        this.availableWidgetsService = availableWidgetsService;
    }

    @GET
    @ApiOperation("The widgets of the dashboards the user may read, which a report can show")
    @RequiresPermissions(ReportRestPermissions.REPORT_READ)
    public Map<String, List<ReportDashboardWidget>> availableWidgets(@Context SearchUser searchUser) {
        // Passing the user's canReadView as the view predicate makes the result depend on who
        // asks, so two users can get different lists from the same request.
        return ImmutableMap.of("widgets", availableWidgetsService.availableWidgets(searchUser::canReadView));
    }
}
