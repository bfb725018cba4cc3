// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.plugins.views.search.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/** What a search run is asked to change: here only limits, for all search types or for single ones. */
public class ExecutionState {
    private final ExecutionStateGlobalOverride globalOverride;

    @JsonCreator
    public ExecutionState(@JsonProperty("global_override") ExecutionStateGlobalOverride globalOverride) {
        this.globalOverride = globalOverride;
    }

    @JsonProperty("global_override")
    public ExecutionStateGlobalOverride globalOverride() {
        return globalOverride;
    }

    public Builder toBuilder() {
        return new Builder().setGlobalOverride(globalOverride);
    }

    public static class Builder {
        private ExecutionStateGlobalOverride globalOverride;

        public Builder setGlobalOverride(ExecutionStateGlobalOverride globalOverride) {
            this.globalOverride = globalOverride;
            return this;
        }

        public ExecutionState build() {
            return new ExecutionState(globalOverride);
        }
    }
}
