// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.indexer.messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.graylog2.indexer.IndexSet;
import org.graylog2.plugin.Message;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import standin.SearchStore;

/** Reads and writes the messages of the search cluster. */
public class Messages {
    private static final Logger LOG = LoggerFactory.getLogger(Messages.class);

    private final SearchStore searchStore;

    @Inject
    public Messages(SearchStore searchStore) {
        this.searchStore = searchStore;
    }

    /** Writes each message to the write index of its index set; returns the ids of the messages that failed. */
    public List<String> bulkIndex(List<Map.Entry<IndexSet, Message>> messageList, boolean isSystemTraffic) {
        final List<String> failedIds = new ArrayList<>();
        for (Map.Entry<IndexSet, Message> entry : messageList) {
            try {
                searchStore.index(entry.getKey().getWriteIndexAlias(), entry.getValue().getFields());
            } catch (RuntimeException e) {
                LOG.warn("Failed to index message <{}>: {}", entry.getValue().getId(), e.getMessage());
                failedIds.add(entry.getValue().getId());
            }
        }
        return failedIds;
    }

    /** One page of the stored documents of the given indices in the given streams (any when empty). */
    public List<Map<String, Object>> search(Set<String> indices, Set<String> streams, int offset, int limit) {
        final List<Map<String, Object>> documents = searchStore.search("*", indices, streams, null, null, offset, limit).documents();
        documents.forEach(document -> document.remove(SearchStore.FIELD_INDEX));
        return documents;
    }
}
