package org.zennoren.plugins.report.api;

/**
 * Keeps the scheduler job of a report, and one cron trigger per scheduling of its delivery, in step with the report.
 */
public interface ReportSchedulingService {
    void updateSchedule(ReportConfiguration report);

    void deleteSchedule(String reportId);
}
