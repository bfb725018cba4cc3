package org.zennoren.plugins.archive.indexer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.graylog2.indexer.IndexSet;
import org.graylog2.indexer.messages.Messages;

/**
 * Reads archived indices and names restored ones.
 */
public class IndexTools {
    private final Messages messages;

    public interface ScrollCallback {
        /** Returns false to stop the scroll. */
        boolean handle(Collection<IndexDocument> indexDocuments) throws IOException;
    }

    @Inject
    public IndexTools(Messages messages) {
        this.messages = messages;
    }

    /**
     * Hands the documents of the given indices in the given streams to the callback, batchSize at a
     * time, until none is left or the callback returns false.
     */
    public void scrollIndices(Set<String> indices, Set<String> streams, int batchSize, ScrollCallback callback) {
        for (int offset = 0; ; offset += batchSize) {
            final List<IndexDocument> batch = messages.search(indices, streams, offset, batchSize).stream()
                    .map(IndexDocument::new)
                    .collect(Collectors.toList());
            try {
                if (batch.isEmpty() || !callback.handle(batch)) {
                    return;
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** The restored index of an archived index: the archived name below the prefix of the index set. */
    public String restoredIndexName(String archivedIndexName, IndexSet indexSet) {
        return indexSet.getConfig().indexPrefix() + "_" + archivedIndexName;
    }
}
