package org.zennoren.plugins.archive.indexer;

import org.graylog2.indexer.IndexSet;
import org.graylog2.indexer.indexset.IndexSetConfig;

/**
 * The archive index set, with one restored index as the index that messages are written to.
 */
public class ArchiveIndexSetWrapper implements IndexSet {
    private final IndexSet delegate;
    private final String indexName;

    public ArchiveIndexSetWrapper(IndexSet delegate, String indexName) {
        this.delegate = delegate;
        this.indexName = indexName;
    }

    @Override
    public IndexSetConfig getConfig() {
        return delegate.getConfig();
    }

    @Override
    public String getWriteIndexAlias() {
        return indexName;
    }

    @Override
    public void cycle() {
        delegate.cycle();
    }

    @Override
    public void setUp() {
        delegate.setUp();
    }
}
