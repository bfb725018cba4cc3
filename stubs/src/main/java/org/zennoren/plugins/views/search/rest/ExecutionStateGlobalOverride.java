// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.plugins.views.search.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Optional;

/** A limit for every search type of a run, and states for single search types by id. */
public class ExecutionStateGlobalOverride {
    private final Integer limit;
    private final Map<String, SearchTypeExecutionState> searchTypes;

    @JsonCreator
    public ExecutionStateGlobalOverride(@JsonProperty("limit") Integer limit,
                                        @JsonProperty("search_types") Map<String, SearchTypeExecutionState> searchTypes) {
        this.limit = limit;
        this.searchTypes = searchTypes == null ? Map.of() : searchTypes;
    }

    @JsonProperty("limit")
    public Optional<Integer> limit() {
        return Optional.ofNullable(limit);
    }

    @JsonProperty("search_types")
    public Map<String, SearchTypeExecutionState> searchTypes() {
        return searchTypes;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ImmutableMap.Builder<String, SearchTypeExecutionState> searchTypes = ImmutableMap.builder();

        public ImmutableMap.Builder<String, SearchTypeExecutionState> searchTypesBuilder() {
            return searchTypes;
        }

        public ExecutionStateGlobalOverride build() {
            return new ExecutionStateGlobalOverride(null, searchTypes.build());
        }
    }
}
