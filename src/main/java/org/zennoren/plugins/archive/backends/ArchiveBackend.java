package org.zennoren.plugins.archive.backends;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicLong;

import org.zennoren.plugins.archive.exceptions.ArchivingException;
import org.zennoren.plugins.archive.indexer.ArchiveIndexSetWrapper;
import org.zennoren.plugins.archive.metadata.IndexArchiveMetadata;
import org.zennoren.scheduler.JobExecutionContext;
import org.joda.time.DateTime;

/**
 * A place where archives are kept.
 */
public interface ArchiveBackend {
    String id();

    String title();

    String description();

    Path outputPath(String archiveId, DateTime creationDate);

    Path outputRootPath();

    /**
     * Writes the documents of the archive's segments into the index of the given index set.
     */
    void restoreArchive(IndexArchiveMetadata metadata, ArchiveIndexSetWrapper indexSet, JobExecutionContext jobCtx, AtomicLong processedDocuments) throws ArchivingException;

    ArchiveBackendConfig prepareConfigUpdate(ArchiveBackendConfig newConfig);
}
