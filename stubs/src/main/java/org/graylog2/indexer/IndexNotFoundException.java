// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.indexer;

/** A request named an index that does not exist. */
public class IndexNotFoundException extends ElasticsearchException {
    public IndexNotFoundException(String message) {
        super(message);
    }
}
