// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.indexer.retention.strategies;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class DeletionRetentionStrategyConfig implements RetentionStrategyConfig {
    private final int maxNumberOfIndices;

    private DeletionRetentionStrategyConfig(int maxNumberOfIndices) {
        this.maxNumberOfIndices = maxNumberOfIndices;
    }

    @JsonCreator
    public static DeletionRetentionStrategyConfig create(@JsonProperty("max_number_of_indices") int maxNumberOfIndices) {
        return new DeletionRetentionStrategyConfig(maxNumberOfIndices);
    }

    @JsonProperty("max_number_of_indices")
    public int maxNumberOfIndices() {
        return maxNumberOfIndices;
    }
}
