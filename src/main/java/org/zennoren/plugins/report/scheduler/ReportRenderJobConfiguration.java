/*
 * Stores the four values given to its constructor as they are, with no copying or validation. The
 * time range alone is read back as an Optional, empty when it was null.
 */
package org.zennoren.plugins.report.scheduler;

import java.util.Optional;
import java.util.Set;

import org.graylog2.plugin.indexer.searches.timeranges.TimeRange;

/**
 * What one render job renders and whom it sends the report to: users by name, and e-mail addresses.
 */
public class ReportRenderJobConfiguration {
    private final String reportId;
    private final Set<String> userReceivers;
    private final Set<String> emailReceivers;
    private final TimeRange timeRange;

    public ReportRenderJobConfiguration(String reportId, Set<String> userReceivers, Set<String> emailReceivers, TimeRange timeRange) {
        this.reportId = reportId;
        // Both sets are kept by reference, so later changes to the caller's sets show through
        // here; ReportRenderJob copies emailReceivers before adding to it.
        this.userReceivers = userReceivers;
        this.emailReceivers = emailReceivers;
        this.timeRange = timeRange;
    }

    public String reportId() {
        return reportId;
    }

    public Set<String> userReceivers() {
        return userReceivers;
    }

    public Set<String> emailReceivers() {
        return emailReceivers;
    }

    public Optional<TimeRange> timeRange() {
        // An empty Optional makes ReportRenderJob pass a null range to the renderer.
        return Optional.ofNullable(timeRange);
    }
}
