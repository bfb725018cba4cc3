// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.indexer.rotation.strategies;

/** Starts a new index after a period of time. */
public class TimeBasedRotationStrategy {
}
