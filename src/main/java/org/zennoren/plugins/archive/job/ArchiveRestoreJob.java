/*
 * Restores one archived index into the archive index set. It derives a new index name, creates
 * that index and waits for it, and lets a backend built from the assisted config stream the
 * archive's documents into it. A successful run then makes the index read-only and queues an index
 * range calculation. Each exit returns a scheduler status, and audit events are sent on index
 * creation, backend failure, cancellation and success. Progress is exposed through a volatile
 * total and an atomic processed counter that is handed to the backend.
 */
package org.zennoren.plugins.archive.job;

import com.google.common.collect.ImmutableMap;
import com.google.inject.assistedinject.Assisted;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import javax.inject.Inject;

import org.zennoren.plugins.archive.audit.ArchiveAuditEventTypes;
import org.zennoren.plugins.archive.backends.ArchiveBackend;
import org.zennoren.plugins.archive.backends.ArchiveBackendConfig;
import org.zennoren.plugins.archive.backends.ArchiveBackendFactory;
import org.zennoren.plugins.archive.exceptions.ArchivingException;
import org.zennoren.plugins.archive.indexer.ArchiveIndexSetProvider;
import org.zennoren.plugins.archive.indexer.ArchiveIndexSetWrapper;
import org.zennoren.plugins.archive.indexer.IndexTools;
import org.zennoren.plugins.archive.metadata.IndexArchiveMetadata;
import org.zennoren.scheduler.JobExecutionContext;
import org.zennoren.scheduler.JobTriggerStatus;
import org.graylog2.audit.AuditActor;
import org.graylog2.audit.AuditEventSender;
import org.graylog2.indexer.IndexSet;
import org.graylog2.indexer.IndexSetRegistry;
import org.graylog2.indexer.indices.Indices;
import org.graylog2.indexer.ranges.CreateNewSingleIndexRangeJob;
import org.graylog2.plugin.system.NodeId;
import org.graylog2.system.jobs.SystemJobConcurrencyException;
import org.graylog2.system.jobs.SystemJobManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArchiveRestoreJob {
    private static final Logger LOG = LoggerFactory.getLogger(ArchiveRestoreJob.class);
    /**
     * Handed to the backend's restoreArchive for it to update; as an AtomicLong it can be read
     * through getProcessedDocuments from another thread while the restore is running.
     */
    private final AtomicLong processedDocuments;
    private final Indices indices;
    private final IndexSetRegistry indexSetRegistry;
    private final IndexTools indexTools;
    private final CreateNewSingleIndexRangeJob.Factory singleIndexRangeJobFactory;
    private final SystemJobManager systemJobManager;
    private final AuditEventSender auditEventSender;
    private final NodeId nodeId;
    private final ArchiveIndexSetProvider archiveIndexSetProvider;
    private final ArchiveBackendFactory backendFactory;
    private final ArchiveBackendConfig backendConfig;
    /**
     * Volatile so progress readers on other threads see the value doRun sets; it stays 0 until a
     * run has read the metadata.
     */
    private volatile long totalDocuments = 0;
    private final JobExecutionContext jobCtx;

    @Inject
    public ArchiveRestoreJob(final Indices indices,
                             final IndexSetRegistry indexSetRegistry,
                             final IndexTools indexTools,
                             final CreateNewSingleIndexRangeJob.Factory singleIndexRangeJobFactory,
                             final SystemJobManager systemJobManager,
                             final AuditEventSender auditEventSender,
                             final NodeId nodeId,
                             ArchiveIndexSetProvider archiveIndexSetProvider,
                             ArchiveBackendFactory backendFactory,
                             @Assisted ArchiveBackendConfig backendConfig,
                             @Assisted JobExecutionContext jobCtx) {
        this.indices = indices;
        this.indexSetRegistry = indexSetRegistry;
        this.indexTools = indexTools;
        this.singleIndexRangeJobFactory = singleIndexRangeJobFactory;
        this.systemJobManager = systemJobManager;
        this.auditEventSender = auditEventSender;
        this.nodeId = nodeId;
        this.archiveIndexSetProvider = archiveIndexSetProvider;
        this.backendFactory = backendFactory;
        this.backendConfig = backendConfig;
        this.jobCtx = jobCtx;
        processedDocuments = new AtomicLong(0);
    }

    public JobTriggerStatus run(IndexArchiveMetadata metadata) {
        // A fresh backend instance is created from the assisted config on every call.
        return doRun(metadata, backendFactory.create(backendConfig));
    }

    private JobTriggerStatus doRun(IndexArchiveMetadata metadata, ArchiveBackend backend) {
        final Optional<IndexSet> indexSetOptional = archiveIndexSetProvider.get();
        if (!indexSetOptional.isPresent()) {
            LOG.warn("Unable to find or create archive index set! Restore aborted!");
            return JobTriggerStatus.ERROR;
        }
        // The name is derived from the archived index name and the target set, and the audit
        // context records it beside the archive id for every event in this run.
        final String indexName = indexTools.restoredIndexName(metadata.indexName(), indexSetOptional.get());
        ImmutableMap.Builder<String, Object> auditContext = ImmutableMap.<String, Object>builder()
                .put("archiveId", metadata.archiveId())
                .put("indexName", indexName);

        // Set before the existence check, so getTotalDocuments reports the archive's count even
        // when the restore stops on a name clash.
        totalDocuments = metadata.documentCount();
        // An existing index is never overwritten; the restore stops with ERROR before anything is
        // created or audited.
        if (indices.exists(indexName)) {
            LOG.warn("Index \"{}\" already exists! Restore aborted!", indexName);
            return JobTriggerStatus.ERROR;
        }
        final ArchiveIndexSetWrapper indexSet = new ArchiveIndexSetWrapper(indexSetOptional.get(), indexName);

        LOG.info("Restoring {} documents into index: {}", totalDocuments, indexName);
        indices.create(indexName, indexSet);
        // If the index does not become healthy, the IllegalStateException propagates out of run
        // instead of becoming an ERROR status.
        Indices.checkIfHealthy(indices.waitForRecovery(indexName),
                status -> new IllegalStateException("Timed out waiting for new index to become healthy!"));

        // Reopen index to allow Graylog to perform operations on it
        indices.markIndexReopened(indexName);

        auditEventSender.success(AuditActor.system(nodeId), ArchiveAuditEventTypes.ES_INDEX_CREATE, auditContext.build());

        try {
            // The backend fills the wrapped index and advances processedDocuments; only
            // ArchivingException is turned into a failure status here.
            backend.restoreArchive(metadata, indexSet, jobCtx, processedDocuments);
        } catch (ArchivingException e) {
            LOG.error("Restore of index \"{}\" failed", indexName, e);
            auditEventSender.failure(AuditActor.system(nodeId), ArchiveAuditEventTypes.ARCHIVE_RESTORE_JOB_STOP, auditContext.build());
            return JobTriggerStatus.ERROR;
        }

        // Cancellation is checked only after the backend returns. A cancelled restore skips the
        // read-only step and the range calculation, so the partly filled index stays writable.
        if (jobCtx.isCancelled()) {
            LOG.info("Restore of index \"{}\" cancelled.", indexName);
            auditEventSender.success(AuditActor.system(nodeId), ArchiveAuditEventTypes.ARCHIVE_RESTORE_JOB_STOP, auditContext.build());
            return JobTriggerStatus.CANCELLED;
        }

        LOG.info("Restored {} of {} documents into index: {}", processedDocuments.get(), totalDocuments, indexName);
        auditEventSender.success(AuditActor.system(nodeId), ArchiveAuditEventTypes.ARCHIVE_RESTORE, auditContext.build());

        // Set index to read only to not allow writes. (we artificially opened it for the restore process)
        indices.setReadOnly(indexName);

        try {
            // The range job gets every registered index set plus the restored index name. If the
            // system job manager refuses it for concurrency, the error is only logged and the
            // restore still counts as COMPLETE.
            systemJobManager.submit(singleIndexRangeJobFactory.create(indexSetRegistry.getAll(), indexName));
        } catch (SystemJobConcurrencyException e) {
            LOG.error("Unable to trigger index range calculation for index: " + indexName, e);
        }

        return JobTriggerStatus.COMPLETE;
    }

    public long getTotalDocuments() {
        return totalDocuments;
    }

    public long getProcessedDocuments() {
        return processedDocuments.get();
    }

    /**
     * Assisted-injection factory that ArchiveExecutionJob calls with the resolved backend config
     * and the execution context.
     */
    public interface Factory {
        ArchiveRestoreJob create(ArchiveBackendConfig backendConfig, JobExecutionContext jobCtx);
    }
}
