// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.indexer;

import com.google.inject.assistedinject.Assisted;

import java.util.Comparator;

import javax.inject.Inject;

import org.graylog2.indexer.indexset.IndexSetConfig;
import standin.SearchStore;

/** An index set whose indices are "<prefix>_<n>" in the search stand-in; the highest n is the write index. */
public class MongoIndexSet implements IndexSet {
    private final IndexSetConfig config;
    private final SearchStore searchStore;

    public interface Factory {
        MongoIndexSet create(IndexSetConfig config);
    }

    @Inject
    public MongoIndexSet(@Assisted IndexSetConfig config, SearchStore searchStore) {
        this.config = config;
        this.searchStore = searchStore;
    }

    @Override
    public IndexSetConfig getConfig() {
        return config;
    }

    @Override
    public String getWriteIndexAlias() {
        return config.indexPrefix() + "_" + newestNumber();
    }

    @Override
    public void cycle() {
        searchStore.createIndex(config.indexPrefix() + "_" + (newestNumber() + 1));
    }

    @Override
    public void setUp() {
        if (newestNumber() < 0) {
            searchStore.createIndex(config.indexPrefix() + "_0");
        }
    }

    private int newestNumber() {
        final String prefix = config.indexPrefix() + "_";
        return searchStore.indexNames().stream()
                .filter(name -> name.startsWith(prefix) && name.substring(prefix.length()).matches("\\d+"))
                .map(name -> Integer.parseInt(name.substring(prefix.length())))
                .max(Comparator.naturalOrder())
                .orElse(-1);
    }

    @Override
    public String toString() {
        return "MongoIndexSet{" + config.title() + ", " + config.indexPrefix() + "}";
    }
}
