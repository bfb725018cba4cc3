/*
 * Stores report configurations in the MongoDB "reports" collection and resolves their widgets
 * against dashboards through AvailableWidgetsService. A request is merged into an existing
 * configuration by synchronizeConfiguration, checked by the validator on save, and looked up
 * either directly in the collection or by streaming every report from PaginatedReportService and
 * filtering in memory. getReportWidgets fails on the first widget it cannot resolve, while
 * getReportDashboardWidgets logs and skips such widgets. cleanupReportWidgets prunes missing
 * widgets and their positions in place and then saves. Each mail is sent through a new
 * ReportSender.
 */
package org.zennoren.plugins.report.api;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.mail.SendFailedException;

import org.bson.types.ObjectId;
import org.zennoren.plugins.report.rest.AvailableWidgetsService;
import org.zennoren.plugins.report.rest.requests.ReportRequest;
import org.zennoren.plugins.report.rest.requests.ReportWidgetReference;
import org.zennoren.plugins.report.rest.responses.ReportDashboardWidget;
import org.zennoren.plugins.report.sender.ReportSender;
import org.zennoren.plugins.report.sender.ReportSenderFactory;
import org.zennoren.plugins.views.search.views.ViewDTO;
import org.zennoren.plugins.views.search.views.WidgetDTO;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.NotFoundException;
import org.graylog2.database.PaginatedList;
import org.graylog2.search.SearchQuery;
import org.mongojack.DBCursor;
import org.mongojack.DBQuery;
import org.mongojack.JacksonDBCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportServiceImpl implements ReportService {
    private static final Logger LOG = LoggerFactory.getLogger(ReportServiceImpl.class);
    private static final String COLLECTION_NAME = "reports";

    private final JacksonDBCollection<ReportConfiguration, ObjectId> dbCollection;
    private final ReportSenderFactory reportSenderFactory;
    private final ReportValidator reportValidator;
    private final AvailableWidgetsService availableWidgetsService;
    private final PaginatedReportService paginatedReportService;

    @Inject
    public ReportServiceImpl(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper, ReportSenderFactory reportSenderFactory, ReportValidator reportValidator, AvailableWidgetsService availableWidgetsService, PaginatedReportService paginatedReportService) {
        this.reportSenderFactory = reportSenderFactory;
        this.reportValidator = reportValidator;
        this.availableWidgetsService = availableWidgetsService;
        this.paginatedReportService = paginatedReportService;

        // Maps documents to ReportConfiguration with ObjectId keys, using the injected Jackson
        // mapper.
        dbCollection = JacksonDBCollection.wrap(
                mongoConnection.getDatabase().getCollection(COLLECTION_NAME),
                ReportConfiguration.class,
                ObjectId.class,
                mapper.get()
        );
    }

    @Override
    public ReportConfiguration synchronizeConfiguration(ReportConfiguration report, ReportRequest reportRequest, Predicate<ViewDTO> isViewPermitted) throws NotFoundException {
        // Widgets are resolved before any field is changed, so one unresolvable or unpermitted
        // reference throws NotFoundException and no updated configuration is built.
        final List<ReportWidget> selectedWidgets = getReportWidgets(reportRequest.widgets(), isViewPermitted);
        // Keeps only positions whose dashboardWidgetId belongs to a selected widget; e.g. with
        // positions for widgets a and b and only a selected, just a's position survives.
        final List<ReportWidgetPosition> usedPositions = report.positions().stream()
                .filter(p -> selectedWidgets.stream().anyMatch(w -> w.dashboardWidgetId().equals(p.dashboardWidgetId())))
                .collect(Collectors.toList());

        // make sure we don't lose the delivery settings and ID
        return report.toBuilder()
                .title(reportRequest.title())
                .subtitle(reportRequest.subtitle())
                .logo(reportRequest.logoDataUrl())
                .description(reportRequest.description())
                .widgets(selectedWidgets)
                .timezone(reportRequest.timezone())
                .positions(usedPositions)
                .layout(reportRequest.layout())
                .parameterValues(reportRequest.parameterValues())
                .build();
    }

    @Override
    public ReportConfiguration save(ReportConfiguration configuration){

        // Validation runs before the write, so an invalid configuration is never stored and its
        // first error message is raised as IllegalArgumentException.
        final Optional<ReportValidator.ValidationError> validationError = reportValidator.validate(configuration);
        if(validationError.isPresent()){
            throw new IllegalArgumentException(validationError.get().message());
        }

        return dbCollection.save(configuration).getSavedObject();
    }

    @Override
    public ReportConfiguration load(String id){
        return dbCollection.findOne(DBQuery.is("_id", id));
    }

    @Override
    public List<ReportConfiguration> list() {
        // Drains the whole cursor into a new list, so every stored report is loaded at once.
        return toAbstractListType(dbCollection.find());
    }

    @Override
    public PaginatedList<ReportConfiguration> findPaginated(SearchQuery searchQuery, int page, int perPage, String sortField, String order) {
        return paginatedReportService.findPaginated(searchQuery, page, perPage, sortField, order);
    }

    @Override
    public List<ReportConfiguration> findByDashboardId(String dashboardId){
        // Scans every report and keeps those with at least one widget on the given dashboard, so
        // the cost grows with the total number of reports.
        return paginatedReportService.streamAll()
                .filter(report -> report.widgets().stream()
                        .anyMatch(widget -> widget.dashboardId().equals(dashboardId)))
                .collect(Collectors.toList());
    }

    @Override
    public List<ReportConfiguration> findByWidgetId(String dashboardId, String widgetId){
        // Same full scan, but a single widget must match both the dashboard id and the widget id.
        return paginatedReportService.streamAll()
                .filter(report -> report.widgets().stream()
                        .anyMatch(widget -> widget.dashboardId().equals(dashboardId) && widget.dashboardWidgetId().equals(widgetId)))
                .collect(Collectors.toList());
    }

    @Override
    public List<ReportConfiguration> findByWidgetIds(String dashboardId, Collection<String> widgetIds){
        // Same full scan, testing each widget's id against the collection; an empty collection
        // matches no report.
        return paginatedReportService.streamAll()
                .filter(report -> report.widgets().stream()
                        .anyMatch(widget -> widget.dashboardId().equals(dashboardId) && widgetIds.contains(widget.dashboardWidgetId())))
                .collect(Collectors.toList());
    }

    @Override
    public int delete(String id)  {
        // Returns the number of documents removed, which is 0 when no document has this id.
        return dbCollection.remove(DBQuery.is("_id", id)).getN();
    }

    @Override
    public List<ReportWidget> getReportWidgets(List<ReportWidgetReference> dashboardWidgets, Predicate<ViewDTO> isViewPermitted) throws NotFoundException {
        final List<ReportWidget> reportWidgets = new ArrayList<>(dashboardWidgets.size());
        // An empty request yields an empty mutable list without consulting the widget service.
        if (dashboardWidgets.isEmpty()){
            return reportWidgets;
        }

        // Lookups use the caller's permission predicate and keep the request order; the stored
        // dashboard id is the id of the view that was found, and the first miss throws, discarding
        // widgets already resolved.
        for (ReportWidgetReference widget : dashboardWidgets) {
            reportWidgets.add(
                    ReportWidget.create(widget.widgetId(), availableWidgetsService.findByWidgetId(widget.widgetId(), widget.dashboardId(), isViewPermitted).map(ViewDTO::id).orElseThrow(() -> new NotFoundException("Unable to find dashboard for widget with id <" + widget + ">")))
            );
        }

        return reportWidgets;
    }

    @Override
    public List<ReportDashboardWidget> getReportDashboardWidgets(ReportConfiguration reportConfiguration) {
        // An empty widget list yields an immutable empty list.
        if (reportConfiguration.widgets().isEmpty()){
            return Collections.emptyList();
        }

        final List<ReportDashboardWidget> reportDashboardWidgets = new ArrayList<>(reportConfiguration.widgets().size());

        for (ReportWidget reportWidget: reportConfiguration.widgets()){
            try {
                final String widgetId = reportWidget.dashboardWidgetId();
                // The predicate accepts every view, so resolution here ignores the caller's
                // permissions.
                final ViewDTO dashboard = availableWidgetsService.findByWidgetId(widgetId, reportWidget.dashboardId(), view -> true)
                        .orElseThrow(() -> new NotFoundException("Unable to find dashboard for widget with id <" + widgetId + ">"));

                // The title stays empty when no query contains the widget or that query has no
                // title for it.
                final Optional<String> widgetTitle = dashboard.findQueryContainingWidgetId(widgetId)
                        .flatMap(query -> query.titles().widgetTitle(widgetId));

                final WidgetDTO dashboardWidget = dashboard.findWidgetById(widgetId)
                        .orElseThrow(() -> new NotFoundException("Unable to find widget with id <" + reportWidget.dashboardWidgetId() + ">"));

                // A dashboard without an owner is reported with owner "Unknown".
                reportDashboardWidgets.add(ReportDashboardWidget.create(dashboardWidget.id(), dashboard.id(), widgetTitle, dashboardWidget.type(), dashboard.owner().orElse("Unknown"), 0, dashboardWidget.query(), dashboardWidget.filters(), dashboardWidget.timerange(), dashboardWidget.streams(), dashboardWidget.config()));

            } catch (NotFoundException e) {
                // Only this widget is dropped, so the result can be shorter than the
                // configuration's widget list.
                LOG.error("Could not find dashboard <{}>, skipping it from report <{}>", reportWidget.dashboardId(), reportConfiguration.id());
            }
        }

        return reportDashboardWidgets;
    }

    @Override
    public int cleanupReportWidgets(ReportConfiguration reportConfiguration) throws NotFoundException {
        // Counts the missing widgets, each removed with its position. The widgets are streamed from a
        // copy, as the report's own list loses them on the way.
        long removedWidgets = List.copyOf(reportConfiguration.widgets())
                .stream()
                .map(reportWidget -> availableWidgetsService.findByWidgetId(reportWidget.dashboardWidgetId(), reportWidget.dashboardId(), view -> true)
                        .map(dashboard -> false)
                        .orElseGet(() -> {
                            // The non-short-circuit | prunes positions even when the widget
                            // removal returned true; a missing widget is counted only if at least
                            // one of the two lists changed.
                            LOG.info("Removing non-existing widget <{}>", reportWidget.dashboardWidgetId());
                            // Modifies the report's widgets and positions lists in place, and the
                            // save below persists that change.
                            return reportConfiguration.widgets().remove(reportWidget)
                                    | reportConfiguration.positions().removeIf(widgetPosition -> widgetPosition.dashboardWidgetId().equals(reportWidget.dashboardWidgetId()));
                        })
                )
                .filter(needsUpdate -> needsUpdate)
                .count();

        // Saving only after a removal avoids a needless write, and because save validates, the
        // pruned configuration can still be rejected with IllegalArgumentException.
        if (removedWidgets>0){
            this.save(reportConfiguration);
        }

        return (int) removedWidgets;
    }

    @Override
    public void sendEmails(ReportConfiguration configuration, Set<String> recipients, String reportPath) throws SendFailedException {
        // A new sender per call, so subject, body and attachment set here do not carry over into
        // another send.
        final ReportSender reportSender = reportSenderFactory.create();
        // Subject and body come from the configuration's delivery settings, and the generated
        // report at reportPath is attached.
        reportSender.setSubject(configuration.delivery().emailSubject());
        reportSender.setBody(configuration.delivery().emailBody());
        reportSender.setAttachmentPath(reportPath);
        reportSender.sendTo(recipients);
    }

    @Override
    public void sendErrorNotificationEmails(ReportConfiguration configuration, Set<String> recipients) throws SendFailedException {
        // Unlike sendEmails, this sends no attachment and builds its subject and body from the
        // report title.
        final ReportSender reportSender = reportSenderFactory.create();
        reportSender.setSubject("Generating report \"" + configuration.title() + "\" failed.");
        reportSender.setBody("Generating a report with the title \"" + configuration.title() + "\" failed unexpectedly. Relevant error messages can be found in the report history and the server log.\n\nPlease contact your report author and/or the Graylog administrator for further assistance. Another attempt to generate this report will happen based on configured delivery frequencies.");
        reportSender.sendTo(recipients);
    }

    private List<ReportConfiguration> toAbstractListType(DBCursor<ReportConfiguration> reports) {
        return toAbstractListType(reports.toArray());
    }

    /**
     * Copies into a list sized to the input, so the result is independent of the cursor's array.
     */
    private List<ReportConfiguration> toAbstractListType(List<ReportConfiguration> reports){
        List<ReportConfiguration> result = Lists.newArrayListWithCapacity(reports.size());
        result.addAll(reports);

        return result;
    }


}
