// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.storage.providers;

import javax.inject.Provider;

import org.graylog2.storage.SearchVersion;

/** The version of the search cluster; the search stand-in (standin.SearchStore) answers as OpenSearch 2. */
public class ElasticsearchVersionProvider implements Provider<SearchVersion> {
    @Override
    public SearchVersion get() {
        return new SearchVersion(SearchVersion.Distribution.OPENSEARCH, new SearchVersion.Version(2));
    }
}
