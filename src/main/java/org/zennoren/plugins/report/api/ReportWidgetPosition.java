package org.zennoren.plugins.report.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The place of a report widget in the report's layout; the list of positions gives the widgets' order.
 */
public class ReportWidgetPosition {
    private final String dashboardWidgetId;

    @JsonCreator
    public ReportWidgetPosition(@JsonProperty("dashboard_widget_id") String dashboardWidgetId) {
        this.dashboardWidgetId = dashboardWidgetId;
    }

    @JsonProperty("dashboard_widget_id")
    public String dashboardWidgetId() {
        return dashboardWidgetId;
    }
}
