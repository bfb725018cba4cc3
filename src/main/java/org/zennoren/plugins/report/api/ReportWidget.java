/*
 * Immutable pair of ids naming one widget on one dashboard, read and written by Jackson under the
 * keys dashboard_widget_id and dashboard_id. The private constructor leaves the static create
 * factory, marked as Jackson's creator, as the only way to build one.
 */
package org.zennoren.plugins.report.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A widget of a report: the widget's id on its dashboard, and the dashboard's id.
 */
public class ReportWidget {
    private final String dashboardWidgetId;
    private final String dashboardId;

    private ReportWidget(String dashboardWidgetId, String dashboardId) {
        this.dashboardWidgetId = dashboardWidgetId;
        this.dashboardId = dashboardId;
    }

    @JsonCreator
    public static ReportWidget create(@JsonProperty("dashboard_widget_id") String dashboardWidgetId,
                                      @JsonProperty("dashboard_id") String dashboardId) {
        return new ReportWidget(dashboardWidgetId, dashboardId);
    }

    @JsonProperty("dashboard_widget_id")
    public String dashboardWidgetId() {
        return dashboardWidgetId;
    }

    @JsonProperty("dashboard_id")
    public String dashboardId() {
        return dashboardId;
    }
}
