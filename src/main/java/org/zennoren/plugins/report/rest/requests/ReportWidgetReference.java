/*
 * Names one widget and its dashboard by id, read from JSON "widget_id" and "dashboard_id" and
 * stored as given.
 */
package org.zennoren.plugins.report.rest.requests;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A widget chosen for a report, with the dashboard it is on.
 */
public class ReportWidgetReference {
    private final String widgetId;
    private final String dashboardId;

    @JsonCreator
    public ReportWidgetReference(@JsonProperty("widget_id") String widgetId, @JsonProperty("dashboard_id") String dashboardId) {
        this.widgetId = widgetId;
        this.dashboardId = dashboardId;
    }

    @JsonProperty("widget_id")
    public String widgetId() {
        return widgetId;
    }

    @JsonProperty("dashboard_id")
    public String dashboardId() {
        return dashboardId;
    }

    @Override
    public String toString() {
        // Reads as "w1 on d1" for widget w1 on dashboard d1; a null id prints as "null".
        return widgetId + " on " + dashboardId;
    }
}
