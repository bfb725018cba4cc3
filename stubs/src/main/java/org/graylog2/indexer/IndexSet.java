// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.indexer;

import org.graylog2.indexer.indexset.IndexSetConfig;

/** A series of indices with one prefix; new messages go to the write index. */
public interface IndexSet {
    IndexSetConfig getConfig();

    /** The index that new messages of this set are written to. */
    String getWriteIndexAlias();

    /** Starts a new write index. */
    void cycle();

    /** Creates the first index when the set has none. */
    void setUp();
}
