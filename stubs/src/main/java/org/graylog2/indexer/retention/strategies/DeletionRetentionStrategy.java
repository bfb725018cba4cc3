// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.indexer.retention.strategies;

/** Deletes the oldest indices beyond a maximum number. */
public class DeletionRetentionStrategy {
}
