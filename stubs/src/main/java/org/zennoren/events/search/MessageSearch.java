// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.events.search;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.graylog2.plugin.indexer.searches.timeranges.TimeRange;
import org.zennoren.events.processor.EventProcessorJob;
import standin.SearchStore;

/** Searches the stored messages (not the events) for event processors. */
public class MessageSearch {
    private static final int BATCH_SIZE = 1000;

    private final SearchStore searchStore;

    @Inject
    public MessageSearch(SearchStore searchStore) {
        this.searchStore = searchStore;
    }

    /** Every message in the time range and streams (any when empty) that matches the query. */
    public List<Map<String, Object>> search(String query, Set<String> streams, TimeRange timeRange) {
        final Set<String> indices = searchStore.indexNames();
        indices.remove(EventProcessorJob.EVENTS_INDEX);
        final List<Map<String, Object>> messages = new ArrayList<>();
        SearchStore.Hits hits;
        do {
            hits = searchStore.search(query, indices, streams, timeRange.getFrom(), timeRange.getTo(), messages.size(), BATCH_SIZE);
            messages.addAll(hits.documents());
        } while (!hits.documents().isEmpty() && messages.size() < hits.total());
        return messages;
    }
}
