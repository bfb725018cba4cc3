/*
 * Writes index documents into archive segments and restores archived segments back into an index
 * set, leaving subclasses to supply the stream that segment bytes are read from. Archiving scrolls
 * one index through IndexTools and hands each batch to writeDocuments, which writes it to the
 * segment writer and reports progress per document; a batch that is too large restarts the scroll
 * at half the size. Restoring walks the metadata's segments, reads each one under the backend's
 * current output path, and gathers complete messages into one batch shared across segments.
 * flushBatch bulk indexes that batch and advances the caller's processed-document counter and the
 * job's progress.
 */
package org.zennoren.plugins.archive.backends;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Splitter;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.zennoren.plugins.archive.config.ArchiveConfig;
import org.zennoren.plugins.archive.config.ArchiveConfigProvider;
import org.zennoren.plugins.archive.exceptions.ArchivingException;
import org.zennoren.plugins.archive.indexer.ArchiveIndexSetWrapper;
import org.zennoren.plugins.archive.indexer.IndexDocument;
import org.zennoren.plugins.archive.indexer.IndexTools;
import org.zennoren.plugins.archive.job.ArchivingProgressMonitor;
import org.zennoren.plugins.archive.json.ArchiveObjectMapperProvider;
import org.zennoren.plugins.archive.metadata.IndexArchiveMetadata;
import org.zennoren.plugins.archive.metadata.IndexArchiveSegment;
import org.zennoren.plugins.archive.metadata.db.ArchiveMetadataService;
import org.zennoren.plugins.archive.segment.ArchiveSegmentWriter;
import org.zennoren.plugins.archive.segment.json.JsonGzipSegmentReader;
import org.zennoren.scheduler.JobExecutionContext;
import org.graylog2.indexer.BatchSizeTooLargeException;
import org.graylog2.indexer.IndexSet;
import org.graylog2.indexer.messages.Messages;
import org.graylog2.plugin.Message;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractArchiveBackend implements ArchiveBackend {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractArchiveBackend.class);

    protected final IndexTools indexTools;
    /**
     * Kept for subclasses; archiveWithDynamicBatchSize takes its own batch size argument instead
     * of reading this field.
     */
    protected final int scrollBatchSize;
    protected final ArchiveMetadataService archiveMetadataService;

    private final ArchiveBackendConfig config;
    private final OutputTemplate.Factory outputTemplateFactory;
    private final Messages messages;
    private final ObjectMapper objectMapper;
    protected final ArchiveConfigProvider archiveConfigProvider;
    /**
     * Snapshot taken once at construction, whereas restoreArchive asks archiveConfigProvider
     * again, so a restore uses the provider's config as it is at that moment.
     */
    protected final ArchiveConfig archiveConfig;


    protected AbstractArchiveBackend(ArchiveBackendConfig config, OutputTemplate.Factory outputTemplateFactory, Messages messages, ArchiveObjectMapperProvider objectMapperProvider, ArchiveConfigProvider archiveConfigProvider, ArchiveMetadataService archiveMetadataService, IndexTools indexTools, int scrollBatchSize) {
        this.config = config;
        this.outputTemplateFactory = outputTemplateFactory;
        this.messages = messages;
        // Resolved once and shared by every segment reader built in restoreArchive and by
        // subclasses through getObjectMapper.
        this.objectMapper = objectMapperProvider.get();
        this.archiveConfigProvider = archiveConfigProvider;
        this.archiveConfig = archiveConfigProvider.get();
        this.archiveMetadataService = archiveMetadataService;
        this.indexTools = indexTools;
        this.scrollBatchSize = scrollBatchSize;
    }

    @Override
    public String id() {
        return getConfig().id();
    }

    @Override
    public String title() {
        return getConfig().title();
    }

    @Override
    public String description() {
        return getConfig().description();
    }

    protected ArchiveBackendConfig getConfig() {
        return config;
    }

    @Override
    public Path outputPath(String archiveId, DateTime creationDate) {
        final OutputTemplate template = outputTemplateFactory.create(archiveId, creationDate);

        // The template is checked before formatting, so a malformed output path setting fails here
        // with IllegalArgumentException instead of yielding a path.
        if (!template.isValid(config.settings().outputPath())) {
            throw new IllegalArgumentException("Invalid output path template: " +
                    config.settings().outputPath());
        }

        // The archive id is appended as the last element, giving each archive its own directory
        // under the formatted path; restoreArchive depends on this to find segment files again.
        return Paths.get(template.format(config.settings().outputPath())).resolve(archiveId);
    }

    @Override
    public Path outputRootPath() {
        // Keeps only the text before the first "${" placeholder: "/data/archives/${year}" gives
        // "/data/archives/", and a path with no placeholder is returned whole.
        return Paths.get(Splitter.on("${").limit(2).splitToList(config.settings().outputPath()).get(0));
    }

    protected void archiveWithDynamicBatchSize(ArchiveJobParameters jobParameters, ArchivingProgressMonitor monitor, ArchiveSegmentWriter segmentWriter, int scrollBatchSize) {
        // Halving by integer division ends at 0: starting at 1000 the attempts run 1000, 500, 250,
        // 125, 62, 31, 15, 7, 3, 1, and the next retry with 0 throws here.
        if (scrollBatchSize == 0) {
            throw new IllegalStateException("Aborted archive attempt after reducing batch size to minimum");
        }
        try {
            LOG.info("Archiving {} documents for index: {} (batch-size={}))",
                    jobParameters.totalDocuments(), jobParameters.indexName(), scrollBatchSize);
            // The lambda's boolean goes back to scrollIndices and turns false once the monitor is
            // cancelled.
            indexTools.scrollIndices(Sets.newHashSet(jobParameters.indexName()), jobParameters.includedStreams(), scrollBatchSize,
                    indexDocuments -> writeDocuments(indexDocuments, segmentWriter, monitor));
        } catch (BatchSizeTooLargeException e) {
            LOG.warn("{}\n  Retrying with reduced batch size <{}>",
                    e.getMessage(), scrollBatchSize / 2);
            // Retries by calling scrollIndices again for the same index with the smaller size;
            // only BatchSizeTooLargeException is caught, so other failures propagate.
            archiveWithDynamicBatchSize(jobParameters, monitor, segmentWriter, scrollBatchSize / 2);
        }
    }

    /**
     * Stops at the first document seen after cancellation and returns false, leaving the rest of
     * the batch unwritten. Progress is counted after each write, so an IOException leaves the
     * monitor counting only documents actually written.
     */
    protected boolean writeDocuments(Collection<IndexDocument> indexDocuments, ArchiveSegmentWriter segmentWriter, ArchivingProgressMonitor monitor) throws IOException {
        for (final IndexDocument indexDocument : indexDocuments) {
            if (monitor.isCancelled()) {
                return false;
            }
            segmentWriter.write(indexDocument);
            monitor.addProcessedDocuments(1L);
            monitor.trackTimestamp(indexDocument.getTimestamp().getMillis());
        }
        LOG.debug("Documents written successfully: {}", indexDocuments.size());

        return true;
    }


    @Override
    public void restoreArchive(IndexArchiveMetadata metadata, ArchiveIndexSetWrapper indexSet, JobExecutionContext jobCtx, AtomicLong processedDocuments) throws ArchivingException {
        final ArchiveConfig archiveConfig = archiveConfigProvider.get();
        // One batch spans all segments, so a segment's leftovers can be flushed together with the
        // next segment's messages.
        final List<Message> batch = new ArrayList<>(archiveConfig.restoreIndexBatchSize());
        final long documentCount = metadata.documentCount();

        for (final IndexArchiveSegment segment : metadata.segments()) {
            if (jobCtx.isCancelled()) {
                return;
            }

            // Only the file name of the stored path is kept; the directory comes from outputPath
            // below, so segments are looked up where the current output path template puts them.
            final Path segmentFile = Paths.get(segment.path()).getFileName();

            if (segmentFile == null) {
                LOG.debug("Couldn't find file name in {}", segment.path());
                continue;
            }

            final Path segmentPath = outputPath(metadata.archiveId(), metadata.createdAt()).resolve(segmentFile.toString());
            // Overrides only the compression type, so each segment is read with the compression it
            // was recorded with rather than the current default.
            final ArchiveConfig segmentConfig = archiveConfig.toBuilder()
                    .segmentCompressionType(segment.compressionType())
                    .build();

            try {
                if (jobCtx.isCancelled()) {
                    return;
                }

                // try-with-resources closes the reader and its stream on every exit, including the
                // early returns on cancellation.
                try (JsonGzipSegmentReader reader = new JsonGzipSegmentReader(segmentPath, getSegmentInputStream(segmentPath), segmentConfig, objectMapper)) {
                    for (Optional<IndexDocument> indexDocument : reader) {
                        if (jobCtx.isCancelled()) {
                            return;
                        }

                        if (!indexDocument.isPresent()) {
                            LOG.debug("Skipping empty segment reader iterator response.");
                            continue;
                        }

                        final Message message = indexDocument.get().toMessage();
                        // Incomplete messages are logged and dropped without being counted in
                        // processedDocuments, so the reported progress can end below 100.
                        if (message.isComplete()) {
                            batch.add(message);
                            if (batch.size() >= archiveConfig.restoreIndexBatchSize()) {
                                flushBatch(indexSet, batch, jobCtx, documentCount, processedDocuments);
                            }
                        } else {
                            LOG.warn("Skipping incomplete message: {}", indexDocument.get());
                        }
                    }
                    // Flushes whatever is left at the end of each segment rather than waiting for
                    // the batch size to be reached.
                    flushBatch(indexSet, batch, jobCtx, documentCount, processedDocuments);
                }
            } catch (Exception e) {
                LOG.error("Error restoring segment: {}", segmentPath, e);
                throw new ArchivingException(e);
            }
        }
        // A failed flush keeps its messages for the next one, so messages still left after the last
        // segment were never indexed and fail the restore.
        if (!batch.isEmpty()) {
            throw new ArchivingException(new IllegalStateException("Unable to index " + batch.size() + " restored documents"));
        }
    }

    /**
     * Indexes every message in the batch into the same index set and clears the batch only when no
     * message id is reported as failed.
     */
    protected void flushBatch(IndexSet indexSet, List<Message> batch, JobExecutionContext jobCtx, long documentCount, AtomicLong processedDocuments) {
        LOG.debug("Flushing batch of {} documents", batch.size());

        final List<Map.Entry<IndexSet, Message>> messageList = batch.stream()
                .map(m -> Maps.<IndexSet, Message>immutableEntry(indexSet, m))
                .collect(Collectors.toList());

        final List<String> failedMessageIds = messages.bulkIndex(messageList, true);

        if (failedMessageIds.isEmpty()) {
            // processedDocuments is owned by the caller and may already hold a count, so progress
            // is the running total across calls, not this batch alone.
            updateProgress(jobCtx, documentCount, processedDocuments.addAndGet(batch.size()));
            batch.clear();
        } else {
            // The batch is left as it is; because its size stays at or above
            // restoreIndexBatchSize, every further message triggers another flush attempt.
            LOG.error("Flushing {} documents in batch of {} documents failed!", failedMessageIds.size(), batch.size());
        }
    }

    private void updateProgress(JobExecutionContext jobCtx, long documentCount, long processed) {
        // Integer division truncates before 0.5 is added. So 333 of 1000 reports 33, and 1999 of
        // 2000 reports 99. An archive without a document count reports no progress.
        if (documentCount > 0) {
            jobCtx.updateProgress((int) ((processed * 100 / documentCount) + 0.5));
        }
    }

    protected ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    protected ArchiveConfigProvider getArchiveConfigProvider() {
        return archiveConfigProvider;
    }

    /**
     * restoreArchive wraps any exception thrown here in an ArchivingException.
     */
    protected abstract InputStream getSegmentInputStream(Path segmentPath) throws Exception;

    @Override
    public ArchiveBackendConfig prepareConfigUpdate(ArchiveBackendConfig newConfig) {
        return newConfig;
    }
}
