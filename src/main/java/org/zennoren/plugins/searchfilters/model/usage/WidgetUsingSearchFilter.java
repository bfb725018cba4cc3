/*
 * A dashboard widget that uses a search filter: the dashboard's id, title and owner, plus the
 * query and widget ids and the widget's own title. create only passes its arguments to the
 * constructor.
 */
package org.zennoren.plugins.searchfilters.model.usage;

public record WidgetUsingSearchFilter(String dashboardId, SearchFilterUsageType type, String title, String owner,
                                      String queryId, String widgetId, String widgetTitle) implements SearchFilterUsage {
    public static WidgetUsingSearchFilter create(String dashboardId, SearchFilterUsageType type, String title, String owner,
                                                 String queryId, String widgetId, String widgetTitle) {
        return new WidgetUsingSearchFilter(dashboardId, type, title, owner, queryId, widgetId, widgetTitle);
    }
}
