/*
 * Registers the search filter bindings with the host: usage retrieval, the mapping of used filters
 * to query strings, and the lookup override provider. It also declares a set of pre-delete hooks
 * that other modules can contribute to. Each bind call maps one interface to one implementation.
 */
package org.zennoren.plugins.searchfilters;

import com.google.inject.multibindings.Multibinder;

import org.zennoren.plugins.illuminate.lookup.adapters.IlluminateOverrideProvider;
import org.zennoren.plugins.lookup.service.MongoDBOverrideProvider;
import org.zennoren.plugins.searchfilters.db.PreDeleteFilterHook;
import org.zennoren.plugins.searchfilters.db.SearchFiltersUsageRetriever;
import org.zennoren.plugins.searchfilters.db.SearchFiltersUsageRetrieverImpl;
import org.zennoren.plugins.views.search.searchfilters.db.UsedSearchFiltersToQueryStringsMapper;
import org.graylog2.plugin.PluginModule;

public class SearchFiltersModule extends PluginModule {

    @Override
    protected void configure() {
        // Anything that injects SearchFiltersUsageRetriever receives a
        // SearchFiltersUsageRetrieverImpl.
        bind(SearchFiltersUsageRetriever.class).to(SearchFiltersUsageRetrieverImpl.class);
        // Empty unless another module adds a hook.
        Multibinder.newSetBinder(binder(), PreDeleteFilterHook.class);
        bind(UsedSearchFiltersToQueryStringsMapper.class).to(UsedSearchFiltersToQueryStringsMapperImpl.class);
        // IlluminateOverrideProvider is served by the MongoDB-backed MongoDBOverrideProvider.
        bind(IlluminateOverrideProvider.class).to(MongoDBOverrideProvider.class);
    }
}
