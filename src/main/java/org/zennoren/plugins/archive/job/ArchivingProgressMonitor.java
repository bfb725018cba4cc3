/*
 * Tracks how many documents an archiving run has processed and the range of their timestamps. It
 * also reports cancellation from the job context.
 */
package org.zennoren.plugins.archive.job;

import java.util.LongSummaryStatistics;
import java.util.concurrent.atomic.AtomicLong;

import org.zennoren.scheduler.JobExecutionContext;

/**
 * Progress of an archiving run: the processed documents and the range of their timestamps.
 */
public class ArchivingProgressMonitor {
    private final JobExecutionContext jobCtx;
    private final AtomicLong processedDocuments = new AtomicLong();
    /**
     * LongSummaryStatistics is not thread-safe, so trackTimestamp is synchronized, while the count
     * uses an atomic instead.
     */
    private final LongSummaryStatistics timestamps = new LongSummaryStatistics();

    public ArchivingProgressMonitor(JobExecutionContext jobCtx) {
        this.jobCtx = jobCtx;
    }

    public boolean isCancelled() {
        return jobCtx.isCancelled();
    }

    public void addProcessedDocuments(long count) {
        processedDocuments.addAndGet(count);
    }

    public synchronized void trackTimestamp(long epochMillis) {
        timestamps.accept(epochMillis);
    }
}
