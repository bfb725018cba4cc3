/*
 * Immutable response object that Jackson serializes from its annotated private fields. It is built
 * only through create, which passes its eleven arguments straight to the constructor.
 * AvailableWidgetsService fills one per widget of each dashboard state, with the owner falling
 * back to "Unknown" and the cache time at 0. Collections are held as given.
 */
package org.zennoren.plugins.report.rest.responses;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.graylog2.plugin.indexer.searches.timeranges.TimeRange;

/**
 * A dashboard widget as a report shows it: where it is, its title, type and owner, and what it searches.
 */
public class ReportDashboardWidget {
    /**
     * There are no getters; Jackson reads these fields through their annotations, and Java code
     * cannot read the values back.
     */
    @JsonProperty("widget_id")
    private final String widgetId;
    @JsonProperty("dashboard_id")
    private final String dashboardId;
    @JsonProperty("title")
    private final Optional<String> title;
    @JsonProperty("type")
    private final String type;
    @JsonProperty("owner")
    private final String owner;
    @JsonProperty("cache_time")
    private final int cacheTime;
    @JsonProperty("query")
    private final Map<String, Object> query;
    @JsonProperty("filters")
    private final List<Map<String, Object>> filters;
    @JsonProperty("timerange")
    private final Optional<TimeRange> timerange;
    @JsonProperty("streams")
    private final Set<String> streams;
    @JsonProperty("config")
    private final Map<String, Object> config;

    private ReportDashboardWidget(String widgetId, String dashboardId, Optional<String> title, String type, String owner,
                                  int cacheTime, Map<String, Object> query, List<Map<String, Object>> filters,
                                  Optional<TimeRange> timerange, Set<String> streams, Map<String, Object> config) {
        this.widgetId = widgetId;
        this.dashboardId = dashboardId;
        this.title = title;
        this.type = type;
        this.owner = owner;
        this.cacheTime = cacheTime;
        this.query = query;
        this.filters = filters;
        this.timerange = timerange;
        this.streams = streams;
        this.config = config;
    }

    /**
     * Arguments go in the constructor's order. widgetId and dashboardId are neighbouring strings,
     * so swapping them still compiles and silently mislabels the widget.
     */
    public static ReportDashboardWidget create(String widgetId, String dashboardId, Optional<String> title, String type,
                                               String owner, int cacheTime, Map<String, Object> query,
                                               List<Map<String, Object>> filters, Optional<TimeRange> timerange,
                                               Set<String> streams, Map<String, Object> config) {
        return new ReportDashboardWidget(widgetId, dashboardId, title, type, owner, cacheTime, query, filters, timerange, streams, config);
    }
}
