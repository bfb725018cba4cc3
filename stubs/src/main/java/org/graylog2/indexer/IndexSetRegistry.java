// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.indexer;

import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.graylog2.indexer.indexset.IndexSetService;

/** All index sets of the stored configs. */
public class IndexSetRegistry {
    private final IndexSetService indexSetService;
    private final MongoIndexSet.Factory mongoIndexSetFactory;

    @Inject
    public IndexSetRegistry(IndexSetService indexSetService, MongoIndexSet.Factory mongoIndexSetFactory) {
        this.indexSetService = indexSetService;
        this.mongoIndexSetFactory = mongoIndexSetFactory;
    }

    public Set<IndexSet> getAll() {
        return indexSetService.findAll().stream().map(mongoIndexSetFactory::create).collect(Collectors.toSet());
    }
}
