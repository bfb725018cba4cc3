/*
 * Implements ReportService by delegating to ReportServiceImpl. Only save and delete do extra work:
 * after the store call, each asks ReportSchedulingService to bring the report's scheduler job and
 * triggers into line. Every other method passes its arguments, its result and any exception
 * straight through.
 */
package org.zennoren.plugins.report.api;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.inject.Inject;
import javax.mail.SendFailedException;

import org.zennoren.plugins.report.rest.requests.ReportRequest;
import org.zennoren.plugins.report.rest.requests.ReportWidgetReference;
import org.zennoren.plugins.report.rest.responses.ReportDashboardWidget;
import org.zennoren.plugins.views.search.views.ViewDTO;
import org.graylog2.database.NotFoundException;
import org.graylog2.database.PaginatedList;
import org.graylog2.search.SearchQuery;

/**
 * Hands every call to ReportServiceImpl, and keeps each report's scheduler job and triggers in step with its
 * delivery settings when the report is saved or deleted.
 */
public class ReportSchedulerSyncService implements ReportService {
    /**
     * Does all the storage, lookup and mail work; this class adds nothing to those calls.
     */
    private final ReportServiceImpl reportService;
    private final ReportSchedulingService reportSchedulingService;

    @Inject
    public ReportSchedulerSyncService(ReportServiceImpl reportService, ReportSchedulingService reportSchedulingService) {
        this.reportService = reportService;
        this.reportSchedulingService = reportSchedulingService;
    }

    /**
     * Passed through as is, without touching the schedule. A synchronized configuration is
     * rescheduled only when it later goes through save.
     */
    @Override
    public ReportConfiguration synchronizeConfiguration(ReportConfiguration report, ReportRequest reportRequest, Predicate<ViewDTO> isViewPermitted) throws NotFoundException {
        return reportService.synchronizeConfiguration(report, reportRequest, isViewPermitted);
    }

    @Override
    public ReportConfiguration save(ReportConfiguration configuration) {
        // updateSchedule receives the configuration that save returned, not the argument, so the
        // schedule is built from what the store gave back, including its id.
        final ReportConfiguration saved = reportService.save(configuration);
        // If updateSchedule throws, the report stays saved and the exception reaches the caller.
        // Nothing here rolls back or retries the schedule.
        reportSchedulingService.updateSchedule(saved);
        return saved;
    }

    @Override
    public ReportConfiguration load(String id) {
        return reportService.load(id);
    }

    @Override
    public List<ReportConfiguration> list() {
        return reportService.list();
    }

    /**
     * Read-only queries like this one do no scheduling work.
     */
    @Override
    public PaginatedList<ReportConfiguration> findPaginated(SearchQuery searchQuery, int page, int perPage, String sortField, String order) {
        return reportService.findPaginated(searchQuery, page, perPage, sortField, order);
    }

    @Override
    public List<ReportConfiguration> findByDashboardId(String dashboardId) {
        return reportService.findByDashboardId(dashboardId);
    }

    @Override
    public List<ReportConfiguration> findByWidgetId(String dashboardId, String widgetId) {
        return reportService.findByWidgetId(dashboardId, widgetId);
    }

    @Override
    public List<ReportConfiguration> findByWidgetIds(String dashboardId, Collection<String> widgetIds) {
        return reportService.findByWidgetIds(dashboardId, widgetIds);
    }

    @Override
    public int delete(String id) {
        // The schedule is deleted even when the store deleted nothing.
        // ReportSchedulingHandler.deleteSchedule does nothing when no job matches the id, and the
        // stored count is returned unchanged.
        final int deleted = reportService.delete(id);
        reportSchedulingService.deleteSchedule(id);
        return deleted;
    }

    @Override
    public List<ReportWidget> getReportWidgets(List<ReportWidgetReference> dashboardWidgets, Predicate<ViewDTO> isViewPermitted) throws NotFoundException {
        return reportService.getReportWidgets(dashboardWidgets, isViewPermitted);
    }

    @Override
    public List<ReportDashboardWidget> getReportDashboardWidgets(ReportConfiguration reportConfiguration) {
        return reportService.getReportDashboardWidgets(reportConfiguration);
    }

    @Override
    public int cleanupReportWidgets(ReportConfiguration reportConfiguration) throws NotFoundException {
        return reportService.cleanupReportWidgets(reportConfiguration);
    }

    /**
     * Mail sending goes straight to ReportServiceImpl, and a SendFailedException propagates to the
     * caller.
     */
    @Override
    public void sendEmails(ReportConfiguration configuration, Set<String> recipients, String reportPath) throws SendFailedException {
        reportService.sendEmails(configuration, recipients, reportPath);
    }

    @Override
    public void sendErrorNotificationEmails(ReportConfiguration configuration, Set<String> recipients) throws SendFailedException {
        reportService.sendErrorNotificationEmails(configuration, recipients);
    }
}
