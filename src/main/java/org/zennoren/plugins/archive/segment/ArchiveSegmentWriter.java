/*
 * Streams index documents as newline-separated JSON into compressed, numbered segment files under
 * one folder. The next file opens when the current one's uncompressed size reaches the limit.
 * write opens files lazily; close ends the current segment, and a later write starts a fresh one.
 */
package org.zennoren.plugins.archive.segment;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.zennoren.plugins.archive.config.ArchiveConfig;
import org.zennoren.plugins.archive.indexer.IndexDocument;

/**
 * Writes index documents, one JSON line each, into the compressed segment files of an archive
 * folder. A new segment starts once the current one holds maxSegmentSize bytes of JSON.
 */
public class ArchiveSegmentWriter implements Closeable {
    private final Path archiveDir;
    private final ArchiveConfig config;
    private final ObjectMapper objectMapper;
    private int segmentCount;
    private OutputStream out;
    private long segmentSize;

    public ArchiveSegmentWriter(Path archiveDir, ArchiveConfig config, ObjectMapper objectMapper) {
        this.archiveDir = archiveDir;
        this.config = config;
        this.objectMapper = objectMapper;
    }

    public void write(IndexDocument indexDocument) throws IOException {
        // A segment rotates only after it reaches the limit, so it can overshoot by one line. With
        // a limit of 100 and 60-byte lines, segment 0 takes two lines (120 bytes), and the third
        // line opens segment 1.
        if (out == null || segmentSize >= config.maxSegmentSize()) {
            close();
            // The counter is never reset, so names keep rising across close calls, e.g.
            // prefix-0.gz, then prefix-1.gz.
            final String fileName = config.segmentFilenamePrefix() + "-" + segmentCount++ + ".gz";
            Files.createDirectories(archiveDir);
            out = config.segmentCompressionType().compress(Files.newOutputStream(archiveDir.resolve(fileName)));
            segmentSize = 0;
        }
        final byte[] line = objectMapper.writeValueAsBytes(indexDocument);
        out.write(line);
        out.write('\n');
        // Counts the JSON bytes plus the newline before compression, not the size of the
        // compressed file.
        segmentSize += line.length + 1;
    }

    @Override
    public void close() throws IOException {
        if (out != null) {
            out.close();
            // Setting this to null lets close run twice safely and makes the next write open a new
            // segment.
            out = null;
        }
    }
}
