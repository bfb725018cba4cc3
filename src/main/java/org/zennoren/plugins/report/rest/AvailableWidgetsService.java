/*
 * Lists the dashboard widgets a caller may put in a report. Both methods read views through the
 * injected ViewService. They keep only dashboards that pass the caller's permission predicate.
 * findByWidgetId resolves one widget id to the dashboard that holds it. availableWidgets flattens
 * every state of each permitted dashboard into one ReportDashboardWidget per widget.
 */
package org.zennoren.plugins.report.rest;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.zennoren.plugins.report.rest.responses.ReportDashboardWidget;
import org.zennoren.plugins.views.search.views.ViewDTO;
import org.zennoren.plugins.views.search.views.ViewService;

/**
 * The widgets of the dashboards that a report may show.
 */
public class AvailableWidgetsService {
    private final ViewService viewService;

    @Inject
    public AvailableWidgetsService(ViewService viewService) {
        this.viewService = viewService;
    }

    /**
     * The permitted dashboard that holds the widget: the given dashboard, or any dashboard when none is given.
     */
    public Optional<ViewDTO> findByWidgetId(String widgetId, String dashboardId, Predicate<ViewDTO> isViewPermitted) {
        // With a dashboard id, only that view is searched, and an unknown id gives an empty stream
        // and so an empty result. Without one, every view is scanned, and if the widget id is on
        // several dashboards the first in stream order wins.
        final Stream<ViewDTO> views = dashboardId == null ? viewService.streamAll() : viewService.get(dashboardId).stream();
        // The type filter runs first, so the permission predicate is only ever asked about
        // dashboards.
        return views.filter(view -> view.type() == ViewDTO.Type.DASHBOARD)
                .filter(isViewPermitted)
                .filter(view -> view.findWidgetById(widgetId).isPresent())
                .findFirst();
    }

    /**
     * Gives one entry per widget per state; a dashboard whose two states hold three and two
     * widgets yields five entries. Owner falls back to "Unknown" and cache time is always 0.
     */
    public List<ReportDashboardWidget> availableWidgets(Predicate<ViewDTO> isViewPermitted) {
        return viewService.streamAll()
                .filter(view -> view.type() == ViewDTO.Type.DASHBOARD)
                .filter(isViewPermitted)
                .flatMap(dashboard -> dashboard.state().values().stream()
                        .flatMap(state -> state.widgets().stream()
                                .map(widget -> ReportDashboardWidget.create(widget.id(), dashboard.id(),
                                        state.titles().widgetTitle(widget.id()), widget.type(), dashboard.owner().orElse("Unknown"),
                                        0, widget.query(), widget.filters(), widget.timerange(), widget.streams(), widget.config()))))
                .collect(Collectors.toList());
    }
}
