// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.indexer;

import java.util.Map;

import org.graylog2.indexer.indexset.IndexSetConfig;
import org.graylog2.storage.SearchVersion;

/** Gives the index template of an index set whose template type it is registered under; its "mappings" go to each new index. */
public interface IndexTemplateProvider {
    Map<String, Object> create(IndexSetConfig indexSetConfig, SearchVersion searchVersion);
}
