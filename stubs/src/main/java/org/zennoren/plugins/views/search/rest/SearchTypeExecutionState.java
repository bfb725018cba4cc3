// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.plugins.views.search.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;

/** The limit asked for one search type. */
public class SearchTypeExecutionState {
    private final Integer limit;

    @JsonCreator
    public SearchTypeExecutionState(@JsonProperty("limit") Integer limit) {
        this.limit = limit;
    }

    public static SearchTypeExecutionState from(ExecutionStateGlobalOverride globalOverride) {
        return new SearchTypeExecutionState(globalOverride.limit().orElse(null));
    }

    @JsonProperty("limit")
    public Optional<Integer> limit() {
        return Optional.ofNullable(limit);
    }
}
