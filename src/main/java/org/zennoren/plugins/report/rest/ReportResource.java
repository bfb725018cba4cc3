/*
 * Serves report create, read, update, delete and paged listing as JSON under "reports". Each
 * operation is gated by one report permission, and create, update and delete are recorded as audit
 * events. All work goes through ReportService. load turns a missing report into a 404, and save
 * merges a request into a configuration that the service synchronizes and persists. response pairs
 * a report with its dashboard widgets. Create and update share save and differ only in the
 * configuration they start from.
 */
package org.zennoren.plugins.report.rest;

import com.google.common.collect.ImmutableMap;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.inject.Inject;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.zennoren.plugins.report.api.ReportConfiguration;
import org.zennoren.plugins.report.api.ReportService;
import org.zennoren.plugins.report.audit.ReportAuditEventTypes;
import org.zennoren.plugins.report.rest.requests.ReportRequest;
import org.zennoren.plugins.report.rest.responses.ReportResponse;
import org.zennoren.plugins.views.search.permissions.SearchUser;
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.rest.models.PaginatedResponse;
import org.graylog2.search.SearchQuery;
import org.graylog2.shared.rest.resources.RestResource;

@Api("Reports")
@Path("reports")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@RequiresAuthentication
public class ReportResource extends RestResource implements PluginRestResource {
    /**
     * The only collaborator; lookups, persistence, synchronization and widget resolution all go
     * through it.
     */
    private final ReportService reportService;

    @Inject
    public ReportResource(ReportService reportService) {
        this.reportService = reportService;
    }

    /**
     * Paging defaults to page 1, 50 per page, sorted by title ascending. An absent query arrives
     * as "" and is still wrapped in a SearchQuery.
     */
    @GET
    @ApiOperation("List reports, one page at a time")
    @RequiresPermissions(ReportRestPermissions.REPORT_READ)
    public PaginatedResponse<ReportConfiguration> list(@ApiParam(name = "query") @QueryParam("query") @DefaultValue("") String query,
                                                       @ApiParam(name = "page") @QueryParam("page") @DefaultValue("1") int page,
                                                       @ApiParam(name = "per_page") @QueryParam("per_page") @DefaultValue("50") int perPage,
                                                       @ApiParam(name = "sort") @QueryParam("sort") @DefaultValue("title") String sort,
                                                       @ApiParam(name = "order") @QueryParam("order") @DefaultValue("asc") String order) {
        // The service's page is returned under the "reports" key of the paginated body.
        return PaginatedResponse.create("reports", reportService.findPaginated(new SearchQuery(query), page, perPage, sort, order));
    }

    @GET
    @Path("{id}")
    @ApiOperation("Get a report with its widgets")
    @RequiresPermissions(ReportRestPermissions.REPORT_READ)
    public ReportResponse get(@ApiParam(name = "id") @PathParam("id") String id) {
        // load runs first, so an unknown id fails with 404 before any widget lookup.
        return response(load(id));
    }

    @POST
    @ApiOperation("Create a report")
    @AuditEvent(type = ReportAuditEventTypes.REPORT_CREATE)
    @RequiresPermissions(ReportRestPermissions.REPORT_CREATE)
    public ReportResponse create(@ApiParam ReportRequest request, @Context SearchUser searchUser) {
        // A new report starts from only the request's title. Every other value comes from the
        // builder's defaults and from the save step.
        return save(ReportConfiguration.builder().title(request.title()).build(), request, searchUser);
    }

    @PUT
    @Path("{id}")
    @ApiOperation("Update a report")
    @AuditEvent(type = ReportAuditEventTypes.REPORT_UPDATE)
    @RequiresPermissions(ReportRestPermissions.REPORT_UPDATE)
    public ReportResponse update(@ApiParam(name = "id") @PathParam("id") String id, @ApiParam ReportRequest request,
                                 @Context SearchUser searchUser) {
        // The stored report is loaded first, so an unknown id is a 404 and nothing is changed.
        return save(load(id), request, searchUser);
    }

    @DELETE
    @Path("{id}")
    @ApiOperation("Delete a report and its schedule")
    @AuditEvent(type = ReportAuditEventTypes.REPORT_DELETE)
    @RequiresPermissions(ReportRestPermissions.REPORT_DELETE)
    public void delete(@ApiParam(name = "id") @PathParam("id") String id) {
        // delete reports how many reports it removed; zero means no match and is answered with
        // 404, without a separate lookup.
        if (reportService.delete(id) == 0) {
            throw new NotFoundException("No report found with id <" + id + ">");
        }
    }

    /**
     * Shared by get and update; a null from the service becomes a JAX-RS 404 that names the id.
     */
    private ReportConfiguration load(String id) {
        final ReportConfiguration report = reportService.load(id);
        if (report == null) {
            throw new NotFoundException("No report found with id <" + id + ">");
        }
        return report;
    }

    /**
     * The request's positions and delivery replace the report's, when given; the rest comes from the request.
     */
    private ReportResponse save(ReportConfiguration report, ReportRequest request, SearchUser searchUser) {
        // An absent delivery keeps the report's own delivery; a null positions list keeps the
        // existing positions.
        final ReportConfiguration.Builder withRequest = report.toBuilder().delivery(request.delivery().orElse(report.delivery()));
        if (request.positions() != null) {
            withRequest.positions(request.positions());
        }
        try {
            // The caller's view-read check is handed to synchronization, so widgets are resolved
            // only from views this user can read. The synchronized report is persisted, and the
            // saved copy is what the response shows.
            return response(reportService.save(reportService.synchronizeConfiguration(withRequest.build(), request, searchUser::canReadView)));
        } catch (org.graylog2.database.NotFoundException e) {
            throw new NotFoundException(e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            throw new BadRequestException(e.getMessage(), e);
        }
    }

    /**
     * The third argument is always an empty map, so responses built here carry no entries in it.
     */
    private ReportResponse response(ReportConfiguration report) {
        return ReportResponse.create(report, reportService.getReportDashboardWidgets(report), ImmutableMap.of());
    }
}
