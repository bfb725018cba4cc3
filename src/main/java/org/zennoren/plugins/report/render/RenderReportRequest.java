package org.zennoren.plugins.report.render;

import java.util.Optional;

import org.graylog2.plugin.indexer.searches.timeranges.TimeRange;

/**
 * A report to render, over the given time range, or over each widget's own range when none is given.
 */
public class RenderReportRequest {
    private final String reportId;
    private final TimeRange timeRange;

    public RenderReportRequest(String reportId, TimeRange timeRange) {
        this.reportId = reportId;
        this.timeRange = timeRange;
    }

    public String reportId() {
        return reportId;
    }

    public Optional<TimeRange> timeRange() {
        return Optional.ofNullable(timeRange);
    }
}
