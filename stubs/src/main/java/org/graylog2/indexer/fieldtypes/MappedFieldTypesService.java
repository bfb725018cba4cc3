// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.indexer.fieldtypes;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.graylog2.plugin.indexer.searches.timeranges.TimeRange;
import org.zennoren.plugins.views.search.rest.MappedFieldTypeDTO;
import standin.SearchStore;

/** The fields of the messages in some streams (all when none) and a time range, typed by their values. */
public class MappedFieldTypesService {
    private final SearchStore searchStore;

    @Inject
    public MappedFieldTypesService(SearchStore searchStore) {
        this.searchStore = searchStore;
    }

    public Set<MappedFieldTypeDTO> fieldTypesByStreamIds(Set<String> streamIds, TimeRange timeRange) {
        final Map<String, String> types = new TreeMap<>();
        for (Map<String, Object> message : searchStore.search("*", null, streamIds, timeRange == null ? null : timeRange.getFrom(),
                timeRange == null ? null : timeRange.getTo(), 0, Integer.MAX_VALUE).documents()) {
            message.forEach((name, value) -> types.putIfAbsent(name, type(name, value)));
        }
        return types.entrySet().stream()
                .map(entry -> new MappedFieldTypeDTO(entry.getKey(), entry.getValue()))
                .collect(Collectors.toSet());
    }

    private static String type(String name, Object value) {
        if (SearchStore.FIELD_TIMESTAMP.equals(name)) {
            return "date";
        }
        if (value instanceof Boolean) {
            return "boolean";
        }
        if (value instanceof Integer || value instanceof Long) {
            return "long";
        }
        return value instanceof Number ? "double" : "string";
    }
}
