package org.zennoren.plugins.securityapp.sigma.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The paths of the rule files to import, relative to the repository root.
 */
public class RuleImportRequest {
    private final List<String> keys;

    @JsonCreator
    public RuleImportRequest(@JsonProperty("keys") List<String> keys) {
        this.keys = keys;
    }

    @JsonProperty("keys")
    public List<String> keys() {
        return keys;
    }
}
