/*
 * Reads archive segments straight from local files. Since only getSegmentInputStream is
 * overridden, the rest of ArchiveBackend comes from AbstractArchiveBackend, which receives the
 * config, the injected services and a fixed batch size through the constructor.
 */
package org.zennoren.plugins.archive.backends;

import com.google.inject.assistedinject.Assisted;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.inject.Inject;

import org.zennoren.plugins.archive.config.ArchiveConfigProvider;
import org.zennoren.plugins.archive.indexer.IndexTools;
import org.zennoren.plugins.archive.json.ArchiveObjectMapperProvider;
import org.zennoren.plugins.archive.metadata.db.ArchiveMetadataService;
import org.graylog2.indexer.messages.Messages;

/**
 * A backend that keeps archives in a folder of the local file system.
 */
public class FileSystemArchiveBackend extends AbstractArchiveBackend {
    /**
     * Passed to the superclass as its final constructor argument. Every instance of this backend
     * uses 500.
     */
    private static final int SCROLL_BATCH_SIZE = 500;

    /**
     * Guice builds one instance per config through ArchiveBackendFactory. Only config is assisted,
     * and the other parameters are injected.
     */
    @Inject
    public FileSystemArchiveBackend(@Assisted ArchiveBackendConfig config, OutputTemplate.Factory outputTemplateFactory, Messages messages, ArchiveObjectMapperProvider objectMapperProvider, ArchiveConfigProvider archiveConfigProvider, ArchiveMetadataService archiveMetadataService, IndexTools indexTools) {
        super(config, outputTemplateFactory, messages, objectMapperProvider, archiveConfigProvider, archiveMetadataService, indexTools, SCROLL_BATCH_SIZE);
    }

    @Override
    protected InputStream getSegmentInputStream(Path segmentPath) throws IOException {
        // Opens the file with default options. A missing file raises NoSuchFileException, and
        // other read problems raise IOException to the caller, which then owns the stream and must
        // close it.
        return Files.newInputStream(segmentPath);
    }
}
