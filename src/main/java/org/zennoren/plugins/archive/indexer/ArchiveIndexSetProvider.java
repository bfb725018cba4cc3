/*
 * Finds the index set whose prefix is restored-archive and, when none exists, saves a new
 * read-only one titled Restored Archives. It then wraps that config in a live index set. Every
 * call repeats the lookup, so after the first call the saved config is found and reused.
 */
package org.zennoren.plugins.archive.indexer;

import java.util.Optional;

import javax.inject.Inject;

import org.graylog2.indexer.IndexSet;
import org.graylog2.indexer.MongoIndexSet;
import org.graylog2.indexer.indexset.IndexSetConfig;
import org.graylog2.indexer.indexset.IndexSetService;
import org.mongojack.DBQuery;

/**
 * The index set that holds restored archives, created on first use.
 */
public class ArchiveIndexSetProvider {
    static final String INDEX_PREFIX = "restored-archive";

    private final IndexSetService indexSetService;
    private final MongoIndexSet.Factory mongoIndexSetFactory;

    @Inject
    public ArchiveIndexSetProvider(IndexSetService indexSetService, MongoIndexSet.Factory mongoIndexSetFactory) {
        this.indexSetService = indexSetService;
        this.mongoIndexSetFactory = mongoIndexSetFactory;
    }

    public Optional<IndexSet> get() {
        // A config matching on index_prefix is reused as is. Only when none is found is a new one
        // built and saved, with isWritable set to false.
        final IndexSetConfig config = indexSetService.findOne(DBQuery.is("index_prefix", INDEX_PREFIX))
                .orElseGet(() -> indexSetService.save(IndexSetConfig.builder()
                        .title("Restored Archives")
                        .description("Indices restored from archives")
                        .indexPrefix(INDEX_PREFIX)
                        .isWritable(false)
                        .build()));
        // The Optional is always present here; this method never returns it empty.
        return Optional.of(mongoIndexSetFactory.create(config));
    }
}
