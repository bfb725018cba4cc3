// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.indexer.rotation.strategies;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/** Settings of the strategy that starts new indices of a set. */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "type")
public interface RotationStrategyConfig {
}
