/*
 * Streams a segment's decompressed UTF-8 content line by line, turning each non-blank line into an
 * IndexDocument through the given ObjectMapper and each blank line into an empty Optional. The
 * constructor sets up decompression once, from the config's segment compression type. Iteration is
 * lazy and shares the one reader, so a second iterator continues from wherever the reader stands.
 * close releases the underlying stream.
 */
package org.zennoren.plugins.archive.segment.json;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.Optional;

import org.zennoren.plugins.archive.config.ArchiveConfig;
import org.zennoren.plugins.archive.indexer.IndexDocument;

/**
 * Reads the documents of one segment, one JSON line each, decompressed as the config's segment
 * compression type says. A blank line gives an empty Optional.
 */
public class JsonGzipSegmentReader implements Iterable<Optional<IndexDocument>>, AutoCloseable {
    private final Path segmentPath;
    private final BufferedReader reader;
    private final ObjectMapper objectMapper;

    public JsonGzipSegmentReader(Path segmentPath, InputStream inputStream, ArchiveConfig config, ObjectMapper objectMapper) throws IOException {
        this.segmentPath = segmentPath;
        this.reader = new BufferedReader(new InputStreamReader(config.segmentCompressionType().decompress(inputStream), StandardCharsets.UTF_8));
        this.objectMapper = objectMapper;
    }

    @Override
    public Iterator<Optional<IndexDocument>> iterator() {
        // Each line is parsed only when its element is pulled, so a bad line surfaces as
        // UncheckedIOException from the iterator's next(), naming the segment path.
        return reader.lines().map(this::read).iterator();
    }

    private Optional<IndexDocument> read(String line) {
        if (line.isBlank()) {
            return Optional.empty();
        }
        try {
            return Optional.of(objectMapper.readValue(line, IndexDocument.class));
        } catch (IOException e) {
            throw new UncheckedIOException("Invalid document in segment " + segmentPath, e);
        }
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
