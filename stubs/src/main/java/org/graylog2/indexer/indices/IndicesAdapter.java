// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.indexer.indices;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.graylog2.indexer.IndexNotFoundException;
import standin.SearchStore;

/** Index mappings of the indices in the search stand-in. */
@Singleton
public class IndicesAdapter {
    private final SearchStore searchStore;
    private final Map<String, Map<String, Object>> mappings = new ConcurrentHashMap<>();

    @Inject
    public IndicesAdapter(SearchStore searchStore) {
        this.searchStore = searchStore;
    }

    /** Sets the mapping of every index matching the name, where "*" matches any text. */
    public void updateIndexMapping(String indexName, String mappingType, Map<String, Object> mapping) {
        final Pattern pattern = Pattern.compile(("\\Q" + indexName + "\\E").replace("*", "\\E.*\\Q"));
        final List<String> indices = searchStore.indexNames().stream()
                .filter(name -> pattern.matcher(name).matches())
                .collect(Collectors.toList());
        if (indices.isEmpty()) {
            throw new IndexNotFoundException("index_not_found_exception: no such index [" + indexName + "]");
        }
        indices.forEach(index -> mappings.put(index, Map.of(mappingType, mapping)));
    }

    public Map<String, Object> getIndexMapping(String index) {
        return mappings.get(index);
    }
}
