/*
 * Declares the store and lookup operations for report configurations. It also declares the steps
 * that turn widget references into report widgets and that mail a finished report, or an error
 * notice, to a set of recipients. Where dashboards are read on a caller's behalf, the caller
 * passes a Predicate over ViewDTO, so the caller's own read rights decide which views count.
 */
package org.zennoren.plugins.report.api;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.mail.SendFailedException;

import org.zennoren.plugins.report.rest.requests.ReportRequest;
import org.zennoren.plugins.report.rest.requests.ReportWidgetReference;
import org.zennoren.plugins.report.rest.responses.ReportDashboardWidget;
import org.zennoren.plugins.views.search.views.ViewDTO;
import org.graylog2.database.NotFoundException;
import org.graylog2.database.PaginatedList;
import org.graylog2.search.SearchQuery;

public interface ReportService {
    /**
     * Builds the updated report from a stored report and a REST request, checking view access
     * through the passed predicate.
     */
    ReportConfiguration synchronizeConfiguration(ReportConfiguration report, ReportRequest reportRequest, Predicate<ViewDTO> isViewPermitted) throws NotFoundException;

    ReportConfiguration save(ReportConfiguration configuration);

    ReportConfiguration load(String id);

    List<ReportConfiguration> list();

    PaginatedList<ReportConfiguration> findPaginated(SearchQuery searchQuery, int page, int perPage, String sortField, String order);

    List<ReportConfiguration> findByDashboardId(String dashboardId);

    List<ReportConfiguration> findByWidgetId(String dashboardId, String widgetId);

    List<ReportConfiguration> findByWidgetIds(String dashboardId, Collection<String> widgetIds);

    int delete(String id);

    List<ReportWidget> getReportWidgets(List<ReportWidgetReference> dashboardWidgets, Predicate<ViewDTO> isViewPermitted) throws NotFoundException;

    List<ReportDashboardWidget> getReportDashboardWidgets(ReportConfiguration reportConfiguration);

    int cleanupReportWidgets(ReportConfiguration reportConfiguration) throws NotFoundException;

    /**
     * Both mail methods declare javax.mail's SendFailedException, so a caller must handle a
     * message the mail layer could not deliver to its addresses.
     */
    void sendEmails(ReportConfiguration configuration, Set<String> recipients, String reportPath) throws SendFailedException;

    void sendErrorNotificationEmails(ReportConfiguration configuration, Set<String> recipients) throws SendFailedException;
}
