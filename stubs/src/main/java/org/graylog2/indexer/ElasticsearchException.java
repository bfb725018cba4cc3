// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.indexer;

/** A request to the search cluster failed. */
public class ElasticsearchException extends RuntimeException {
    public ElasticsearchException(String message) {
        super(message);
    }
}
