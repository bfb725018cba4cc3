package org.zennoren.plugins.report.scheduler;

import com.google.inject.assistedinject.Assisted;

import javax.inject.Inject;

import org.graylog2.system.jobs.SystemJob;

/**
 * Runs a report render job in the background of the host. A few run at the same time at most.
 */
public class ReportRenderSystemJob extends SystemJob {
    private static final int MAX_CONCURRENCY = 5;

    private final ReportRenderJob reportRenderJob;

    public interface Factory {
        ReportRenderSystemJob create(ReportRenderJob reportRenderJob);
    }

    @Inject
    public ReportRenderSystemJob(@Assisted ReportRenderJob reportRenderJob) {
        this.reportRenderJob = reportRenderJob;
    }

    @Override
    public void execute() {
        reportRenderJob.execute();
    }

    @Override
    public int maxConcurrency() {
        return MAX_CONCURRENCY;
    }
}
