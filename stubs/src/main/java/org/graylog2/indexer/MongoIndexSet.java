// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.indexer;

import com.google.inject.assistedinject.Assisted;

import java.util.Comparator;
import java.util.Map;

import javax.inject.Inject;

import org.graylog2.indexer.indexset.IndexSetConfig;
import org.graylog2.indexer.indices.IndicesAdapter;
import org.graylog2.storage.providers.ElasticsearchVersionProvider;
import standin.SearchStore;

/** An index set whose indices are "<prefix>_<n>" in the search stand-in; the highest n is the write index. */
public class MongoIndexSet implements IndexSet {
    private final IndexSetConfig config;
    private final SearchStore searchStore;
    private final IndicesAdapter indicesAdapter;
    private final Map<String, IndexTemplateProvider> templateProviders;
    private final ElasticsearchVersionProvider versionProvider;

    public interface Factory {
        MongoIndexSet create(IndexSetConfig config);
    }

    @Inject
    public MongoIndexSet(@Assisted IndexSetConfig config, SearchStore searchStore, IndicesAdapter indicesAdapter,
                         Map<String, IndexTemplateProvider> templateProviders, ElasticsearchVersionProvider versionProvider) {
        this.config = config;
        this.searchStore = searchStore;
        this.indicesAdapter = indicesAdapter;
        this.templateProviders = templateProviders;
        this.versionProvider = versionProvider;
    }

    @Override
    public IndexSetConfig getConfig() {
        return config;
    }

    @Override
    public String getWriteIndexAlias() {
        // Gives the newest numbered index itself, or "<prefix>_-1" when there is none, unlike the
        // host server's class, which returns the fixed alias name "<prefix>_deflector" that points
        // at the newest index.
        return config.indexPrefix() + "_" + newestNumber();
    }

    @Override
    public void cycle() {
        // Only creates the next numbered index, whereas the host server's class also moves the
        // write alias onto the new index.
        createIndex(config.indexPrefix() + "_" + (newestNumber() + 1));
    }

    @Override
    public void setUp() {
        if (newestNumber() < 0) {
            createIndex(config.indexPrefix() + "_0");
        }
    }

    /** Creates the index with the mappings of the template that the provider of the set's template type gives. */
    @SuppressWarnings("unchecked")
    private void createIndex(String index) {
        searchStore.createIndex(index);
        final IndexTemplateProvider provider = templateProviders.get(config.indexTemplateType().orElse(""));
        if (provider != null) {
            final Map<String, Object> template = provider.create(config, versionProvider.get());
            indicesAdapter.updateIndexMapping(index, "message", (Map<String, Object>) template.get("mappings"));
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
