// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.indexer;

/** Thrown by the search cluster when a request asks for more documents at once than it allows. */
public class BatchSizeTooLargeException extends RuntimeException {
    public BatchSizeTooLargeException(String message) {
        super(message);
    }
}
