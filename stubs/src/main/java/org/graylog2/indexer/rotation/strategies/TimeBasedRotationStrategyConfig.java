// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.indexer.rotation.strategies;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.joda.time.Period;

public class TimeBasedRotationStrategyConfig implements RotationStrategyConfig {
    private final Period rotationPeriod;

    @JsonCreator
    public TimeBasedRotationStrategyConfig(@JsonProperty("rotation_period") Period rotationPeriod) {
        this.rotationPeriod = rotationPeriod;
    }

    @JsonProperty("rotation_period")
    public Period rotationPeriod() {
        return rotationPeriod;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * This builder has no setter, so build() always gives a one-day period. The host's builder
     * lets the rotation period be set.
     */
    public static class Builder {
        private Period rotationPeriod = Period.days(1);

        public TimeBasedRotationStrategyConfig build() {
            return new TimeBasedRotationStrategyConfig(rotationPeriod);
        }
    }
}
